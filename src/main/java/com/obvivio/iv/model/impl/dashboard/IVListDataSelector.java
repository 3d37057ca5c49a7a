package com.obvivio.iv.model.impl.dashboard;

import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.iv.exception.IVExecutionException;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A selector of selector type "list": a list of the values of each column setting, a list after
 * the first showing the values that go with those selected in the lists before it.
 */
public class IVListDataSelector extends IVGroupDataSelector
{
	public IVListDataSelector( ReportDesignHandle designHandle, IDataSelectorHandle selectorHandle )
	{
		super( designHandle, selectorHandle );
	}

	/**
	 * Each value is a path of the lists' values joined by commas (a comma inside a value as %2C);
	 * a list gets the values of the paths at its place, a null value as "null".
	 */
	@Override
	public boolean setValues( String[] values ) throws IVExecutionException
	{
		// One pass per column setting. Setting i gets the i-th part of each path.
		List settings = getAllColumnSettings( );
		for ( int i = 0; i < settings.size( ); i++ )
		{
			List<String> selected = new ArrayList<String>( );
			for ( String value : values == null ? STRING_TYPE : values )
			{
				// A null value counts as "null" in the first list only. Later lists get nothing
				// from it.
				String[] path = value == null ? new String[]{ "null" } : value.split( "," ); //$NON-NLS-1$ //$NON-NLS-2$
				// %2C is restored only after splitting, so an embedded comma does not shift
				// positions. Paths shorter than i+1 add nothing to list i. For example, "US,Ohio"
				// and "US,Texas" give ["US"] and ["Ohio","Texas"].
				String item = i < path.length ? path[i].replaceAll( "%2C", "," ) : null; //$NON-NLS-1$ //$NON-NLS-2$
				// Repeats are dropped, and first-seen order is kept.
				if ( item != null && !selected.contains( item ) )
				{
					selected.add( item );
				}
			}
			try
			{
				( (DesignElementHandle) settings.get( i ) ).setProperty( "selectedValues", //$NON-NLS-1$
						JSONArray.fromObject( selected ).toString( ) );
			}
			catch ( SemanticException e )
			{
				throw new IVExecutionException( e );
			}
		}
		// Always true when it returns.
		return true;
	}
}
