/*
 * Lists the job notices for the current channel and sends the user to the page that shows them.
 * execute first runs the shared action checks, then keeps the job notice filter in the session
 * user bean (set on apply, emptied on reset or clear) and copies it, the filter flags and the
 * cookie-based filter setting into the form. It then calls the select job notices adapter, puts
 * the notices, breadcrumbs and channel names on the request and form, and picks frame parameters
 * for the forward from login and skin state. hasRequiredFeature and getRequiredFeature tie the
 * action to the Channels feature.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SelectJobNoticesActionForm;
import com.obvivio.activeportal.idapiadapter.AcSelectJobNoticesAdapter;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.dstruct.JsprcBrowserSettings;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.CookieHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.JobNotice;
import com.obvivio.schemas.SelectJobNoticesResponse;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class AcSelectJobNoticesAction extends AcBaseAction {

	public ActionForward execute( ActionMapping mapping,
								  ActionForm form,
								  HttpServletRequest request,
								  HttpServletResponse response )
	{
		//Init
		AcRequestHandlerBean requestHandler = new AcRequestHandlerBean();
		requestHandler.setRequest(request);
		
		//Perform any common operations (cookies, localization, etc)
		String commonOperationsResult = commonActionOperations(requestHandler, response);

		//If the common operation is not null, report an error.
		if (commonOperationsResult != null)
		{
			requestHandler.release();
			return (mapping.findForward(commonOperationsResult));
		}

		UserInfoBean uiBean = requestHandler.getUserInfoBeanFromSession();
        
        // Each flag is false when its parameter is absent; apply is checked first, so it wins over
        // reset and clear.
        boolean applyFilter = StaticFuncs.getBoolean( requestHandler.getParameterFromHttpRequest("applyfilter", "false"), false );
        boolean resetFilter = StaticFuncs.getBoolean( requestHandler.getParameterFromHttpRequest("resetfilter", "false"), false );
        boolean clearFilter = StaticFuncs.getBoolean( requestHandler.getParameterFromHttpRequest("clearfilter", "false"), false );
        
        if (applyFilter) {
        	String sNewFilter = requestHandler.getParameterFromHttpRequest("filter", null);
        	
        	if(sNewFilter != null)
        	{
        		// The filter text is stored as sent, and the form later reads this stored value,
        		// not the request parameter.
        		uiBean.setProperty("jobnoticefilter", sNewFilter);
        	}
        	
        	if(sNewFilter != null && !sNewFilter.endsWith("*"))
        	{
        		sNewFilter += "*";
        	}
        } else if (resetFilter || clearFilter) {
        	// Reset and clear both store an empty filter rather than removing the property.
        	uiBean.setProperty("jobnoticefilter", "");
		}
        
        // The flags are stored as "true" or "false" strings on the session user bean.
        uiBean.setProperty("applyfilter", String.valueOf(applyFilter));
        uiBean.setProperty("resetfilter", String.valueOf(resetFilter));
        uiBean.setProperty("clearfilter", String.valueOf(clearFilter));
        
        if( form != null ) {
          SelectJobNoticesActionForm selectJobNoticesAF = (SelectJobNoticesActionForm) form;
          
          requestHandler.getParameterFromHttpRequest("filter", null);
        	  selectJobNoticesAF.setFilter(uiBean.getProperty("jobnoticefilter"));
        	  selectJobNoticesAF.setApplyFilter(applyFilter);
        	  selectJobNoticesAF.setResetFilter(resetFilter);
        	  
        	  HttpServletRequest insession = requestHandler.getRequest();
        	  CookieHandlerBean cookieHandlerBean = new CookieHandlerBean();
		 	  cookieHandlerBean.setRequest(insession);
        	  // Browser settings are loaded from the request cookies using the user's locale and
        	  // time zone; only the channel filter toggle is taken from them.
        	  JsprcBrowserSettings jsprcBrowserSettings = (JsprcBrowserSettings) cookieHandlerBean.loadJsprcBrowserSettings(insession,response,insession.getSession(),uiBean.getAcLocale(),uiBean.getTimezone());
        	  selectJobNoticesAF.setFilterEnabled(jsprcBrowserSettings.isDocChanFiltersEnabled());
        }
				
				SelectJobNoticesActionForm actionForm = (SelectJobNoticesActionForm)form;
				
				JobNotice[] ocList = null;
				
				// Get the job notices so we can list them.
				AcSelectJobNoticesAdapter callAdapter = new AcSelectJobNoticesAdapter();
				callAdapter.setParameterHandler( requestHandler );
				
				MessageItem errorObject = null;			
				
				// A null response means the call failed, and the adapter's error object then picks
				// the error forward below.
				SelectJobNoticesResponse callResponse = (SelectJobNoticesResponse)callAdapter.execute();
				if (callResponse == null)
				{
					errorObject = callAdapter.getErrorObj();				
				}
				else
				{				
				
					// When the count is zero the list stays null, and that null array is still put
					// on the request and form.
					if( callResponse.getTotalCount() > 0 ) {
						ocList = callResponse.getJobNotices().getJobNotice();
						
					}
					
					request.setAttribute( "listOfJobNotices", ocList );
					request.setAttribute( "requesthandlerbean", requestHandler );
				
					//			
					// display a localized channels label as part of breadcrumbs path
					//
					UserInfoBean currentUserInfoBean = requestHandler.getUserInfoBeanFromSession( );
					MessageResources resources = getResources(request);
					
					String displayString = resources.getMessage( currentUserInfoBean.getLocale( ),
																 "SBAR_CHANNELS" );
					
					Vector breadcrumbsPath = new Vector( );
					// The breadcrumb path holds one entry: an empty link with the localized
					// channels label.
					breadcrumbsPath.add( new LinkBean( "", displayString ) );
					
					// Need to pull the channel name in here for display at the page level
					
					String paramName = "__channel";
					String paramValue = "__personal";
					
					// The channel is "__personal" when no __channel parameter is given.
					paramValue = requestHandler.getGenericParameter(paramName,paramValue);
	
					String channelDisplayName = paramValue;
					// The personal channel gets a localized display label; any other channel is
					// shown by its raw parameter value.
					if( paramValue.equalsIgnoreCase( "__personal" ) ) {
			
						channelDisplayName =
						getResources(request).getMessage( currentUserInfoBean.getAcLocale().getJavaLocale(),
											  "INDICATOR_PERSONAL_CHANNEL" );
			
					}
					
					request.setAttribute( "breadcrumbs", breadcrumbsPath );
					
					currentUserInfoBean.setSideBarSelected("/selectjobnotices.do");
		
			
					actionForm.setJobNotices(ocList);						
					actionForm.setChannelName( paramValue );
					actionForm.setChannelDisplayName( channelDisplayName );
									
				}
				
				if( errorObject != null ) {				
					requestHandler.release();
					return ( mapping.findForward( resolveErrorForward( request, errorObject ) ) );				
				}

		UserInfoBean userInfoBean = requestHandler.getUserInfoBeanFromSession();		
		String fromDashboard = requestHandler.getParameter("fromDashboard");

		//
		// OK. we've set everything up. now, we need to display chan notice list
		//
		ActionForward forward = null;
		String forwardName = "success";
		String doFrameParams = null;
	
		// Frame parameters are worked out unless dashboard mode is on, the repository is an
		// enterprise one, and the request is not marked fromDashboard.
		if( !Utility.isDashboardMode( ) || ( Utility.isDashboardMode( ) && ( "true".equalsIgnoreCase(fromDashboard) || !userInfoBean.isEnterpriseRepository( ) ) ) ) {
			String fromLogin = requestHandler.getParameter( "fromLogin" );
			if( fromLogin == null ) {
				// Falls back to the session property when the request has no fromLogin parameter.
				fromLogin = userInfoBean.getProperty( "fromLogin" );
			}
			// Storing "false" means only the first request after login is treated as coming from
			// login.
			userInfoBean.setProperty("fromLogin", "false");

			// Then check to see if doFrame is set.
			String doFrame = requestHandler.getParameter( "doFrame" );
			
			// Coming from login with the treeview skin, frames are turned on
			// unless doFrame says otherwise; otherwise doFrame is passed on if given.
			if( "true".equalsIgnoreCase( fromLogin ) ) {
				// For example, fromLogin "true", skin "TreeView" and no doFrame parameter give
				// "doframe=true", while doFrame "false" gives "doFrame=false"; after login, a skin
				// other than treeview gets no frame parameters.
				if( "treeview".equalsIgnoreCase( userInfoBean.getSkinName( ) ) ) {
					if( doFrame != null ) {
						doFrameParams = "doFrame=" + doFrame;
					} else {
						doFrameParams = "doframe=true";
					}
				}
			} else if( doFrame != null ) {
				doFrameParams = "doFrame=" + doFrame;
			}
	
		}
		
		requestHandler.release();	
		forward = findForwardFromDashboard( requestHandler, mapping, forwardName, doFrameParams );
	
		return( forward );
	}
		

	@Override
	public boolean hasRequiredFeature( UserInfoBean userInfoBean )
	{
		// The action is available only to users whose feature options include channels.
		return( userInfoBean.getFeatureOptionsBean().isChannelsFeature() );
	}

    @Override
    public String getRequiredFeature() {
		return "Channels";
    }

}
