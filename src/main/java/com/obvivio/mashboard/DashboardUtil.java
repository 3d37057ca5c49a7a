/*
 * Static helpers for a dashboard built on the BIRT report model. They create and edit tabs,
 * sections, gadgets and parameter settings in a design, and they render that model as JSON for the
 * browser. Rendering runs from getDashboard through getTabJSON, then getITabHandleJSON or
 * getISystemTabHandleJSON, then getSection and getFloatingGadgets, down to getGadgetItemEx, which
 * follows shared-gadget and external-tab references along the way. Template paths and template
 * time stamps are kept in static Hashtables keyed by the lower-cased volume profile, and
 * first-time JSON is kept under a per-user key; all callers share these tables. addInfo appends a
 * fixed run of client settings to a response's parameter definitions. The personal-dashboard
 * methods write, copy or delete repository files through adapter objects and return any failure as
 * a MessageItem.
 */
package com.obvivio.mashboard;

import com.obvivio.activeportal.beans.ProfileBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcCopyFileAdapter;
import com.obvivio.activeportal.idapiadapter.AcDeleteFileAdapter;
import com.obvivio.activeportal.idapiadapter.AcSaveUserProfileAdapter;
import com.obvivio.activeportal.idapiadapter.SaveFileAdapter;
import com.obvivio.activeportal.utils.FileUtility;
import com.obvivio.activeportal.utils.Parameter;
import com.obvivio.birt.flash.charts.model.flashcharts.FlashChart;
import com.obvivio.birt.flash.gadgets.Gadget;
import com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory;
import com.obvivio.birt.report.model.api.dashboard.IAbstractTabHandle;
import com.obvivio.birt.report.model.api.dashboard.IApplyButtonHandle;
import com.obvivio.birt.report.model.api.dashboard.ICurrentSelectionsHandle;
import com.obvivio.birt.report.model.api.dashboard.IDashboardHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataSelectorHandle;
import com.obvivio.birt.report.model.api.dashboard.IDataViewHandle;
import com.obvivio.birt.report.model.api.dashboard.IExternalElementRefHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetCaptionHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetContentHandle;
import com.obvivio.birt.report.model.api.dashboard.IGadgetItemHandle;
import com.obvivio.birt.report.model.api.dashboard.IParamSettingHandle;
import com.obvivio.birt.report.model.api.dashboard.ISectionHandle;
import com.obvivio.birt.report.model.api.dashboard.ISystemTabHandle;
import com.obvivio.birt.report.model.api.dashboard.ITabHandle;
import com.obvivio.common.paramvalueparser.paramvalues.ParameterUtil;
import com.obvivio.common.util.AcLocale;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.common.util.ProductFeatures;
import com.obvivio.common.util.ValueValidator;
import com.obvivio.data.oda.birt360plus.util.Birt360PlusTokenEncoder;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.iv.exception.IVExecutionException;
import com.obvivio.iv.model.dashboard.IIVSelector;
import com.obvivio.iv.model.impl.dashboard.IVGroupDataSelector;
import com.obvivio.iv.model.impl.dashboard.IVSelector;
import com.obvivio.iv.utility.IVDataTypeUtil;
import com.obvivio.mashboard.context.DashboardContext;
import com.obvivio.mashboard.context.DashboardServerContext;
import com.obvivio.mashboard.context.IDashboardContext;
import com.obvivio.mashboard.exception.DashboardExecutionException;
import com.obvivio.mashboard.service.InputOptionsHelper;
import com.obvivio.mashboard.service.tab.DashboardTab;
import com.obvivio.reportapi.enginemanager.JREMException;
import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportcast.utils.logging.JulUtil;
import com.obvivio.reportservice.SessionInfo;
import com.obvivio.reportservice.VolumeManager;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.Data;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterDefinitions;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.ParameterValues;
import com.obvivio.web.StartupUtil;
import com.obvivio.web.extension.helper.webxml.HelpDocBaseUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.eclipse.birt.chart.model.Chart;
import org.eclipse.birt.chart.model.IChartObject;
import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.eclipse.birt.report.model.api.AbstractScalarParameterHandle;
import org.eclipse.birt.report.model.api.CascadingParameterGroupHandle;
import org.eclipse.birt.report.model.api.ComputedColumnHandle;
import org.eclipse.birt.report.model.api.DesignElementHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.Expression;
import org.eclipse.birt.report.model.api.ExpressionHandle;
import org.eclipse.birt.report.model.api.ExtendedItemHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.ScalarParameterHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.TextItemHandle;
import org.eclipse.birt.report.model.api.TimeIntervalHandle;
import org.eclipse.birt.report.model.api.VariableElementHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.command.UserPropertyException;
import org.eclipse.birt.report.model.api.core.UserPropertyDefn;
import org.eclipse.birt.report.model.api.extension.ExtendedElementException;
import org.eclipse.birt.report.model.core.DesignElement;
import org.eclipse.birt.report.model.core.Module;
import org.eclipse.birt.report.model.metadata.StringPropertyType;
import org.eclipse.birt.report.service.api.IViewerReportDesignHandle;
import org.eclipse.birt.report.service.api.IViewerReportService;
import org.eclipse.birt.report.service.api.InputOptions;
import org.eclipse.birt.report.service.api.ReportServiceException;

@SuppressWarnings("deprecation")
public class DashboardUtil
{

	/**
	 * JSON key that getGadgetItemEx writes for each report parameter and updateIParamSettingHandle
	 * reads back. Both sides must use the same spelling, or values sent back from the client are
	 * stored without locale conversion.
	 */
	private static final String DATA_TYPE = "DataType";
	/**
	 * TABS holds the rendered tab array. addNumberOfTabs writes the tab count under NUM_OF_TABS
	 * for a normal dashboard and under NUM_OF_TEMPLATE_TABS when rendering a template, so the
	 * client can tell the two apart.
	 */
	public static final String TABS = "tabs";
	public static final String NUM_OF_TABS = "NumOfTabs";
	public static final String NUM_OF_TEMPLATE_TABS = "templateTabs";
	/**
	 * Built by getMyDocumentDashboardPath on its first call and returned unchanged after that. It
	 * is computed once for the life of the class.
	 */
	private static String myDocumentDashboardFilePath = null;
	private static final String VARIABLES = "variables";
	private static final String FLEXCOMPONENTTYPE = "FlexComponentType";
	/**
	 * Upper bound on how many shared-gadget designs getGadgetItemEx loads along one chain of
	 * gadget references before it logs a possible circular reference and returns null.
	 */
	private static final int MAX_RECURSION_COUNT = 50;
	/**
	 * Maps a locale's language code to the encoding declared in generated dashboard XML.
	 * getEncoding uses UTF-8 for every other language, and getDeclaredEncoding later reads the
	 * declaration back so uploadProfile encodes the bytes to match.
	 */
	private static final Map<String, String> localeMap = new HashMap<String, String>();
	static
	{
		localeMap.put( "zh", "BIG5" );
		localeMap.put( "ja", "EUC-JP" );
		localeMap.put( "en", "UTF-8" );

	}
	/**
	 * Set only through setDashboardTemplatePathFromWebDotXml, which prefixes /WEB-INF/. It is the
	 * last fallback in getDashboardTemplate and the source of the template file extension.
	 */
	private static String dashboardTemplatePathFromWebDotXml = null;
	/**
	 * Default template path per volume profile, filled by addDashboardTemplate. Keys are
	 * lower-cased on every put and get, so profile lookups ignore case.
	 */
	private static Hashtable<String, String> dashboardTemplateTable = new Hashtable<String, String>( );
	/**
	 * Per-profile override that getDashboardTemplateFromVolumeProfile consults before
	 * dashboardTemplateTable. Removing an entry makes lookups fall back to the profile's default.
	 */
	private static Hashtable<String, String> dashboardCurrentTemplateTable = new Hashtable<String, String>( );
	/**
	 * Last modification time recorded for the template used by a profile.
	 * updateDashboardTemplateTimeStampTable compares it with the template file on disk to detect a
	 * newer file.
	 */
	private static Hashtable<String, Long> dashboardTemplateTimeStampTable = new Hashtable<String, Long>( );
	/**
	 * Overwritten on every createOneTabDashboardProfile call, because that markup carries fresh
	 * UUIDs each time.
	 */
	private static StringBuffer defaultDashboardTemplate = null;
	/**
	 * Built once by createMyDocumentDashboardProfile and returned on later calls. The encoding
	 * declared in it therefore follows the locale of the first caller.
	 */
	private static StringBuffer defaultMyDocumentTemplate = null;
	/**
	 * Holds first-time JSON per key from getFirstTimeJSonKey. Hashtable rejects null keys and
	 * values, so a null userInfo or a null JSON string makes put throw NullPointerException.
	 */
	private static Hashtable<String, String> firstTimeJSONTable = new Hashtable<String, String>( );

	/**
	 * Mutable boolean holder passed into getDashboard. Through it the caller learns, next to the
	 * returned JSON, whether rendering changed the design by adding a current-selections gadget.
	 */
	public static class BooleanValue
	{

		protected boolean _boolValue = false;

		public BooleanValue( boolean value )
		{
			setValue( value );
		}

		public boolean getValue( )
		{
			return _boolValue;
		}

		public void setValue( boolean value )
		{
			_boolValue = value;
		}
	}

	/**
	 * Creates a hidden current-selections gadget with a bold, left-aligned caption and a random
	 * UUID name, and places it on the tab. It then subscribes the gadget to the data selectors
	 * already on that tab. A SemanticException at either stage is logged and rethrown as
	 * DashboardExecutionException 24015 carrying the model's message.
	 */
	public static void addCurrentSelectionsGadget( IDashboardContext context,
			ITabHandle tab ) throws DashboardExecutionException
	{
		IGadgetItemHandle gadget = createNewGadget( context );
		ICurrentSelectionsHandle currentSelectionsContent = new DashboardElementFactory( context.getReportDesignHandle( ) )
				.newCurrentSelections( );

		try
		{
			gadget.setContent( currentSelectionsContent );
			gadget.setProperty( "name",
					UUID.randomUUID( ).toString( ) );
			gadget.setZIndex( 1 );
			gadget.setVisible( false );
			IGadgetCaptionHandle captionStyle = new DashboardElementFactory( context.getReportDesignHandle( ) )
					.newGadgetCaption( );
			captionStyle.setHorizontalAlignment( "left" );
			captionStyle.setShowCaption( true );
			captionStyle.setProperty( "fontWeight",
					"bold" );
			captionStyle.setProperty( "color", "rgb(0,0,0)" );
			captionStyle.setProperty( "fontFamily",
					"Source Sans Pro" );
			captionStyle.setProperty( "fontSize", "24pt" );
			gadget.setCaption( captionStyle );
		}
		catch ( SemanticException e1 )
		{
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.severe( "Failed to set up current selection gadget attributes." );
			throw new DashboardExecutionException( 24015,
					context.getLocale( ),
					new Object[]{
						e1.getLocalizedMessage( )
					} );
		}

		// Placement rule: if the tab has at least one section, the gadget goes first in the first
		// section. Otherwise it becomes a free-form gadget at 100px by 100px, 300px wide. The
		// 150px height is set before the branch, so it applies in both cases.
		List sections = tab.getSections( );
		try
		{
			gadget.setHeight( "150px" );
			if ( sections.size( ) > 0 )
			{
				ISectionHandle section = (ISectionHandle) sections.get( 0 );
				section.addGadget( gadget, 0 );
			}
			else
			{
				gadget.setX( "100px" );
				gadget.setY( "100px" );
				gadget.setWidth( "300px" );
				tab.addFreeFormGadget( gadget );
			}
		}
		catch ( SemanticException e )
		{
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.warning( "Failed to add current selections gadget content" );
			throw new DashboardExecutionException( 24015,
					context.getLocale( ),
					new Object[]{
						e.getLocalizedMessage( )
					} );
		}

		// Subscriptions are made after the gadget is on the tab. getAllGadgets then includes it,
		// and the ID comparison in updateCurrentSelectionsGadgetAutoDependencies skips it, so it
		// never subscribes to itself.
		updateCurrentSelectionsGadgetAutoDependencies( context, gadget, tab );
	}

	/**
	 * Fills slot i only when the user's feature options enable customization. Otherwise the slot
	 * keeps its previous content, while addInfo still moves its index past it.
	 */
	private static void addCustomizeLink( UserInfoBean userInfo,
			Locale locale, int i, ParameterDefinition[] params )
	{
		if ( !userInfo.getFeatureOptionsBean( ).isCustomizeFeature( ) )
		{
			return;
		}
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"Customize",
				userInfo.getFeatureOptionsBean( ).getCustomizationLabelkey( ),
				userInfo.getFeatureOptionsBean( ).getCustomizationLink( ) );
	}

	/**
	 * Registers the default template for a profile. A null path, null profile or empty profile is
	 * ignored, and an existing entry for the same lower-cased profile is replaced.
	 */
	public static void addDashboardTemplate( String volumeProfile,
			String dashboardTemplatePath )
	{
		if ( dashboardTemplatePath != null && volumeProfile != null
				&& volumeProfile.length( ) > 0 )
		{
			dashboardTemplateTable.put( volumeProfile.toLowerCase( ),
					dashboardTemplatePath );
		}
	}

	/**
	 * A null path removes the override instead of storing it, which a Hashtable would reject. An
	 * empty or null profile leaves the table untouched.
	 */
	public static void setCurrentDashboardTemplate( String volumeProfile,
			String dashboardTemplatePath )
	{
		if ( volumeProfile != null && volumeProfile.length( ) > 0 )
		{
			if ( dashboardTemplatePath != null )
			{
				dashboardCurrentTemplateTable.put( volumeProfile.toLowerCase( ),
						dashboardTemplatePath );
			}
			else
			{
				dashboardCurrentTemplateTable.remove( volumeProfile.toLowerCase( ) );
			}
		}
	}

	/**
	 * An empty or null profile is skipped. The long is boxed to a Long for the table.
	 */
	public static void addDashboardTemplateTimeStamp( String volumeProfile,
			long dashboardTemplateTimeStamp )
	{
		if ( volumeProfile != null && volumeProfile.length( ) > 0 )
		{
			dashboardTemplateTimeStampTable.put( volumeProfile.toLowerCase( ),
					dashboardTemplateTimeStamp );
		}
	}

	/**
	 * Falls back to /Dashboards when no shared folder is configured, the same default that
	 * getMyDocumentDashboardPath uses.
	 */
	private static void addDashbordContentsFolder( Locale locale, int i,
			ParameterDefinition[] params )
	{
		String dashboardContentsFolder = StaticFuncs.getDashboardSharedFolder( );
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"dashboardSharedFolder",
				"dashboardSharedFolder",
				dashboardContentsFolder != null
						? dashboardContentsFolder
						: "/Dashboards" );
	}

	/**
	 * Stores the JSON under the key from getFirstTimeJSonKey and replaces any earlier value for
	 * that key.
	 */
	public static void addFirstTimeJSon( UserInfoBean userInfo,
			String firstTimeJSON )
	{
		String key = getFirstTimeJSonKey( userInfo );
		firstTimeJSONTable.put( key, firstTimeJSON );
	}

	private static void addHelpDocBase( IDashboardContext context,
			Locale locale, int i, ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"Help",
				"BNR_HELP",
				HelpDocBaseUtil.getHelpLocaleDocBase( locale,
						context.getRequest( ) ) );
	}

	/**
	 * Overlays the tab's own identity and display options onto jsonTab. It also runs on JSON
	 * rendered from a referenced tab. In that case the referencing tab's name, ID, title, header,
	 * footer, colours and refresh overwrite the referenced values, but tabType keeps the kind set
	 * by the referenced rendering. Header and footer flags are written only when the matching HTML
	 * exists.
	 */
	public static void addJSONTabOptions( IAbstractTabHandle tab,
			JSONObject jsonTab, String mashboardDesignName )
			throws DashboardExecutionException
	{
		// add the tab type if it is not set yet
		String tabType = (String) jsonTab.get( "tabType" );
		if ( tabType == null )
		{
			addTabType( tab, jsonTab );
		}
		// realName carries the element name and name carries the numeric ID. getGadgetItemEx uses
		// the same convention for gadgets.
		jsonTab.put( "realName", tab.getName( ) );
		jsonTab.put( "name", tab.getID( ) );
		String tabTitle = createTabTitle( mashboardDesignName, tab );
		if ( tabTitle != null )
		{
			jsonTab.put( "title", tabTitle );
		}
		String header = tab.getHeaderHTML( );
		if ( header != null )
		{
			jsonTab.put( "showHeader", tab.showHeader( ) );
			jsonTab.put( "headerHTML", header );
		}
		String footer = tab.getFooterHTML( );
		if ( footer != null )
		{
			jsonTab.put( "showFooter", tab.showFooter( ) );
			jsonTab.put( "footerHTML", footer );
		}
		String bgColor = tab.getBackgroundColor( );
		if ( bgColor != null )
		{
			jsonTab.put( "backgroundColor", bgColor );
		}
		String bgImage = tab.getBackgroundImage( );
		if ( bgImage != null )
		{
			jsonTab.put( "backgroundImage", bgImage );
		}
		// add autoRefresh
		TimeIntervalHandle autoRefresh = tab.getAutoRefresh( );
		// Without a refresh setting on the tab, a value already present in the JSON, such as one
		// from a referenced tab, is kept. Only an absent value defaults to 0.
		if ( autoRefresh == null )
		{
			if ( jsonTab.get( "autoRefresh" ) == null )
			{
				// default no refresh
				jsonTab.put( "autoRefresh", 0 );
			}
		}
		else
		{
			// Measure and unit are joined with no separator, so a measure of 5 and a unit string U
			// become 5U.
			jsonTab.put( "autoRefresh",
					autoRefresh.getMeasure( ) + autoRefresh.getUnit( ) );
		}
	}

	/**
	 * The license usage type is derived from both the request and the user by
	 * Utility.getLicenseUsageType.
	 */
	private static void addLicenseInfo( HttpServletRequest request,
			UserInfoBean userInfo, Locale locale, int i,
			ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"License",
				"PROP_LICENSED_FOR",
				Utility.getLicenseUsageType( request, userInfo ) );
	}

	private static void addProfileStatus( UserInfoBean userInfo, Locale locale,
			int i, ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"profileLoaded",
				"profileLoaded",
				userInfo.isDashboardProfileExist( ) ? "true" : "false" );
	}

	/**
	 * Appends a tab named by a random UUID to the design's dashboard and returns it, or returns
	 * null when no design handle is given. With addAsGadget, the design at newDesignName is
	 * embedded as one gadget at 0,0 in a single 100% wide section, and the tab title is element 1
	 * of the split design path. Otherwise the tab only records newDesignName as its external
	 * reference, which getReferencedTab later resolves.
	 */
	public static ITabHandle addTabToDashboard( ReportDesignHandle designHandle,
			String newDesignName, boolean addAsGadget )
			throws SemanticException
	{
		if ( designHandle == null )
		{
			return null;
		}

		IGadgetItemHandle gadget = null;
		DashboardElementFactory factory = new DashboardElementFactory( designHandle );
		IDashboardHandle dashBoard = factory.getDashboard( );
		ITabHandle tab = factory.newTab( UUID.randomUUID( ).toString( ) );
		if ( addAsGadget )
		{
			gadget = factory.newGadget( UUID.randomUUID( ).toString( ) );
			gadget.setExternalGadgetURI( newDesignName );
			gadget.setY( 0.0 );
			gadget.setX( 0.0 );
			ISectionHandle section = factory.newSection( );
			section.setWidth( "100%" );
			section.addGadget( gadget );
			tab.addSection( section );
			String[] s = StaticFuncs.getFolderNameFileNameExtensionVersion( newDesignName );
			tab.setTitle( s[1] );
		}
		else
		{
			tab.setExternalTabReference( newDesignName );
		}
		dashBoard.addTab( tab );
		return tab;
	}

	/**
	 * Returns the HTTP session ID from the request URL, or the ID of the
	 * current session if the URL does not contain one.
	 * 
	 * @param request
	 * @return the HTTP session ID
	 */
	private static String getHTTPSessionID( HttpServletRequest request )
	{
		// The URL is parsed only when the client sent its session ID in the URL. The ID is
		// everything after the ;jsessionid= token; for example, a URL ending in
		// /view.do;jsessionid=ABC gives ABC. A token at index 0 is not accepted. In every other
		// case the ID of request.getSession() is used, which creates a session if none exists.
		if ( request.isRequestedSessionIdFromURL( ) )
		{
			String url = request.getRequestURL( ).toString( );
			final String jessionToken = ";jsessionid=";
			int sessionIdStart = url.indexOf( jessionToken );
			if ( sessionIdStart > 0 )
			{
				return url.substring( sessionIdStart + jessionToken.length( ) );
			}
		}
		return request.getSession( ).getId( );
	}

	/**
	 * Adds the HTTP session ID as a parameter definition.
	 * 
	 * @param context
	 * @param locale
	 * @param i
	 * @param params
	 */
	private static void addHTTPSessionID( IDashboardContext context,
			Locale locale, int i, ParameterDefinition[] params )
	{
		// Uses the same URL-or-session rule as getHTTPSessionID, so the client gets the ID the
		// server actually tracks.
		String sessionID = getHTTPSessionID( context.getRequest( ) );
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"httpSessionId",
				"httpSessionId",
				sessionID );
	}

	private static void addCookieWritingEnabled( IDashboardContext context,
			Locale locale, int i, ParameterDefinition[] params )
	{
		HttpServletRequest request = context.getRequest( );
		String isCookieWritingEnabled = "true";
		// Cookie writing is reported as disabled exactly when the session ID came in the URL,
		// which is the same test getHTTPSessionID uses to decide where to read the ID.
		if ( request.isRequestedSessionIdFromURL( ) )
		{
			isCookieWritingEnabled = "false";
		}
		
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"isCookieWritingEnabled",
				"isCookieWritingEnabled",
				isCookieWritingEnabled );
	}
	
	private static void addUserHomeFolder( UserInfoBean userInfo,
			Locale locale, int i, ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"userHomeFolder",
				"userHomeFolder",
				userInfo.getHomefolder( ) != null
						? userInfo.getHomefolder( )
						: "/" );
	}

	private static void addBIRT360BaseURL( UserInfoBean userInfo, Locale locale,
			int i, ParameterDefinition[] params )
	{
		// A missing base URL is sent as an empty string rather than null.
		String birt360BaseURL = StaticFuncs.getBIRT360PlusURL( );
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"birt360BaseURL",
				"birt360BaseURL",
				birt360BaseURL != null ? birt360BaseURL : "" );
	}

	private static void addBIRT360EncodedToken( UserInfoBean userInfo,
			Locale locale, int i, ParameterDefinition[] params )
	{
		// If token creation fails, the failure is logged and the parameter is still written, with
		// an empty string. This keeps one definition per slot in the layout addInfo expects.
		String encodedToken = null;
		try
		{
			encodedToken = Birt360PlusTokenEncoder.create( userInfo.getVolume( ),
					userInfo.getUserid( ),
					userInfo.getUserAgent( ).getUseragent( ) );
		}
		catch ( Exception ex )
		{
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.severe( "Failed to get the BIRT 360 Plus encoded token" );
		}
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"birt360EncodedToken",
				"birt360EncodedToken",
				encodedToken != null ? encodedToken : "" );
	}

	private static void addDefaultDashboardLayout( UserInfoBean userInfo,
			Locale locale, int i, ParameterDefinition[] params )
	{
		// Uses 1column when the user has no layout preference.
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"defaultDashboardLayout",
				"defaultDashboardLayout",
				userInfo.getDefaultDashboardLayout( ) != null
						? userInfo.getDefaultDashboardLayout( )
						: "1column" );
	}

	private static void addDefaultDashboarAutoSaveDelay(
			UserInfoBean userInfo, Locale locale, int i,
			ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"dashboardAutoSaveDelay",
				"dashboardAutoSaveDelay",
				userInfo.getAutoSaveDashboardDelay( ) );
	}

	private static void addBIRTApplicationPath( IDashboardContext context,
			Locale locale, int i, ParameterDefinition[] params )
	{
		// The application path is looked up by the volume manager for a SessionInfo built from the
		// portal session in the context.
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"birtApplicationPath",
				"birtApplicationPath",
				VolumeManager.getInstance( )
						.getVolumeAppPath( new SessionInfo( context.getiPortalSession( ) ) ) );
	}
	
	private static void addFreeFormLayoutShowGrid( UserInfoBean userInfo,
			Locale locale, int i, ParameterDefinition[] params )
	{
		// The grid flags are sent as the strings true or false through String.valueOf.
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"freeFormLayoutShowGrid",
				"freeFormLayoutShowGrid",
				String.valueOf( userInfo.getFreeFormLayoutShowGrid( ) ) );
	}

	private static void addFreeFormLayoutSnapToGrid( UserInfoBean userInfo,
			Locale locale, int i, ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"freeFormLayoutSnapToGrid",
				"freeFormLayoutSnapToGrid",
				String.valueOf( userInfo.getFreeFormLayoutSnapToGrid( ) ) );
	}

	private static void addFreeFormLayoutDefaultGridSpacing(
			UserInfoBean userInfo, Locale locale, int i,
			ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"freeFormLayoutDefaultGridSpacing",
				"freeFormLayoutDefaultGridSpacing",
				userInfo.getFreeFormLayoutDefaultGridSpacing( ) );
	}

	private static void addGadgetGenerationMonitorWait( Locale locale, int i,
			ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"gadgetMonitorWaitTime",
				"gadgetMonitorWaitTime",
				Utility.getGadgetMonitorWaitTime( ) );
	}

	private static void addPingUrl( IDashboardContext context, Locale locale,
			int i, ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"pingUrl",
				"pingUrl",
				StaticFuncs.getPingUrl( context.getRequest( ) ) );
	}

	private static void addProductName( Locale locale, int i,
			ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"productName",
				"productName",
				StaticFuncs.getProductName( ) );

	}

	private static void addProductVersion( Locale locale, int i,
			ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"productVersion",
				"productVersion",
				VersionInfo.instance( ).getBuildNumber( ) );

	}

	private static void addActivationCode( IDashboardContext context,
			Locale locale, int i, ParameterDefinition[] params )
	{
		// Reads the activation code from the HTTP session, which may be absent and then yields a
		// null value.
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"activationCode",
				"activationCode",
				(String) context.getRequest( )
						.getSession( )
						.getAttribute( "activationCode" ) );

	}

	private static void addEnablePing( Locale locale, int i,
			ParameterDefinition[] params )
	{
		// Written as the string true or false. It is true only in evaluation mode when pinging has
		// not been disabled at startup.
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"enablePing",
				"enablePing",
				""
						+ ( StaticFuncs.isEvaluationMode( ) && !StartupUtil.getDisablePing( ) ) );

	}

	/**
	 * Copies the existing definitions of data into a larger array and appends client settings
	 * after them, with each helper writing at index i. The array holds the existing count plus 23
	 * fixed entries, plus one more for file browsing and one more for the usage template when
	 * those are requested. A null data is returned unchanged.
	 */
	public static Data addInfo( IDashboardContext context, Data data,
			UserInfoBean userInfo, boolean addfileBrowsing,
			GetUpdatedObjectsResponse usageResponse, String reportDesignName )
	{
		if ( data != null )
		{
			Locale locale = userInfo.getLocale( );
			ParameterDefinitions paramDefinitions = data.getParameterDefinitions( );
			ParameterDefinition[] defs = ( paramDefinitions == null )
					? null
					: paramDefinitions.getParameterDefinition( );
			int numberOfDefs = ( defs == null ) ? 0 : defs.length;
			int i = 0;
			ParameterDefinitions paramsDefs = new ParameterDefinitions( );
			int size = 0;
			// Example with 2 existing definitions and neither option: size is 25. Help takes index
			// 2 and isCookieWritingEnabled index 19, so the 18 helpers fill 2 to 19. pingUrl
			// through enablePing then fill 20 to 24.
			size = 23 + numberOfDefs;
			if ( usageResponse != null )
			{
				size++;
			}

			if ( addfileBrowsing )
			{
				size++;
			}
			ParameterDefinition[] params = new ParameterDefinition[size];
			for ( int index = 0; index < numberOfDefs; index++ )
			{
				params[i] = defs[index];
				i++;
			}
			addHelpDocBase( context, locale, i, params );
			i++;
			addLicenseInfo( context.getRequest( ),
					userInfo,
					locale,
					i,
					params );
			i++;
			addProfileStatus( userInfo, locale, i, params );
			i++;
			addDashbordContentsFolder( locale, i, params );
			i++;
			addDefaultDashboardLayout( userInfo, locale, i, params );
			i++;
			addFreeFormLayoutShowGrid( userInfo, locale, i, params );
			i++;
			addDefaultDashboarAutoSaveDelay( userInfo, locale, i, params );
			i++;
			addBIRTApplicationPath( context, locale, i, params );
			i++;
			addFreeFormLayoutSnapToGrid( userInfo, locale, i, params );
			i++;
			addFreeFormLayoutDefaultGridSpacing( userInfo, locale, i, params );
			i++;
			addCustomizeLink( userInfo, locale, i, params );
			i++;
			addPersonalDashboardPath( userInfo, locale, i, params );
			i++;
			addUserHomeFolder( userInfo, locale, i, params );
			i++;
			addBIRT360BaseURL( userInfo, locale, i, params );
			i++;
			addBIRT360EncodedToken( userInfo, locale, i, params );
			i++;
			addHTTPSessionID( context, locale, i, params );
			i++;
			addGadgetGenerationMonitorWait( locale, i, params );
			i++;
			addCookieWritingEnabled( context, locale, i, params );

			if ( addfileBrowsing )
			{
				i++;
				// params[i] has not been written yet at this point, so setFileBrowsing receives
				// null and builds a fresh FileBrowsing definition.
				params[i] = setFileBrowsing( context, params[i], userInfo );
			}

			// add the usage parameter value
			if ( usageResponse != null )
			{
				// The usage template is sent as a definition named Template. Its select list holds
				// two pairs: the connection handle from the usage response, and the report design
				// path.
				i++;
				params[i] = new ParameterDefinition( );
				params[i].setName( "Template" );
				ArrayOfNameValuePair selectNameValueList = new ArrayOfNameValuePair( );
				NameValuePair[] namevalpair = new NameValuePair[2];
				int j = 0;

				namevalpair[j] = new NameValuePair( );
				namevalpair[j].setName( "ConnectionHandle" );
				namevalpair[j].setValue( usageResponse.getConnectionHandle( ) );
				j++;
				namevalpair[j] = new NameValuePair( );
				namevalpair[j].setName( "Path" );
				namevalpair[j].setValue( reportDesignName );
				selectNameValueList.setNameValuePair( namevalpair );
				params[i].setSelectNameValueList( selectNameValueList );
			}
			paramsDefs.setParameterDefinition( params );
			data.setParameterDefinitions( paramsDefs );

			// These last five slots are filled after setParameterDefinition has been called with
			// params. Their indices continue from the last optional entry; with both options and 2
			// existing definitions, enablePing lands at index 26, the last slot of a 27-entry
			// array.
			i++;
			addPingUrl( context, locale, i, params );

			i++;
			addProductName( locale, i, params );
			i++;
			addProductVersion( locale, i, params );
			i++;
			addActivationCode( context, locale, i, params );
			i++;
			addEnablePing( locale, i, params );			
		}
		return data;
	}

	/**
	 * Written without a display key. A null userInfo yields an empty path.
	 */
	private static void addPersonalDashboardPath( UserInfoBean userInfo,
			Locale locale, int i, ParameterDefinition[] params )
	{
		Utility.setParameterDefinition( locale,
				i,
				params,
				null,
				"dashboardPath",
				null,
				userInfo == null ? "" : userInfo.getPersonalDashboardPath( ) );
	}

	/**
	 * Adds the gadget only when the tab has none yet, so repeated calls leave one
	 * current-selections gadget per tab.
	 */
	public static void checkAndAddCurrentSelectionsGadget(
			IDashboardContext context, ITabHandle tab )
			throws DashboardExecutionException
	{
		IGadgetItemHandle currentSelectionsGadget = findCurrentSelectionsGadget( tab );
		if ( currentSelectionsGadget == null )
		{
			addCurrentSelectionsGadget( context, tab );
		}
	}

	/**
	 * Tabs that resolve to an external reference, including ones whose reference fails with a
	 * DashboardError, are left alone, because their content comes from another design. For local
	 * tabs it returns true only when a gadget was actually added; getDashboard turns that into its
	 * design-changed flag.
	 */
	public static boolean checkAndAddCurrentSelectionsGadget(
			IDashboardContext context, ITabHandle tab,
			Map<String, Object> referenceResourceProvider, Locale locale )
			throws DashboardExecutionException
	{
		Object referencedTab = getReferencedTab( tab,
				referenceResourceProvider,
				locale );
		if ( referencedTab == null )
		{
			IGadgetItemHandle currentSelectionsGadget = findCurrentSelectionsGadget( tab );
			if ( currentSelectionsGadget == null )
			{
				addCurrentSelectionsGadget( context, tab );
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the user's personal dashboard file at filePath. Without a template it writes a
	 * generated one-tab design. With a template and no profile name, template type none also gives
	 * the one-tab design. Any other type takes the user's template path, and an empty path gives
	 * the My Documents design unless the type is other. In all remaining cases the named profile
	 * is copied over filePath.
	 */
	public static MessageItem createDashboardPersonalFile(
			HttpServletRequest request, String filePath,
			AcRequestHandlerBean aCJobExecutionHelper, UserInfoBean userInfo,
			boolean useTemplate, String dashboardProfileName )
	{
		Locale locale = userInfo == null ? Locale.getDefault( )
				: userInfo.getLocale( );
		MessageItem error = null;
		StringBuffer dashboardContent = null;
		if ( useTemplate )
		{
			if ( dashboardProfileName == null
					|| dashboardProfileName.trim( ).length( ) <= 0 )
			{
				String dashboardTemplateType = userInfo.getDashboardTemplateType( );
				if ( "none".equalsIgnoreCase( dashboardTemplateType ) )
				{
					dashboardContent = createOneTabDashboardProfile( locale );
				}
				else
				{
					dashboardProfileName = userInfo.getDashboardTemplatePath( );
					// When the type is other, or the template path is non-blank, dashboardContent
					// stays null, so the copy branch below runs with that path as the source.
					if ( !"other".equalsIgnoreCase( dashboardTemplateType )
							&& dashboardProfileName.trim( ).length( ) == 0 )
					{
						dashboardContent = createMyDocumentDashboardProfile( locale );
					}
				}
			}
		}
		else
		{
			dashboardContent = createOneTabDashboardProfile( locale );
		}

		if ( dashboardContent != null )
		{
			// The target file's own extension is passed as the file type, so the saved type
			// matches the name at filePath.
			String fileExt = StaticFuncs.getFileExtension( filePath );
			error = uploadProfile( request,
					filePath,
					aCJobExecutionHelper,
					dashboardContent,
					fileExt );
		}
		else
		{
			error = replacePersonalDashboard( aCJobExecutionHelper,
					filePath,
					dashboardProfileName,
					true );
		}

		// The profile is marked as having a dashboard and saved only after the write or copy
		// succeeded. On failure the error is returned and the profile is left untouched.
		if ( error == null )
		{
			// Update user profile info
			ProfileBean userProfile = userInfo.getProfile( );
			userProfile.setDashboardProfileExist( true );
			AcSaveUserProfileAdapter savaUserProfile = new AcSaveUserProfileAdapter( userInfo.getInternalid( ),
					userProfile,
					userInfo.getLocale( ).toString( ) );
			savaUserProfile.setParameterHandler( aCJobExecutionHelper );
			savaUserProfile.execute( );
		}
		return error;
	}

	private static MessageItem replacePersonalDashboard(
			AcRequestHandlerBean parameterHandler, String filePath,
			String dashboardProfileName, boolean override )
	{
		// Copies the source file onto filePath, and override decides whether an existing target is
		// replaced. The adapter's error object, null on success, is the result.
		AcCopyFileAdapter copyFileAdapter = new AcCopyFileAdapter( );
		copyFileAdapter.setParameterHandler( parameterHandler );
		copyFileAdapter.setReplace( override );
		copyFileAdapter.setSourceFilePath( dashboardProfileName );
		copyFileAdapter.setTargetFilePath( filePath );
		AdministrateResponse response = (AdministrateResponse) copyFileAdapter.execute( );
		return copyFileAdapter.getErrorObj( );
	}

	/**
	 * Asks the module to give each new gadget's element a unique name. Null gadgets and gadgets
	 * without an element are skipped, and a null list does nothing.
	 */
	public static void createGadgetUniqueNumber( Module module,
			List<IGadgetItemHandle> newGadgets )
	{
		if ( newGadgets != null )
		{
			int size = newGadgets.size( );
			for ( int idx = 0; idx < size; idx++ )
			{
				IGadgetItemHandle newGadget = newGadgets.get( idx );
				DesignElement element = newGadget == null
						? null
						: newGadget.getElement( );
				if ( element != null )
				{
					module.makeUniqueName( element );
				}
			}
		}
	}

	public static IGadgetItemHandle createNewGadget(
			IDashboardContext dashboardContext )
			throws DashboardExecutionException
	{
		return new DashboardElementFactory( dashboardContext.getReportDesignHandle( ) )
				.newGadget( UUID.randomUUID( ).toString( ) );
	}

	/**
	 * Builds a one-tab design whose tab has two 50% sections. The first section holds a hidden
	 * current-selections gadget, like the one addCurrentSelectionsGadget creates at run time but
	 * with its own caption styling. The title is the localized default-tab label passed through
	 * StaticFuncs.encode. The element ids 3 to 8 need only be unique within this generated design,
	 * alongside ids 1 and 2 from createOneTabDashboard.
	 */
	private static StringBuffer createOneTabDashboardProfile( Locale locale )
	{
		String tabTitle = StaticFuncs.encode( Utility.getLocalizedName( locale,
				"LBL_DEFAULT_TAB" ) );
		StringBuffer metaData = new StringBuffer( "" );
		metaData.append( "<tab-element name=\""
				+ UUID.randomUUID( ).toString( ) + "\" id=\"3\">" );
		metaData.append( "<property name=\"title\">" + tabTitle + "</property>" );
		metaData.append( "<property name=\"layoutPreference\">fixed layout</property>" );
		metaData.append( "<property name=\"sections\">" );
		metaData.append( "<section id=\"4\">" );
		metaData.append( "<property name=\"width\">50%</property>" );
		metaData.append( "<property name=\"gadgets\">" );
		metaData.append( "<gadget name=\""
				+ UUID.randomUUID( ).toString( ) + "\" id=\"6\">" );
		metaData.append( "<property name=\"height\">150px</property>" );
		metaData.append( "<property name=\"zIndex\">1</property>" );
		metaData.append( "<property name=\"isVisible\">false</property>" );
		metaData.append( "<property name=\"caption\">" );
		metaData.append( "<gadget-caption id=\"8\">" );
		metaData.append( "<property name=\"showCaption\">true</property>" );
		metaData.append( "<property name=\"horizontalAlignment\">left</property>" );
		metaData.append( "<property name=\"fontFamily\">\"Source Sans Pro\"</property>" );
		metaData.append( "<property name=\"fontSize\">24pt</property>" );
		metaData.append( "<property name=\"fontWeight\">200</property>" );
		metaData.append( "<property name=\"color\">#353535</property>" );
		metaData.append( "</gadget-caption>" );
		metaData.append( "</property>" );
		metaData.append( "<property name=\"content\">" );
		metaData.append( "<current-selections id=\"7\"/>" );
		metaData.append( "</property>" );
		metaData.append( "</gadget>" );
		metaData.append( "</property>" );
		metaData.append( "</section>" );
		metaData.append( "<section id=\"5\">" );
		metaData.append( "<property name=\"width\">50%</property>" );
		metaData.append( "</section>" );
		metaData.append( "</property>" );
		metaData.append( "</tab-element>" );
		defaultDashboardTemplate = createOneTabDashboard( metaData, locale );
		return defaultDashboardTemplate;
	}

	/**
	 * Wraps tab markup in a report document. Its XML declaration names the encoding for the
	 * locale; for example, a Japanese locale declares EUC-JP. The document links the theme library
	 * and holds a dashboard element with id 2 whose tabs property receives the tab markup. A null
	 * or empty tab buffer leaves the tabs property empty.
	 */
	private static StringBuffer createOneTabDashboard( StringBuffer tabContent,
			Locale locale )
	{
		StringBuffer metaData = new StringBuffer( "" );
		metaData.append( "<?xml version=\"1.0\" encoding=\""
				+ getEncoding( locale ) + "\"?>" );
		metaData.append( "<report xmlns=\"http://www.eclipse.org/birt/2005/design\" version=\"3.2.20\" id=\"1\">" );
		metaData.append( "<property name=\"layoutPreference\">auto layout</property>" );

		// theme library
		metaData.append( " <list-property name=\"libraries\">" );
		metaData.append( " <structure>" );
		metaData.append( "<property name=\"fileName\">ThemesReportItems3.rptlibrary</property>" );
		metaData.append( "<property name=\"namespace\">ThemesReportItems</property>" );
		metaData.append( " </structure>" );
		metaData.append( " </list-property>" );

		metaData.append( "<property name=\"dashboardView\">" );
		metaData.append( "<dashboard id=\"2\">" );
		metaData.append( "<property name=\"tabs\">" );
		if ( tabContent != null && tabContent.length( ) > 0 )
		{
			metaData.append( tabContent );
		}
		metaData.append( "</property>" );
		metaData.append( "</dashboard>" );
		metaData.append( "</property>" );
		metaData.append( "</report>" );
		return metaData;
	}

	private static String getEncoding( Locale locale )
	{
		// Only the language part of the locale is looked up, so every Chinese locale maps to BIG5
		// whatever its country.
		String ret = localeMap.get( locale.getLanguage( ) );
		if ( null == ret )
		{
			return "UTF-8";
		}
		return ret;
	}

	/**
	 * Produces a design with a single system tab titled Documents that has an empty workingfolder
	 * custom property. The first result is cached in defaultMyDocumentTemplate, so the locale
	 * passed on later calls has no effect.
	 */
	private static StringBuffer createMyDocumentDashboardProfile( Locale locale )
	{
		if ( defaultMyDocumentTemplate == null )
		{
			StringBuffer myDocumentContent = new StringBuffer( "" );

			myDocumentContent.append( "<system-tab-element name=\"embedSystemTab\" id=\"61\">" );
			myDocumentContent.append( "<property name=\"title\">Documents</property>" );
			myDocumentContent.append( "<list-property name=\"customProperties\">" );
			myDocumentContent.append( "<ex-property>" );
			myDocumentContent.append( "<name>workingfolder</name>" );
			myDocumentContent.append( "<value></value>" );
			myDocumentContent.append( "</ex-property>" );
			myDocumentContent.append( "</list-property>" );
			myDocumentContent.append( "</system-tab-element>" );
			defaultMyDocumentTemplate = createOneTabDashboard( myDocumentContent,
					locale );
		}
		return defaultMyDocumentTemplate;
	}

	/**
	 * Parses textContent as a JSON object and copies only four keys, each when present. Other keys
	 * are dropped, and missing keys are absent from the map rather than mapped to null. Text that
	 * is not a JSON object makes fromObject throw JSONException.
	 */
	public static HashMap<String, String> createTextContentMap(
			String textContent )
	{
		HashMap<String, String> contentMap = new HashMap<String, String>( );
		JSONObject jsonContent = JSONObject.fromObject( textContent );
		if ( jsonContent.containsKey( "GadgetContentType" ) )
		{
			contentMap.put( "GadgetContentType",
					jsonContent.getString( "GadgetContentType" ) );
		}
		if ( jsonContent.containsKey( "TextType" ) )
		{
			contentMap.put( "TextType",
					jsonContent.getString( "TextType" ) );
		}
		if ( jsonContent.containsKey( "Title" ) )
		{
			contentMap.put( "Title",
					jsonContent.getString( "Title" ) );
		}
		if ( jsonContent.containsKey( "Content" ) )
		{
			contentMap.put( "Content",
					jsonContent.getString( "Content" ) );
		}
		return contentMap;
	}

	/**
	 * Updates an existing embedded gadget in place: title, content type, and the stored text when
	 * the content is a data view backed by a text item. For the four BIRT 360 Plus gadget types it
	 * also stores the CandidateId parameter on the gadget.
	 */
	public static void editGadgetHandleOfGoogleEmbedGadget(
			IGadgetItemHandle gadgetHandle, ParameterValues paramValues,
			String textContent, String gadgetType ) throws SemanticException
	{
		String title = findParameterValue( paramValues, "Title" );
		// Parameter lookup ignores case, so this reads the same parameter that
		// populateGadgetHandleOfGoogleEmbedGadget reads as GadgetType.
		String isSeverGenerated = findParameterValue( paramValues,
				"gadgetType" );

		gadgetHandle.setTitle( title );
		gadgetHandle.setGadgetContentType( gadgetType );

		IGadgetContentHandle gadgetContentHandle = gadgetHandle.getContent( );
		if ( gadgetContentHandle instanceof IDataViewHandle )
		{
			ReportItemHandle reportletHandle = ( (IDataViewHandle) gadgetContentHandle ).getReportLetHandle( );
			if ( reportletHandle != null )
			{
				if ( reportletHandle instanceof TextItemHandle )
				{
					( (TextItemHandle) reportletHandle ).setContent( textContent );
				}
			}
		}

		if ( isBIRT360PlusGadgetType( isSeverGenerated ) )
		{
			String candidateId = findParameterValue( paramValues,
					"CandidateId" );
			setCandidateId( gadgetHandle, candidateId );
		}
	}

	public static IGadgetItemHandle findCurrentSelectionsGadget(
			ITabHandle tabHandle )
	{
		// Sections are searched in order, then the free-form gadgets. The first gadget whose
		// content is a current-selections element wins. A null tab yields null.
		if ( tabHandle == null )
		{
			return null;
		}
		Iterator itSections = null;
		List sections = tabHandle.getSections( );
		for ( itSections = sections.iterator( ); itSections.hasNext( ); )
		{
			ISectionHandle section = (ISectionHandle) itSections.next( );
			IGadgetItemHandle gadget = findCurrentSelectionsGadget( section.getAllGadgets( ) );
			if ( gadget != null )
			{
				return gadget;
			}
		}
		return findCurrentSelectionsGadget( tabHandle.getFreeFormGadgets( ) );
	}

	private static IGadgetItemHandle findCurrentSelectionsGadget(
			List<IGadgetItemHandle> gadgets )
	{
		if ( gadgets == null || gadgets.size( ) == 0 )
		{
			return null;
		}
		for ( IGadgetItemHandle gadget : gadgets )
		{
			IGadgetContentHandle gadgetContentHandle = gadget.getContent( );
			if ( gadgetContentHandle != null
					&& gadgetContentHandle instanceof ICurrentSelectionsHandle )
			{
				return gadget;
			}
		}
		return null;
	}

	/**
	 * Matching mode: with isUri the gadget's external URI is compared. Otherwise the name is
	 * compared when isname is set, and the numeric ID as a string when it is not; for example, ID
	 * 12 matches the string 12. Comparison ignores case and stops at the first match.
	 */
	private static IGadgetItemHandle findGadget( ISectionHandle section,
			String id, boolean isUri, boolean isname )
	{
		if ( section == null || id == null )
		{
			return null;
		}
		IGadgetItemHandle ret = null;
		Iterator gadgetsIt = section.getAllGadgets( ).iterator( );
		if ( gadgetsIt != null )
		{
			IGadgetItemHandle gadget = null;
			for ( ; gadgetsIt.hasNext( ); )
			{
				gadget = (IGadgetItemHandle) gadgetsIt.next( );
				String gadgetValue = ( isname ? gadget.getName( )
						: gadget.getID( ) + "" );
				if ( isUri )
				{
					gadgetValue = gadget.getExternalGadgetURI( );
				}
				if ( id.equalsIgnoreCase( gadgetValue ) )
				{
					ret = gadget;
					break;
				}
			}
		}
		return ret;
	}

	public static IGadgetItemHandle findGadgetByName( ITabHandle tab,
			String name )
	{
		return findGadget( tab, name, false, true );
	}

	public static IGadgetItemHandle findGadget( ITabHandle tab, String id )
	{
		return findGadget( tab, id, false, false );
	}

	/**
	 * Searches sections first and free-form gadgets second, with the same matching rules as the
	 * section search, so a section gadget wins over a free-form gadget with the same value.
	 */
	private static IGadgetItemHandle findGadget( ITabHandle tab, String id,
			boolean isUri, boolean isname )
	{
		if ( tab == null || id == null )
		{
			return null;
		}
		List sections = tab.getSections( );
		for ( Iterator itSections = sections.iterator( ); itSections.hasNext( ); )
		{
			ISectionHandle section = (ISectionHandle) itSections.next( );
			IGadgetItemHandle result = findGadget( section, id, isUri, isname );
			if ( result != null )
			{
				return result;
			}
		}
		List<IGadgetItemHandle> gadgets = tab.getFreeFormGadgets( );
		for ( IGadgetItemHandle gadget : gadgets )
		{
			String gadgetValue = ( isname ? gadget.getName( )
					: gadget.getID( ) + "" );
			if ( isUri )
			{
				gadgetValue = gadget.getExternalGadgetURI( );
			}
			if ( id.equalsIgnoreCase( gadgetValue ) )
			{
				return gadget;
			}
		}
		return null;
	}

	public static IGadgetItemHandle findGadgetByName(
			List<IAbstractTabHandle> tabs, String name )
	{
		return findGadget( tabs, name, false, true );
	}

	public static IGadgetItemHandle findGadget(
			List<IAbstractTabHandle> tabs, String id )
	{
		return findGadget( tabs, id, false, false );
	}

	public static IGadgetItemHandle findGadget(
			List<IAbstractTabHandle> tabs, String id, boolean isUri )
	{
		return findGadget( tabs, id, isUri, false );
	}

	/**
	 * Only ITabHandle tabs are searched. System tabs hold no gadgets and are skipped, and the
	 * first tab with a match ends the search.
	 */
	private static IGadgetItemHandle findGadget(
			List<IAbstractTabHandle> tabs, String id, boolean isUri,
			boolean isName )
	{
		if ( tabs == null )
		{
			return null;
		}
		for ( IAbstractTabHandle currentTab : tabs )
		{
			if ( currentTab instanceof ITabHandle )
			{
				ITabHandle tab = (ITabHandle) currentTab;
				IGadgetItemHandle ret = findGadget( tab, id, isUri, isName );
				if ( ret != null )
				{
					return ret;
				}
			}
		}
		return null;
	}

	public static ParameterValue findParameter( ParameterValues params,
			String parameterName )
	{
		if ( params == null || parameterName == null )
			return null;

		// Returns the first entry whose name equals parameterName ignoring case. Null entries in
		// the array are skipped.
		ParameterValue[] oneParams = params.getParameterValue( );

		for ( int i = 0; i < oneParams.length; i++ )
		{
			if ( oneParams[i] == null )
				continue;
			if ( parameterName.equalsIgnoreCase( oneParams[i].getName( ) ) )
			{
				return oneParams[i];
			}
		}

		return null;
	}

	/**
	 * Collects every case-insensitive match in array order. It returns null, not an empty array,
	 * when nothing matches, and findParameterValues passes that null on.
	 */
	public static ParameterValue[] findParameters( ParameterValues params,
			String parameterName )
	{
		if ( params == null || parameterName == null )
			return null;

		ParameterValue[] oneParams = params.getParameterValue( );
		LinkedList temArray = new LinkedList( );
		ParameterValue[] result = null;

		for ( int i = 0; i < oneParams.length; i++ )
		{
			if ( oneParams[i] == null )
				continue;
			if ( parameterName.equalsIgnoreCase( oneParams[i].getName( ) ) )
			{
				temArray.add( oneParams[i] );
			}
		}
		if ( temArray.size( ) > 0 )
		{
			Object[] objArray = temArray.toArray( );
			result = new ParameterValue[objArray.length];

			for ( int i = 0; i < objArray.length; i++ )
			{
				result[i] = (ParameterValue) objArray[i];
			}
		}
		return result;
	}

	public static String findParameterValue( ParameterValues params,
			String parameterName )
	{
		if ( params == null || parameterName == null )
			return null;
		ParameterValue oneParam = findParameter( params, parameterName );

		if ( oneParam == null )
		{
			return null;
		}
		return oneParam.getValue( );
	}

	/**
	 * Returns null when the parameter is absent. A present value must be JSON object text, or
	 * fromObject throws JSONException.
	 */
	public static JSONObject findParameterValueJSON( ParameterValues params,
			String parameterName )
	{
		if ( params == null || parameterName == null )
			return null;
		String val = findParameterValue( params, parameterName );
		if ( val == null )
		{
			return null;
		}
		return JSONObject.fromObject( val );
	}

	public static String[] findParameterValues( ParameterValues params,
			String parameterName )
	{
		if ( params == null || parameterName == null )
			return null;
		ParameterValue[] parameterValues = findParameters( params,
				parameterName );
		if ( parameterValues == null )
		{
			return null;
		}
		String[] result = new String[parameterValues.length];
		for ( int i = 0; i < parameterValues.length; i++ )
		{
			result[i] = parameterValues[i].getValue( );
		}
		return result;
	}

	/**
	 * Compares id with each section's numeric ID written as a string. equals is called on id, so
	 * id must not be null once the tab has sections.
	 */
	public static ISectionHandle findSection( ITabHandle tab, String id )
	{
		if ( tab == null )
		{
			return null;
		}
		List sections = tab.getSections( );
		for ( Iterator itSections = sections.iterator( ); itSections.hasNext( ); )
		{
			ISectionHandle section = (ISectionHandle) itSections.next( );
			if ( section != null && id.equals( section.getID( ) + "" ) ) //$NON-NLS-1$
			{
				return section;
			}
		}
		return null;
	}

	public static ISectionHandle findSection( List<IAbstractTabHandle> tabs,
			String id )
	{
		if ( tabs == null )
		{
			return null;
		}
		for ( IAbstractTabHandle currentTab : tabs )
		{
			if ( currentTab instanceof ITabHandle )
			{
				ITabHandle tab = (ITabHandle) currentTab;
				ISectionHandle ret = findSection( tab, id );
				if ( ret != null )
				{
					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first tab whose numeric ID, as a string, equals id and whose kind matches
	 * tabType. tabType is ISystemTabHandle or ITabHandle compared ignoring case, or null to accept
	 * any kind. A tab with the right ID but the wrong kind is skipped and the search continues.
	 */
	private static IAbstractTabHandle findSpecificTabType(
			List<IAbstractTabHandle> tabs, String id, String tabType )
	{
		if ( tabs == null )
		{
			return null;
		}
		Iterator itTabs = tabs.iterator( );
		if ( itTabs != null )
		{
			IAbstractTabHandle tab = null;
			for ( ; itTabs.hasNext( ); )
			{
				tab = (IAbstractTabHandle) itTabs.next( );
				if ( tab != null && id.equals( tab.getID( ) + "" ) ) //$NON-NLS-1$
				{
					if ( "ISystemTabHandle".equalsIgnoreCase( tabType )
							&& tab instanceof ISystemTabHandle )
					{
						return tab;
					}
					if ( "ITabHandle".equalsIgnoreCase( tabType )
							&& tab instanceof ITabHandle )
					{
						return tab;
					}
					if ( tabType == null )
					{
						return tab;
					}

				}
			}
		}
		return null;
	}

	public static ITabHandle findITabHandleTab( List<IAbstractTabHandle> tabs,
			String id )
	{
		return (ITabHandle) findSpecificTabType( tabs, id, "ITabHandle" );
	}

	public static IAbstractTabHandle findTab( List<IAbstractTabHandle> tabs,
			String id )
	{
		return findSpecificTabType( tabs, id, null );
	}

	/**
	 * Matches the element name exactly and with case, unlike the gadget searches, which ignore
	 * case.
	 */
	public static IAbstractTabHandle findTabByRealName(
			List<IAbstractTabHandle> tabs, String name )
	{
		if ( tabs == null )
		{
			return null;
		}
		Iterator itTabs = tabs.iterator( );
		if ( itTabs != null )
		{
			IAbstractTabHandle tab = null;
			for ( ; itTabs.hasNext( ); )
			{
				tab = (IAbstractTabHandle) itTabs.next( );
				if ( tab != null && name.equals( tab.getName( ) ) )
				{
					return tab;
				}
			}
		}
		return null;
	}

	public static ISystemTabHandle findISystemTabHandleTab(
			List<IAbstractTabHandle> tabs, String id )
	{
		return (ISystemTabHandle) findSpecificTabType( tabs,
				id,
				"ISystemTabHandle" );
	}

	/**
	 * Returns section gadgets in section order followed by free-form gadgets, in a new list, or
	 * null for a null tab.
	 */
	private static List<IGadgetItemHandle> getAllGadgets( ITabHandle tab )
	{
		if ( tab == null )
		{
			return null;
		}
		List<IGadgetItemHandle> gadgets = new ArrayList<IGadgetItemHandle>( );
		List sections = tab.getSections( );
		for ( Iterator itSections = sections.iterator( ); itSections.hasNext( ); )
		{
			ISectionHandle section = (ISectionHandle) itSections.next( );
			gadgets.addAll( section.getAllGadgets( ) );
		}
		gadgets.addAll( tab.getFreeFormGadgets( ) );
		return gadgets;
	}

	/**
	 * The count is stored as a string; for example, three tabs give "3". A null array counts as 0
	 * and is still stored under the tabs key.
	 */
	public static void addNumberOfTabs( JSONObject json,
			JSONArray tabJsonArray, boolean isTemplate )
	{
		int nTabs = ( tabJsonArray == null ) ? 0 : tabJsonArray.size( );
		String key = NUM_OF_TABS;
		if ( isTemplate )
		{
			key = NUM_OF_TEMPLATE_TABS;
		}
		json.put( key, String.valueOf( nTabs ) );
		json.put( TABS, tabJsonArray );
	}

	/**
	 * Renders every tab of the dashboard into a JSON array. Before rendering, each local
	 * ITabHandle without a current-selections gadget gets one, and dashboardDesignChanged is set
	 * when that happens. The active tab is the dashboard's own, or the first tab's name when none
	 * is set. With no tabs and no active tab the activeTab key is omitted, and a null dashboard
	 * gives an empty object.
	 */
	public static JSONObject getDashboard( IDashboardHandle dashboardObject,
			IDashboardContext context,
			Map<String, Object> referenceResourceProvider,
			BooleanValue dashboardDesignChanged, boolean isTemplate )
			throws JSONException, DashboardExecutionException
	{
		JSONObject ret = new JSONObject( );
		if ( dashboardObject != null )
		{
			List tabs = dashboardObject.getTabs( );
			Locale locale = context.getLocale( );
			Iterator itTabs = tabs.iterator( );
			JSONArray tabJsonArray = new JSONArray( );
			for ( ; itTabs.hasNext( ); )
			{
				IAbstractTabHandle tab = (IAbstractTabHandle) itTabs.next( );
				if ( tab instanceof ITabHandle )
				{
					if ( checkAndAddCurrentSelectionsGadget( context,
							(ITabHandle) tab,
							referenceResourceProvider,
							locale ) )
					{
						dashboardDesignChanged.setValue( true );
					}
				}
				tabJsonArray.add( getTabJSON( tab,
						context,
						referenceResourceProvider,
						locale,
						isTemplate ) );
			}
			IAbstractTabHandle activeTab = dashboardObject.getActiveTab( );
			String activeTabName = ( activeTab == null )
					? null
					: activeTab.getName( );
			// send default tab name if not set in dashboard
			if ( activeTabName == null && tabs.size( ) > 0 )
			{
				activeTabName = ( (IAbstractTabHandle) tabs.get( 0 ) ).getName( );
			}
			if ( activeTabName != null )
			{
				ret.put( "activeTab", activeTabName ); //$NON-NLS-1$
			}
			addNumberOfTabs( ret, tabJsonArray, isTemplate );
		}
		return ret;
	}

	public static String getDashboardTemplate( String volumeProfile )
	{
		// Resolution order is the profile's override, then its default from
		// dashboardTemplateTable, then the web.xml path, which may itself be null.
		String ret = null;
		if ( volumeProfile != null && volumeProfile.length( ) > 0 )
		{
			ret = getDashboardTemplateFromVolumeProfile( volumeProfile );
		}
		if ( ret == null )
		{
			ret = getDashboardTemplatePathFromWebDotXml( );
		}
		return ret;
	}

	public static String getDashboardTemplateFileExtension( )
	{
		// Uses dashboard as the extension until a web.xml template path has been set.
		return ( dashboardTemplatePathFromWebDotXml == null )
				? "dashboard"
				: StaticFuncs.getFileExtension( dashboardTemplatePathFromWebDotXml );
	}

	public static String getDashboardTemplateFromVolumeProfile(
			String volumeProfile )
	{
		String ret = null;
		if ( volumeProfile != null && volumeProfile.length( ) > 0 )
		{
			volumeProfile = volumeProfile.toLowerCase( );
			ret = dashboardCurrentTemplateTable.get( volumeProfile );
			if ( ret == null )
			{
				ret = dashboardTemplateTable.get( volumeProfile );
			}
		}
		return ret;
	}

	public static String getDefaultTemplatePath( String volumeProfile )
	{
		// Skips the override table. A null profile yields an empty string, while an unknown
		// profile yields null.
		return volumeProfile == null
				? ""
				: dashboardTemplateTable.get( volumeProfile.toLowerCase( ) );
	}

	/**
	 * Reads a classpath or web resource into text in 4096-byte chunks. Each chunk is decoded
	 * separately with the platform default charset. A missing resource or any read error logs the
	 * failure and returns null, and a null or empty template name also returns null.
	 */
	public static StringBuffer getDashboardTemplateContent( String template )
	{
		boolean success = true;
		StringBuffer ret = null;
		if ( template != null && template.length( ) > 0 )
		{
			InputStream in = FileUtility.getResourceAsStream( template );
			ret = new StringBuffer( "" );
			if ( in != null )
			{
				ret = new StringBuffer( "" );
				byte[] buf = null;
				int len = -1;
				do
				{
					buf = new byte[4096];
					try
					{
						len = in.read( buf );
					}
					catch ( IOException e )
					{
						String msg = "IO Exception occurred while reading dashboard template:"
								+ template;
						JulUtil.logMsg( Logger.getLogger( DashboardUtil.class.getName( ) ),
								e,
								Level.SEVERE,
								msg );
						len = -1;
						success = false;
					}
					if ( -1 == len )
					{
						break;
					}
					ret.append( new String( buf, 0, len ) );
				}
				while ( true );
			}
			else
			{
				success = false;
			}
		}
		if ( !success )
		{
			ret = null;
		}
		return ret;
	}

	public static String getDashboardTemplatePathFromWebDotXml( )
	{
		return dashboardTemplatePathFromWebDotXml;
	}

	public static Long getDashboardTemplateTimeStamp( String volumeProfile )
	{
		// time stamps are stored under the lower-cased volume profile
		return volumeProfile == null
				? null
				: dashboardTemplateTimeStampTable.get( volumeProfile.toLowerCase( ) );
	}

	public static String getDefaultJson( )
	{
		// Serialized empty dashboard, {"tabs":[]}, built from the same TABS key that
		// addNumberOfTabs writes.
		return "{\"" + TABS + "\":[]}";
	}

	/**
	 * Builds the file-browser URL for the dashboard, or returns null for a server context, which
	 * has no servlet request. The base is the request URL cut just before the servlet path,
	 * followed by the folder-items action with the banner turned off. Options from the session, a
	 * tree-view skin and the multi-volume parameter are then appended in that order.
	 */
	public static String getFileExplorerUrl( IDashboardContext context )
	{
		if ( context instanceof DashboardServerContext )
		{
			return null;
		}
		HttpServletRequest request = context.getRequest( );

		StringBuffer requestURL = request.getRequestURL( );
		String birtBaseUrl = requestURL.substring( 0,
				requestURL.indexOf( request.getServletPath( ) ) );
		HttpSession session = request.getSession( );
		// The attribute is consumed: it is removed after being read, so the next call in the same
		// session builds the URL without it.
		String params = (String) session.getAttribute( "dashboardFileExplorer" );

		if ( params != null )
		{
			session.removeAttribute( "dashboardFileExplorer" );
		}

		String sub_params = null;
		// Only the query string after the first ? of the stored value is kept; for example, a
		// stored value of x.do?a=1&b=2 adds a=1&b=2.
		if ( params != null && params.length( ) > 0 )
		{
			int index = params.indexOf( "?" );
			if ( index > -1 )
			{
				sub_params = params.substring( index + 1 );
			}
		}

		String url = birtBaseUrl + "/getfolderitems.do?";
		url = url + "fromDashboard=true&showBanner=false";

		if ( sub_params != null && sub_params.length( ) > 0 )
		{
			url = url + "&" + sub_params;
		}

		UserInfoBean userInfo = context.getUserInfoBean( );

		if ( "treeview".equalsIgnoreCase( userInfo.getSkinConfig( )
				.getType( ) ) )
		{
			url += "&doframe=true";
		}
		String multiVolumeParameter = userInfo.getMultivolumeParameter( );
		// An empty or null multi-volume parameter adds nothing, so no trailing ampersand is
		// produced.
		return url
				+ ( ( multiVolumeParameter == null
						|| multiVolumeParameter.length( ) <= 0 )
								? ""
								: "&" + multiVolumeParameter );
	}

	public static String getFirstTimeJSon( UserInfoBean userInfo )
	{
		String key = getFirstTimeJSonKey( userInfo );
		return firstTimeJSONTable.get( key );
	}

	/**
	 * Uses the volume profile when it is set. Otherwise it joins server URL, volume and repository
	 * type with hyphens and a fixed -$$$ suffix; for example, s, v and t give s-v-t-$$$, and a
	 * null part shows up as the text null. A null userInfo yields a null key.
	 */
	public static String getFirstTimeJSonKey( UserInfoBean userInfo )
	{
		String key = null;
		if ( userInfo != null )
		{
			key = userInfo.getVolumeProfile( );
			if ( key == null || key.length( ) == 0 )
			{
				// if volume profile does not exists, use the combined key
				String serverUrl = userInfo.getServerurl( );
				String dataSource = userInfo.getVolume( );
				String dataSourceType = userInfo.getRepositoryType( );
				key = serverUrl + "-" + dataSource + "-" + dataSourceType
						+ "-$$$";
			}
		}
		return key;
	}
	
	/**
	 * Renders the tab's free-form gadgets with getGadgetItem and marks each with isFloating.
	 * Gadgets that render to null are dropped, and the gadgets key is present only when at least
	 * one gadget rendered.
	 */
	public static JSONObject getFloatingGadgets( ITabHandle tab,
			IDashboardContext context ) throws JSONException
	{
		JSONObject floatingGadgets = new JSONObject( );
		List<IGadgetItemHandle> floatingGs = tab.getFreeFormGadgets( );
		if ( floatingGs != null )
		{
			Iterator itGs = floatingGs.iterator( );
			JSONArray gadgetJsonArray = new JSONArray( );
			for ( ; itGs.hasNext( ); )
			{
				IGadgetItemHandle gadget = (IGadgetItemHandle) itGs.next( );
				JSONObject jsonObj = getGadgetItem( gadget,
						context,
						null,
						null,
						null,
						( context == null ) ? Locale.getDefault( ) : context.getLocale( ) );

				if ( jsonObj != null )
				{
					jsonObj.put( "isFloating", Boolean.TRUE );
					gadgetJsonArray.add( jsonObj );
				}
			}
			if ( !gadgetJsonArray.isEmpty( ) )
			{
				floatingGadgets.put( "gadgets", gadgetJsonArray );
			}
		}
		return floatingGadgets;
	}

	/**
	 * Returns the gadget's position in the section's list, matched by ID. When the gadget is not
	 * found the result is 0, the same value as for the first gadget.
	 */
	public static int getGadgetIndex( ISectionHandle sectionHandle,
			IGadgetItemHandle gadgetHandle )
	{
		List<IGadgetItemHandle> gadgets = sectionHandle.getAllGadgets( );
		for ( int i = 0; i < gadgets.size( ); i++ )
		{
			if ( gadgets.get( i ).getID( ) == gadgetHandle.getID( ) )
			{
				return i;
			}
		}
		return 0;
	}

	/**
	 * Entry point for gadget rendering; it starts the shared-gadget recursion count at 0.
	 */
	public static JSONObject getGadgetItem( IGadgetItemHandle gadgetHandle,
			IDashboardContext context, IViewerReportService reportService,
			IViewerReportDesignHandle reportDesignHandle,
			InputOptions inputOptions, Locale locale ) throws JSONException
	{
		return getGadgetItemEx( gadgetHandle,
				context,
				0,
				reportService,
				reportDesignHandle,
				inputOptions,
				locale );
	}

	/**
	 * An Integer colour is written as a six-digit hex string with leading zeros; for example, 255
	 * gives #0000ff and 0x123456 gives #123456. Any other value is appended as its string form,
	 * and null gives an empty string.
	 */
	public static String formatModelColor( Object value )
	{
		StringBuffer ret = new StringBuffer( );
		if ( value != null )
		{
			if ( value instanceof Integer )
			{
				String rgb = Integer.toHexString( (Integer) value );
				String padded = "";
				if ( rgb != null && rgb.length( ) < 6 )
				{
					for ( int k = 0; k < 6 - rgb.length( ); k++ )
					{
						padded += "0";
					}
				}
				ret.append( "#" ).append( padded ).append( rgb );
			}
			else
			{
				ret.append( value );
			}
		}
		return ret.toString( );
	}

	/**
	 * Renders one gadget to JSON. If the gadget's URI has the gadget extension, the shared design
	 * is loaded and its first free-form gadget on the first tab is rendered first. This gadget's
	 * own properties are then laid over that rendering. It returns null when the shared design
	 * cannot be loaded, its first tab is a system tab, or the chain of shared gadgets reaches
	 * MAX_RECURSION_COUNT.
	 */
	public static JSONObject getGadgetItemEx( IGadgetItemHandle gadgetHandle,
			IDashboardContext context, int recursionCount,
			IViewerReportService reportService,
			IViewerReportDesignHandle reportDesignHandle,
			InputOptions inputOptions, Locale locale ) throws JSONException
	{
		JSONObject jp = new JSONObject( );
		IGadgetItemHandle referencedGadget = null;
		String uri = gadgetHandle.getExternalGadgetURI( );
		String extension = StaticFuncs.getFileExtension( uri );
		boolean inc_count = false;
		if ( "gadget".equalsIgnoreCase( extension )
				&& context != null )
		{
			ReportDesignHandle gadgetDesignHandle = null;
			try
			{
				gadgetDesignHandle = context.getSharedGadgetReportDesignHandle( uri );
				inc_count = true;
			}
			catch ( DashboardExecutionException e )
			{
				Logger.getLogger( DashboardUtil.class.getName( ) )
						.severe( "Failed to get shared gadget \"" + uri
								+ "\"" );
				return null;
			}
			IDashboardHandle dh = new DashboardElementFactory( gadgetDesignHandle ).getDashboard( );
			IAbstractTabHandle tab = dh.getTabByIndex( 0 );
			if ( !( tab instanceof ITabHandle ) )
			{
				return null;
			}
			List<IGadgetItemHandle> gs = ( (ITabHandle) tab ).getFreeFormGadgets( );
			if ( gs != null && gs.size( ) > 0 )
			{
				// use the first free-form gadget of the shared gadget design
				referencedGadget = (IGadgetItemHandle) gs.get( 0 );
			}
			// Each shared-design load adds one to the count passed down the chain. The 50th load
			// in one chain stops the rendering, logs the last URI it tried, and returns null.
			if ( inc_count )
			{
				recursionCount++;
				if ( recursionCount >= MAX_RECURSION_COUNT )
				{
					String lastTriedURI = uri;
					if ( referencedGadget != null )
					{
						lastTriedURI = referencedGadget.getExternalGadgetURI( );
					}
					Logger.getLogger( DashboardUtil.class.getName( ) )
							.severe( "Possible circular reference! Last referenced read: "
									+ lastTriedURI );
					return null;
				}
			}
		}
		// When a referenced gadget exists, the JSON starts from its rendering, so keys that are
		// not set below come from the referenced gadget. A null result from that call is returned
		// as it is.
		if ( referencedGadget != null )
		{
			jp = getGadgetItemEx( referencedGadget,
					context,
					recursionCount,
					reportService,
					reportDesignHandle,
					inputOptions,
					locale );
			if ( jp == null )
			{
				return null;
			}
		}
		// From here on, this gadget's own values replace any keys the referenced rendering set, so
		// a shared gadget takes its identity and layout from the referencing gadget.
		jp.put( "realName", gadgetHandle.getName( ) );
		jp.put( "name", gadgetHandle.getID( ) );
		String title = gadgetHandle.getTitle( );
		if ( title != null )
		{
			jp.put( "title", title );
		}
		jp.put( "showTitle", gadgetHandle.showTitle( ) );
		jp.put( "showBorder", gadgetHandle.showBorder( ) );
		jp.put( "showScrollBar",
				gadgetHandle.showScrollBar( ) );

		Object colorObject = gadgetHandle.getProperty( "backgroundColor" );
		if ( colorObject != null )
		{
			jp.put( "backgroundColor",
					formatModelColor( colorObject ) );
		}
		// backgroundImage is always put, even when null, unlike backgroundColor, which is only put
		// when present.
		jp.put( "backgroundImage",
				(String) gadgetHandle.getProperty( "backgroundImage" ) );
		IGadgetCaptionHandle captionHandle = gadgetHandle.getCaption( );
		if ( captionHandle != null )
		{
			jp.put( "showCaption",
					captionHandle.getShowCaption( ) );
			jp.put( "captionAlignment",
					captionHandle.getHorizontalAlignment( ) );
			jp.put( "captionFontFamily",
					captionHandle.getProperty( "fontFamily" ) );
			Object propObject = captionHandle.getProperty( "fontSize" );
			if ( propObject != null )
			{
				jp.put( "captionFontSize",
						propObject.toString( ) );
			}
			propObject = captionHandle.getProperty( "color" );
			if ( propObject != null )
			{
				jp.put( "captionFontColor",
						formatModelColor( propObject ) );
			}
			// Each caption flag is true only for the exact model value bold, italic or underline;
			// any other value gives false.
			jp.put( "captionFontIsBold",
					( captionHandle.getProperty( "fontWeight" ).equals( "bold" ) )
							? Boolean.TRUE
							: Boolean.FALSE );
			jp.put( "captionFontIsItalic",
					( captionHandle.getProperty( "fontStyle" ).equals( "italic" ) )
							? Boolean.TRUE
							: Boolean.FALSE );
			jp.put( "captionFontIsUnderline",
					( captionHandle.getProperty( "textUnderline" ).equals( "underline" ) )
							? Boolean.TRUE
							: Boolean.FALSE );

		}
		else
		{
			// default value for caption
			jp.put( "showCaption", true );
		}
		IGadgetContentHandle cc = gadgetHandle.getContent( );
		if ( cc instanceof IDataViewHandle )
		{
			// The toolbar flag is read only when the data view defines that user property, because
			// user properties exist only once they have been declared.
			if ( ( (DesignElementHandle) cc ).getUserPropertyDefnHandle( "showViewerToolbar" ) != null )
			{
				jp.put( "showViewerToolbar",
						(Boolean) ( (DesignElementHandle) cc ).getProperty( "showViewerToolbar" ) );
			}
		}

		TimeIntervalHandle autoRefresh = gadgetHandle.getAutoRefresh( );
		if ( autoRefresh == null )
		{
			jp.put( "autoRefresh", 0 );
		}
		else
		{
			jp.put( "autoRefresh",
					autoRefresh.getMeasure( ) + autoRefresh.getUnit( ) );
		}
		jp.put( "zIndex", gadgetHandle.getZIndex( ) );
		DesignElementHandle gadgetContainer = gadgetHandle.getContainer( );
		// For a gadget in a section, the tab is found one level further up, and the index within
		// the section is added. Free-form gadgets sit directly in the tab and get no gadgetIndex.
		if ( gadgetContainer instanceof ISectionHandle )
		{
			gadgetContainer = gadgetContainer.getContainer( );
			jp.put( "gadgetIndex",
					getGadgetIndex( (ISectionHandle) gadgetHandle.getContainer( ),
							gadgetHandle ) );
		}
		if ( gadgetContainer instanceof ITabHandle )
		{
			ITabHandle tabHandle = (ITabHandle) gadgetContainer;
			jp.put( "tabId", tabHandle.getID( ) );
			jp.put( "tabName", tabHandle.getName( ) );
		}
		// Each coordinate and size is sent as the string form of its dimension value, and only
		// when both the dimension and its value exist.
		if ( gadgetHandle.getX( ) != null && gadgetHandle.getX( ).getValue( ) != null )
		{
			jp.put( "x",
					gadgetHandle.getX( ).getValue( ).toString( ) );
		}
		if ( gadgetHandle.getY( ) != null && gadgetHandle.getY( ).getValue( ) != null )
		{
			jp.put( "y",
					gadgetHandle.getY( ).getValue( ).toString( ) );
		}
		if ( gadgetHandle.getWidth( ) != null
				&& gadgetHandle.getWidth( ).getValue( ) != null )
		{
			jp.put( "width",
					gadgetHandle.getWidth( ).getValue( ).toString( ) );
		}
		if ( gadgetHandle.getHeight( ) != null
				&& gadgetHandle.getHeight( ).getValue( ) != null )
		{
			jp.put( "height",
					gadgetHandle.getHeight( ).getValue( ).toString( ) );
		}
		// set visible
		jp.put( "isVisible", gadgetHandle.isVisible( ) );
		// set gadget content type
		if ( gadgetHandle.getGadgetContentType( ) != null )
		{
			jp.put( "gadgetContentType",
					gadgetHandle.getGadgetContentType( ) );
		}
		// set gadget content
		IGadgetContentHandle contentHandle = gadgetHandle.getContent( );
		if ( contentHandle != null )
		{
			JSONObject jo = new JSONObject( );
			String ctype = contentHandle.getGadgetType( );
			IExternalElementRefHandle p = contentHandle.getExternalContentRef( );
			if ( contentHandle.getProperty( "reportlibrary" ) != null )
			{
				jo.put( "sourceType", "reportlibrary" );
			}
			if ( ctype != null )
			{
				jo.put( "gadgetType", ctype );
				// BIRT 360 Plus gadgets always carry a height, 350 when the gadget has none, and
				// carry a candidateId when that user property has been declared on the gadget.
				if ( isBIRT360PlusGadgetType( ctype ) )
				{
					DesignElementHandle e = getElementHandle( gadgetHandle );
					if ( e.getUserPropertyDefnHandle( "candidateId" ) != null )
					{
						jp.put( "candidateId",
								(String) e.getProperty( "candidateId" ) );
					}
					if ( gadgetHandle.getHeight( ) != null
							&& gadgetHandle.getHeight( ).getValue( ) != null )
					{
						jp.put( "height",
								gadgetHandle.getHeight( ).getValue( ).toString( ) );
					}
					else
					{
						jp.put( "height", "350" );
					}
				}
			}
			// For a data selector the source file is the selector's report parameter file rather
			// than the reference's own source file. For other content the toolbar flag is copied
			// into the content JSON.
			if ( p != null )
			{
				String sourceFile = "";
				if ( contentHandle instanceof IDataSelectorHandle )
				{
					IIVSelector selector = IVSelector.getInstance( (ReportDesignHandle) contentHandle.getRoot( ),
							(IDataSelectorHandle) contentHandle );
					sourceFile = selector.getReportParameterFileName( );
				}
				else
				{
					Boolean showViewerToolbar = (Boolean) contentHandle.getProperty( "showViewerToolbar" );
					if ( showViewerToolbar != null )
					{
						jo.put( "showViewerToolbar",
								showViewerToolbar );
					}
					sourceFile = p.getSourceFile( );
				}
				String targetBookmark = p.getTargetBookmark( );
				jo.put( "sourceFile", sourceFile );
				jo.put( "targetBookmark", targetBookmark );
				// A viewer gadget with a source file is reported as a reportlet. A later branch
				// for data views can still overwrite this builderType.
				if ( "viewer".equalsIgnoreCase( ctype )
						&& sourceFile != null )
					jo.put( "builderType",
							"reportlet" );
			}
			// Selectors are always reported with gadgetType selector, overriding any type set
			// above, and with an ID prefixed by a slash, e.g. /42.
			if ( contentHandle instanceof IDataSelectorHandle )
			{
				jo.put( "gadgetType",
						"selector" );
				IDataSelectorHandle dataSelector = (IDataSelectorHandle) contentHandle;
				jo.put( "selectorType",
						dataSelector.getSelectorType( ) );
				jo.put( "selectorId",
						"/" + dataSelector.getID( ) );

				// The data type comes from the selector element or, failing that, from the IV
				// selector. Initial values are formatted for the locale, as a group for group
				// selectors and as a list for the others, with null for no values. Selector
				// evaluation errors leave these keys out and rendering continues.
				try
				{
					String dataType = null;
					if ( dataSelector.getDataType( ) != null )
					{
						dataType = dataSelector.getDataType( );
					}
					else
					{
						IIVSelector selector = IVSelector.getInstance( (ReportDesignHandle) contentHandle.getRoot( ),
								(IDataSelectorHandle) dataSelector );
						dataType = selector.getDataType( );
					}
					if ( dataType != null )
					{
						IIVSelector selector = IVSelector.getInstance( (ReportDesignHandle) dataSelector.getRoot( ),
								(IDataSelectorHandle) dataSelector );
						if ( selector instanceof IVGroupDataSelector )
						{
							jo.put( "selectorInitialSelectedValues",
									IVDataTypeUtil.getFormattedValues( (IVGroupDataSelector) selector,
											locale ) );
						}
						else
						{
							String[] defaultValues = IVDataTypeUtil.getFormattedValues( dataSelector,
									locale );
							List<String> defaultValuesList = null;
							if ( defaultValues != null
									&& defaultValues.length > 0 )
							{
								defaultValuesList = Arrays.asList( defaultValues );
							}
							jo.put( "selectorInitialSelectedValues",
									defaultValuesList );
						}
					}
				}
				catch ( IVExecutionException e1 )
				{
					// just continue processing.
				}

				// Names of the selector's column bindings are listed in binding order, and the key
				// is left out when there are none.
				JSONArray jsonArray = new JSONArray( );
				Iterator columnBindingsIter = dataSelector.columnBindingsIterator( );
				while ( columnBindingsIter.hasNext( ) )
				{
					String colName = ( (ComputedColumnHandle) columnBindingsIter.next( ) ).getName( );
					if ( colName != null )
					{
						jsonArray.add( colName );
					}
				}
				if ( jsonArray.size( ) > 0 )
				{
					jo.put( "boundDataColumns", jsonArray );
				}
			}
			// set the content here
			if ( contentHandle instanceof IDataViewHandle )
			{
				// builderType for data views is decided by the reportlet kind: summary table,
				// table, crosstab, a flash component, a chart type or a gadget type. Text items
				// instead send their stored content.
				IDataViewHandle dataViewHandle = (IDataViewHandle) contentHandle;
				ReportItemHandle reportletHandle = dataViewHandle.getReportLetHandle( );
				if ( reportletHandle != null )
				{
					jo.put( "dataViewId",
							"/" + reportletHandle.getID( ) );
					if ( reportletHandle instanceof TableHandle )
					{
						if ( ( (TableHandle) reportletHandle ).isSummaryTable( ) )
						{
							jo.put( "builderType",
									"SummaryTable" );
						}
						else
						{
							jo.put( "builderType",
									"Table" );
						}
					}
					else if ( reportletHandle instanceof ExtendedItemHandle )
					{
						ExtendedItemHandle extendedHandle = (ExtendedItemHandle) reportletHandle;
						try
						{
							String extName = extendedHandle.getExtensionName( );
							if ( "crosstab".equalsIgnoreCase( extName ) )
							{
								jo.put( "builderType",
										"Crosstab" );
							}
							else if ( "GeneralFlash".equalsIgnoreCase( extName ) )
							{
								// A GeneralFlash item takes its builder type from the
								// FlexComponentType variable with all double quotes stripped; for
								// example, a stored value of "X" becomes X.
								List<VariableElementHandle> variableElementHandles = (List<VariableElementHandle>) extendedHandle.getContents( VARIABLES );
								if ( variableElementHandles != null )
								{
									for ( VariableElementHandle vehl : variableElementHandles )
									{
										if ( vehl != null
												&& vehl.getName( )
														.equals( FLEXCOMPONENTTYPE ) )
										{
											jo.put( "builderType",
													vehl.getValue( )
															.replace( "\"",
																	"" ) );
										}
									}
								}
							}

							else
							{
								IChartObject chartObject = (IChartObject) ( (ExtendedItemHandle) reportletHandle ).getReportItem( )
										.getProperty( "chart.instance" );
								if ( chartObject != null )
								{
									if ( chartObject instanceof FlashChart )
									{
										jo.put( "builderType",
												( (FlashChart) chartObject ).getChart( )
														.getType( ) );
									}
									else if ( chartObject instanceof Chart )
									{
										jo.put( "builderType",
												( (Chart) chartObject ).getType( ) );
									}
								}
								// When the item also carries a gadget instance, its type overrides
								// the chart type set just above.
								Gadget GadgetObject = (Gadget) ( (ExtendedItemHandle) reportletHandle ).getReportItem( )
										.getProperty( "gadget.instance" );
								if ( GadgetObject != null )
								{
									jo.put( "builderType",
											GadgetObject.getType( ) );
								}
							}
						}
						catch ( ExtendedElementException e )
						{
							// do not throw exceptions to client side, but
							// continue for other types.
						}
					}
					else if ( reportletHandle instanceof TextItemHandle )
					{
						String sContent = ( (TextItemHandle) reportletHandle ).getContent( );
						if ( sContent != null )
						{
							jo.put( "TextHandleContent",
									sContent );
						}
					}
				}
				// Each parameter setting becomes one JSON entry. Values are localized according to
				// the parameter's definition in the design the gadget points to. Parameters that
				// are hidden in that design produce no entry at all.
				JSONArray jArray = new JSONArray( );
				List<IParamSettingHandle> parameterSettings = dataViewHandle.getParameterSettings( );
				ReportDesignHandle reportDesignHandleInput = null;
				if ( parameterSettings != null && parameterSettings.size( ) > 0 )
				{
					// A URI starting with ^ is relative to an application folder. For a module
					// file named /Applications/App1/dash.dashboard, the split gives "",
					// Applications, App1 and the file name, so ^/Reports/r.rptdesign becomes
					// /Applications/App1/Reports/r.rptdesign.
					if ( uri != null && uri.startsWith( "^" )
							&& gadgetHandle.getModule( ) != null
							&& gadgetHandle.getModule( ).getFileName( ) != null )
					{
						if ( gadgetHandle.getModule( )
								.getFileName( )
								.indexOf( "/Applications" ) == 0 )
						{
							String ravUri = uri.substring( 1 );
							String[] fileNameSegments = gadgetHandle.getModule( )
									.getFileName( )
									.split( "/" );
							uri = "/" + fileNameSegments[1] + "/"
									+ fileNameSegments[2] + ravUri;
						}
					}
					reportDesignHandleInput = getReportDesignHandle( context,
							reportService,
							reportDesignHandle,
							inputOptions,
							uri );
					IParamSettingHandle ph;
					for ( Iterator itPs = parameterSettings.iterator( ); itPs.hasNext( ); )
					{
						ph = (IParamSettingHandle) itPs.next( );
						JSONObject jobj = new JSONObject( );
						String paramName = ph.getParamName( );
						jobj.put( "Name", paramName );
						String value = ph.getValue( );
						String formattedValue = value;
						ExpressionHandle defaultExpressionHandle = ph.getDefaultValue( );
						String displayName = (String) ph.getProperty( "displayText" );
						String defaultReportDesignParameterValue = ( defaultExpressionHandle == null )
								? null
								: defaultExpressionHandle.getStringValue( );
						boolean isConcealValue = false;
						locale = ( locale == null ) ? Locale.getDefault( ) : locale;
						if ( reportDesignHandleInput != null )
						{
							String cascadingParentName = null;
							AbstractScalarParameterHandle parameter = (AbstractScalarParameterHandle) reportDesignHandleInput.findParameter( paramName );
							if ( parameter != null )
							{
								if ( parameter.isHidden( ) )
								{
									continue;
								}
								DesignElementHandle parentElement = parameter.getContainer( );
								// The cascading parent is the parameter listed just before this
								// one in its group; for a group of Country then City, City gets
								// Country and Country gets none.
								if ( parentElement instanceof CascadingParameterGroupHandle )
								{
									CascadingParameterGroupHandle cascadingParent = (CascadingParameterGroupHandle) parentElement;
									jobj.put( "CascadingGroup",
											cascadingParent.getName( ) );
									SlotHandle group = cascadingParent.getParameters( );
									for ( int m = 0; m < group.getCount( ); m++ )
									{
										ScalarParameterHandle groupParameter = (ScalarParameterHandle) group.get( m );
										if ( paramName.equalsIgnoreCase( groupParameter.getName( ) ) )
										{
											break;
										}
										cascadingParentName = groupParameter.getName( );
									}
								}
								if ( cascadingParentName != null )
								{
									jobj.put( "CascadingParentName",
											cascadingParentName );
								}
								String dataType = parameter.getDataType( );
								// The LocaleManager key is language and country joined by an
								// underscore, e.g. en_US.
								String localeId = locale.getLanguage( ) + "_"
										+ locale.getCountry( );

								AcLocale al = LocaleManager.instance( )
										.getLocale( localeId );

								// Model type names are mapped to the JREM data type names used for
								// localizing values; when no mapping exists the model name is
								// kept.
								DataType jremDataType = convertModelDataTypeToJREMDataType( dataType );
								if ( jremDataType != null )
								{
									dataType = jremDataType.toString( );
								}
								if ( parameter instanceof ScalarParameterHandle )
								{
									String paramType = ( (ScalarParameterHandle) parameter ).getParamType( );
									isConcealValue = ( (ScalarParameterHandle) parameter ).isConcealValue( );
									boolean isMultiValue = "multi-value".equalsIgnoreCase( paramType );
									// A multi-value list is localized element by element, and a
									// literal [] is treated as no values. Any failure prints the
									// stack trace and keeps the raw value and default.
									if ( isMultiValue )
									{
										try
										{
											if ( value.equalsIgnoreCase( "[]" ) )
											{
												value = "";
											}
											List<String> localizedValue = Utility.getLocalizedMultiSelectValueList( value,
													al,
													dataType,
													locale );
											List<String> localizedDefaultValue = null;
											if ( defaultExpressionHandle != null )
											{
												localizedDefaultValue = Utility.getLocalizedMultiSelectValueList( defaultExpressionHandle.getStringValue( ),
														al,
														dataType,
														locale );
											}
											formattedValue = ParameterUtil.escapeQBECharacters( localizedValue,
													StaticFuncs.mapParamType( dataType ) );
											defaultReportDesignParameterValue = ParameterUtil.escapeQBECharacters( localizedDefaultValue,
													StaticFuncs.mapParamType( dataType ) );
										}
										catch ( Throwable e )
										{
											e.printStackTrace( );
										}
									}
									else if ( dataType == null
											|| dataType.equalsIgnoreCase( "String" ) )
									{
										// nothing should be done.
									}
									else
									{
										// Single-value, non-string parameters are localized
										// through Parameter.getLocalizedValue. String or untyped
										// values are sent as stored.
										formattedValue = Parameter.getLocalizedValue( value,
												dataType,
												locale );
										defaultReportDesignParameterValue = ( defaultExpressionHandle == null )
												? null
												: Parameter.getLocalizedValue( defaultExpressionHandle.getStringValue( ),
														dataType,
														locale );
									}
									jobj.put( "IsMultiValueParameter",
											isMultiValue );
								}

								jobj.put( DATA_TYPE, dataType );
								jobj.put( "IsRequired",
										parameter.isRequired( ) );
							}
						}
						// Null values are sent as an empty string plus a ValueIsNull flag, so the
						// client can tell a null from an empty string; the same rule applies to
						// the default value.
						if ( value != null )
						{
							jobj.put( "Value", formattedValue );
							jobj.put( "ValueIsNull", false );
						}
						else
						{
							jobj.put( "Value", "" ); //$NON-NLS-1$
							jobj.put( "ValueIsNull", true );
						}

						if ( defaultReportDesignParameterValue != null )
						{
							jobj.put( "DefaultValue",
									defaultReportDesignParameterValue );
							jobj.put( "DefaultValueIsNull",
									false );
						}
						else
						{
							jobj.put( "DefaultValue", "" ); //$NON-NLS-1$
							jobj.put( "DefaultValueIsNull", true );
						}

						jobj.put( "IsHidden", ph.isHidden( ) );
						jobj.put( "IsConcealedParameter",
								isConcealValue );

						jobj.put( "DisplayName", displayName );
						jArray.add( jobj );
					}
				}
				if ( jArray.size( ) > 0 )
				{
					jo.put( "ReportParameterValues", jArray );
				}
			}
			// Apply buttons report their own display name and element name in the content JSON.
			if ( contentHandle instanceof IApplyButtonHandle )
			{
				IApplyButtonHandle applyBtnHandle = (IApplyButtonHandle) contentHandle;
				jo.put( "builderType",
						"Apply Button" );
				jo.put( "displayName",
						applyBtnHandle.getDisplayName( ) );
				jo.put( "name", applyBtnHandle.getName( ) );
			}
			jp.put( "gadgetContent", jo );

		}
		else if ( referencedGadget == null )
		{
			// no content to populate, so the uri is passed for the client
			// side to render it
			jp.put( "url", gadgetHandle.getExternalGadgetURI( ) );
		}
		return jp;
	}

	/**
	 * Localizes each value on its own with Parameter.getLocalizedValue and keeps the input order.
	 */
	private static ArrayList<String> getLocalizeValueList(
			List<String> oldValueList, String dbType, Locale locale )
	{
		ArrayList<String> newvalueList = new ArrayList<String>( );

		for ( String value : oldValueList )
		{
			newvalueList.add( Parameter.getLocalizedValue( value,
					dbType,
					locale ) );
		}
		return newvalueList;
	}

	/**
	 * The order of the two checks matters. Date becomes DateOnly and DateTime becomes Date; with
	 * the checks swapped, DateTime would turn into Date and then into DateOnly.
	 */
	private static DataType convertModelDataTypeToJREMDataType( String dataType )
	{
		if ( "Date".equalsIgnoreCase( dataType ) )
		{
			dataType = "DateOnly";
		}
		if ( "DateTime".equalsIgnoreCase( dataType ) )
		{
			dataType = "Date";
		}
		return StaticFuncs.getDataType( dataType );
	}

	/**
	 * Loads the report design a gadget points to. Without a caller design handle, the context's
	 * report service and options are used, and null is returned when the context or URI is
	 * missing. With a design handle but no URI, that handle is used directly. Options passed to
	 * the service always have connectionHandle set to null. A ReportServiceException is logged and
	 * yields null.
	 */
	public static ReportDesignHandle getReportDesignHandle(
			IDashboardContext context, IViewerReportService reportService,
			IViewerReportDesignHandle reportDesignHandle,
			InputOptions inputOptions, String uri )
	{
		IViewerReportDesignHandle gadgetReportDesignHandle = null;
		ReportDesignHandle ret = null;
		IReportRunnable reportDesign = null;
		try
		{
			if ( reportDesignHandle == null )
			{
				if ( context != null && uri != null )
				{
					reportService = context.getReportService( );
					inputOptions = InputOptionsHelper.cloneInputOptions( context.getReportServiceInputOptions( ) );
					inputOptions.setOption( "connectionHandle",
							null );
					gadgetReportDesignHandle = ( (com.obvivio.birt.IBirtViewerReportService) reportService ).getReportDesignHandle( uri,
							inputOptions );
				}
				else
				{
					return null;
				}
			}
			else
			{
				if ( uri != null )
				{
					inputOptions = InputOptionsHelper.cloneInputOptions( inputOptions );
					inputOptions.setOption( "connectionHandle",
							null );
					gadgetReportDesignHandle = ( (com.obvivio.birt.IBirtViewerReportService) reportService ).getReportDesignHandle( uri,
							inputOptions );
				}
				else
				{
					gadgetReportDesignHandle = reportDesignHandle;
				}
			}

			// For a portal context the design object is requested with the portal session, servlet
			// context, user and the BIRT360 feature option. Other contexts use the plain
			// getDesignObject.
			if ( context instanceof DashboardContext )
			{
				reportDesign = (IReportRunnable) ( (com.obvivio.birt.BirtReportDesignHandle) gadgetReportDesignHandle ).getDesignObject( ( (DashboardContext) context ).getiPortalSession( ),
						( (DashboardContext) context ).getServletContext( ),
						( (DashboardContext) context ).getUserInfoBean( ),
						ProductFeatures.Options.BIRT360 );
			}
			else
				reportDesign = (IReportRunnable) gadgetReportDesignHandle.getDesignObject( );
			if ( reportDesign != null )
			{
				ret = (ReportDesignHandle) reportDesign.getDesignHandle( );
			}
		}
		catch ( ReportServiceException e )
		{
			String msg = "Cannot get reportDesignHandle for " + uri + "."
					+ e.getLocalizedMessage( );
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.warning( msg );
			ret = null;
		}
		return ret;
	}

	public static String getHomeTabName( UserInfoBean ub )
	{
		// Localized label for the home tab, using the JVM default locale when no user is given.
		return Utility.getLocalizedName( ( ub == null )
				? Locale.getDefault( )
				: ub.getLocale( ),
				"LBL_HOME" );
	}

	/**
	 * Returns null when the object is null or lacks the key, so callers can chain lookups safely
	 * over optional JSON.
	 */
	public static String getJSONAttrVal( JSONObject jsonObj, String key )
	{
		String ret = null;
		if ( jsonObj != null && jsonObj.containsKey( key ) )
		{
			ret = jsonObj.getString( key );
		}
		return ret;
	}

	/**
	 * Resolves a tab's external reference through referenceResourceProvider. It returns null when
	 * there is no provider, the tab is not an ITabHandle, or no entry exists for the reference.
	 * For a design entry it returns the tab named by the external tab name, or a DashboardError
	 * for error 24050 when the name is blank or not found. Any other entry is returned as is.
	 */
	public static Object getReferencedTab(
			IAbstractTabHandle abstractTabHandle,
			Map<String, Object> referenceResourceProvider, Locale locale )
	{
		if ( referenceResourceProvider == null
				|| !( abstractTabHandle instanceof ITabHandle ) )
		{
			return null;
		}
		ITabHandle ith = (ITabHandle) abstractTabHandle;
		String reference = ith.getExternalTabReference( );
		Object ref_object = referenceResourceProvider.get( reference );
		if ( ref_object == null )
		{
			return null;
		}
		IDashboardHandle idh = null;
		if ( ref_object instanceof ReportDesignHandle )
		{
			idh = new DashboardElementFactory( (ReportDesignHandle) ref_object ).getDashboard( );
			IAbstractTabHandle tab = null;
			String tabName = ith.getExternalTabName( );
			try
			{
				if ( tabName != null && tabName.trim( ).length( ) > 0 )
				{
					tab = idh.getTabByName( tabName );
				}
				if ( tab == null )
				{
					throw new DashboardExecutionException( 24050,
							locale,
							new Object[]{
								tabName,
								reference
							} );
				}
			}
			catch ( DashboardExecutionException e )
			{
				DashboardError dbe = new DashboardError( e );
				dbe.setExternalTabReference( reference );
				dbe.setExternalTabName( tabName );
				return dbe;
			}
			return tab;
		}
		return ref_object;
	}

	/**
	 * Renders a section with its gadgets in order, dropping gadgets that render to null. A width
	 * of 1 or less is taken as a fraction and anything larger as a percentage, so 50 gives 0.5 and
	 * 0.5 stays 0.5.
	 */
	public static JSONObject getSection( ISectionHandle sh,
			IDashboardContext context, Locale locale ) throws JSONException
	{
		JSONObject jp = new JSONObject( );

		List<IGadgetItemHandle> gadgets = sh.getAllGadgets( );
		jp.put( "name", sh.getID( ) );
		double dw = sh.getWidth( ).getMeasure( );
		jp.put( "width", dw <= 1 ? dw : dw / 100 );
		if ( gadgets != null )
		{
			Iterator itGs = gadgets.iterator( );
			JSONArray gadgetJsonArray = new JSONArray( );
			for ( ; itGs.hasNext( ); )
			{
				IGadgetItemHandle gadget = (IGadgetItemHandle) itGs.next( );
				JSONObject jsonObj = getGadgetItem( gadget,
						context,
						null,
						null,
						null,
						locale );
				if ( jsonObj != null )
				{
					gadgetJsonArray.add( jsonObj );
				}
			}
			jp.put( "gadgets", gadgetJsonArray );
		}
		return jp;
	}

	private static void addTabType( IAbstractTabHandle tab, JSONObject jp )
	{
		// Only two kinds are written: system tabs are ISystemTabHandle and every other tab is
		// ITabHandle. These strings match the tabType names that findSpecificTabType accepts.
		jp.put( "tabType",
				tab instanceof ISystemTabHandle
						? "ISystemTabHandle"
						: "ITabHandle" );
	}

	/**
	 * Adds the rendered sections and floating gadgets, then applies the tab options. For templates
	 * the title helper receives the file-name element of the current design name; otherwise it
	 * receives null.
	 */
	private static JSONObject getITabHandleJSON( ITabHandle tab,
			IDashboardContext context, JSONObject jp, Locale locale,
			boolean isTemplate )
			throws JSONException, DashboardExecutionException
	{
		List sections = tab.getSections( );
		if ( sections != null )
		{
			Iterator itSections = sections.iterator( );
			JSONArray sectionJsonArray = new JSONArray( );
			for ( ; itSections.hasNext( ); )
			{
				ISectionHandle sh = (ISectionHandle) itSections.next( );
				sectionJsonArray.add( getSection( sh, context, locale ) );
			}
			jp.put( "sections", sectionJsonArray );
		}
		JSONObject floatingGadgets = getFloatingGadgets( tab, context );

		jp.put( "floatingGadgets", floatingGadgets );
		String designName = isTemplate
				? StaticFuncs.getFolderNameFileNameExtensionVersion( context.getReportDesignName( ) )[1]
				: null;
		addJSONTabOptions( tab, jp, designName );
		return jp;
	}

	/**
	 * Only the custom property named workingFolder, matched with its exact spelling, is copied
	 * into customProperties.
	 */
	private static JSONObject getISystemTabHandleJSON(
			ISystemTabHandle systemTab, IDashboardContext context, JSONObject jp )
			throws JSONException, DashboardExecutionException
	{
		addJSONTabOptions( systemTab, jp, null );
		String workingFolder = systemTab.getCustomProperty( "workingFolder" );
		if ( workingFolder != null )
		{
			JSONObject customProperty = new JSONObject( );
			customProperty.put( "workingFolder",
					workingFolder );
			jp.put( "customProperties", customProperty );
		}
		return jp;
	}

	/**
	 * Renders shared tabs without resolving references. When a design name is given, each entry
	 * records it together with the tab's element name, so the client can reference the tab later.
	 */
	public static JSONArray getTabListJSON(
			List<IAbstractTabHandle> sharedTabs, IDashboardContext context,
			String mashboardDesignName )
			throws JSONException, DashboardExecutionException
	{
		JSONArray ret = new JSONArray( );
		boolean isTemplate = false;
		Locale locale = context.getLocale( );
		for ( IAbstractTabHandle abstractTabHandle : sharedTabs )
		{
			JSONObject jp = getTabJSON( abstractTabHandle,
					context,
					null,
					locale,
					isTemplate );
			if ( mashboardDesignName != null )
			{
				jp.put( "dashboardDesign",
						mashboardDesignName );
				jp.put( "externalTabName",
						abstractTabHandle.getName( ) );
			}
			ret.add( jp );
		}
		return ret;
	}

	/**
	 * Renders one tab. If the tab resolves to another tab, that tab is rendered recursively, gets
	 * the referencing design and tab name when it did not set them, and then gets this tab's
	 * options laid over it. If the reference failed, the error keys are added and this tab's own
	 * content is rendered. Template tabs also record the current design's file name.
	 */
	public static JSONObject getTabJSON( IAbstractTabHandle abstractTabHandle,
			IDashboardContext context,
			Map<String, Object> referenceResourceProvider, Locale locale,
			boolean isTemplate )
			throws JSONException, DashboardExecutionException
	{
		JSONObject jp = new JSONObject( );
		Object referencedTab = getReferencedTab( abstractTabHandle,
				referenceResourceProvider,
				locale );
		IAbstractTabHandle tab_hold = null;
		if ( referencedTab instanceof IAbstractTabHandle )
		{
			tab_hold = (IAbstractTabHandle) referencedTab;
		}
		else if ( referencedTab instanceof DashboardError )
		{
			DashboardError dbe = (DashboardError) referencedTab;
			jp.put( "error", dbe.getErrorMsg( ) );
			jp.put( "dashboardDesign",
					dbe.getExternalTabReference( ) );
			jp.put( "externalTabName",
					dbe.getExternalTabName( ) );
		}
		if ( tab_hold != null )
		{
			jp = getTabJSON( tab_hold,
					context,
					referenceResourceProvider,
					locale,
					isTemplate );
			if ( (String) jp.get( "dashboardDesign" ) == null )
			{
				jp.put( "dashboardDesign",
						( (ITabHandle) abstractTabHandle ).getExternalTabReference( ) );
			}
			if ( (String) jp.get( "externalTabName" ) == null )
			{
				jp.put( "externalTabName",
						( (ITabHandle) abstractTabHandle ).getExternalTabName( ) );
			}
			addJSONTabOptions( abstractTabHandle, jp, null );
			return jp;
		}
		if ( isTemplate )
		{
			jp.put( "dashboardDesign",
					context.getReportDesignHandle( ).getFileName( ) );
		}
		if ( abstractTabHandle instanceof ITabHandle )
		{
			jp = getITabHandleJSON( (ITabHandle) abstractTabHandle,
					context,
					jp,
					locale,
					isTemplate );
		}
		else if ( abstractTabHandle instanceof ISystemTabHandle )
		{
			jp = getISystemTabHandleJSON( (ISystemTabHandle) abstractTabHandle,
					context,
					jp );
		}
		return jp;
	}

	/**
	 * Copies one parameter entry from client JSON into a parameter setting. Keys that are absent
	 * leave the matching property unchanged. Non-string values are converted from the user's
	 * locale to locale-neutral form, except for dynamic filter controls. Multi-select values are
	 * converted element by element and escaped as one QBE string. ValueIsNull true stores null.
	 */
	public static void updateIParamSettingHandle(
			IParamSettingHandle paramSettingHandle, boolean setDefault,
			JSONObject jp, Locale locale )
			throws SemanticException, DashboardExecutionException
	{
		if ( jp.containsKey( "Name" ) )
		{
			paramSettingHandle.setParamName( jp.getString( "Name" ) );
		}
		if ( jp.containsKey( "ValueIsNull" ) )
		{
			boolean isNull = Boolean.parseBoolean( jp.getString( "ValueIsNull" ) );
			if ( !isNull )
			{
				if ( jp.containsKey( "Value" ) )
				{
					String value = jp.getString( "Value" );
					String dataType = null;
					if ( jp.containsKey( DATA_TYPE ) )
					{
						dataType = jp.getString( DATA_TYPE );
					}
					if ( dataType != null
							&& !dataType.equalsIgnoreCase( "String" ) )
					{
						try
						{
							// Do not convert values of dynamic filter
							// controls.
							boolean isDynamicFilterControl = false;

							if ( jp.containsKey( "IsDynamicFilterControl" ) )
							{
								if ( jp.getString(
										"IsDynamicFilterControl" )
										.equalsIgnoreCase( "true" ) )
								{
									isDynamicFilterControl = true;
								}
							}

							if ( !isDynamicFilterControl )
							{
								String localeId = locale.getLanguage( ) + "_"
										+ locale.getCountry( );

								AcLocale al = LocaleManager.instance( )
										.getLocale( localeId );

								if ( jp.containsKey( "IsMultiSelectControl" )
										&& jp.getString( "IsMultiSelectControl" )
												.equalsIgnoreCase( "true" ) )
								{
									List<String> neutralValue = Utility.getLocaleNeutralMultiSelectValueList( value,
											al,
											dataType,
											locale );
									value = ParameterUtil.escapeQBECharacters( neutralValue,
											StaticFuncs.mapParamType( dataType ) );
								}
								else
								{
									value = Utility.getLocaleNeutralParamValue( locale,
											dataType,
											value );
								}
							}
						}
						catch ( Exception e )
						{
							throw new DashboardExecutionException( e,
									24045,
									locale );

						}
						catch ( Throwable e )
						{

							StaticFuncs.error( Parameter.class.getName( ),
									"Failed to escape QBE parameter values: "
											+ value + " datatype=" + dataType,
									e );
						}
					}

					String DISPLAY_NAME = "DisplayName";

					if ( jp.containsKey( DISPLAY_NAME ) )
					{
						paramSettingHandle.setProperty( "displayText",
								jp.getString( DISPLAY_NAME ) );
					}

					paramSettingHandle.setValue( value );
					// With setDefault the stored value is also set as a javascript default
					// expression, so the default always matches the value just saved.
					if ( setDefault )
					{
						paramSettingHandle.setDefaultValue( new Expression( value,
								"javascript" ) );
					}
				}
			}
			else
			{
				paramSettingHandle.setValue( null );
				if ( setDefault )
				{
					paramSettingHandle.setDefaultValue( null );
				}
			}
		}
		if ( jp.containsKey( "IsHidden" ) )
		{
			paramSettingHandle.setIsHidden( Boolean.parseBoolean( jp.getString( "IsHidden" ) ) );
		}
	}

	/**
	 * Points a data view at the Url and Bookmark parameters and rebuilds its parameter settings
	 * from the JSON. The source file is replaced whenever it differs, even by a null. The bookmark
	 * changes only for a non-empty new value. Existing settings are cleared and rebuilt from
	 * ReportParameterValues with setDefault true, and a null JSON clears the settings.
	 */
	public static void populateDataViewObject( ParameterValues parametervalues,
			String jsonString, ReportDesignHandle mashboard,
			IDataViewHandle dataViewHandle,
			IExternalElementRefHandle externalElementRefHandle, Locale locale )
			throws SemanticException, DashboardExecutionException
	{
		String newSourceFileValue = DashboardUtil.findParameterValue( parametervalues,
				"Url" );
		String newBookmarkValue = DashboardUtil.findParameterValue( parametervalues,
				"Bookmark" );
		String currentSourceFileValue = (String) externalElementRefHandle.getProperty( "sourceFile" );
		if ( currentSourceFileValue == null
				|| !currentSourceFileValue.equals( newSourceFileValue ) )
		{
			externalElementRefHandle.setProperty( "sourceFile",
					newSourceFileValue );
		}

		String currentBookmarkValue = (String) externalElementRefHandle.getProperty( "targetBookmark" );
		if ( ( currentBookmarkValue == null || !currentBookmarkValue.equals( newBookmarkValue ) )
				&& newBookmarkValue != null && !newBookmarkValue.equals( "" ) )
		{
			externalElementRefHandle.setProperty( "targetBookmark",
					newBookmarkValue );
		}
		dataViewHandle.setProperty( "gadgetType", "viewer" );
		dataViewHandle.setProperty( "externalContentRef",
				externalElementRefHandle );
		if ( jsonString != null )
		{
			if ( dataViewHandle.getParameterSettings( ) != null
					&& dataViewHandle.getParameterSettings( ).size( ) > 0 )
				dataViewHandle.clearParamSettings( );
			JSONObject jsonObj = JSONObject.fromObject( jsonString );
			if ( jsonObj.containsKey( "ReportParameterValues" ) )
			{
				JSONArray newParams = (JSONArray) jsonObj.get( "ReportParameterValues" );
				IParamSettingHandle newParamSetUpChtHl = null;
				for ( int i = 0; i < newParams.size( ); i++ )
				{
					JSONObject param = newParams.getJSONObject( i );
					newParamSetUpChtHl = new DashboardElementFactory( mashboard )
							.newParamSetting( );
					updateIParamSettingHandle( newParamSetUpChtHl,
							true,
							param,
							locale );
					dataViewHandle.addParamSetting( newParamSetUpChtHl );
				}
			}
		}
		else
		{
			dataViewHandle.setProperty( "paramSettings", null );
		}
	}

	/**
	 * Creates an embedded gadget whose content is a data view backed by a new text item holding
	 * jsonString. The text item is added to the report body and named by a random UUID, and the
	 * data view refers to it through internalReportLetRef. BIRT 360 Plus types keep their own
	 * gadget type and candidate ID; every other type is stored as embedded.
	 */
	public static void populateGadgetHandleOfGoogleEmbedGadget(
			IGadgetItemHandle gadgetItemHandle, ReportDesignHandle mashboard,
			ParameterValues parametervalues, String jsonString, String gadgetType )
			throws SemanticException
	{
		DashboardElementFactory factory = new DashboardElementFactory( mashboard );
		IDataViewHandle newDataViewHdl = factory.newDataView( );
		String newlyGeneratedTextHandleIId = UUID.randomUUID( ).toString( );
		TextItemHandle newTextHl = factory.newTextItem( newlyGeneratedTextHandleIId );
		String newTitleValue = DashboardUtil.findParameterValue( parametervalues,
				"Title" );
		String isSeverGenerated = DashboardUtil.findParameterValue( parametervalues,
				"GadgetType" );

		JSONObject showScrollBarGenAttr = DashboardUtil.findParameterValueJSON( parametervalues,
				"GeneralAttr" );
		// showScrollBar is read from the GeneralAttr JSON parameter. A missing parameter or key
		// yields null, which Boolean.valueOf turns into false.
		String showScrollBar = getJSONAttrVal( showScrollBarGenAttr,
				"showScrollBar" );
		newTextHl.setContent( jsonString );
		mashboard.getBody( ).add( newTextHl );
		gadgetItemHandle.setTitle( newTitleValue );
		gadgetItemHandle.setShowScrollBar( Boolean.valueOf( showScrollBar ) );
		if ( isBIRT360PlusGadgetType( isSeverGenerated ) )
		{
			newDataViewHdl.setProperty( "gadgetType", isSeverGenerated );
		}
		else
		{
			newDataViewHdl.setProperty( "gadgetType", "embedded" );
		}
		if ( isBIRT360PlusGadgetType( isSeverGenerated ) )
		{
			String candidateId = findParameterValue( parametervalues,
					"CandidateId" );
			setCandidateId( gadgetItemHandle, candidateId );
		}
		newDataViewHdl.setProperty( "internalReportLetRef",
				newlyGeneratedTextHandleIId );
		gadgetItemHandle.add( "content",
				(DesignElementHandle) newDataViewHdl );
		gadgetItemHandle.setGadgetContentType( gadgetType );
	}

	/**
	 * Declares a string user property named candidateId on the gadget when it is missing, then
	 * sets it. Errors are printed and not rethrown, so the caller continues without a candidate
	 * ID.
	 */
	private static void setCandidateId( IGadgetItemHandle gadgetItemHandle,
			String candidateId )
	{
		try
		{
			DesignElementHandle gadget = getElementHandle( gadgetItemHandle );
			if ( gadget.getUserPropertyDefnHandle( "candidateId" ) == null )
			{
				// add the property to the gadget
				UserPropertyDefn property = new UserPropertyDefn( );

				property.setName( "candidateId" );
				property.setType( new StringPropertyType( ) );
				gadget.addUserPropertyDefn( property );
			}
			gadget.setProperty( "candidateId",
					candidateId );
		}
		catch ( UserPropertyException e )
		{
			e.printStackTrace( );
		}
		catch ( SemanticException e )
		{
			e.printStackTrace( );
		}
	}

	private static DesignElementHandle getElementHandle(
			IGadgetItemHandle gadgetItemHandle )
	{
		// Relies on gadget item handles also being DesignElementHandle instances; any other
		// implementation makes this cast throw ClassCastException.
		return (DesignElementHandle) gadgetItemHandle;
	}

	public static boolean isBIRT360PlusGadgetType( String gadgetType )
	{
		// True for View, Book, Map and Section in any letter case, and false for null.
		if ( gadgetType != null
				&& ( gadgetType.equalsIgnoreCase( "View" )
						|| gadgetType.equalsIgnoreCase( "Book" )
						|| gadgetType.equalsIgnoreCase( "Map" ) || gadgetType.equalsIgnoreCase( "Section" ) ) )
		{
			return true;
		}
		return false;
	}

	/**
	 * Removes every section gadget whose ID matches, at most one per section. Free-form gadgets
	 * are not searched here.
	 */
	public static void removeGadget( ITabHandle tab, String gadgetId )
			throws SemanticException
	{
		if ( tab == null )
		{
			return;
		}
		List sections = tab.getSections( );
		for ( Iterator itSections = sections.iterator( ); itSections.hasNext( ); )
		{
			ISectionHandle section = (ISectionHandle) itSections.next( );
			IGadgetItemHandle gadget = findGadget( section, gadgetId, false, false );
			if ( gadget != null )
			{
				section.removeGadget( gadget );
			}
		}
	}

	public static void setDashboardTemplatePathFromWebDotXml(
			String dashboardTemplatePathFromWebDotXml )
	{
		// A null or empty value leaves the stored path unchanged. Otherwise it is stored under
		// /WEB-INF/; for example, a.dashboard becomes /WEB-INF/a.dashboard.
		if ( dashboardTemplatePathFromWebDotXml != null
				&& dashboardTemplatePathFromWebDotXml.length( ) > 0 )
		{
			DashboardUtil.dashboardTemplatePathFromWebDotXml = "/WEB-INF/"
					+ dashboardTemplatePathFromWebDotXml;
		}
	}

	/**
	 * Reuses pd or creates a new definition, names it FileBrowsing, and labels it with the
	 * localized home-tab name. The file-explorer URL becomes the default value only when one was
	 * built, which never happens for a server context.
	 */
	public static ParameterDefinition setFileBrowsing(
			IDashboardContext context, ParameterDefinition pd,
			UserInfoBean ub )
	{
		ParameterDefinition ret = pd;
		if ( ret == null )
		{
			ret = new ParameterDefinition( );
		}
		ret.setName( "FileBrowsing" );
		ret.setDisplayName( getHomeTabName( ub ) );
		String defaultValue = getFileExplorerUrl( context );
		if ( defaultValue != null && defaultValue.length( ) > 0 )
		{
			ret.setDefaultValue( defaultValue );
		}
		return ret;
	}

	/**
	 * Strips one trailing % and divides by 100 before formatting; for example, 25% becomes 0.25,
	 * and toPercentStr multiplies it back to 25. A value that is not a number makes Double.valueOf
	 * throw NumberFormatException.
	 */
	public static String toLocalePercentStr( Locale locale, String appnum )
	{
		String number = appnum;
		if ( number.endsWith( "%" ) )
		{
			number = number.substring( 0, number.length( ) - 1 );
		}
		return toPercentStr( locale, Double.valueOf( number ) / 100 );
	}

	public static String toPercentStr( Locale locale, double amount )
	{
		// Formats 100 times amount as a locale decimal through ValueValidator and appends a
		// percent sign.
		String str = ValueValidator.getDisplayValue( Double.valueOf( 100 * amount ),
				"decimal",
				null,
				locale );
		return str + '%';
	}

	/**
	 * Makes the current-selections gadget listen for SELECT_EVENT from every data selector on the
	 * tab, passing SEMANTIC_filter. The gadget itself is skipped by ID. A SemanticException stops
	 * the loop and is rethrown as DashboardExecutionException 24041.
	 */
	private static void updateCurrentSelectionsGadgetAutoDependencies(
			IDashboardContext context, IGadgetItemHandle gadget, ITabHandle tab )
			throws DashboardExecutionException
	{
		List<IGadgetItemHandle> allGadgets = getAllGadgets( tab );
		Iterator itAllGadgets = allGadgets.iterator( );
		try
		{
			IGadgetItemHandle otherGadget = null;
			for ( ; itAllGadgets.hasNext( ); )
			{
				otherGadget = (IGadgetItemHandle) itAllGadgets.next( );
				if ( otherGadget.getID( ) != gadget.getID( ) )
				{
					IGadgetContentHandle content = otherGadget.getContent( );
					if ( content != null )
					{
						if ( content instanceof IDataSelectorHandle )
						{
							gadget.subscribeTo( otherGadget.getName( ),
									"SELECT_EVENT",
									"SEMANTIC_filter",
									null ); //$NON-NLS-1$
						}
					}
				}
			}
		}
		catch ( SemanticException e1 )
		{
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.severe( "Failed to update current selections gadget auto dependency." );
			throw new DashboardExecutionException( 24041,
					context.getLocale( ),
					new Object[]{
						e1.getLocalizedMessage( )
					} );
		}
	}

	/**
	 * Checks the web.xml template only when the user's volume profile has no template of its own.
	 * If the template file on disk is newer than the recorded stamp, it records the new time and
	 * returns true; in every other case it returns false. A missing stamp counts as 0, so the
	 * first check with an existing file returns true.
	 */
	public static boolean updateDashboardTemplateTimeStampTable(
			HttpServletRequest request,
			AcRequestHandlerBean aCJobExecutionHelper, UserInfoBean userInfo )
	{
		String dt = null;
		String volumeProfile = userInfo.getVolumeProfile( );
		Long stamp = null;

		if ( volumeProfile != null && volumeProfile.length( ) > 0 )
		{
			dt = getDashboardTemplateFromVolumeProfile( volumeProfile );
		}
		stamp = ( volumeProfile == null )
				? null
				: getDashboardTemplateTimeStamp( volumeProfile );
		long oldStamp = ( stamp == null ) ? 0 : stamp.longValue( );
		boolean isUpdated = false;
		if ( dt == null || dt.length( ) <= 0 )
		{
			String dashboardTemplatePath = getDashboardTemplatePathFromWebDotXml( );
			if ( dashboardTemplatePath != null )
			{
				dashboardTemplatePath = FileUtility.getRealPath( dashboardTemplatePath );
				if ( dashboardTemplatePath != null )
				{
					File f = new File( dashboardTemplatePath );
					long newStamp = f.lastModified( );
					if ( newStamp > oldStamp )
					{
						DashboardUtil.addDashboardTemplateTimeStamp( volumeProfile,
								newStamp );
						isUpdated = true;
					}
				}
			}
			else
			{
				isUpdated = false;
			}
		}
		return isUpdated;
	}

	private static MessageItem uploadProfile( HttpServletRequest request,
			String dashboardFileName,
			AcRequestHandlerBean aCJobExecutionHelper, StringBuffer content,
			String fileExtension )
	{
		MessageItem errorObj = null;
		SaveFileAdapter saveFileAdapter = new SaveFileAdapter( );
		// The markup is encoded with the charset named in its own XML declaration, so the bytes
		// agree with what createOneTabDashboard declared; UTF-8 is used when no declaration is
		// found.
		saveFileAdapter.setContentData( content.toString( )
				.getBytes( Charset.forName( getDeclaredEncoding( content ) ) ) );
		saveFileAdapter.setFilePath( dashboardFileName );
		saveFileAdapter.setFileType( fileExtension );
		saveFileAdapter.setHttpRequest( request );

		saveFileAdapter.setParameterHandler( aCJobExecutionHelper );
		// An existing file at the path is replaced, which lets this method overwrite an earlier
		// personal dashboard.
		saveFileAdapter.setReplaceExistingFile( true );
		saveFileAdapter.execute( );
		errorObj = saveFileAdapter.getErrorObj( );
		return errorObj;
	}

	private static String getDeclaredEncoding( StringBuffer content )
	{
		// Takes the first encoding="..." match in the text, which for generated designs is the XML
		// declaration.
		Matcher matcher = Pattern.compile( "encoding=\"([^\"]+)\"" )
				.matcher( content );
		return matcher.find( ) ? matcher.group( 1 ) : "UTF-8";
	}

	/**
	 * Deletes the user's personal dashboard file and returns the adapter's error, null on success.
	 */
	public static MessageItem resetPersonalDashboard( UserInfoBean userInfo,
			javax.servlet.http.HttpServletRequest request,
			final AcRequestHandlerBean aCJobExecutionHelper )
	{
		MessageItem error = null;
		String dashboardPath = userInfo.getPersonalDashboardPath( );
		AcDeleteFileAdapter deleteFileAdapter = new AcDeleteFileAdapter( );
		deleteFileAdapter.setFileName( dashboardPath );
		deleteFileAdapter.setParameterHandler( aCJobExecutionHelper );
		deleteFileAdapter.execute( );
		error = deleteFileAdapter.getErrorObj( );
		return error;
	}

	public static String getMyDocumentDashboardPath( )
	{
		// Uses the shared folder or /Dashboards, adds a slash when needed, and appends
		// Documents.dashboard; for example, /Dashboards gives /Dashboards/Documents.dashboard.
		if ( myDocumentDashboardFilePath == null )
		{
			myDocumentDashboardFilePath = StaticFuncs.getDashboardSharedFolder( );
			if ( myDocumentDashboardFilePath == null )
			{
				myDocumentDashboardFilePath = "/Dashboards";
			}
			if ( !myDocumentDashboardFilePath.endsWith( "/" ) )
			{
				myDocumentDashboardFilePath += "/";
			}
			myDocumentDashboardFilePath += "Documents.dashboard";
		}
		return myDocumentDashboardFilePath;
	}

	/**
	 * Lists the tabs of the dashboard at dashboardPath. Server contexts use the enterprise list.
	 * Other contexts use the workgroup list with the user found by the portal session ID. The
	 * options passed have connectionHandle set to null, and a ReportServiceException becomes
	 * DashboardExecutionException 24014.
	 */
	public static List<IAbstractTabHandle> getSharedTabJson(
			IDashboardContext context, String dashboardPath,
			DashboardTab dashboardTab ) throws DashboardExecutionException
	{
		List<IAbstractTabHandle> sharedTabs = null;
		InputOptions inputOptions = InputOptionsHelper.cloneInputOptions( context.getReportServiceInputOptions( ) );
		inputOptions.setOption( "connectionHandle", null );
		try
		{
			if ( context instanceof DashboardServerContext )
			{
				sharedTabs = dashboardTab.getEnterpriseSharedTabList( dashboardPath,
						inputOptions );
			}
			else
			{
				iPortalSession portalSession = context.getiPortalSession( );
				AcRequestHandlerBean acRequestHandlerBean = new AcRequestHandlerBean( );
				acRequestHandlerBean.setRequest( context.getRequest( ) );
				UserInfoBean ub = acRequestHandlerBean.findUserInfoBean( portalSession.getSessionID( ) );
				sharedTabs = dashboardTab.getWorkgroupSharedTabList( dashboardPath,
						inputOptions,
						context.getiPortalSession( ),
						context.getServletContext( ),
						ub );
				acRequestHandlerBean.release( );
			}
		}
		catch ( ReportServiceException e )
		{
			throw new DashboardExecutionException( 24014,
					context.getLocale( ),
					new Object[]{
						e.getLocalizedMessage( )
					} );
		}
		return sharedTabs;
	}

	/**
	 * return an array with parsed refresh rate object and format(minute or
	 * second) eg "99minute | 21second".
	 * 
	 * @param refreshRate
	 * @return the refresh rate number and its unit
	 */
	public static Object[] parseRefreshRatePattern( String refreshRate )
	{
		// The string must contain digits followed by minute or second, as in 15minute, which gives
		// the Integer 15 and minute. Without a match, matcher.group throws IllegalStateException.
		String regex = "([0-9]+)(minute|second)";
		Matcher matcher = Pattern.compile( regex )
				.matcher( refreshRate );
		// group 1 holds the number, group 2 minute|second
		matcher.find( );
		Object refreshRateObj = Integer.valueOf( matcher.group( 1 ) );
		String format = "minute".equalsIgnoreCase( matcher.group( 2 ) )
				? "minute"
				: "second";
		Object[] result = new Object[2];
		result[0] = refreshRateObj;
		result[1] = format;
		return result;
	}

	/**
	 * Adds one new local tab per tab of the shared design named mashhboardDesignName. Each new tab
	 * references that design, carries the shared tab's element name when it is non-blank, and
	 * takes the shared tab's title. A ReportServiceException caused by JREM error 17018 maps to
	 * 24048, and any other becomes 24014.
	 */
	public static List<IAbstractTabHandle> addTabsToDashboard(
			IDashboardContext context, ReportDesignHandle mashboardDesignHandle,
			String mashhboardDesignName, String tabIndexStr )
			throws DashboardExecutionException
	{
		ITabHandle tab = null;
		List<IAbstractTabHandle> ret = new ArrayList<IAbstractTabHandle>( );
		DashboardElementFactory factory = new DashboardElementFactory( mashboardDesignHandle );
		IDashboardHandle dashBoard = factory.getDashboard( );
		String mashboardDesignFileName = StaticFuncs.getFolderNameFileNameExtensionVersion( mashhboardDesignName )[1];
		DashboardTab addTabToDashboard = new DashboardTab( context.getLocale( ),
				context.getReportService( ),
				mashboardDesignHandle );
		InputOptions inputOptions = context.getReportServiceInputOptions( );
		// Options are cloned only when they carry a connection handle, so the context's own
		// options are not modified.
		if ( inputOptions.getOption( "connectionHandle" ) != null )
		{
			inputOptions = InputOptionsHelper.cloneInputOptions( inputOptions );
			inputOptions.setOption( "connectionHandle",
					null );
		}
		List<IAbstractTabHandle> sharedTabs = null;
		try
		{
			if ( context instanceof DashboardServerContext )
			{
				sharedTabs = addTabToDashboard.getEnterpriseSharedTabList( mashhboardDesignName,
						inputOptions );
			}
			else
			{
				sharedTabs = addTabToDashboard.getWorkgroupSharedTabList( mashhboardDesignName,
						inputOptions,
						context.getiPortalSession( ),
						context.getServletContext( ),
						context.getUserInfoBean( ) );
			}
		}
		catch ( ReportServiceException e1 )
		{
			int errorCode = 24014;
			Throwable cause = e1.getCause( );
			if ( cause instanceof JREMException )
			{
				if ( ( (JREMException) cause ).getErrorCode( ) == 17018 )
				{
					errorCode = 24048;
				}
			}
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.warning( "Report service exception when adding tab: "
							+ e1.getMessage( ) );
			throw new DashboardExecutionException( errorCode,
					context.getLocale( ),
					new Object[]{
						e1.getLocalizedMessage( )
					} );
		}
		// Tabs are inserted at consecutive positions starting at the given index, which keeps them
		// in order; for example, index 2 with three shared tabs uses 2, 3 and 4. A null index
		// appends them at the end, and a non-numeric index throws NumberFormatException.
		int uiind = ( tabIndexStr == null ) ? -1 : Integer.valueOf( tabIndexStr );
		try
		{
			for ( Iterator itTabs = sharedTabs.iterator( ); itTabs.hasNext( ); )
			{
				tab = factory.newTab( UUID.randomUUID( ).toString( ) );
				tab.setExternalTabReference( mashhboardDesignName );
				IAbstractTabHandle sharedtab = (IAbstractTabHandle) itTabs.next( );
				String tabName = sharedtab.getName( );
				if ( tabName != null && tabName.trim( ).length( ) != 0 )
				{
					tab.setExternalTabName( tabName );
				}
				String tabTitle = createTabTitle( mashboardDesignFileName,
						sharedtab );
				tab.setTitle( tabTitle );
				if ( uiind != -1 )
				{
					dashBoard.addTabByIndex( tab, uiind++ );
				}
				else
				{
					dashBoard.addTab( tab );
				}
				ret.add( tab );
			}
		}
		catch ( SemanticException e )
		{
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.warning( "Semantic exception when adding tab: "
							+ e.getMessage( ) );
			throw new DashboardExecutionException( 24014,
					context.getLocale( ),
					new Object[]{
						e.getLocalizedMessage( )
					} );
		}
		return ret;
	}

	private static String createTabTitle( String dashboardName,
			IAbstractTabHandle tab )
	{
		// Returns the tab's own title; the dashboard name is not used in the result.
		String retVal = tab.getTitle( );
		return retVal;
	}

	/**
	 * Add a my documents tab on the dashboard.
	 * 
	 * @param context
	 * @param mashboardDesignHandle
	 * @param dashboardPath
	 * @return the IAbstractTabHandle
	 * @throws DashboardExecutionException
	 */
	public static IAbstractTabHandle addMyDocumentTabToDashboard(
			IDashboardContext context, ReportDesignHandle mashboardDesignHandle,
			String dashboardPath ) throws DashboardExecutionException
	{
		// The system tab gets a random UUID name, an empty workingfolder custom property and the
		// fixed title My Documents, and is appended as the dashboard's last tab. A
		// SemanticException is logged and rethrown as DashboardExecutionException 24014.
		ISystemTabHandle systemTab = null;
		DashboardElementFactory factory = new DashboardElementFactory( mashboardDesignHandle );
		IDashboardHandle dashBoard = factory.getDashboard( );
		systemTab = factory.newSystemTab( UUID.randomUUID( ).toString( ) );
		try
		{
			systemTab.setCustomProperty( "workingfolder",
					"" );
			systemTab.setTitle( "My Documents" );
			dashBoard.addTab( systemTab );
		}
		catch ( SemanticException e )
		{
			Logger.getLogger( DashboardUtil.class.getName( ) )
					.warning( "Semantic exception when adding MyDocument system tab to dashboard: "
							+ e.getMessage( ) );
			throw new DashboardExecutionException( 24014,
					context.getLocale( ),
					new Object[]{
						e.getLocalizedMessage( )
					} );
		}
		return systemTab;
	}
}
