/*
 * Each handle method answers with one update of the Designer target, whose JSON names the action
 * and carries its result. Local file operations read a repository file through open and parse it
 * in a new design session from newSession. LoadTemplate keeps its design in the HTTP session
 * through ERNISessionInfo, and ApplyTheme and GetReportItemThemes read that design back. Until a
 * template is loaded in the same session, ApplyTheme fails with the NoElement error. The handlers
 * depend on the servlet having bound the thread to the session and locale.
 */
package com.obvivio.erni.soapengine.processor;

import com.obvivio.birt.report.model.api.LinkedDataModelDataSetHandle;
import com.obvivio.erni.context.ERNISessionInfo;
import com.obvivio.erni.context.IERNIContext;
import com.obvivio.erni.controller.adapter.LinkedDataModelDatasetAdapter;
import com.obvivio.erni.controller.adapter.helper.ThemeHelper;
import com.obvivio.erni.exception.ExecutionException;
import com.obvivio.erni.resource.Messages;
import com.obvivio.erni.utility.CommonUtil;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import com.ibm.icu.util.ULocale;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.birt.report.model.api.DataSetHandle;
import org.eclipse.birt.report.model.api.DesignConfig;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.DesignEngine;
import org.eclipse.birt.report.model.api.DesignFileException;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.ReportItemThemeHandle;
import org.eclipse.birt.report.model.api.SessionHandle;
import org.eclipse.birt.report.service.actionhandler.IActionHandler;

/**
 * The designer's operations on the local repository: LoadTemplate (a new design from the template
 * of operand TemplateName, kept as the user's design), QueryDataMartFileMetadata (the fields of the
 * linked data models of the file of operand DataMartFile) and ApplyTheme (theme ThemeName of
 * library LibraryName on the element ElementName of the user's design), GetReportItemThemes (the
 * themes of report items of type ThemeType that the user's design reaches through its libraries,
 * the predefined one included). For a user of the report
 * server the first two go to the server. The predefined theme library is in WEB-INF/erni.
 */
public class DesignComponentProcessor extends ERNIComponentProcessor
{
	/**
	 * One table for all instances, handed out by getOpMap; nothing in this class adds to it.
	 */
	private static final Hashtable OP_MAP = new Hashtable( );

	private static final String TARGET = "Designer"; //$NON-NLS-1$

	protected String[] getOperatorList( )
	{
		// Each of these four names has a matching handle method below.
		return new String[]{ "LoadTemplate", "QueryDataMartFileMetadata", "ApplyTheme", "GetReportItemThemes" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	protected Hashtable getOpMap( )
	{
		return OP_MAP;
	}

	/**
	 * The action runs only when it reports it can execute, and the boolean tells whether it ran;
	 * exceptions from execute propagate to the caller.
	 */
	protected boolean executeAction( IActionHandler action, IERNIContext context, Operation operator,
			GetUpdatedObjectsResponse response ) throws RemoteException
	{
		if ( !action.canExecute( ) )
		{
			return false;
		}
		action.execute( );
		return true;
	}

	protected void __executeChainActions( IActionHandler action, IERNIContext context, Operation operator,
			GetUpdatedObjectsResponse response ) throws RemoteException
	{
		// The chain here is a single action and the result is ignored, so an action that cannot
		// execute is skipped without an error.
		executeAction( action, context, operator, response );
	}

	public void handleLoadTemplate( IERNIContext context, Operation operator,
			GetUpdatedObjectsResponse response ) throws ExecutionException
	{
		// For an enterprise user the request is processed remotely, and the method returns before
		// any local file is touched.
		if ( context.getSessionInfo( ).isEnterprise( ) )
		{
			doRemoteProcess( context, operator, response );
			return;
		}
		// A missing operand gives null, which open turns into the NoFile error.
		String name = CommonUtil.getOprandValuebyName( operator, "TemplateName" ); //$NON-NLS-1$
		ReportDesignHandle design;
		// The stream is closed whether or not parsing succeeds. Both I/O and parse errors are
		// wrapped in ExecutionException, so the session design is left as it was on failure.
		try ( InputStream in = open( name ) )
		{
			// The design is named without the version suffix, while the file itself is still
			// looked up by the full name.
			design = newSession( context ).createDesignFromTemplate( StaticFuncs.stripVersionNumber( name ), in );
		}
		catch ( IOException | DesignFileException e )
		{
			throw new ExecutionException( e );
		}
		// This replaces any design loaded earlier in the same HTTP session; later theme operations
		// work on this one.
		ERNISessionInfo.setReportDesignHandle( design );
		JSONObject json = new JSONObject( );
		json.put( "action", "LoadTemplate" ); //$NON-NLS-1$ //$NON-NLS-2$
		JSONArray items = new JSONArray( );
		// Only the direct children of the body are listed, by name and in body order.
		for ( Object item : design.getBody( ).getContents( ) )
		{
			items.add( ( (DesignElementHandle) item ).getName( ) );
		}
		json.put( "items", items ); //$NON-NLS-1$
		appendUpdate( response, createUpdateData( TARGET, json.toString( ) ) );
	}

	public void handleQueryDataMartFileMetadata( IERNIContext context, Operation operator,
			GetUpdatedObjectsResponse response ) throws ExecutionException
	{
		if ( context.getSessionInfo( ).isEnterprise( ) )
		{
			doRemoteProcess( context, operator, response );
			return;
		}
		String name = CommonUtil.getOprandValuebyName( operator, "DataMartFile" ); //$NON-NLS-1$
		JSONObject models = new JSONObject( );
		try ( InputStream in = open( name ) )
		{
			// This design is opened only to read metadata; unlike LoadTemplate's, it is never
			// stored in the session.
			ReportDesignHandle design = newSession( context ).openDesign( StaticFuncs.stripVersionNumber( name ), in );
			for ( Object dataSet : design.getAllDataSets( ) )
			{
				// Data sets that are not linked data models come back as null and are skipped.
				LinkedDataModelDataSetHandle model = LinkedDataModelDataSetHandle.of( (DataSetHandle) dataSet );
				if ( model != null )
				{
					LinkedDataModelDatasetAdapter adapter = new LinkedDataModelDatasetAdapter( model, design );
					// Each model's data source is validated against the request context before its
					// fields are listed.
					adapter.validateDataSource( design, context );
					// Models are keyed by name, so a later model with the same name replaces the
					// earlier entry.
					models.put( model.getName( ), adapter.getDataFields( ).toJSON( ) );
				}
			}
		}
		catch ( IOException | DesignFileException e )
		{
			throw new ExecutionException( e );
		}
		JSONObject json = new JSONObject( );
		json.put( "action", "QueryDataMartFileMetadata" ); //$NON-NLS-1$ //$NON-NLS-2$
		json.put( "models", models ); //$NON-NLS-1$
		appendUpdate( response, createUpdateData( TARGET, json.toString( ) ) );
	}

	public void handleApplyTheme( IERNIContext context, Operation operator,
			GetUpdatedObjectsResponse response ) throws ExecutionException
	{
		ReportDesignHandle design = ERNISessionInfo.getReportDesignHandle( );
		String element = CommonUtil.getOprandValuebyName( operator, "ElementName" ); //$NON-NLS-1$
		// With no design in the session, or no element of that name, item is null and fails
		// instanceof. One check therefore raises NoElement for both cases, and also for an element
		// that is not a report item.
		DesignElementHandle item = design == null ? null : design.findElement( element );
		if ( !( item instanceof ReportItemHandle ) )
		{
			// The message is already formatted with the element name; passing null args makes
			// ExecutionException keep it as is.
			throw new ExecutionException( Messages.getString( "Designer.Error.NoElement", new Object[]{ element } ), null ); //$NON-NLS-1$
		}
		ThemeHelper.applyReportItemTheme( design, (ReportItemHandle) item,
				CommonUtil.getOprandValuebyName( operator, "LibraryName" ), //$NON-NLS-1$
				CommonUtil.getOprandValuebyName( operator, "ThemeName" ) ); //$NON-NLS-1$
		JSONObject json = new JSONObject( );
		json.put( "action", "ApplyTheme" ); //$NON-NLS-1$ //$NON-NLS-2$
		json.put( "element", element ); //$NON-NLS-1$
		// The property is read back after applying, so the client gets the value now stored on the
		// element, not the requested ThemeName.
		json.put( "theme", item.getStringProperty( "theme" ) ); //$NON-NLS-1$ //$NON-NLS-2$
		appendUpdate( response, createUpdateData( TARGET, json.toString( ) ) );
	}

	public void handleGetReportItemThemes( IERNIContext context, Operation operator,
			GetUpdatedObjectsResponse response ) throws ExecutionException
	{
		String type = CommonUtil.getOprandValuebyName( operator, "ThemeType" ); //$NON-NLS-1$
		JSONArray themes = new JSONArray( );
		// The design comes from the session and is null when no template has been loaded; it is
		// passed to the helper as is.
		for ( ReportItemThemeHandle theme : ThemeHelper.getReportItemThemeList( ERNISessionInfo.getReportDesignHandle( ), type ) )
		{
			// Qualified names keep themes of different libraries apart when their simple names
			// match.
			themes.add( theme.getQualifiedName( ) );
		}
		JSONObject json = new JSONObject( );
		json.put( "action", "GetReportItemThemes" ); //$NON-NLS-1$ //$NON-NLS-2$
		json.put( "themeType", type ); //$NON-NLS-1$
		json.put( "themes", themes ); //$NON-NLS-1$
		appendUpdate( response, createUpdateData( TARGET, json.toString( ) ) );
	}

	/** The repository file, or the error that it does not exist. */
	private static InputStream open( String name ) throws ExecutionException, IOException
	{
		// A null name skips the lookup. A null file, a missing path or a directory all end in the
		// same NoFile error, with the name as given.
		File file = name == null ? null : Utility.getRepositoryFile( name );
		if ( file == null || !file.isFile( ) )
		{
			throw new ExecutionException( Messages.getString( "Designer.Error.NoFile", new Object[]{ name } ), null ); //$NON-NLS-1$
		}
		// The caller owns the stream; both callers close it with try-with-resources.
		return new FileInputStream( file );
	}

	/** A design session in the user's locale whose resources are the predefined ones. */
	private static SessionHandle newSession( IERNIContext context )
	{
		// A new engine and session are built on every call, so nothing is shared between requests.
		// The locale falls back to the default when the thread is unbound.
		SessionHandle session = new DesignEngine( new DesignConfig( ) ).newSessionHandle(
				ULocale.forLocale( ERNISessionInfo.getLocale( ) ) );
		// Library and theme lookups in this session resolve against the web application's
		// WEB-INF/erni folder on disk.
		session.setResourceFolder( context.getRequest( ).getSession( ).getServletContext( ).getRealPath( "/WEB-INF/erni" ) ); //$NON-NLS-1$
		return session;
	}
}
