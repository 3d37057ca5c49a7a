/*
 * Struts action for the page where the signed-in user chooses which channels to subscribe to. Each
 * request first runs the shared base-class checks and the subscribe-channel permission check, then
 * updates the list filter kept in the user info bean and copies it into the form. A "done" submit
 * compares the posted checkbox states with the channel list already in the form and sends
 * subscribe and unsubscribe calls, and "cancel" clears the form. Any other request loads the
 * channels that match the filter, flags those the user already has, sets breadcrumbs and returns
 * to the input page. Each channel's large image URL field carries its "yes"/"no" subscribed flag
 * between these steps.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.SubscribeChannelActionForm;
import com.obvivio.activeportal.idapiadapter.AcSelectChannelsAdapter;
import com.obvivio.activeportal.idapiadapter.AcUpdateUserAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.Channel;
import com.obvivio.schemas.SelectChannelsResponse;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class AcSubscribeChannelAction extends AcBaseAction
{
	public ActionForward execute(ActionMapping actionMapping,ActionForm actionForm, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws ServletException
	{
		AcRequestHandlerBean requestHandlerBean = new AcRequestHandlerBean();
		requestHandlerBean.setRequest(httpRequest);

		String sForward;
		// A non-null result from commonActionOperations is a forward name that ends the request
		// early; the request handler is released before every return below, so any new exit path
		// must release it too.
		if ((sForward = commonActionOperations(requestHandlerBean, httpResponse)) != null)
		{
			requestHandlerBean.release();
			return actionMapping.findForward(sForward);
		}
		


		UserInfoBean userInfoBean = requestHandlerBean.getUserInfoBeanFromSession();
		
	
		// Users without the subscribe-channel subfeature go to the error forward, with
		// "SubscribeChannel" as the message argument.
		if (!userInfoBean.getFeatureOptionsBean().isSubscribeChannelSubfeature())
		{
			MessageItem mi = new MessageItem("errors.functionality.permissiondenied");
			mi.addArgument("SubscribeChannel");
			requestHandlerBean.release();
			return actionMapping.findForward(resolveErrorForward(httpRequest, mi));
		}
		

		
		SubscribeChannelActionForm subscribeChannelActionForm = (SubscribeChannelActionForm)actionForm;
		
		if (subscribeChannelActionForm == null)
		{
			requestHandlerBean.release();
			throw new ServletException("form is null");
		}

		// applyfilter takes precedence over resetFilter; with neither set, the filter stored in
		// the user's properties by an earlier request is kept, so the list stays filtered across
		// page loads.
		boolean bApplyFilter = StaticFuncs.getBoolean(requestHandlerBean.getParameterFromHttpRequest("applyfilter","false"),false);
		boolean bResetFilter = StaticFuncs.getBoolean(requestHandlerBean.getParameterFromHttpRequest("resetFilter","false"), false);
		if (bApplyFilter)
		{
			userInfoBean.setProperty("subscribeChannelListfilter",requestHandlerBean.getParameterFromHttpRequest("filter",""));
		}
		else if (bResetFilter)
		{
			userInfoBean.setProperty("subscribeChannelListfilter","");
		}
		subscribeChannelActionForm.setFilter(userInfoBean.getProperty("subscribeChannelListfilter"));
		subscribeChannelActionForm.setFilterEnabled(userInfoBean.isShowFilters());

		// saveSubscriptions works on the available channel list and flags already held in the
		// form; the list is not reloaded before saving.
		if ("done".equalsIgnoreCase(subscribeChannelActionForm.getSubmitState()))
		{
			MessageItem mi = saveSubscriptions(requestHandlerBean, subscribeChannelActionForm);
			requestHandlerBean.release();
			if (mi != null)
			{
				return actionMapping.findForward(resolveErrorForward(httpRequest, mi));
			}
			else
			{
				// The form is cleared only after a successful save; on error it keeps its state.
				subscribeChannelActionForm.clear();
				return actionMapping.findForward("success");
			}
		}
		else if ("cancel".equalsIgnoreCase(subscribeChannelActionForm.getSubmitState()))
		{
			subscribeChannelActionForm.clear();
			requestHandlerBean.release();
			return actionMapping.findForward("success");
		}

		MessageItem mi;
		// Order matters: markSubscribedChannels flags entries in the list that
		// loadAvailableChannels has just stored in the form.
		if ((mi = loadAvailableChannels(requestHandlerBean, subscribeChannelActionForm)) != null)
		{
			requestHandlerBean.release();
			return actionMapping.findForward(resolveErrorForward(httpRequest, mi));
		}
		if ((mi = markSubscribedChannels(requestHandlerBean, subscribeChannelActionForm)) != null)
		{
			requestHandlerBean.release();
			return actionMapping.findForward(resolveErrorForward(httpRequest, mi));
		}

		userInfoBean = requestHandlerBean.getUserInfoBeanFromSession();
		MessageResources resources = this.getResources(httpRequest);
		String s = resources.getMessage(userInfoBean.getLocale(), "SBAR_CHANNELS");
		Vector v = new Vector();
		// The breadcrumb trail is a single entry with an empty link and the localized
		// "SBAR_CHANNELS" text.
		v.add(new LinkBean("", s));
		httpRequest.setAttribute("breadcrumbs", v);
		userInfoBean.setSideBarSelected("/selectchannels.do");
		
		requestHandlerBean.release();
		// Returns to the mapping's input page rather than a named forward, so the form is shown
		// with the list just loaded.
		return new ActionForward(actionMapping.getInput());
	}

	/**
	 * Fetches the channels that match the form's filter and stores them in the form, each flagged
	 * "no" in its large image URL field. Returns the adapter's error item when the call yields no
	 * response, otherwise null.
	 */
	private static MessageItem loadAvailableChannels(AcRequestHandlerBean requestHandlerBean, SubscribeChannelActionForm subscribeChannelActionForm)
	{
		SelectChannelsResponse selectChannelsResponse;

		AcSelectChannelsAdapter selectChannelsAdapter = new AcSelectChannelsAdapter();
		selectChannelsAdapter.setParameterHandler(requestHandlerBean);
		selectChannelsAdapter.setFilter(subscribeChannelActionForm.getFilter());

		selectChannelsResponse = (SelectChannelsResponse)selectChannelsAdapter.execute();
		if (selectChannelsResponse == null)
		{
			return selectChannelsAdapter.getErrorObj();
		}

		Vector vAvailableChannels = new Vector();
		// The loop bound is the response's total count, so the channel array is read up to that
		// many entries.
		for (int x = 0; x < selectChannelsResponse.getTotalCount().intValue(); x++)
		{
			com.obvivio.schemas.Channel channel = selectChannelsResponse
					.getChannels().getChannel(x);
			channel.setLargeImageURL("no");
			vAvailableChannels.add(selectChannelsResponse.getChannels()
					.getChannel(x));
		}
		subscribeChannelActionForm.setAvailableChannels(vAvailableChannels);
		return null;
	}

	/**
	 * Runs the same filtered channel query limited to the current user's subscriptions and sets
	 * "yes" on every available channel whose name matches, compared trimmed and ignoring case.
	 * Subscribed channels absent from the available list are ignored; the cost is subscribed count
	 * times available count.
	 */
	private static MessageItem markSubscribedChannels(AcRequestHandlerBean requestHandlerBean, SubscribeChannelActionForm subscribeChannelActionForm)
	{
		SelectChannelsResponse selectChannelsResponse;

		AcSelectChannelsAdapter selectChannelsAdapter = new AcSelectChannelsAdapter();
		selectChannelsAdapter.setParameterHandler(requestHandlerBean);
		selectChannelsAdapter.setFilter(subscribeChannelActionForm.getFilter());
		selectChannelsAdapter.setSubscribedUsername(requestHandlerBean
				.getUserInfoBeanFromSession().getUserid());

		selectChannelsResponse = (SelectChannelsResponse)selectChannelsAdapter.execute();
		if (selectChannelsResponse == null)
		{
			return selectChannelsAdapter.getErrorObj();
		}

		for (int x = 0; x < selectChannelsResponse.getTotalCount().intValue(); x++)
		{
			com.obvivio.schemas.Channel channelSubscribed = selectChannelsResponse
					.getChannels().getChannel(x);
			for (int t = 0; t < subscribeChannelActionForm
					.getAvailableChannels().size(); t++)
			{
				Channel cN = (Channel) subscribeChannelActionForm
						.getAvailableChannels().elementAt(t);
				if (selectChannelsResponse.getChannels().getChannel(x).getName()
						.trim().equalsIgnoreCase(cN.getName().trim()))
					cN.setLargeImageURL("yes");
			}
		}
		return null;
	}
	
	/**
	 * Turns the posted checkbox list into subscribe and unsubscribe calls. The list is a
	 * whitespace-separated string of "yes"/"no" tokens, one per available channel in the same
	 * order. Returns null without any server call when the channel list is missing or empty, the
	 * checkbox string is null, or the token count differs from the channel count.
	 */
	private static MessageItem saveSubscriptions(AcRequestHandlerBean requestHandlerBean, SubscribeChannelActionForm subscribeChannelActionForm)
	{
		AdministrateResponse administrateResponse;

		String checkboxlistdemo = subscribeChannelActionForm.getCheckboxlist();
		Vector availableChannels = subscribeChannelActionForm.getAvailableChannels();
		if ((availableChannels == null) || (availableChannels.size() <= 0))
		{
			return null;
		}
		if (checkboxlistdemo == null)
		{
			return null;
		}
		StringTokenizer st = new StringTokenizer(checkboxlistdemo.trim());
		if (availableChannels.size() != st.countTokens())
		{
			return null;
		}

		// Both arrays are sized to the channel count, the most either can need; iSub and iUsub
		// count the filled slots.
		String[] cIdSub = new String[availableChannels.size()];
		String[] cIdUsub = new String[availableChannels.size()];

		int iSub = 0;
		int iUsub = 0;
		int iCount = 0;
		while (st.hasMoreTokens())
		{
			String ss = st.nextToken().trim();
			Channel cN = (Channel) availableChannels.elementAt(iCount);
			// Only channels whose posted token differs from their current flag are sent. Example:
			// flags "no yes no" with tokens "yes yes no" puts only the first channel in cIdSub.
			// Tokens other than yes or no are ignored.
			if (!cN.getLargeImageURL().trim().equalsIgnoreCase(ss))
			{
				if ("yes".equalsIgnoreCase(ss))
				{
					cIdSub[(iSub++)] = cN.getName();
				}
				else if ("no".equalsIgnoreCase(ss))
				{
					cIdUsub[(iUsub++)] = cN.getName();
				}
			}
			iCount++;
		}
		// Subscriptions are sent before unsubscriptions; a failed subscribe call returns its error
		// before any unsubscribe is attempted.
		if (iSub > 0)
		{
			AcUpdateUserAdapter updateUserAdapter = new AcUpdateUserAdapter();
			updateUserAdapter.setParameterHandler(requestHandlerBean);
			updateUserAdapter.setUsername(requestHandlerBean
					.getUserInfoBeanFromSession().getUserid());
			// Copies just the filled slots into an array of exact length for the adapter.
			String[] chIDs = new String[iSub];
			for (int x = 0; x < iSub; x++)
			{
				chIDs[x] = cIdSub[x];
			}

			updateUserAdapter.setSubscribeToChannelsByName(chIDs);
			administrateResponse = (AdministrateResponse) updateUserAdapter
					.execute();
			if (administrateResponse == null)
			{
				return updateUserAdapter.getErrorObj();
			}
		}
		if (iUsub > 0)
		{
			AcUpdateUserAdapter updateUserAdapter = new AcUpdateUserAdapter();
			updateUserAdapter.setParameterHandler(requestHandlerBean);
			updateUserAdapter.setUsername(requestHandlerBean
					.getUserInfoBeanFromSession().getUserid());
			String[] chIDs = new String[iUsub];
			for (int x = 0; x < iUsub; x++)
			{
				chIDs[x] = cIdUsub[x];
			}

			updateUserAdapter.setChannelUnSubscriptionByName(chIDs);
			administrateResponse = (AdministrateResponse) updateUserAdapter
					.execute();
			if (administrateResponse == null)
			{
				return updateUserAdapter.getErrorObj();
			}
		}
		
		return null;
	}
	

}
