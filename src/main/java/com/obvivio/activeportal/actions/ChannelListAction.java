/*
 * Builds the channel list page for the current user. After the common operations it sets a single
 * breadcrumb with the localized SBAR_CHANNELS title, records the sidebar selection and applies or
 * resets a channel filter kept as a user property. It then runs two adapters: one for the volume's
 * security integration option and one that selects the channels. A null selection response goes to
 * the error page; otherwise the channel array is put on the form and "channellist" is returned.
 * hasRequiredFeature and getRequiredFeature restrict the action to users with the Channels
 * feature.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.ChannelListActionForm;
import com.obvivio.activeportal.forms.GeneralFilterActionForm;
import com.obvivio.activeportal.idapiadapter.AcGetVolumePropertiesAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectChannelsAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.ArrayOfChannel;
import com.obvivio.schemas.Channel;
import com.obvivio.schemas.SelectChannelsResponse;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class ChannelListAction extends AcBaseAction
{
	public ActionForward execute(
		ActionMapping			mapping,
		ActionForm				form,
		HttpServletRequest   	request,
		HttpServletResponse		response
	) {

		AcRequestHandlerBean requestBean=new AcRequestHandlerBean();
		requestBean.setRequest(request);

		ChannelListActionForm channelListForm = (ChannelListActionForm) form;

		// A non-null result is a forward name and ends the request.
		String	retParam=commonActionOperations(requestBean,response);

		if(retParam!=null) {
			requestBean.release();
			return mapping.findForward(retParam);
		}

		UserInfoBean userInfoBean = requestBean.getUserInfoBeanFromSession();

		MessageResources sbarResource = getResources(request);
		String			pageTitle = sbarResource.getMessage(
										   userInfoBean.getLocale(), "SBAR_CHANNELS"
		);

		Vector breadcrumbs = new Vector();
		LinkBean breadcrumb = null;
		// The only breadcrumb has an empty link, so the title is shown as the current page.
		breadcrumb = new LinkBean("", pageTitle);
		breadcrumbs.add(breadcrumb);

		request.setAttribute("breadcrumbs", breadcrumbs);
		userInfoBean.setSideBarSelected("/selectchannels.do");

		// apply or reset the channel list filter
		if (form != null) {
			// The same form object is used as a filter form. The filter is kept on the user bean
			// under channelListfilter, so it persists across requests: applyfilter stores the
			// "filter" parameter (empty if absent), resetFilter clears it, and with neither the
			// stored value is left as it is.
			GeneralFilterActionForm filterForm = (GeneralFilterActionForm) form;
			UserInfoBean filterUserBean = requestBean.getUserInfoBeanFromSession();
			boolean applyFilter = StaticFuncs.getBoolean(requestBean.getParameterFromHttpRequest("applyfilter", "false"), false);
			boolean resetFilter = StaticFuncs.getBoolean(requestBean.getParameterFromHttpRequest("resetFilter", "false"), false);
			if (applyFilter) {
				filterUserBean.setProperty("channelListfilter", requestBean.getParameterFromHttpRequest("filter", ""));
			} else if (resetFilter) {
				filterUserBean.setProperty("channelListfilter", "");
			}
			filterForm.setFilter(filterUserBean.getProperty("channelListfilter"));
			filterForm.setFilterEnabled(filterUserBean.isShowFilters());
		}

		AcSelectChannelsAdapter adapterSelectChannels = new AcSelectChannelsAdapter();
		adapterSelectChannels.setParameterHandler(requestBean);
		// The filter is read from the form after the block above, so the adapter uses the value
		// just stored on the user bean.
		adapterSelectChannels.setFilter(channelListForm.getFilter());
		// The subscribed-only view limits the selection to channels of the current user's ID.
		if(channelListForm.isShowSubscribedChannelsOnly()) 
			adapterSelectChannels.setSubscribedUsername(requestBean.getUserInfoBeanFromSession().getUserid());
	
		AcGetVolumePropertiesAdapter  adapterGetVolumeProperties = new AcGetVolumePropertiesAdapter();
		adapterGetVolumeProperties.setParameterHandler(requestBean);
		adapterGetVolumeProperties.execute(); 

		channelListForm.setSecurityIntegrationOption( adapterGetVolumeProperties.getSecurityIntegrationOption() );

		// A null response means the adapter failed, and its error object chooses the error page.
		SelectChannelsResponse selectChannelsReponse = (SelectChannelsResponse)adapterSelectChannels.execute(); 

		// check for error message
		if ( selectChannelsReponse == null )
		{
			requestBean.release();
			return mapping.findForward(processError(request, adapterSelectChannels.getErrorObj()));
		}
		else 
		{ 	
			ArrayOfChannel channelList = selectChannelsReponse.getChannels();
			Channel[] channels = null;
			// A response with no channel array leaves a null list on the form.
			if ( channelList != null )
				   channels = channelList.getChannel();

			channelListForm.setChannelList(channels);

			requestBean.release();
			return mapping.findForward("channellist"); 
		}
	}   

	@Override
	public boolean hasRequiredFeature(UserInfoBean userInfoBean) {
		// Access depends on the channels flag in the user's feature options.
		return userInfoBean.getFeatureOptionsBean().isChannelsFeature();
	}

	@Override
	public String getRequiredFeature() {
		return "Channels";
	}
}
