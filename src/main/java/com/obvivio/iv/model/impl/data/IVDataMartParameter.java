package com.obvivio.iv.model.impl.data;

import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.data.IIVDataMartParameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.birt.report.model.api.ParameterHandle;

/**
 * A parameter of a data mart, with the design's selectors bound to it.
 */
public class IVDataMartParameter extends IVParameter implements IIVDataMartParameter
{
	private final List<IIVSelector> selectors = new ArrayList<IIVSelector>( );

	/**
	 * @param designSelectors the selectors of the design's dashboard; those bound to the parameter
	 *            are kept
	 */
	public IVDataMartParameter( ParameterHandle handle, List<IIVSelector> designSelectors )
	{
		super( handle );
		for ( IIVSelector selector : designSelectors )
		{
			// Matched by parameter name. A selector with a null parameter name never matches,
			// because equals(null) is false.
			if ( handle.getName( ).equals( selector.getParameterName( ) ) )
			{
				selectors.add( selector );
			}
		}
	}

	public IIVSelector[] getSelectors( )
	{
		// Returns a new array each call, so callers cannot change the kept list through it.
		return selectors.toArray( new IIVSelector[selectors.size( )] );
	}
}
