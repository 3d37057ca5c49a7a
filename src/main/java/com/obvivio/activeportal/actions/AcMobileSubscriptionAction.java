/*
 * Handles one Struts request for a user's mobile subscriptions: it lists them, loads one for
 * editing, shows the add page, or applies a submitted add, edit or delete. execute runs the shared
 * session checks first. It then either calls updateSubscription when the form was submitted, or
 * picks a page-load branch, and finally turns the chosen forward name and a small query string
 * into an ActionForward. Submitted form data passes through updateSubscriptionObject, which
 * decodes parameter values and builds a localized name-to-value map, before SubscriptionManager
 * stores it. Each operation opens its own SubscriptionManager on the iPortal session looked up
 * from the user's iportal ID.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.MobileSubscriptionActionForm;
import com.obvivio.activeportal.utils.Parameter;
import com.obvivio.common.paramvalueparser.paramvalues.ParameterUtil;
import com.obvivio.common.util.AcLocale;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.iportal.auth.IPortalAuth;
import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;
import com.obvivio.iportal.session.iPortalSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.mobile.Subscription;
import com.obvivio.mobile.SubscriptionManager;
import com.obvivio.mobile.SubscriptionParameterValue;
import com.obvivio.mobile.util.ActuateMobileID;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.xml.sax.SAXException;

public class AcMobileSubscriptionAction extends AcBaseAction {
	public static final String OPERATION_DELETE = "delete";
	public static final String OPERATION_ADD = "add";
	public static final String OPERATION_EDIT = "edit";
	public static final String OPERATION_GET_BOOKMARK = "getBookmark";
	/**
	 * Folder root passed to every getSubscription call here, both when loading for edit and when
	 * reading the stored copy before an edit is applied.
	 */
	public static final String ACTUATE_MOBILE_ROOT = "actuateMobile";

	/**
	 * Request parameter holding the subscription ID; getSubscriptionDetails also compares it,
	 * ignoring case, with the ID already held by the form.
	 */
	public static final String SUBSCRIPTION_ID = "__subscriptionID";
	public static final String OPERATION = "operation";
	public static final String DISPLAY_NAME = "displayName";
	public static final String REPORT_NAME = "reportName";
	public static final String ERROR_DELETE_SUBSCRIPTION = "ERROR_DELETE_SUBSCRIPTION";

	private static Logger logger = Logger.getLogger( AcMobileSubscriptionAction.class.getName( ) );
	
	@Override
	public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response )
	{
		MobileSubscriptionActionForm df = ( MobileSubscriptionActionForm ) form;
		MessageItem errObj = null;
		AcRequestHandlerBean requestBean = new AcRequestHandlerBean( );
		
		requestBean.setRequest(request);
		
		// handles common stuff like session check, rerouting...
		String route = commonActionOperations( requestBean, response );
		// A non-null route ends the request early; the request bean is released here just as on
		// the normal exit at the end of execute.
		if ( route != null )
		{
			requestBean.release( );
			return mapping.findForward( route );
		}

		// Put breadcrumb title
		UserInfoBean userInfoBean = requestBean.getUserInfoBeanFromSession( );
		MessageResources mr = getResources(request);
		// The breadcrumb is a single link with an empty target whose text is the localized mobile
		// subscription title for the user's locale.
		String title = mr.getMessage(userInfoBean.getLocale(), "SBAR_MOBILE_SUBSCRIPTION"); 
		Vector breadcrumbs = new Vector( );
		breadcrumbs.add( new LinkBean( "", title ) );
		request.setAttribute( "breadcrumbs", breadcrumbs );

		userInfoBean.setSideBarSelected( "/mobilesubscription.do" );
		String forwardString = "success";
		String query = "";

		// Get control operations...
		String operation = requestBean.getParameter( OPERATION );
		df.setOperation( operation );
		String fromLogin = requestBean.getParameter( "fromLogin" );
		// The request value wins; otherwise the stored user property is used, and the property is
		// then reset to "false", so a login flag kept in the session affects only the next request
		// that reaches this point.
		if ( fromLogin == null )
		{
			fromLogin = userInfoBean.getProperty( "fromLogin" );
		}
		userInfoBean.setProperty( "fromLogin", "false" );
		
		String fromDashboard = requestBean.getParameter( "fromDashboard" );

		String status = requestBean.getParameter( "status" );
		// A submit is processed only when no status parameter is present; the forward built after
		// a successful update carries status=done, which keeps a request that carries it out of
		// this branch.
		if ( df.getInvokeSubmit( ).equalsIgnoreCase( "true" ) && status == null )
		{
			// allow update to occur
			errObj = this.updateSubscription( df, request, requestBean, response, userInfoBean );
			if (errObj != null)
			{
				// An error from add, edit or delete forwards straight to the error page, skipping
				// the form clear and the query building below.
				return mapping.findForward( resolveErrorForward( request, errObj ) );
			}

			query = "status=done";
			forwardString = "operationStatus";
			// Delete gets its own forward name; because only "operationStatus" receives the
			// operation parameter further down, "deleteSuccess" is reached with just status=done.
			if ( OPERATION_DELETE.equalsIgnoreCase( df.getOperation( ) ) )
			{
				forwardString = "deleteSuccess";
			}			
			df.clear();
		}
		else
		{
			String request_new = requestBean.getParameter( "__newRequest" );
			// The form's UI state is reset when no operation is given or the request is flagged as
			// new, so stale values from an earlier page are not shown.
			if ( ( operation == null ) || ( ( request_new != null ) && ( "true".equalsIgnoreCase( request_new ) ) ) )
			{
				df.clearUI( );
			}

			// This is page load...
			if( OPERATION_EDIT.equalsIgnoreCase( operation ) )
			{
				// getSubscriptionDetails returns null on every path, so an edit page load never
				// takes the error forward.
				errObj = getSubscriptionDetails( df, requestBean, response, userInfoBean );
				forwardString = "editSubscription";
				setPageTitle(request,df,userInfoBean.getLocale());
			}
			else if( OPERATION_ADD.equalsIgnoreCase( operation ) )
			{
				setPageTitle(request,df,userInfoBean.getLocale());
				// just return...
				return mapping.findForward( "addSubscription" );
			}
			else
			{
				// must be view list
				errObj = generateSubscriptionList( df, request, requestBean, response, userInfoBean );
			}
		}
		
		// forward
		ActionForward forward;
		if ( errObj != null )
		{
			// found errObj. now, we generate error forward name from the MessageItem.
			forward = mapping.findForward( resolveErrorForward( request, errObj ) );
		}
		else
		{
			// Example: after a successful add the query becomes "status=done&operation=add",
			// provided the form still holds an operation after clear().
			if( ( df.getOperation( ) != null ) && ( df.getOperation( ).length( ) > 0 ) && "operationStatus".equalsIgnoreCase( forwardString ) )
			{
				if( query.length( ) > 0 )
				{
					query += "&";
				}
				query += "operation=" + df.getOperation( );
			}
			
			// The condition holds only in dashboard mode, when the request did not come from the
			// dashboard and the repository is enterprise; that forward is built without the query.
			if ( Utility.isDashboardMode( ) && ( ( !Utility.isDashboardMode( ) ) || ( !"true".equalsIgnoreCase( fromDashboard ) && userInfoBean.isEnterpriseRepository() ) ) )
			{
				forward = findForwardFromDashboard( requestBean, mapping, forwardString, null );
			}
			else
			{
				String doframe = requestBean.getParameter( "doFrame" );
				// Any doFrame value replaces the whole query built above, status and operation
				// included; after a login with the treeview skin a doframe=true query is used even
				// when no doFrame was sent.
				if ( "true".equalsIgnoreCase( fromLogin ) )
				{
					if ( "treeview".equalsIgnoreCase( userInfoBean.getSkinName() ) )
					{
						if( doframe != null )
						{
							query= "doFrame="+doframe;
						}
						else
						{
							query = "doframe=true";
						}	
						
					}
				}
				else
				{
					if ( doframe != null )
					{
						query = "doFrame="+doframe;
					}
				}
				
				forward = findForwardFromDashboard( requestBean, mapping, forwardString, query );
			}
		}
		requestBean.release( );
		return forward;
	}
	
	/**
	 * Sets page title
	 * 
	 * @param request
	 * @param df
	 * @param locale
	 */
	private void setPageTitle( HttpServletRequest request, MobileSubscriptionActionForm df, Locale locale )
	{
		// The form's file name drives both the title text and, when present, a default of the add
		// title key.
		String target = df.getFileName( );
		String tempTarget = null;
		String title = "";

		// Example: a file name that still has folder, version and extension parts is reduced by
		// the three strip calls to its bare report name, which becomes the {0} argument.
		if ( ( target != null ) && ( !target.trim( ).equals( "" ) ) )
		{
			title = StaticFuncs.stripVersionNumber( target );
			title = StaticFuncs.stripFolderName( title, "/" );
			title = StaticFuncs.stripFileExtension( title );
			tempTarget = "mobile.add.title";
		}

		MessageResources mr = getResources( request );

		// The operation overrides the key chosen from the file name; with no file name and neither
		// add nor edit, no key is set and no TITLE attribute is written.
		if ( OPERATION_EDIT.equalsIgnoreCase( df.getOperation( ) ) )
		{
			tempTarget = "mobile.edit.title";
		}
		else if( OPERATION_ADD.equalsIgnoreCase( df.getOperation( ) ) )
		{
			tempTarget = "mobile.add.title";
		}

		if ( tempTarget != null )
		{
			String s = mr.getMessage( locale, tempTarget );
			// The message is used as a MessageFormat pattern: for example, "Edit {0}" with title
			// "Sales" gives "Edit Sales"; without a file name {0} is filled with an empty string.
			request.setAttribute( "TITLE", MessageFormat.format( s, title ) );
		}
	}
	
	/**
	 * Retrieve details for a subscription ID
	 * @param df
	 * @param requestBean
	 * @param response
	 * @param userInfoBean
	 * @return
	 */
	public MessageItem getSubscriptionDetails( MobileSubscriptionActionForm df, AcRequestHandlerBean requestBean,
			HttpServletResponse response, UserInfoBean userInfoBean )
	{
		String subId = requestBean.getParameter( SUBSCRIPTION_ID );
		
		//if the request is different, then pass on...
		String reqnew = requestBean.getParameter( "__newRequest" );
		// Details are loaded only for a new request whose ID matches the form's ID; in every other
		// case the form keeps its current values.
		if( ! ( "true".equalsIgnoreCase( reqnew ) ) )
		{
			return ( MessageItem ) null;
		}
		
		// Again, if different, then pass on...
		if( ( subId == null ) || ( !subId.equalsIgnoreCase( df.get__subscriptionID( ) ) ) )
		{
			return null;
		}
		
		// Get subscription details...
		iPortalSession iPortalConn;

		HttpRequestParamHandler pmHandler = new HttpRequestParamHandler( requestBean );
		iPortalConn = IPortalAuth.getiPortalSessionFromID( pmHandler, userInfoBean.getIportalid( ) );

		// Any failure while fetching is caught and ignored, leaving the form and the
		// "subscription" attribute unset, and the method still returns null.
		try
		{
			SubscriptionManager manager = new com.obvivio.mobile.SubscriptionManager( iPortalConn );
			Subscription obj = manager.getSubscription( subId, ACTUATE_MOBILE_ROOT );
			requestBean.setAttribute( "subscription", obj );
			df.setSubscriptionDetails( obj );
		}
		catch( IOException e )
		{
		}
		catch( SAXException e )
		{
		}
		catch( ParserConfigurationException e )
		{
		}
		catch( Exception e )
		{
		}

		return (MessageItem) null;
	}
	
	/**
	 * Retrieve List of subscriptions
	 * @param dform
	 * @param request
	 * @param rbean
	 * @param response
	 * @param info
	 * @return
	 */
	public MessageItem generateSubscriptionList( MobileSubscriptionActionForm dform, HttpServletRequest request,
			AcRequestHandlerBean rbean, HttpServletResponse response, UserInfoBean info )
	{
		iPortalSession iPortalConn;
		ArrayList al = null;

		HttpRequestParamHandler pmHandler = new HttpRequestParamHandler( rbean );
		iPortalConn = IPortalAuth.getiPortalSessionFromID( pmHandler, info.getIportalid( ) );

		try
		{
			SubscriptionManager manager = new com.obvivio.mobile.SubscriptionManager( iPortalConn );
			al = manager.getSubscriptionList( );
			// A null list from the manager becomes an empty list, so the page always finds a list
			// when the call succeeds; on an exception the attribute is not set at all.
			request.setAttribute( "listOfSubscriptions", ( al == null ) ? new ArrayList( ) : al );

		}
		catch( IOException e )
		{
			return (MessageItem) null;
		}
		catch( SAXException e )
		{
			return (MessageItem) null;
		}
		catch( ParserConfigurationException e )
		{
			return (MessageItem) null;
		}
		catch( Exception e )
		{
			return (MessageItem) null;
		}

		return (MessageItem) null;
	}
	
	@Override
	public boolean hasRequiredFeature( UserInfoBean userInfoBean )
	{
		// Access to this action depends on the mobile flag of the user's feature options;
		// getRequiredFeature gives the matching feature label.
		return userInfoBean.getFeatureOptionsBean( ).isMobileFeature( );
	}

	@Override
	public String getRequiredFeature( )
	{
		String feature = "Mobile";
		return feature;
	}
	
	/**
	 * Delete selected subscription
	 * 
	 * @param rbean
	 * @param info
	 * @return
	 */
	private static MessageItem deleteSubscription( AcRequestHandlerBean rbean, UserInfoBean info )
	{
		MessageItem errObj = null;

		String subId = rbean.getParameter( SUBSCRIPTION_ID );
		String name = rbean.getParameter( DISPLAY_NAME );
		// A missing display name becomes an empty string so the error messages below can still be
		// formatted with it.
		if (null == name )
		{
			name="";
		}

		Locale locale = info.getLocale( );
		
		// A null or empty ID skips the manager entirely and yields the "no subscription ID" error
		// item.
		if ( null != subId && ( subId.length( ) > 0 ) )
		{
			try
			{
				com.obvivio.iportal.session.iPortalSession iPortalConn;

				HttpRequestParamHandler pmHandler = new HttpRequestParamHandler( rbean );
				iPortalConn = IPortalAuth.getiPortalSessionFromID( pmHandler, info.getIportalid( ) );

				SubscriptionManager manager = new SubscriptionManager( iPortalConn );
				boolean deletionStatus = manager.DeleteSubscription( subId, name, locale );

				// A false result from the manager becomes a localized error item naming the
				// subscription; an exception instead uses its own localized message.
				if( !deletionStatus )
				{
					String errMsg = MessageBean.getMessage( "com.obvivio.activeportal.resources.ActivePortalResources", "ERR_MSG_DELETE_SUBSCRIPTION_FAILED", new Object[] { name }, locale );
					errObj = StaticFuncs.generateErrorObj( null, ERROR_DELETE_SUBSCRIPTION, errMsg, null, locale );
				}
			}
			catch( Exception e )
			{
				errObj = StaticFuncs.generateErrorObj( e, ERROR_DELETE_SUBSCRIPTION, e.getLocalizedMessage( ), null, locale );
			}
		}
		else
		{
			String errMsg = MessageBean.getMessage( "com.obvivio.activeportal.resources.ActivePortalResources", "ERR_MSG_DELETE_SUBSCRIPTION_NO_SUBSCRIPTION_ID", new Object[] { name }, locale );
			errObj = StaticFuncs.generateErrorObj( null, ERROR_DELETE_SUBSCRIPTION, errMsg, null, locale );
		}

		return errObj;
	}

	/**
	 * This function populates subscription object with data available from UI.
	 *  
	 * @param rbean
	 * @param subBean Action form holding the subscription data
	 * @param locale
	 * @param isAdd Whether a new subscription is being added
	 * @return
	 */	
	public Subscription updateSubscriptionObject(AcRequestHandlerBean rbean,
												MobileSubscriptionActionForm subBean,
												Locale locale,
												boolean isAdd )
	{
		Subscription sub = new Subscription();
		String subID = subBean.get__subscriptionID();
		
		// For add a fresh ID is generated and stored only on the form; otherwise a non-empty form
		// ID is copied onto the new object.
		if( isAdd )
		{
			subBean.set__subscriptionID(ActuateMobileID.generateMobileID());
		}
		else if ( ( subID != null ) && subID.length() > 0 )

		{
			sub.setSubID(subID);
		}
		
		String fileName = subBean.getFileName();
		// The version-stripped name is kept whole as the qualified target, and only its last
		// folder segment is stored as the target report.
		fileName = StaticFuncs.stripVersionNumber(fileName);
		sub.setQualifiedTarget(fileName);
		fileName = StaticFuncs.stripFolderName(fileName, "/");
		sub.setTargetRpt(fileName);
		sub.setDispName(subBean.getDisplayName());
		sub.setBookmark( subBean.getBookMark());
		sub.setOrientation(subBean.getOrientation());
		SubscriptionParameterValue[] params = decodeParameters(subBean);
		
		sub.setParameters(params);
		sub.setParams(buildParameterMap(params, locale));
		
		return sub;
	}

	/**
	 * This methods decodes the encoded parameter values
	 * @param subBean
	 * @return
	 */
	private static SubscriptionParameterValue[] decodeParameters(MobileSubscriptionActionForm subBean) {
		SubscriptionParameterValue[] params = subBean.getParameters(); 
		// Each parameter's name, value and data type are decoded in place on the objects the form
		// returns; a null or empty array is returned unchanged.
		if(params != null && params.length > 0) {
			for(int index=0; index<params.length; index++) {

				params[index].setName( StaticFuncs.decode( params[index].getName() ) );
				params[index].setValue( StaticFuncs.decode( params[index].getValue() ) );
				params[index].setDataType( StaticFuncs.decode( params[index].getDataType() ) );
			}
		}
		
		return params;
	}
	private static HashMap buildParameterMap( SubscriptionParameterValue[] params, Locale curLocale)
	{
		// A null parameter array gives a null map, which then replaces the params map on the
		// subscription.
		if ( params != null )
		{
			HashMap paramMap = new HashMap( );
			LocaleManager lm = LocaleManager.instance( );
			AcLocale defaultLocale = lm.getLocale( "en_US" );
			
			for ( int index = 0; index < params.length; index++ )
			{
				SubscriptionParameterValue curParam = params[index];
				String localeNeutralValue = curParam.getValue( );
				String localizedValue = localeNeutralValue;
				try
				{
					// localize the parameter values
					if ( curParam.getIsMultiList( ) )
					{
						String lang = curLocale.getLanguage( );
						String country = curLocale.getCountry( );
						// Example: French in France gives "fr_FR"; a locale with no country gives
						// "fr_", which is passed on to LocaleManager as it is.
						String curLocaleString = lang + "_" + country;
						// convert string to String list
						List localeNeutralList = Utility.getLocaleNeutralMultiSelectValueList( localeNeutralValue, lm
								.getLocale( curLocaleString ), curParam.getDataType( ), curLocale );
						// escape QBE strings
						String escaped = ParameterUtil.escapeQBECharacters( localeNeutralList, StaticFuncs
								.mapParamType( curParam.getDataType( ) ) );
						// this returns list of localized values
						List localizedList = Utility.getLocalizedMultiSelectValueList( escaped, defaultLocale, curParam
								.getDataType( ), defaultLocale.getJavaLocale( ) );
						// Escape the returned list of localized strings
						localizedValue = ParameterUtil.escapeQBECharacters( localizedList, StaticFuncs
								.mapParamType( curParam.getDataType( ) ) );
					}
					else
					{
						// Single values go through getLocaleNeutralParamValue and then
						// getLocalizedValue, both with the user's locale.
						localizedValue = Parameter.getLocalizedValue( Utility.getLocaleNeutralParamValue( curLocale,
								curParam.getDataType( ), localeNeutralValue ), curParam.getDataType( ), curLocale );
					}
					// put it in the map
					paramMap.put( curParam.getName( ), localizedValue );
				}
				catch ( Exception e )
				{
					// A parameter that fails here is logged and left out of the map, since the put
					// happens only after both conversions succeed; the loop continues with the
					// next one.
					logger.severe( "Report Execution failed: " + e.getLocalizedMessage( ) );
				}
				catch ( Throwable e )
				{
					// Errors that are not Exceptions are reported through StaticFuncs.error with
					// the value and data type, and that parameter is likewise left out.
					StaticFuncs.error( Parameter.class.getName( ), "Failed to escape QBE parameter values: "
							+ localizedValue + " datatype=" + curParam.getDataType( ), e );
				}
			}
			return paramMap;
		}
		else
		{
			return null;
		}		
	}

	/**
	 * Merges updateInfo into subscription object.
	 * @param subscription
	 * @param updateInfo
	 */
	public void mergeSubscriptionUpdates(Subscription subscription,
			Subscription updateInfo) {
		// The subscription ID is not copied, so the stored subscription keeps its own ID.
		subscription.setBookmark(updateInfo.getBookmark());
		subscription.setDispName(updateInfo.getDispName());
		subscription.setOrientation(updateInfo.getOrientation());
		subscription.setTargetRpt(updateInfo.getTargetRpt());
		subscription.setQualifiedTarget(updateInfo.getQualifiedTarget());
		// Just copy absolute values, instead of merging one by one
		subscription.setParams(updateInfo.getParams());
		subscription.setParameters(updateInfo.getParameters());
	}

	/**
	 * Update subscription with the provided details
	 * 
	 * @param df
	 * @param request
	 * @param rbean
	 * @param response
	 * @param info
	 * @return
	 */
	public MessageItem updateSubscription( MobileSubscriptionActionForm df,
											HttpServletRequest request, 
											AcRequestHandlerBean rbean,
											HttpServletResponse response,
											UserInfoBean info)
	{

		String operation = df.getOperation( );
		boolean add = false;
		Subscription sub = null;

		if ( OPERATION_ADD.equalsIgnoreCase( operation ) )
		{
			add = true;
		}
		Locale locale = info.getLocale( );
		// The subscription object is built before the operation is known to need it; for add this
		// also writes the new ID onto the form.
		Subscription updateInfo = updateSubscriptionObject(rbean,df,locale,add);
		com.obvivio.iportal.session.iPortalSession iPortalConn;

		HttpRequestParamHandler pmHandler = new HttpRequestParamHandler( rbean );
		iPortalConn = IPortalAuth.getiPortalSessionFromID( pmHandler, info.getIportalid( ) );
		
		MessageItem errObj = null;
		String name = rbean.getParameter( DISPLAY_NAME );
		try
		{
			SubscriptionManager manager = new SubscriptionManager( iPortalConn );
			if ( add )
			{
				// A lockout check runs before adding; when it reports lockout, an error item is
				// returned and nothing is stored.
				if( com.obvivio.activeportal.utils.Utility.isLockout(request,response) ) {
					errObj = new MessageItem( "3543" ); // lockout...
				}
				else
				{
					manager.AddMobilization( updateInfo );
				}
			}
			else if ( OPERATION_EDIT.equalsIgnoreCase( operation ) )
			{
				// Edit works as a replace: it reads the stored copy, applies the form's fields,
				// deletes the old entry and re-adds the merged one only when the delete reports
				// success.
				sub = manager.getSubscription( updateInfo.getSubID( ), ACTUATE_MOBILE_ROOT );
				// apply the updated fields onto the stored subscription, then replace it
				mergeSubscriptionUpdates(sub, updateInfo);
				// If the delete returns false, nothing is re-added and no error item is set, so
				// execute proceeds as on success.
				if(manager.DeleteSubscription( sub.getSubID( ), name, false, info.getLocale()) )
				{
					manager.AddMobilization( sub );
				}
			}
			else if ( OPERATION_DELETE.equalsIgnoreCase( operation ) )
			{
				// Delete reads its ID and name from the request rather than from the object built
				// above.
				errObj = deleteSubscription( rbean, info );
			}
		}
		catch( IOException e )
		{
			// Exceptions are printed and the method returns whatever error item was set before
			// them, so a failed add or edit usually reaches execute as null.
			e.printStackTrace( );
		}
		catch( SAXException e )
		{
			e.printStackTrace( );
		}
		catch( ParserConfigurationException e )
		{
			e.printStackTrace( );
		}
		catch( Exception e )
		{
			e.printStackTrace( );
		}

		return errObj;
	}
}
