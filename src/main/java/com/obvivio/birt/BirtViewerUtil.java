package com.obvivio.birt;

import com.obvivio.iportal.VolumeProfileBean;
import com.obvivio.iportal.auth.IPortalAuth;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.reportapi.engine.JremUtil;
import com.obvivio.repository.file.RepositoryFileException;
import com.obvivio.transientstore.TransientManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Copies viewer input options into the key/value maps the report engine reads, renaming each
 * option to the key the engine expects.
 */
public class BirtViewerUtil {

	private static void addJREMOption( InputOptions options,
			Map<String, Object> JREMInputMap, String optionName,
			String JREMKey ) {
		// Options that are absent or null add nothing, so the target map never holds a null value
		// for these keys.
		Object option = options.getOption( optionName );
		if ( option != null ) {
			// Map-valued options are copied into a new HashMap, so later changes to the option's
			// map do not show up in the engine input. Every other value is stored as its
			// toString() form.
			if ( option instanceof Map<?, ?> ) {
				Map<Object, Object> temp = new HashMap<Object, Object>( );
				temp.putAll( (Map<?, ?>) option );
				JREMInputMap.put( JREMKey, temp );
			}
			else
				JREMInputMap.put( JREMKey, option.toString( ) );
		}
	}

	/**
	 * Builds the extra engine input for data extraction. Keys are added only when the matching
	 * option is set, so the map may come back empty.
	 */
	public static Map constructJREMDataExctionComponent( String rsName,
			InputOptions options ) {
		// additional JREM input for data extraction
		HashMap<String, Object> dataComponent = new HashMap<String, Object>( );
		if ( rsName != null )
			dataComponent.put( "resultSetName", rsName ); //$NON-NLS-1$

		addJREMOption( options, dataComponent, "bookmark", //$NON-NLS-1$
				"bookMark" ); //$NON-NLS-1$
		addJREMOption( options, dataComponent,
				"instanceId", "objectId" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, dataComponent,
				"isFromDataObject", "isFromDataObject" ); //$NON-NLS-1$ //$NON-NLS-2$

		return dataComponent;
	}

	/**
	 * Returns null when options is null. Otherwise the result holds only the options that are
	 * actually set.
	 */
	public static HashMap convertToCubeExtractionProperties(
			InputOptions options ) {
		if ( options == null )
			return null;
		HashMap result = new HashMap( );
		addJREMOption( options, result, "_appBaseUrl", "BASE_URL" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, result, "_ivSessionId", //$NON-NLS-1$
				"IVSessionID" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"_httpSessionId", "httpSessionId" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, result,
				"dataExtractionEncoding", //$NON-NLS-1$
				"BIRTDataExtractionEncoding" ); //$NON-NLS-1$
		// Throws ClassCastException if "DataSep" holds anything other than a Character.
		Character sep = (Character) options.getOption( "DataSep" ); //$NON-NLS-1$
		// This writes a comma default back into the caller's options, so the option stays set
		// after this call. That is why "BIRTCubeExtractionSep" is always present, and always as a
		// one-character string such as ",".
		if ( sep == null )
			options.setOption( "DataSep", new Character( ',' ) ); //$NON-NLS-1$
		addJREMOption( options, result, "DataSep", //$NON-NLS-1$
				"BIRTCubeExtractionSep" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"exportDataType", "BIRTExportDataType" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, result,
				"dataExtractionColumnHeaderFormat", //$NON-NLS-1$
				"BIRTExportDataColumnHeaderFormat" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionColumnFormatter", //$NON-NLS-1$
				"BIRTExportDataColumnFormatter" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionLocaleNeutralFormat", //$NON-NLS-1$
				"BIRTDataExtractionLocaleNeutralFormat" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionLocaleNeutralFlags", //$NON-NLS-1$
				"BIRTDataExtractionLocaleNeutralFlags" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionLocalizeColumnName", //$NON-NLS-1$
				"BIRTDataExtractionLocalizeColumnName" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionDateTimeFormat", //$NON-NLS-1$
				"BIRTDataExtractionDateTimeFormat" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"BIRTDataExtractionMaxRows", //$NON-NLS-1$
				"BIRTDataExtractionMaxRows" ); //$NON-NLS-1$
		addJREMOption( options, result, "format", //$NON-NLS-1$
				"format" ); //$NON-NLS-1$
		addJREMOption( options, result, "DataObject", //$NON-NLS-1$
				"DataObject" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"isFromDataObject", "isFromDataObject" ); //$NON-NLS-1$ //$NON-NLS-2$
		// When the same engine key is mapped twice, the later option overwrites the earlier value.
		addJREMOption( options, result, "BIRTCubeMirrorStartingLevel", "BIRTCubeMirrorStartingLevel" ); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	/**
	 * convert the input options to HashMap for Data Extraction
	 */
	public static HashMap convertToDataExtractionProperties(
			InputOptions options ) {
		if ( options == null )
			return null;
		// Same option-to-key mapping as the cube variant, except for the separator key. This list
		// also adds the distinct-values, gadget and CR export keys, and it omits the cube mirror
		// level.
		HashMap result = new HashMap( );
		addJREMOption( options, result, "_appBaseUrl", "BASE_URL" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, result, "_ivSessionId", //$NON-NLS-1$
				"IVSessionID" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"_httpSessionId", "httpSessionId" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, result,
				"dataExtractionEncoding", //$NON-NLS-1$
				"BIRTDataExtractionEncoding" ); //$NON-NLS-1$
		// Throws ClassCastException if "DataSep" holds anything other than a Character.
		Character sep = (Character) options.getOption( "DataSep" ); //$NON-NLS-1$
		// As in the cube variant, this writes a comma default back into the caller's options, so
		// "BIRTDataExtractionSep" is always present.
		if ( sep == null )
			options.setOption( "DataSep", new Character( ',' ) ); //$NON-NLS-1$
		addJREMOption( options, result, "DataSep", //$NON-NLS-1$
				"BIRTDataExtractionSep" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"exportDataType", "BIRTExportDataType" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, result,
				"dataExtractionColumnHeaderFormat", //$NON-NLS-1$
				"BIRTExportDataColumnHeaderFormat" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionColumnFormatter", //$NON-NLS-1$
				"BIRTExportDataColumnFormatter" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionLocaleNeutralFormat", //$NON-NLS-1$
				"BIRTDataExtractionLocaleNeutralFormat" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionLocaleNeutralFlags", //$NON-NLS-1$
				"BIRTDataExtractionLocaleNeutralFlags" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionLocalizeColumnName", //$NON-NLS-1$
				"BIRTDataExtractionLocalizeColumnName" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionDateTimeFormat", //$NON-NLS-1$
				"BIRTDataExtractionDateTimeFormat" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"dataExtractionDistinctValuesOnly", //$NON-NLS-1$
				"BIRTDataExtractionDistinctValuesOnly" ); //$NON-NLS-1$
		addJREMOption( options, result, "format", //$NON-NLS-1$
				"format" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"BIRTDataExtractionMaxRows", //$NON-NLS-1$
				"BIRTDataExtractionMaxRows" ); //$NON-NLS-1$
		addJREMOption( options, result, "DataObject", //$NON-NLS-1$
				"DataObject" ); //$NON-NLS-1$
		addJREMOption( options, result,
				"isFromDataObject", "isFromDataObject" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption(options,result,"BIRTDashboardGadget", "BIRTDashboardGadget");
		addJREMOption(options,result,"GadgetGenerationWaitingTime", "BIRTGadgetGenerationWaitingTime");
		addJREMOption( options, result, "dataExtractionExportWithCR", "BIRTExportDataCRFormat"); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	// fill up the certain info to jremInputMap thus report generation
	// can use those info in the script
	public static void fillUpJremInputMap( HttpServletRequest req, InputOptions options,
			Map<String, Object> jremInputMap ) throws ReportServiceException {
		// iPortal session id, should NEVER be null
		if ( req != null )
		{
			// With a live request, context path, session id and volume profile come from the
			// request. Without one, they come from the "_iPortalID", "__vp" and "_webAppPath"
			// options.
			jremInputMap.put( "ContextPath", req.getContextPath() );
			// Authenticating here can throw ReportServiceException. A null session is stored as an
			// empty string rather than left out.
			jremInputMap.put("iPortalSessionID", getSessionID( req ));
			VolumeProfileBean vpb = VolumeProfileBean.getVolumeProfileBeanFromRequest( req );
			// The volume profile key is omitted when there is no profile bean or the bean has no
			// name.
			if ( vpb != null && vpb.getVolumeProfileName( ) != null )
				jremInputMap.put("volumeProfile", vpb.getVolumeProfileName());
		}
		else
		{
			// Left out when the option is missing, so "iPortalSessionID" may be absent when no
			// request is given.
			addJREMOption( options, jremInputMap, "_iPortalID", //$NON-NLS-1$
					"iPortalSessionID" ); //$NON-NLS-1$
			// Volume profile name
			addJREMOption( options, jremInputMap,
					"__vp", "volumeProfile" ); //$NON-NLS-1$ //$NON-NLS-2$
			addJREMOption( options, jremInputMap,
					"_webAppPath", "ContextPath" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The filter is stored as-is, even when it is a map, unlike the copied maps that
		// addJREMOption stores.
		Object filter = options.getOption("metaDataFilter");
		if ( filter != null )
			jremInputMap.put( "MetaDataFilter", filter );
		// Every step from here on runs in both branches. options must be non-null, or a
		// NullPointerException is thrown.
		addJREMOption( options, jremInputMap, "_httpSessionId","httpSessionId" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap, "_appBaseUrl","BASE_URL" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap,
				"DisplayFilterIcon", //$NON-NLS-1$
				"displayFilterIcon" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"DisplayGroupIcon", //$NON-NLS-1$
				"displayGroupIcon" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap, "embeddable", //$NON-NLS-1$
				"Embeddable" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"enableMetaData", //$NON-NLS-1$
				"enableMetaData" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"enableCellIID", //$NON-NLS-1$
				"enableCellIID" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"__htmlPagination", "HTMLPagination" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap,
				"hyperlinkContext", "hyperlinkContext" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap,
				"hyperlinkDesignCommand", //$NON-NLS-1$
				"hyperlinkDesignCommand" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"hyperlinkDocCommand", //$NON-NLS-1$
				"hyperlinkDocCommand" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"customCommandURL", "customCommand" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap,
				"isFloatingFooter", //$NON-NLS-1$
				"FloatingFooter" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"isMasterPageContent", "MasterPage" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap,
				"_ivSessionId", "IVSessionID" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap,
				"MasterPageContentHasMargin", //$NON-NLS-1$
				"MasterPageMargin" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"_pagestyle", "pageStyle" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap, "_pageoverflow", //$NON-NLS-1$
				"PageOverFlow" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap, "svgFlag", //$NON-NLS-1$
				"SVGFlag" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"enableChartIVFlag", //$NON-NLS-1$
				"EnableChartIVFlag" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"enableChartDAFlag", //$NON-NLS-1$
				"EnableChartDAFlag" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"enableChartBRSFlag", //$NON-NLS-1$
				"EnableChartBRSFlag" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"disable_animation", "DisableAnimationFlag" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap,
				"_weblayout", "HTMLLayoutPref" ); //$NON-NLS-1$ //$NON-NLS-2$
		// viewer's ID
		addJREMOption( options, jremInputMap, "_viewer_id", //$NON-NLS-1$
				"VIEWER_ID" ); //$NON-NLS-1$
		// text-wrapping flag
		addJREMOption( options, jremInputMap,
				"textWrapping", "textWrapping" ); //$NON-NLS-1$ //$NON-NLS-2$
		// RTL flag
		addJREMOption( options, jremInputMap, "rtl", "rtl" ); //$NON-NLS-1$ //$NON-NLS-2$
		// user agent flag
		addJREMOption( options, jremInputMap, "userAgent", //$NON-NLS-1$
				"userAgent" ); //$NON-NLS-1$
		addJREMOption(options,jremInputMap,"BIRTDashboardGadget", "BIRTDashboardGadget");
		addJREMOption( options, jremInputMap,
				"wrapTemplateTable", //$NON-NLS-1$
				"wrapTemplateTable" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"exportChartAsImage", //$NON-NLS-1$
				"exportChartAsImage" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"GadgetGenerationWaitingTime", //$NON-NLS-1$
				"BIRTGadgetGenerationWaitingTime" ); //$NON-NLS-1$
		// "userAgent" is already mapped above, so this second write stores the same value again.
		addJREMOption( options, jremInputMap,
				"userAgent", "userAgent" ); //$NON-NLS-1$ //$NON-NLS-2$
		addJREMOption( options, jremInputMap, "ViewportString", //$NON-NLS-1$
				"ViewPort" ); //$NON-NLS-1$
		addJREMOption( options, jremInputMap,
				"BIRTDashboardRefreshData", //$NON-NLS-1$
				"BIRTDashboardRefreshData" ); //$NON-NLS-1$
		
		addJREMOption( options, jremInputMap, "TimeZoneID", //$NON-NLS-1$
				"TimeZoneID" ); //$NON-NLS-1$
		
		addJREMOption( options, jremInputMap,
				"renderDPI",	"renderDPI" );
		addJREMOption(options, jremInputMap, "CompactMode", "CompactMode" );
		
		addJREMOption(options, jremInputMap, "needUrlRewrite", "needUrlRewrite");
	}

	/**
	 * get the BIRT Viewer session id
	 */
	private static String getSessionID( HttpServletRequest req ) throws ReportServiceException{
		// Stays empty when authentication returns no session.
		String sessionID = ""; //$NON-NLS-1$
		iPortalSession session;
		HttpRequestParamHandler handler = new HttpRequestParamHandler( req,
				null );
		try
		{
			// A RepositoryFileException is wrapped in ReportServiceException so callers deal with
			// a single exception type.
			session = IPortalAuth.authenticate( handler );
			if ( session != null )
				sessionID = session.getSessionID( );
		}
		catch ( RepositoryFileException e )
		{			
			throw new ReportServiceException(e.getLocalizedMessage(), e);
		}		
		return sessionID;
	}

	/**
	 * Resolves a relative path against the web application root. Absolute paths are returned
	 * unchanged, and a null path resolves to the root itself.
	 */
	public static String resolveRelativePath(String path, ServletContext context)
	{
		URL rootURL = null;
		
		// if path is absolute, then return it directly
		if(path != null && new File(path).isAbsolute() )
			return path;
		
		// getRealPath returns null when the webapp is not expanded on disk, for example when
		// served from a WAR. In that case the resource URL's path is used instead.
		String root = context.getRealPath( "" );
		if ( root == null )
		{
			try
			{
				rootURL = context.getResource( "/" );
				if ( rootURL != null )
					root = rootURL.getPath( );
			}
			catch ( MalformedURLException e )
			{
				// A malformed root URL is only logged, and resolution falls through to the next
				// fallback.
				e.printStackTrace( );
			}
		}
		// Last fallbacks are the working directory, then an empty root. With an empty root, "a/b"
		// becomes File.separator + "a/b".
		if ( root == null )
			root = System.getProperty( "user.dir" );
		if ( root == null )
			root = ""; // $NON-NLS-1$

		String resolvedPath = null;
		if ( path == null )
			resolvedPath = root;
		else
			resolvedPath = root + File.separator + path;

		// Normalizes duplicate separators. For example, a root ending in "/" joined with "x" gives
		// "/root//x", which becomes "/root/x".
		return new File( resolvedPath ).getPath( );
	}
	
	/**
	 * Get root path from map and path, return full path
	 */
	public static String resolvePath(String path, Map map)
	{
		// Transient report files are returned as-is. A non-string "infoapp.apppath" value also
		// leaves the path unchanged.
		if(path == null)
			return null;
		
		// if it is a transient report file, just return
		if(TransientManager.isTransientFile(path))
			return path;
		
		// A missing app path (null) is still passed on to JremUtil.resolvePath as the root.
		Object oAppPath =  map.get("infoapp.apppath");
		if( oAppPath == null || oAppPath instanceof String )
		{		
			// get root path from map
			String rootPath = (String)oAppPath;
			return JremUtil.resolvePath( rootPath, path );
		}
		else
			return path;
	}
	/**
	 * Get root path from options and path, return full path
	 */
	public static String resolvePath(String path, InputOptions options)
	{
		// Same rules as the map overload, except that the root is read from the input options.
		if(path == null)
			return null;
		
		// if it is a transient report file, just return
		if(TransientManager.isTransientFile(path))
			return path;
				
		Object oAppPath =  options.getOption( "infoapp.apppath" );
		if( oAppPath == null || oAppPath instanceof String )
		{		
			// get root path from options
			String rootPath = (String)oAppPath;
			return JremUtil.resolvePath( rootPath, path );
		}
		else
			return path;
	}
}
