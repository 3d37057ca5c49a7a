package com.obvivio.iv.model.data;

import com.obvivio.iv.context.IIVContext;

import java.util.ArrayList;

/**
 * A report parameter of a design.
 */
public interface IIVParameter
{
	/**
	 * Not an IIVElement, though it also has an id and a name.
	 */
	long getId( );

	String getName( );

	String getDisplayText( );

	boolean isRequired( );

	boolean getParamVisibility( );

	/** The parameter's default values, as text. */
	ArrayList<String> getDefaultValue( IIVContext context );
}
