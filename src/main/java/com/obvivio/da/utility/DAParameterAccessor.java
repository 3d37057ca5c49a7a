package com.obvivio.da.utility;

import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iv.utility.IVParameterAccessor;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.Oprand;
import com.obvivio.transientstore.TransientManager;

/**
 * Reads the analyzer's operands and tells its kinds of files apart.
 */
public class DAParameterAccessor
{
	public static String getSoapOperand( Oprand[] operands, String name )
	{
		return IVParameterAccessor.getSoapOperand( operands, name );
	}

	/** Whether the file (a version suffix aside) is a cube view. */
	public static boolean isCubeViewFile( String name )
	{
		// The version suffix is stripped first and the comparison ignores case, so an upper-case
		// extension still counts. A null name is never a cube view.
		return name != null && StaticFuncs.stripVersionNumber( name ).toLowerCase( )
				.endsWith( "." + IPortalConsts.BIZ_RPT_CUBEVIEW ); //$NON-NLS-1$
	}

	/** Whether the file lives in the transient store (a document run for this viewing). */
	public static boolean isTransientFile( String name )
	{
		return TransientManager.isTransientFile( name );
	}
}
