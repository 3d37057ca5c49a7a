/*
 * Serves info apps with an in-process BIRT report engine that is started once and shared by all
 * calls. The public methods resolve names against the app's folder through file, which takes the
 * file from the local repository or copies it from the server in an enterprise portal session.
 * They then open the design and find the screen or data set in it. renderScreen writes a screen as
 * HTML and reports the data sets it uses, the data-view methods write JSON, and the image and
 * resource methods copy bytes, with BIRT and I/O failures rethrown as ReportServiceException.
 */
package com.obvivio.infoapp.service;

import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportservice.ServerReportService;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IDataIterator;
import org.eclipse.birt.report.engine.api.IDatasetPreviewTask;
import org.eclipse.birt.report.engine.api.IExtractionResults;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.birt.report.engine.api.IResultMetaData;
import org.eclipse.birt.report.engine.api.IRunAndRenderTask;
import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ImageHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.elements.structures.EmbeddedImage;
import org.eclipse.birt.report.service.api.IInfoAppService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.OutputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The info-app service on BIRT's in-process engine. An app is a folder of the local repository,
 * or of the report server's volume in an enterprise session; its designs and resources are files
 * there. A screen is a named element of a design, its data views the data sets its report items
 * are bound to.
 */
public class InfoAppService implements IInfoAppService
{
	/** Output option of renderScreen: the names of the data views of the screen. */
	public static final String OUTPUT_OPTION_DATA_VIEWS = "infoapp.dataViews"; //$NON-NLS-1$

	/**
	 * Created on first use by engine() and then kept for the life of the class.
	 */
	private static IReportEngine engine;

	/**
	 * Synchronized, so concurrent first calls start the platform and create the engine only once.
	 */
	private static synchronized IReportEngine engine( ) throws BirtException
	{
		if ( engine == null )
		{
			EngineConfig config = new EngineConfig( );
			Platform.startup( config );
			engine = ( (IReportEngineFactory) Platform.createFactoryObject(
					IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY ) ).createReportEngine( config );
		}
		return engine;
	}

	/**
	 * The latest version of the file of the app (a copy of the server's in the user's enterprise
	 * session); the name may not leave the app's folder.
	 */
	private static File file( String appPath, String name, InputOptions options )
			throws ReportServiceException
	{
		// The portal session comes from the request attribute "__portalSession". Without one, or
		// outside an enterprise session, the file is taken from the local repository.
		iPortalSession session = (iPortalSession) ( (HttpServletRequest) options.getOption(
				InputOptions.OPT_REQUEST ) ).getAttribute( "__portalSession" ); //$NON-NLS-1$
		// A null app path or name, or a name containing "..", yields no file and ends in the same
		// exception as a missing file. For example, app "apps/sales" with name "main.rptdesign"
		// resolves "apps/sales/main.rptdesign".
		File file = appPath == null || name == null || name.contains( ".." ) ? null //$NON-NLS-1$
				: session != null && session.isEnterprise( )
						? new File( ServerReportService.copy( session, appPath + "/" + name ) ) //$NON-NLS-1$
						: Utility.getRepositoryFile( appPath + "/" + name ); //$NON-NLS-1$
		if ( file == null || !file.isFile( ) )
		{
			throw new ReportServiceException( "The app " + appPath + " has no file " + name ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return file;
	}

	private static ReportDesignHandle design( String designPath, InputOptions options )
			throws ReportServiceException, BirtException
	{
		String appPath = (String) options.getOption( INPUT_OPTION_APP_PATH );
		// Each call opens the design again from its file, so changes one caller makes to its
		// handle, as renderScreen does, reach no other call.
		return (ReportDesignHandle) engine( ).openReportDesign(
				file( appPath, designPath, options ).getPath( ) ).getDesignHandle( );
	}

	private static DesignElementHandle screen( ReportDesignHandle design, String screenName )
			throws ReportServiceException
	{
		// Looked up by element name anywhere in the design; a null name fails like an unknown one.
		DesignElementHandle screen = screenName == null ? null : design.findElement( screenName );
		if ( screen == null )
		{
			throw new ReportServiceException( "The design has no screen " + screenName ); //$NON-NLS-1$
		}
		return screen;
	}

	private static void write( OutputStream output, Object json ) throws IOException
	{
		output.write( json.toString( ).getBytes( "UTF-8" ) ); //$NON-NLS-1$
	}

	private static Locale locale( InputOptions options )
	{
		Object locale = options.getOption( InputOptions.OPT_LOCALE );
		// Falls back to the JVM's default locale when the option is missing or not a Locale.
		return locale instanceof Locale ? (Locale) locale : Locale.getDefault( );
	}

	/** Checks the app's folder and gives its path on disk. */
	public String runApp( String appPath, InputOptions inputOptions, OutputOptions outputOptions )
			throws ReportServiceException
	{
		// Resolves the folder in the local repository; a null path, or a path that is not a
		// folder, throws.
		File folder = appPath == null ? null : Utility.getRepositoryFile( appPath );
		if ( folder == null || !folder.isDirectory( ) )
		{
			throw new ReportServiceException( "There is no app " + appPath ); //$NON-NLS-1$
		}
		return folder.getPath( );
	}

	/** Renders the design with only the screen (and the elements holding it) in its body. */
	public void renderScreen( String designPath, String screenName, InputOptions inputOptions,
			OutputOptions outputOptions, OutputStream output ) throws ReportServiceException
	{
		try
		{
			ReportDesignHandle design = design( designPath, inputOptions );
			DesignElementHandle screen = screen( design, screenName );
			// Iterates over a copy because drop removes the item from the body's contents. A
			// top-level item is kept only if walking up from the screen through its containers
			// reaches it by ID. With body [A, B] and the screen in a grid inside B, the walk meets
			// B and A is dropped; a screen outside the body leaves the body empty.
			for ( Object item : new ArrayList( design.getBody( ).getContents( ) ) )
			{
				DesignElementHandle h = screen;
				while ( h != null && h.getID( ) != ( (DesignElementHandle) item ).getID( ) )
				{
					h = h.getContainer( );
				}
				if ( h == null )
				{
					( (DesignElementHandle) item ).drop( );
				}
			}
			// Insertion-ordered, so each data set appears once, in the order the screen's items
			// first reach it.
			Set<String> dataViews = new LinkedHashSet<String>( );
			collectDataViews( screen, dataViews );
			// The names reach the caller only through this output option, as a Set of String.
			outputOptions.setOption( OUTPUT_OPTION_DATA_VIEWS, dataViews );
			// Runs the pruned in-memory handle rather than the design file, so only the kept items
			// are rendered.
			IRunAndRenderTask task = engine( ).createRunAndRenderTask( engine( ).openReportDesign( design ) );
			HTMLRenderOption option = new HTMLRenderOption( );
			option.setOutputFormat( "html" ); //$NON-NLS-1$
			// setEmbeddable(true) asks BIRT for HTML meant to sit inside another page.
			option.setEmbeddable( true );
			option.setOutputStream( output );
			task.setRenderOption( option );
			task.setLocale( locale( inputOptions ) );
			try
			{
				task.run( );
			}
			finally
			{
				task.close( );
			}
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}

	private static void collectDataViews( DesignElementHandle element, Set<String> dataViews )
	{
		// Only items bound directly to a data set add a name. Their children are walked either
		// way.
		if ( element instanceof ReportItemHandle && ( (ReportItemHandle) element ).getDataSet( ) != null )
		{
			dataViews.add( ( (ReportItemHandle) element ).getDataSet( ).getName( ) );
		}
		// Walks every slot of the element's definition, so nested items in any slot are reached.
		for ( int i = 0; i < element.getDefn( ).getSlotCount( ); i++ )
		{
			for ( Object child : element.getSlot( i ).getContents( ) )
			{
				collectDataViews( (DesignElementHandle) child, dataViews );
			}
		}
	}

	/**
	 * The columns (and, when asked, the rows from INPUT_OPTION_EXTRACT_START, at most
	 * INPUT_OPTION_EXTRACT_COUNT, of the columns in INPUT_OPTION_EXTRACT_COLUMNS) of the data view.
	 */
	private static JSONObject dataView( String designPath, String name, InputOptions options,
			boolean withRows ) throws ReportServiceException, BirtException
	{
		DataSetHandle dataSet = design( designPath, options ).findDataSet( name );
		if ( dataSet == null )
		{
			throw new ReportServiceException( "The design has no data view " + name ); //$NON-NLS-1$
		}
		IDatasetPreviewTask task = engine( ).createDatasetPreviewTask( );
		task.setDataSet( dataSet );
		task.setLocale( locale( options ) );
		Object start = options.getOption( INPUT_OPTION_EXTRACT_START );
		Object count = options.getOption( INPUT_OPTION_EXTRACT_COUNT );
		Object columns = options.getOption( INPUT_OPTION_EXTRACT_COLUMNS );
		// The start row applies only when rows are read. A start that is not an integer string
		// throws NumberFormatException from parseInt.
		if ( withRows && start != null )
			task.setStartRow( Integer.parseInt( start.toString( ) ) );
		// Metadata-only calls cap the preview at one row. With rows and no count, -1 is passed;
		// otherwise the parsed count is used, e.g. count "50" gives at most 50 rows.
		task.setMaxRow( !withRows ? 1 : count == null ? -1 : Integer.parseInt( count.toString( ) ) );
		if ( columns != null )
			task.selectColumns( columns.toString( ).split( "," ) ); //$NON-NLS-1$
		JSONObject view = new JSONObject( );
		view.put( "name", name ); //$NON-NLS-1$
		try
		{
			IExtractionResults results = task.execute( );
			// Only the first result set of the extraction is read.
			IDataIterator rows = results.nextResultIterator( );
			IResultMetaData meta = rows.getResultMetaData( );
			JSONArray columnList = new JSONArray( );
			for ( int i = 0; i < meta.getColumnCount( ); i++ )
			{
				JSONObject column = new JSONObject( );
				column.put( "name", meta.getColumnName( i ) ); //$NON-NLS-1$
				column.put( "type", meta.getColumnTypeName( i ) ); //$NON-NLS-1$
				columnList.add( column );
			}
			view.put( "columns", columnList ); //$NON-NLS-1$
			JSONArray rowList = new JSONArray( );
			// Skipped for metadata-only calls, so no row is read and no "rows" key is written.
			while ( withRows && rows.next( ) )
			{
				JSONArray row = new JSONArray( );
				for ( int i = 0; i < meta.getColumnCount( ); i++ )
				{
					Object value = rows.getValue( i );
					// Nulls, numbers and booleans go into JSON as they are. Any other value, such
					// as a date, becomes its toString text.
					row.add( value == null || value instanceof Number || value instanceof Boolean
							? value : value.toString( ) );
				}
				rowList.add( row );
			}
			if ( withRows )
				view.put( "rows", rowList ); //$NON-NLS-1$
			rows.close( );
			results.close( );
		}
		finally
		{
			// The task is closed even when execution or reading fails.
			task.close( );
		}
		return view;
	}

	/** Writes the data view as JSON {"name", "columns": [{"name", "type"}], "rows": [[...]]}. */
	public void extractDataView( String designPath, String dataViewName, InputOptions inputOptions,
			OutputOptions outputOptions, OutputStream output ) throws ReportServiceException
	{
		try
		{
			write( output, dataView( designPath, dataViewName, inputOptions, true ) );
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		catch ( IOException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}

	/** Writes the columns of the data views as a JSON array. */
	public void getDataViewMetaData( String designPath, String[] dataViewNames,
			InputOptions inputOptions, OutputOptions outputOptions, OutputStream output )
			throws ReportServiceException
	{
		try
		{
			JSONArray views = new JSONArray( );
			// Each view reopens the design and runs its own preview task. Output is written only
			// after the loop, so one bad name throws before anything is written.
			for ( String name : dataViewNames )
			{
				views.add( dataView( designPath, name, inputOptions, false ) );
			}
			write( output, views );
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		catch ( IOException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}

	/** Writes the image of an image screen: embedded in the design or a file of the app. */
	public void getScreenImage( String designPath, String screenName, InputOptions inputOptions,
			OutputOptions outputOptions, OutputStream output ) throws ReportServiceException
	{
		try
		{
			ReportDesignHandle design = design( designPath, inputOptions );
			DesignElementHandle screen = screen( design, screenName );
			if ( !( screen instanceof ImageHandle ) )
			{
				throw new ReportServiceException( "The screen " + screenName + " is no image" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ImageHandle image = (ImageHandle) screen;
			// An embedded image named by the image and found in the design wins; otherwise the
			// image's file is read from the app.
			EmbeddedImage embedded = image.getImageName( ) == null ? null
					: design.findImage( image.getImageName( ) );
			if ( embedded != null )
			{
				outputOptions.setOption( OUTPUT_OPTION_MIMETYPE, embedded.getType( design.getModule( ) ) );
				output.write( embedded.getData( design.getModule( ) ) );
				return;
			}
			// Double quotes are removed from the file expression, so a quoted img/logo.png becomes
			// img/logo.png. A null file reaches file() as null and throws.
			String name = image.getFile( ) == null ? null : image.getFile( ).replace( "\"", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			File file = file( (String) inputOptions.getOption( INPUT_OPTION_APP_PATH ), name, inputOptions );
			// Guessed from the name's extension; guessContentTypeFromName gives null for an
			// unknown one.
			outputOptions.setOption( OUTPUT_OPTION_MIMETYPE, URLConnection.guessContentTypeFromName( name ) );
			Files.copy( file.toPath( ), output );
		}
		catch ( BirtException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
		catch ( IOException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}

	/** Writes the bytes of the file of the app. */
	public void getAppResource( String appPath, String resourceName, InputOptions inputOptions,
			OutputOptions outputOptions, OutputStream output ) throws ReportServiceException
	{
		try
		{
			// Follows the same name rules as designs: null or ".." names and missing files throw
			// ReportServiceException.
			Files.copy( file( appPath, resourceName, inputOptions ).toPath( ), output );
		}
		catch ( IOException e )
		{
			throw new ReportServiceException( e.getLocalizedMessage( ), e );
		}
	}
}
