/*
 * Implements the viewer's report service on BIRT's in-process engine: it opens designs, runs them
 * to documents, renders pages and reportlets, and extracts table and cube data as CSV. Rendering
 * and document reads go through ReportEngineService's singleton, and each call opens the document
 * and closes it in a finally block. Result-set extraction and listing use a second engine that is
 * created lazily and held in a static field. Data-object and cube extraction build queries with
 * the query builders and run them in a data request session, then write the rows through writeCsv.
 * Datamart calls turn an object id into its ".data" file and then reuse the document paths.
 */
package com.obvivio.birt;

import com.obvivio.birt.report.engine.api.ICubeQueryBuilder;
import com.obvivio.birt.report.engine.api.IQueryBuilder;
import com.obvivio.birt.report.engine.api.QueryBuilderFactory;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.iv.dataservice.IVExportedColumn;
import com.obvivio.iv.dataservice.IVExportedResultSet;
import com.obvivio.reportapi.engine.FilterCondition;
import com.obvivio.reportapi.engine.SortCriteria;
import com.obvivio.transientstore.TransientManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import javax.olap.cursor.EdgeCursor;
import org.eclipse.birt.data.engine.api.IBaseQueryDefinition;
import org.eclipse.birt.data.engine.api.IDataQueryDefinition;
import org.eclipse.birt.data.engine.api.IQueryResults;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.data.engine.olap.api.ICubeCursor;
import org.eclipse.birt.data.engine.olap.api.ICubeQueryResults;
import org.eclipse.birt.data.engine.olap.api.query.ICubeQueryDefinition;
import org.eclipse.birt.report.data.adapter.api.DataRequestSession;
import org.eclipse.birt.report.data.adapter.api.DataSessionContext;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.olap.CubeHandle;
import org.eclipse.birt.report.model.api.olap.DimensionHandle;
import org.eclipse.birt.report.model.api.olap.HierarchyHandle;
import org.eclipse.birt.report.model.api.olap.LevelHandle;
import org.eclipse.birt.report.model.api.olap.MeasureGroupHandle;
import org.eclipse.birt.report.model.api.olap.MeasureHandle;
import org.mozilla.javascript.Scriptable;
import org.eclipse.birt.core.data.ExpressionUtil;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.data.engine.api.IFilterDefinition;
import org.eclipse.birt.data.engine.api.ISortDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ConditionalExpression;
import org.eclipse.birt.data.engine.api.querydefn.FilterDefinition;
import org.eclipse.birt.data.engine.api.querydefn.QueryDefinition;
import org.eclipse.birt.data.engine.api.querydefn.ScriptExpression;
import org.eclipse.birt.data.engine.api.querydefn.SortDefinition;
import org.eclipse.birt.report.data.adapter.api.DataAdapterUtil;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.IDataExtractionTask;
import org.eclipse.birt.report.engine.api.IReportDocument;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IResultMetaData;
import org.eclipse.birt.report.engine.api.IResultSetItem;
import org.eclipse.birt.report.engine.dataextraction.CSVDataExtractionOption;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.engine.api.InstanceID;
import org.eclipse.birt.report.service.ReportEngineService;
import org.eclipse.birt.report.service.api.ExportedColumn;
import org.eclipse.birt.report.service.api.ExportedResultSet;
import org.eclipse.birt.report.service.api.IViewerReportDesignHandle;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The viewer's report service on BIRT's in-process engine (started by ExtensionManager): runs,
 * renders and extracts the data of documents of the local repository and the transient store.
 */
public class BirtViewerReportService extends
		org.eclipse.birt.report.service.BirtViewerReportService implements
		IBirtViewerReportService
{
	/**
	 * Receives the errors a run reports; a run with errors still returns its document name.
	 */
	private static final Logger logger = Logger.getLogger( BirtViewerReportService.class.getName( ) );

	/**
	 * Stays null until the first extraction, and a failed creation leaves it null so the next call
	 * tries again; it is shared by all instances.
	 */
	private static IReportEngine extractionEngine;

	public BirtViewerReportService( )
	{
		// The parent gets no context; the methods here reach the engine through
		// ReportEngineService.getInstance().
		super( null );
	}

	/**
	 * Chooses the source of the design by the request's user. An enterprise-repository user gets a
	 * handle built from the name alone; anyone else, including a request with no user bean, gets
	 * the design parsed from the local repository file.
	 */
	public IViewerReportDesignHandle getReportDesignHandle( String fileName,
			InputOptions options ) throws ReportServiceException
	{
		com.obvivio.activeportal.beans.UserInfoBean user = com.obvivio.iv.utility.IVParameterAccessor
				.getUserInfoBean( (HttpServletRequest) options.getOption( InputOptions.OPT_REQUEST ) );
		if ( user != null && user.isEnterpriseRepository( ) )
		{
			// a design of the server's volume, opened through the user's portal session
			return new BirtReportDesignHandle( fileName );
		}
		// The name is resolved against the local repository, and a null result or a directory is
		// reported as a missing file before the engine is asked to parse anything.
		File file = Utility.getRepositoryFile( fileName );
		if ( file == null || !file.isFile( ) )
		{
			throw new ReportServiceException( "The file " + fileName + " does not exist." ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try
		{
			// The design is opened with an empty option map, and a parse failure is rewrapped so
			// callers only see ReportServiceException.
			return new BirtReportDesignHandle( ReportEngineService.getInstance( )
					.openReportDesign( file.getPath( ), new HashMap( ) ) );
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}

	/**
	 * Runs the design (to a new transient document when no name is given) on the engine itself:
	 * BIRT's run wants its own viewer's request state.
	 */
	public String runReport( IViewerReportDesignHandle design,
			String outputDocName, InputOptions options, Map parameters,
			OutputOptions outputOptions ) throws ReportServiceException
	{
		String docName = outputDocName;
		// A null name asks for a new document: the transient store creates the file, and the
		// method returns that name so page count, rendering and extraction can reopen it.
		if ( docName == null )
		{
			try
			{
				docName = TransientManager.createTransientFile( IPortalConsts.BIRT_RPT_DOCUMENT );
			}
			catch ( IOException e )
			{
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
		}
		try
		{
			// The request, locale and time zone come straight from the input options, and a null
			// parameter map is replaced by an empty one.
			List<Exception> errors = ReportEngineService.getInstance( ).runReport(
					(HttpServletRequest) options.getOption( InputOptions.OPT_REQUEST ),
					(IReportRunnable) design.getDesignObject( ), docName,
					(Locale) options.getOption( InputOptions.OPT_LOCALE ),
					(TimeZone) options.getOption( InputOptions.OPT_TIMEZONE ),
					parameters == null ? new HashMap( ) : parameters, new HashMap( ), null );
			// Errors the engine collects do not fail the call: each one is logged as a warning and
			// the document name is still returned; a null list means there were none.
			for ( int i = 0; errors != null && i < errors.size( ); i++ )
			{
				logger.log( Level.WARNING, "Error running " + docName, errors.get( i ) ); //$NON-NLS-1$
			}
		}
		catch ( RemoteException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		// the run is over when it returns
		outputOptions.setOption( "completed", Boolean.TRUE ); //$NON-NLS-1$
		return docName;
	}

	public void renderReportlet( String docName, String bookmark,
			Map parameters, InputOptions inputOptions,
			OutputOptions outputOptions, List activeIds, OutputStream out )
			throws ReportServiceException
	{
		// documents of the local engine carry no page level security
		outputOptions.setOption( "PLSReport", Boolean.FALSE ); //$NON-NLS-1$
		// A null or blank bookmark renders the first page of the whole document; otherwise only
		// the element under the bookmark is rendered, through the five-argument overload.
		if ( bookmark == null || bookmark.trim( ).length( ) == 0 )
		{
			// The page id is a string that getPage parses, so "1" selects the first page.
			ByteArrayOutputStream page = getPage( docName, "1", inputOptions, activeIds ); //$NON-NLS-1$
			try
			{
				// The page is fully rendered in memory before any byte reaches the caller's
				// stream.
				page.writeTo( out );
			}
			catch ( IOException e )
			{
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
		}
		else
		{
			renderReportlet( docName, bookmark, inputOptions, activeIds, out );
		}
	}

	/** The document, opened on the engine itself (BIRT's service wants its viewer's request state). */
	private static IReportDocument openDocument( String docName ) throws ReportServiceException
	{
		try
		{
			// No request is passed and the options are empty. Each caller here closes the returned
			// document in a finally block once its one operation is done.
			return ReportEngineService.getInstance( ).openReportDocument( null, docName, new HashMap( ) );
		}
		catch ( RemoteException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}

	/**
	 * Opens the document only to read the count and closes it before the value reaches the caller;
	 * the output options are left untouched.
	 */
	public long getPageCount( String docName, InputOptions options, OutputOptions outputOptions )
			throws ReportServiceException
	{
		IReportDocument doc = openDocument( docName );
		try
		{
			return doc.getPageCount( );
		}
		finally
		{
			doc.close( );
		}
	}

	/**
	 * Renders one page into memory and returns the whole buffer. The pageID must be a decimal
	 * number, or Long.parseLong throws NumberFormatException out of the method without rewrapping.
	 */
	public ByteArrayOutputStream getPage( String docName, String pageID, InputOptions options,
			List activeIds ) throws ReportServiceException
	{
		IReportDocument doc = openDocument( docName );
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream( );
			// The document stays open through rendering because close runs only in the finally
			// block.
			ReportEngineService.getInstance( ).renderReport( out, doc, Long.parseLong( pageID ), null,
					options, activeIds );
			return out;
		}
		catch ( RemoteException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		finally
		{
			doc.close( );
		}
	}

	/**
	 * Renders the single element the bookmark names and writes it straight to the caller's stream,
	 * instead of buffering it as getPage does.
	 */
	public void renderReportlet( String docName, String bookmark, InputOptions options,
			List activeIds, OutputStream out ) throws ReportServiceException
	{
		IReportDocument doc = openDocument( docName );
		try
		{
			ReportEngineService.getInstance( ).renderReportlet( out, doc, options, bookmark, activeIds );
		}
		catch ( RemoteException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		finally
		{
			doc.close( );
		}
	}

	/** Runs end before they return here, so the status is whether the document is complete. */
	public boolean checkDashboardGenerationStatus( String docName, InputOptions options )
			throws ReportServiceException
	{
		IReportDocument doc = openDocument( docName );
		try
		{
			return doc.isComplete( );
		}
		finally
		{
			doc.close( );
		}
	}

	public String getIntanceIdByBookmark( String docName, String bookmark,
			InputOptions options ) throws ReportServiceException
	{
		IReportDocument doc = openDocument( docName );
		try
		{
			// Gives null for an unknown bookmark instead of an exception. The unique string it
			// returns is the form that InstanceID.parse reads back in getResultSetsMetadata and
			// getCubeResultSetsMetadata.
			InstanceID iid = doc.getBookmarkInstance( bookmark );
			return iid == null ? null : iid.toUniqueString( );
		}
		finally
		{
			doc.close( );
		}
	}

	/** The engine that extracts data from documents (BIRT's viewer engine keeps its own private). */
	private static synchronized IReportEngine getExtractionEngine( ) throws ReportServiceException
	{
		// Creation happens inside a synchronized static method, so concurrent first callers cannot
		// start the platform twice or create two engines.
		if ( extractionEngine == null )
		{
			try
			{
				EngineConfig config = new EngineConfig( );
				// The platform must be started before createFactoryObject can find the engine
				// factory extension; the same default config then goes to the engine.
				Platform.startup( config );
				extractionEngine = ( (IReportEngineFactory) Platform.createFactoryObject(
						IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY ) ).createReportEngine( config );
			}
			catch ( BirtException e )
			{
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
		}
		return extractionEngine;
	}

	/** The result sets of the document (of the element with the iid when it is given). */
	public List getResultSetsMetadata( String docName, String iid, InputOptions options )
			throws ReportServiceException
	{
		List<ExportedResultSet> result = new ArrayList<ExportedResultSet>( );
		try
		{
			// The document is opened on the extraction engine, not on ReportEngineService. The
			// inner finally closes the task before the document, because the task works on the
			// open document.
			IReportDocument doc = getExtractionEngine( ).openReportDocument( docName );
			IDataExtractionTask task = getExtractionEngine( ).createDataExtractionTask( doc );
			try
			{
				if ( iid != null )
				{
					// With an instance id, the task lists only the result sets of that element.
					task.setInstanceID( InstanceID.parse( iid ) );
				}
				for ( Object item : task.getResultSetList( ) )
				{
					IResultMetaData meta = ( (IResultSetItem) item ).getResultMetaData( );
					List<ExportedColumn> columns = new ArrayList<ExportedColumn>( );
					// Null metadata gives a result set with no columns instead of an error.
					for ( int i = 0; meta != null && i < meta.getColumnCount( ); i++ )
					{
						columns.add( new IVExportedColumn( meta.getColumnName( i ),
								meta.getColumnLabel( i ), true, meta.getColumnType( i ) ) );
					}
					// The flag is false for these stored result sets; getCubeResultSetsMetadata
					// passes true for its cubes.
					result.add( new IVExportedResultSet( ( (IResultSetItem) item ).getResultSetName( ),
							columns, false ) );
				}
			}
			finally
			{
				task.close( );
				doc.close( );
			}
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		return result;
	}

	public List getResultSetsMetadata( String docName, InputOptions options )
			throws ReportServiceException
	{
		// Without an instance id, the task lists every result set of the document.
		return getResultSetsMetadata( docName, null, options );
	}

	/**
	 * Builds the filter and sort definitions once, then takes one of two paths depending on the
	 * isFromDataObject property. A data object queries the named data set of the design and writes
	 * the CSV itself. Otherwise the engine's data extraction task reads the stored result set and
	 * writes it through the engine's CSV extension.
	 */
	public void extractResultSet( String docName, String resultSetName,
			Collection<String> columns, Set<FilterCondition> filters, Set<SortCriteria> sorts,
			Integer rowCount, InputOptions options, OutputStream out ) throws ReportServiceException
	{
		Map properties = BirtViewerUtil.convertToDataExtractionProperties( options );
		List<IFilterDefinition> filterDefinitions = new ArrayList<IFilterDefinition>( );
		// A null set counts as empty. Each filter tests row["column"], or the filter's own
		// expression when it has one. For example, column Amount with ">" and operand 100 compares
		// row["Amount"] with the literal "100".
		for ( FilterCondition c : filters == null ? new HashSet<FilterCondition>( ) : filters )
		{
			filterDefinitions.add( new FilterDefinition( condition( c, row( c.getColumnName( ) ) ) ) );
		}
		List<SortDefinition> sortDefinitions = new ArrayList<SortDefinition>( );
		for ( SortCriteria c : sorts == null ? new HashSet<SortCriteria>( ) : sorts )
		{
			SortDefinition sort = new SortDefinition( );
			// A sort always uses the column reference, even when a filter on the same column has
			// its own expression.
			sort.setExpression( row( c.getColumnName( ) ) );
			sort.setSortDirection( direction( c ) );
			sortDefinitions.add( sort );
		}
		if ( "true".equals( properties.get( "isFromDataObject" ) ) ) //$NON-NLS-1$
		{
			// a data object of the document: the rows of its data set
			QueryDefinition query;
			// The design is read only to build the query. The document is closed before the query
			// runs, and extractResultSetByQueryDefinition reopens it by name.
			IReportDocument doc = openDocument( docName );
			try
			{
				IQueryBuilder builder = QueryBuilderFactory.getInstance( ).createQueryBuilder(
						dataSet( doc, resultSetName ) );
				// Filters go into the builder before build, while sorts are added to the built
				// query afterwards.
				builder.setFilters( filterDefinitions.toArray( new IFilterDefinition[filterDefinitions.size( )] ) );
				query = builder.build( );
			}
			catch ( BirtException e )
			{
				throw new ReportServiceException( e.getLocalizedMessage( ), e );
			}
			finally
			{
				doc.close( );
			}
			for ( SortDefinition sort : sortDefinitions )
			{
				query.addSort( sort );
			}
			// Besides the selected columns, the columns that filters and sorts refer to are kept.
			// For example, columns {Name} with a filter on Region and a sort on Amount keep the
			// bindings named Name, Region and Amount, and all three appear in the CSV.
			if ( columns != null && !columns.isEmpty( ) )
			{
				// the selected columns, with those the filters and sorts refer to
				Set<String> kept = new HashSet<String>( columns );
				for ( FilterCondition c : filters == null ? new HashSet<FilterCondition>( ) : filters )
				{
					kept.add( c.getColumnName( ) );
				}
				for ( SortCriteria c : sorts == null ? new HashSet<SortCriteria>( ) : sorts )
				{
					kept.add( c.getColumnName( ) );
				}
				// Removing keys through the keySet view removes the bindings themselves, and each
				// remaining binding becomes one CSV column.
				query.getBindings( ).keySet( ).retainAll( kept );
			}
			// A positive row count caps the query; zero, a negative number or null leaves it
			// uncapped here, though the extraction property can still stop the reading.
			if ( rowCount != null && rowCount.intValue( ) > 0 )
			{
				query.setMaxRows( rowCount.intValue( ) );
			}
			extractResultSetByQueryDefinition( docName, resultSetName, query, options, out );
			return;
		}
		try
		{
			IReportDocument doc = getExtractionEngine( ).openReportDocument( docName );
			IDataExtractionTask task = getExtractionEngine( ).createDataExtractionTask( doc );
			try
			{
				// Only the named result set is extracted, and columns are restricted only when
				// some are given; otherwise every column of the result set is written.
				task.selectResultSet( resultSetName );
				if ( columns != null && !columns.isEmpty( ) )
				{
					task.selectColumns( columns.toArray( new String[columns.size( )] ) );
				}
				task.setFilters( filterDefinitions.toArray( new IFilterDefinition[filterDefinitions.size( )] ) );
				task.setSorts( sortDefinitions.toArray( new ISortDefinition[sortDefinitions.size( )] ) );
				Object maxRows = properties.get( "BIRTDataExtractionMaxRows" ); //$NON-NLS-1$
				// A positive rowCount takes precedence over the BIRTDataExtractionMaxRows
				// property, which must parse as an integer. For example, rowCount 50 with a
				// property of 1000 gives 50, and rowCount 0 with 1000 gives 1000.
				if ( rowCount != null && rowCount.intValue( ) > 0 )
				{
					task.setMaxRows( rowCount.intValue( ) );
				}
				else if ( maxRows != null )
				{
					task.setMaxRows( Integer.parseInt( maxRows.toString( ) ) );
				}
				// These are options for the engine's CSV extension. The separator comes from the
				// extraction properties, and the encoding is UTF-8 when that property is missing.
				CSVDataExtractionOption extraction = new CSVDataExtractionOption( );
				extraction.setExtension( "org.eclipse.birt.report.engine.dataextraction.csv" ); //$NON-NLS-1$
				extraction.setOutputFormat( "csv" ); //$NON-NLS-1$
				extraction.setOutputStream( out );
				extraction.setSeparator( (String) properties.get( "BIRTDataExtractionSep" ) ); //$NON-NLS-1$
				Object encoding = properties.get( "BIRTDataExtractionEncoding" ); //$NON-NLS-1$
				extraction.setEncoding( encoding == null ? "UTF-8" : encoding.toString( ) ); //$NON-NLS-1$
				extraction.setExportColumnHeader( true );
				// These switches are on only for the exact string "true"; "TRUE" or a Boolean
				// object leaves them off.
				extraction.setExportDataType( "true".equals( properties.get( "BIRTExportDataType" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
				extraction.setLocaleNeutralFormat( "true".equals( //$NON-NLS-1$
						properties.get( "BIRTDataExtractionLocaleNeutralFormat" ) ) ); //$NON-NLS-1$
				extraction.setAddCR( "true".equals( properties.get( "BIRTExportDataCRFormat" ) ) ); //$NON-NLS-1$ //$NON-NLS-2$
				// The flags are applied only when the property holds a Map; any other value is
				// ignored.
				if ( properties.get( "BIRTDataExtractionLocaleNeutralFlags" ) instanceof Map ) //$NON-NLS-1$
				{
					extraction.setLocaleNeutralFlags( (Map) properties.get( "BIRTDataExtractionLocaleNeutralFlags" ) ); //$NON-NLS-1$
				}
				// When the options carry no locale, none is set on the extraction.
				if ( options.getOption( InputOptions.OPT_LOCALE ) != null )
				{
					extraction.setLocale( (Locale) options.getOption( InputOptions.OPT_LOCALE ) );
				}
				task.extract( extraction );
			}
			finally
			{
				task.close( );
				doc.close( );
			}
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}

	private static String row( String column )
	{
		// Builds a script reference to a column; for example, Amount gives row["Amount"].
		return "row[" + literal( column ) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A filter operand or a column name as a script string literal; null stays null. */
	private static String literal( String value )
	{
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled again. For example, a"b\c becomes "a\"b\\c".
		return value == null ? null : "\"" + value.replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/** The condition of a filter on the column of the reference (on its own expression when it has one). */
	private static ConditionalExpression condition( FilterCondition c, String reference )
	{
		// Operands always become string literals, so 100 appears as "100" in the expression, and a
		// null operand stays null.
		return new ConditionalExpression( c.getExpression( ) != null ? c.getExpression( ) : reference,
				operator( c.getOperation( ) ), literal( c.getOperand1( ) ), literal( c.getOperand2( ) ) );
	}

	/** The engine's sort direction of a sort criteria ("DES" or "desc" descending). */
	private static int direction( SortCriteria c )
	{
		// A null direction, or text that does not start with "des" in any case, sorts ascending;
		// "descending" also sorts descending.
		return c.getSortDirection( ) != null && c.getSortDirection( ).toLowerCase( ).startsWith( "des" ) //$NON-NLS-1$
				? ISortDefinition.SORT_DESC : ISortDefinition.SORT_ASC;
	}

	/** The engine operator of a filter operation: a model name ("eq", "like", ...) or a symbol. */
	private static int operator( String operation )
	{
		// Entries are compared in order with equalsIgnoreCase, so "true" also matches is-true, and
		// both "<>" and "!=" give ne.
		String[][] symbols = { { "=", "eq" }, { "<>", "ne" }, { "!=", "ne" }, { "<", "lt" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
				{ "<=", "le" }, { ">", "gt" }, { ">=", "ge" }, { "TRUE", "is-true" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		for ( String[] symbol : symbols )
		{
			if ( symbol[0].equalsIgnoreCase( operation ) )
			{
				// For example, "<=" matches the fifth entry and passes le to the adapter.
				return DataAdapterUtil.adaptModelFilterOperator( symbol[1] );
			}
		}
		// the selector lists' symbols ("LIKE", "NOT IN", ...) are the model's names in capitals
		return DataAdapterUtil.adaptModelFilterOperator( operation.toLowerCase( ).replace( ' ', '-' ) );
	}

	/**
	 * The cubes of the document's design as result sets (the cube of the element with the iid when
	 * it is given): a column "dimension.level" for each level of the dimensions' default
	 * hierarchies, then one for each measure.
	 */
	public List getCubeResultSetsMetadata( String docName, String iid, InputOptions options )
			throws ReportServiceException
	{
		List<ExportedResultSet> result = new ArrayList<ExportedResultSet>( );
		IReportDocument doc = openDocument( docName );
		try
		{
			// Cubes are read from the document's design, not from rendered data, so every cube the
			// design defines is listed.
			ReportDesignHandle design = doc.getReportDesign( );
			List cubes = design.getCubes( ).getContents( );
			if ( iid != null )
			{
				// The id may be an instance id or a plain element id: when parse gives null, the
				// string is read as the element id. An element that is not a report item, or has
				// no cube, gives an empty list.
				InstanceID instance = InstanceID.parse( iid );
				DesignElementHandle element = design.getElementByID( instance != null
						? instance.getComponentID( ) : Long.parseLong( iid ) );
				cubes = element instanceof ReportItemHandle && ( (ReportItemHandle) element ).getCube( ) != null
						? Collections.singletonList( ( (ReportItemHandle) element ).getCube( ) )
						: Collections.emptyList( );
			}
			for ( Object cube : cubes )
			{
				result.add( new IVExportedResultSet( ( (CubeHandle) cube ).getName( ),
						cubeColumns( (CubeHandle) cube ), true ) );
			}
		}
		finally
		{
			doc.close( );
		}
		return result;
	}

	/**
	 * Lists level columns first, by dimension, then measure columns by measure group.
	 * extractCubeResultSet uses this order when no columns are given. For example, a dimension
	 * Time with levels Year and Month and a measure Sales gives Time.Year, Time.Month and Sales.
	 */
	private static List<ExportedColumn> cubeColumns( CubeHandle cube )
	{
		List<ExportedColumn> columns = new ArrayList<ExportedColumn>( );
		for ( Object dimension : cube.getContents( CubeHandle.DIMENSIONS_PROP ) )
		{
			// A dimension without a default hierarchy adds no columns.
			HierarchyHandle hierarchy = ( (DimensionHandle) dimension ).getDefaultHierarchy( );
			for ( Object level : hierarchy == null ? Collections.emptyList( )
					: hierarchy.getContents( HierarchyHandle.LEVELS_PROP ) )
			{
				columns.add( new IVExportedColumn( ( (DimensionHandle) dimension ).getName( ) + "." //$NON-NLS-1$
						+ ( (LevelHandle) level ).getName( ), ( (LevelHandle) level ).getDisplayLabel( ), true,
						DataAdapterUtil.adaptModelDataType( ( (LevelHandle) level ).getDataType( ) ) ) );
			}
		}
		for ( Object group : cube.getContents( CubeHandle.MEASURE_GROUPS_PROP ) )
		{
			for ( Object measure : ( (MeasureGroupHandle) group ).getContents( MeasureGroupHandle.MEASURES_PROP ) )
			{
				columns.add( new IVExportedColumn( ( (MeasureHandle) measure ).getName( ),
						( (MeasureHandle) measure ).getDisplayLabel( ), true,
						DataAdapterUtil.adaptModelDataType( ( (MeasureHandle) measure ).getDataType( ) ) ) );
			}
		}
		return columns;
	}

	/**
	 * Writes the rows of the cube (the result set's name) for the members of the levels among the
	 * columns (all columns of the cube for none), with the measures among them; the filters and
	 * sorts name columns.
	 */
	public void extractCubeResultSet( String docName, String resultSetName,
			Collection<String> columns, Set<FilterCondition> filters, Set<SortCriteria> sorts,
			InputOptions options, OutputStream out ) throws ReportServiceException
	{
		// Copied so that adding every column for an empty selection leaves the caller's collection
		// unchanged.
		List<String> names = new ArrayList<String>( columns == null ? new ArrayList<String>( ) : columns );
		ICubeQueryDefinition query;
		IReportDocument doc = openDocument( docName );
		try
		{
			CubeHandle cube = cube( doc, resultSetName );
			// With no columns given, every cube column is selected, levels first and then
			// measures; otherwise the given names are used in their own order.
			for ( ExportedColumn column : names.isEmpty( ) ? cubeColumns( cube ) : new ArrayList<ExportedColumn>( ) )
			{
				names.add( column.getName( ) );
			}
			ICubeQueryBuilder builder = QueryBuilderFactory.getInstance( ).createCubeQueryBuilder( cube );
			builder.setSelectColumns( names.toArray( new String[names.size( )] ) );
			// a filter goes to the level of its column, one of a measure to the cells
			for ( FilterCondition c : filters == null ? new HashSet<FilterCondition>( ) : filters )
			{
				// A name with a dot after its first character is treated as dimension.level and
				// filters that level. Any other name, such as a measure, is given a null level.
				// For example, Time.Year filters the level, while Sales filters by the measure.
				builder.addFilter( c.getColumnName( ).indexOf( '.' ) > 0 ? c.getColumnName( ) : null, null, null,
						condition( c, ExpressionUtil.createJSDataExpression( c.getColumnName( ) ) ) );
			}
			for ( SortCriteria c : sorts == null ? new HashSet<SortCriteria>( ) : sorts )
			{
				// Sorts must name levels: a name without a dot, such as a measure, stops the
				// extraction with an error before the query is built.
				if ( c.getColumnName( ).indexOf( '.' ) <= 0 )
				{
					throw new ReportServiceException( "The rows of cube " + resultSetName //$NON-NLS-1$
							+ " sort by their levels, not by " + c.getColumnName( ) + "." ); //$NON-NLS-1$ //$NON-NLS-2$
				}
				builder.addSort( c.getColumnName( ), null, null,
						new ScriptExpression( ExpressionUtil.createJSDataExpression( c.getColumnName( ) ) ),
						direction( c ), ISortDefinition.DEFAULT_SORT_STRENGTH, null );
			}
			query = builder.build( );
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		finally
		{
			// The document closes before the query runs; extractCubeResultSetByQueryDefinition
			// reopens it by name.
			doc.close( );
		}
		// The names fix the CSV column order, which is the same order as the selected columns.
		extractCubeResultSetByQueryDefinition( docName, resultSetName, query, options, out,
				names.toArray( new String[names.size( )] ) );
	}

	/** The file of a data object of the repository: a document holding its data sets. */
	private static String dataObjectFile( String objectId ) throws ReportServiceException
	{
		// For example, the id sales resolves to the repository file sales.data; a missing path or
		// one that is not a file is an error before any document is opened.
		File file = Utility.getRepositoryFile( objectId + ".data" ); //$NON-NLS-1$
		if ( file == null || !file.isFile( ) )
		{
			throw new ReportServiceException( "The file " + objectId + ".data does not exist." ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return file.getPath( );
	}

	public void extractDatamartDataAsOutputStream( String objectId, int version,
			String versionName, Object parameters, Integer rowCount, Integer startRow,
			Collection<String> columns, String resultSetName, boolean withHeader,
			Set<FilterCondition> filters, Set<SortCriteria> sorts, InputOptions options,
			OutputStream out, boolean isCube ) throws ReportServiceException
	{
		// Cube objects take the cube path, which has no row count; table objects go to
		// extractResultSet together with the row count.
		if ( isCube )
		{
			extractCubeResultSet( dataObjectFile( objectId ), resultSetName, columns, filters, sorts,
					options, out );
			return;
		}
		extractResultSet( dataObjectFile( objectId ), resultSetName, columns, filters, sorts,
				rowCount, options, out );
	}

	public Collection getDatamartResultSetMetaData( String objectId, int version,
			String versionName, InputOptions options ) throws ReportServiceException
	{
		List<com.obvivio.birt.report.engine.api.IResultSetItem> items = new ArrayList<com.obvivio.birt.report.engine.api.IResultSetItem>( );
		try
		{
			IReportDocument doc = getExtractionEngine( ).openReportDocument( dataObjectFile( objectId ) );
			IDataExtractionTask task = getExtractionEngine( ).createDataExtractionTask( doc );
			try
			{
				for ( Object item : task.getResultSetList( ) )
				{
					final IResultSetItem resultSet = (IResultSetItem) item;
					// Each stored result set is wrapped so that it reports isCube as false; name,
					// display name and metadata are read from the engine's item.
					items.add( new com.obvivio.birt.report.engine.api.IResultSetItem( ) {

						public String getResultSetName( )
						{
							return resultSet.getResultSetName( );
						}

						public String getResultSetDisplayName( )
						{
							return resultSet.getResultSetDisplayName( );
						}

						public IResultMetaData getResultMetaData( )
						{
							return resultSet.getResultMetaData( );
						}

						public boolean isCube( )
						{
							return false;
						}
					} );
				}
			}
			finally
			{
				task.close( );
				doc.close( );
			}
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		return items;
	}

	/** The info-app service writes the resource. */
	public void getAppResource( String appPath, String resourceName, InputOptions inputOptions,
			OutputOptions outputOptions, OutputStream output ) throws ReportServiceException
	{
		new com.obvivio.infoapp.service.InfoAppService( ).getAppResource( appPath, resourceName,
				inputOptions, outputOptions, output );
	}

	public boolean checkGadgetGenerationStatus( String docName, InputOptions options )
			throws ReportServiceException
	{
		// A gadget's status uses the same document-completeness check as a dashboard's.
		return checkDashboardGenerationStatus( docName, options );
	}

	/** A data session on the design of the document. */
	private static DataRequestSession openSession( IReportDocument doc ) throws BirtException
	{
		// The session works in direct presentation mode on the document's design, which is where
		// the data sets and cubes defined later come from.
		return DataRequestSession.newSession( new DataSessionContext(
				DataSessionContext.MODE_DIRECT_PRESENTATION, doc.getReportDesign( ) ) );
	}

	private static DataSetHandle dataSet( IReportDocument doc, String name ) throws ReportServiceException
	{
		// A null from findDataSet becomes an error that names the data set, so callers always get
		// a handle.
		DataSetHandle dataSet = doc.getReportDesign( ).findDataSet( name );
		if ( dataSet == null )
		{
			throw new ReportServiceException( "No data set " + name + "." ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return dataSet;
	}

	private static CubeHandle cube( IReportDocument doc, String name ) throws ReportServiceException
	{
		// A null from findCube becomes an error that names the cube, so callers always get a
		// handle.
		CubeHandle cube = doc.getReportDesign( ).findCube( name );
		if ( cube == null )
		{
			throw new ReportServiceException( "No cube " + name + "." ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return cube;
	}

	/**
	 * Defines the data set and its source in a new data session, runs the query, and copies each
	 * row's binding values in binding order before writing them as CSV. The finally block shuts
	 * the session down and closes the document even when execution fails.
	 */
	public void extractResultSetByQueryDefinition( String docName, String dataSetName,
			IDataQueryDefinition query, InputOptions options, OutputStream out )
			throws ReportServiceException
	{
		IReportDocument doc = openDocument( docName );
		DataRequestSession session = null;
		try
		{
			session = openSession( doc );
			DataSetHandle dataSet = dataSet( doc, dataSetName );
			// A data set without a data source defines only itself.
			if ( dataSet.getDataSource( ) != null )
			{
				session.defineDataSource( session.getModelAdaptor( ).adaptDataSource(
						(DataSourceHandle) dataSet.getDataSource( ) ) );
			}
			session.defineDataSet( session.getModelAdaptor( ).adaptDataSet( dataSet ) );
			IQueryResults results = (IQueryResults) session.execute( session.prepare( query ),
					null, (Scriptable) null );
			// The order of the binding names sets both the order in which values are read and the
			// CSV header.
			List<String> columns = new ArrayList<String>( ( (IBaseQueryDefinition) query ).getBindings( ).keySet( ) );
			IResultIterator rows = results.getResultIterator( );
			Map properties = BirtViewerUtil.convertToDataExtractionProperties( options );
			List<Object[]> values = new ArrayList<Object[]>( );
			// full is checked after next, so reading stops once the list reaches the
			// BIRTDataExtractionMaxRows property. For example, a property of 2 with 5 rows gives
			// two rows; a missing or non-positive property reads every row.
			while ( rows.next( ) && !full( values, properties ) )
			{
				Object[] row = new Object[columns.size( )];
				for ( int i = 0; i < row.length; i++ )
				{
					row[i] = rows.getValue( columns.get( i ) );
				}
				values.add( row );
			}
			// The results are closed before writing, because every value has already been copied
			// into the list.
			results.close( );
			// The whole result is kept in memory and written in one piece, using the separator
			// property exactly as given.
			writeCsv( columns.toArray( new String[columns.size( )] ), values,
					(String) properties.get( "BIRTDataExtractionSep" ), out ); //$NON-NLS-1$
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		finally
		{
			if ( session != null )
			{
				session.shutdown( );
			}
			doc.close( );
		}
	}

	/**
	 * Defines only the cube, runs the prepared cube query and walks the first ordinate edge,
	 * reading each named column from the cursor at every position of the edge.
	 */
	public void extractCubeResultSetByQueryDefinition( String docName, String cubeName,
			ICubeQueryDefinition query, InputOptions options, OutputStream out, String[] columns )
			throws ReportServiceException
	{
		IReportDocument doc = openDocument( docName );
		DataRequestSession session = null;
		try
		{
			session = openSession( doc );
			session.defineCube( cube( doc, cubeName ) );
			// the session's execute builds the cube from its data sets first
			ICubeCursor cursor = ( (ICubeQueryResults) session.execute( session.prepare( query ), null,
					(Scriptable) null ) ).getCubeCursor( );
			// Only the first edge is walked, and each position on it becomes one CSV row.
			EdgeCursor edge = (EdgeCursor) cursor.getOrdinateEdge( ).get( 0 );
			// The row cap is still read under BIRTDataExtractionMaxRows, while the separator is
			// read under BIRTCubeExtractionSep.
			Map properties = BirtViewerUtil.convertToCubeExtractionProperties( options );
			List<Object[]> values = new ArrayList<Object[]>( );
			while ( edge.next( ) && !full( values, properties ) )
			{
				Object[] row = new Object[columns.length];
				for ( int i = 0; i < row.length; i++ )
				{
					row[i] = cursor.getObject( columns[i] );
				}
				values.add( row );
			}
			cursor.close( );
			writeCsv( columns, values, (String) properties.get( "BIRTCubeExtractionSep" ), out ); //$NON-NLS-1$
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		finally
		{
			if ( session != null )
			{
				session.shutdown( );
			}
			doc.close( );
		}
	}

	/** Whether the rows reached the extraction property BIRTDataExtractionMaxRows. */
	private static boolean full( List<Object[]> rows, Map properties )
	{
		Object max = properties.get( "BIRTDataExtractionMaxRows" ); //$NON-NLS-1$
		// For example, "3" with 3 rows gives true, while "0" or a missing property never stops the
		// reading; a value that is not a number throws NumberFormatException.
		return max != null && Integer.parseInt( max.toString( ) ) > 0 && rows.size( ) >= Integer.parseInt( max.toString( ) );
	}

	/** Writes a header of the column names and the rows, quoted CSV. */
	private static void writeCsv( String[] columns, List<Object[]> rows, String sep,
			OutputStream out ) throws ReportServiceException
	{
		StringBuilder text = new StringBuilder( );
		List<Object[]> lines = new ArrayList<Object[]>( );
		// The header is the first line, so column names are quoted the same way as values.
		lines.add( columns );
		lines.addAll( rows );
		for ( Object[] line : lines )
		{
			for ( int i = 0; i < line.length; i++ )
			{
				text.append( i > 0 ? sep : "" ); //$NON-NLS-1$
				// A null value leaves an empty field between separators, while an empty string is
				// written as two quote characters.
				if ( line[i] != null )
				{
					// Inner quotes are doubled; for example, He said "hi" is written as "He said
					// ""hi""".
					text.append( '"' ).append( String.valueOf( line[i] ).replace( "\"", "\"\"" ) ).append( '"' ); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// Each line, the header included, ends with CR LF.
			text.append( "\r\n" ); //$NON-NLS-1$
		}
		try
		{
			// The text is always encoded as UTF-8, whatever encoding property the options hold.
			out.write( text.toString( ).getBytes( "UTF-8" ) ); //$NON-NLS-1$
		}
		catch ( IOException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}
}
