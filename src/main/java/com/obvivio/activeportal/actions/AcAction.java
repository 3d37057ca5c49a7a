package com.obvivio.activeportal.actions;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * The members every portal action reaches unqualified: error routing (processError, buildForward)
 * and the redirect target (getRedirectURL) on top of AcBaseAction's resolveErrorForward,
 * errorForward and prepareRedirect, and the action's message
 * resources for the helper classes that work for an action.
 */
public abstract class AcAction extends Action {

	private static transient Logger logger = Logger.getLogger(AcAction.class.getName());

	protected abstract String resolveErrorForward(HttpServletRequest request, MessageItem errorMessage);

	protected abstract ActionForward errorForward(HttpServletRequest request, String errorForwardName, ActionMapping mapping,
			MessageItem errorMessage, boolean isPortlet);

	protected abstract String prepareRedirect(AcRequestHandlerBean baseBean, boolean isForward);

	/**
	 * Records the error for the page and names the forward that shows it ("login" when the user
	 * must log in again, else "error").
	 */
	public String processError(HttpServletRequest request, MessageItem errorMessage) {
		// getClass() names the concrete action, so the log shows which action met the error.
		logger.fine(getClass().getName() + ": error " + errorMessage.getKey());
		return resolveErrorForward(request, errorMessage);
	}

	/**
	 * The forward to a path; with an error, the error is recorded and a portlet request goes to
	 * the mapping's "errorportlet" page when it has one.
	 */
	public ActionForward buildForward(HttpServletRequest request, String path, ActionMapping mapping, MessageItem errorMessage,
			boolean isPortlet) {
		if (errorMessage != null) {
			// The path is passed as the name of the error forward, not used as a URL.
			return errorForward(request, path, mapping, errorMessage, isPortlet);
		}
		return new ActionForward(path);
	}

	/**
	 * The page the request asks to go to next ("__redirect" or "redirect"), recorded for the
	 * "goto" page; null when it names none.
	 */
	public String getRedirectURL(AcRequestHandlerBean baseBean, boolean isForward) {
		return prepareRedirect(baseBean, isForward);
	}

	/**
	 * The URL with each query parameter once, at its first value; with a name, that parameter set
	 * to the value (dropped for a null value).
	 */
	public String getReservedParameterValueFromSelf(String url, String name, String value) {
		// A URL without a query comes back unchanged, even when a name is given to set.
		int query = url.indexOf('?');
		if (query < 0) {
			return url;
		}
		java.util.Map<String, String> parameters = new java.util.LinkedHashMap<String, String>();
		for (String pair : url.substring(query + 1).split("&")) {
			// A pair without '=' is keyed by the whole pair, so "?flag" keeps "flag".
			String key = pair.indexOf('=') < 0 ? pair : pair.substring(0, pair.indexOf('='));
			// Keys compare without case, and the first pair wins and keeps its own case and value:
			// "?A=1&a=2" becomes "?A=1". Empty keys, from "&&" or "=v", are dropped.
			if (key.length() > 0 && !parameters.containsKey(key.toLowerCase())) {
				parameters.put(key.toLowerCase(), pair);
			}
		}
		if (name != null) {
			// A name already present is replaced in its old position; a new name goes last. The
			// value is encoded, and a null value drops the parameter.
			parameters.put(name.toLowerCase(), value == null ? null : name + "=" + com.obvivio.reportcast.utils.StaticFuncs.encode(value));
		}
		StringBuilder result = new StringBuilder(url.substring(0, query + 1));
		for (String pair : parameters.values()) {
			if (pair != null) {
				// No '&' comes right after the '?', even when the first pair was dropped.
				result.append(result.charAt(result.length() - 1) == '?' ? "" : "&").append(pair);
			}
		}
		return result.toString();
	}

	/** Public so that the helper classes of an action reach its resources. */
	public MessageResources getResources(HttpServletRequest request) {
		return super.getResources(request);
	}
}
