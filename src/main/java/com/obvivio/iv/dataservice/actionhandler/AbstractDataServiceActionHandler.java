package com.obvivio.iv.dataservice.actionhandler;

import com.obvivio.iv.context.IIVContext;
import com.obvivio.iv.datatype.JSExpressionUtil;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.service.actionhandler.AbstractViewingActionHandler;
import com.obvivio.reportapi.engine.FilterCondition;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONException;

import org.eclipse.birt.report.service.api.InputOptions;

/**
 * Base of the handlers that serve the data of a document (export, selector lists) rather than
 * its pages.
 */
public abstract class AbstractDataServiceActionHandler extends AbstractViewingActionHandler
{
	/** The dashboard gadget the data is for, null outside dashboards. */
	protected String _gadgetId;

	public AbstractDataServiceActionHandler( IIVContext context, Operation operation,
			GetUpdatedObjects request, GetUpdatedObjectsResponse response )
	{
		super( context, operation, request, response );
		_gadgetId = context.getGadgetId( );
	}

	protected IVExecutionException createExecutionException( JSONException e )
	{
		return new IVExecutionException( e );
	}

	/** The name of a report path without its folder, version and extension: /a/b.rptdesign;2 gives b. */
	protected String parseReportName( String path )
	{
		if ( path == null )
		{
			return null;
		}
		// Takes the text after the last slash of either kind, so both / and \ paths work. With no
		// separator, -1 + 1 = 0 keeps the whole path.
		String name = path.substring( Math.max( path.lastIndexOf( '/' ), path.lastIndexOf( '\\' ) ) + 1 );
		// The version after ';' is cut first, so b.rptdesign;2 becomes b.rptdesign before the
		// extension is removed.
		if ( name.indexOf( ';' ) >= 0 )
		{
			name = name.substring( 0, name.indexOf( ';' ) );
		}
		// A dot at position 0 is not treated as an extension, so a name such as .x stays whole
		// instead of becoming empty.
		return name.lastIndexOf( '.' ) > 0 ? name.substring( 0, name.lastIndexOf( '.' ) ) : name;
	}

	/**
	 * The report service's options for a value list: at most listLimit rows (all for 0) and a map
	 * for the columns to extract locale-neutral; the values' display pattern is not applied.
	 */
	protected InputOptions createInputOptions( String searchPattern, int listLimit )
	{
		InputOptions options = context.getReportServiceInputOptions( );
		// Null rather than a number means no limit: a listLimit of 0 or below leaves the row count
		// unbounded.
		options.setOption( "BIRTDataExtractionMaxRows", listLimit > 0 ? Integer.valueOf( listLimit ) : null ); //$NON-NLS-1$
		// Starts empty, so no column is flagged here.
		options.setOption( "dataExtractionLocaleNeutralFlags", new HashMap<Integer, Boolean>( ) ); //$NON-NLS-1$
		return options;
	}

	/** As createInputOptions, for a tree of levels whose rows hold every level's values: listLimit rows per level. */
	protected InputOptions createInputOptionsForTree( Map<String, String> searchPatterns,
			int listLimit, int levels )
	{
		// Each row carries every level's values, so the limit scales with the levels: 100 over 3
		// levels asks for 300 rows. Levels below 1 count as 1.
		return createInputOptions( null, listLimit * Math.max( levels, 1 ) );
	}

	/** A filter keeping the values of the column that contain the search text (a level's for cube data). */
	protected FilterCondition createSearchFilter( String columnName, boolean cubeBased,
			String search, String pattern )
	{
		FilterCondition condition = new FilterCondition( );
		condition.setColumnName( columnName );
		// For query data the expression stays null, and the filter goes by the column name alone.
		condition.setExpression( cubeBased ? JSExpressionUtil.getLevelExpression( columnName ) : null );
		condition.setOperation( "like" ); //$NON-NLS-1$
		// The % on both sides lets the like operator match the search text anywhere in the value.
		condition.setOperand1( "%" + search + "%" ); //$NON-NLS-1$ //$NON-NLS-2$
		condition.setScriptId( "constant" ); //$NON-NLS-1$
		return condition;
	}
}
