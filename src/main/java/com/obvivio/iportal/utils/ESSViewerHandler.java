package com.obvivio.iportal.utils;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.ParameterValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Hands a spreadsheet report to its viewer: the action keeps this object in the HTTP session
 * under getUniqueURLPath() + "essObject" and redirects to the viewer's forward, whose URL names
 * that key (parameter "__essid") and the output to show.
 */
public class ESSViewerHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * This key is random for each handler, so two viewers in one HTTP session never share a key.
	 * Its form is "ess" plus 32 hex characters.
	 */
	private final String uniqueURLPath = "ess" + UUID.randomUUID().toString().replace("-", "");
	private final String formatableFile;
	private final String outputName;
	/**
	 * Both maps are this object's own shallow copies. Later changes to the caller's maps do not
	 * show here.
	 */
	private final Map results;
	private final Map requestInfo = new HashMap();
	private final boolean saveOutput;
	private final ParameterValue[] parameterValues;
	/**
	 * The mapping is not kept when the session is serialized. After that, saveURLToForward uses
	 * forwardName itself as the URL.
	 */
	private transient ActionMapping mapping;

	/**
	 * @param formatableFile the output under the name of the viewing format
	 * @param outputName the output of the run
	 * @param results what the run answered (ObjectID, connectionHandle, ...)
	 * @param requestInfo the file id and connection handle of the output
	 * @param options not used by this viewer
	 */
	public ESSViewerHandler(String formatableFile, String outputName, Map results, Map requestInfo,
			boolean saveOutput, ActionMapping mapping, Object options, ParameterValue[] parameterValues) {
		this.formatableFile = formatableFile;
		this.outputName = outputName;
		this.results = results == null ? new HashMap() : new HashMap(results);
		if (requestInfo != null)
			this.requestInfo.putAll(requestInfo);
		this.saveOutput = saveOutput;
		this.mapping = mapping;
		this.parameterValues = parameterValues;
	}

	public String getUniqueURLPath() {
		return uniqueURLPath;
	}

	/** Adds the user's identity and volume to the request information. */
	public void setRequestInfo(UserInfoBean user, Map info) {
		if (info != null)
			requestInfo.putAll(info);
		// These keys are put after info, so the user's values win over the same keys in info. user
		// must not be null.
		requestInfo.put("userid", user.getUserid());
		requestInfo.put("volume", user.getVolume());
		requestInfo.put("serverurl", user.getServerurl());
		requestInfo.put("iportalid", user.getIportalid());
		requestInfo.put("repositoryType", user.getRepositoryType());
	}

	/**
	 * Puts the viewer's URL (the forward's path with the output, its id, the connection handle and
	 * the common parameters) in the request attributes that the "goto" forward redirects to.
	 */
	public void saveURLToForward(AcRequestHandlerBean bean, String forwardName, boolean isForward,
			boolean newWindow, boolean hasVisibleParameters) {
		ActionForward forward = mapping == null ? null : mapping.findForward(forwardName);
		// When no forward matches, forwardName is taken as the URL as it stands, without the
		// context path.
		StringBuffer url = new StringBuffer(forward == null ? forwardName : bean.getRequest().getContextPath() + forward.getPath());
		// The query starts with "?" unless the path already has one. For example,
		// "/ctx/view.jsp?x=1" becomes "/ctx/view.jsp?x=1&__essid=ess...".
		url.append(url.indexOf("?") < 0 ? '?' : '&').append("__essid=").append(StaticFuncs.encode(uniqueURLPath));
		url.append("&name=").append(StaticFuncs.encode(formatableFile));
		if (outputName != null)
			url.append("&outputName=").append(StaticFuncs.encode(outputName));
		// A file id in requestInfo wins over the ObjectID that the run answered.
		Object fileId = requestInfo.get("fileid") != null ? requestInfo.get("fileid") : results.get("ObjectID");
		if (fileId != null)
			url.append("&fileid=").append(StaticFuncs.encode(fileId.toString()));
		Object handle = requestInfo.get("connectionHandle");
		if (handle != null)
			url.append("&connectionHandle=").append(StaticFuncs.encode(handle.toString()));
		url.append("&saveOutput=").append(saveOutput);
		url.append("&__hasparameters=").append(hasVisibleParameters);
		// The common parameters are already encoded, so they are appended as they are.
		String common = Utility.getCommonParam(bean);
		if (common.length() > 0)
			url.append('&').append(common);
		bean.getRequest().setAttribute(IPortalConsts.HTTP_REQ_PARAM_TARGET_URL, url.toString());
		bean.getRequest().setAttribute(IPortalConsts.HTTP_REQ_PARAM_IS_FORWARD, String.valueOf(isForward));
		bean.getRequest().setAttribute(IPortalConsts.HTTP_REQ_PARAM_NEW_WINDOW, String.valueOf(newWindow));
	}

	public String getFormatableFile() {
		return formatableFile;
	}

	public String getOutputName() {
		return outputName;
	}

	public Map getRequestInfo() {
		return requestInfo;
	}

	public boolean isSaveOutput() {
		return saveOutput;
	}

	public ParameterValue[] getParameterValues() {
		return parameterValues;
	}
}
