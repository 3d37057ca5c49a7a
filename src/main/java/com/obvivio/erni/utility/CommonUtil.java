package com.obvivio.erni.utility;

import com.obvivio.schemas.Operation;
import com.obvivio.schemas.Oprand;

/**
 * Helpers of the designer's operations.
 */
public class CommonUtil
{
	/** The value of the operation's operand of that name, or null. */
	public static String getOprandValuebyName( Operation operation, String name )
	{
		// A null operand array counts as none, and the first operand with that name wins; name
		// must not be null.
		for ( Oprand operand : operation.getOprand( ) == null ? new Oprand[0] : operation.getOprand( ) )
		{
			if ( name.equals( operand.getName( ) ) )
			{
				return operand.getValue( );
			}
		}
		return null;
	}
}
