/*
 * Gives the user, repository type, server URL, volume and volume profile for a request. Each
 * getter first tries one or two request parameters through get. It then uses a value from the user
 * info, which is the request handler's current bean when built from one, else the session's. Some
 * getters then fall back to a portal default.
 */
package com.obvivio.iportal.portlet.helper;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Reads the repository a request is about: each value from the request's parameters, else from
 * the request handler's current UserInfoBean or the session's, else the portal's default.
 */
public class HttpRequestParamHandler {

	private final HttpServletRequest request;
	private final UserInfoBean current;

	public HttpRequestParamHandler(AcRequestHandlerBean requestHandler) {
		this.request = requestHandler.getRequest();
		this.current = requestHandler.getCurrentUserInfoBean();
	}

	public HttpRequestParamHandler(HttpServletRequest request, HttpServletResponse response) {
		this.request = request;
		this.current = null;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public String getUserid() {
		UserInfoBean userInfo = getUserInfo();
		return get(IPortalConsts.HTTP_REQ_PARAM_USERID, null, userInfo == null ? null : userInfo.getUserid());
	}

	public String getRepositoryType() {
		UserInfoBean userInfo = getUserInfo();
		// When user info exists, its repository type is used as it is, even if null; the default
		// applies only when there is no user info.
		return get(IPortalConsts.HTTP_REQ_PARAM_REPOSITORY_TYPE, IPortalConsts.REPOSITORY_TYPE,
				userInfo != null ? userInfo.getRepositoryType() : Utility.getDefaultRepositoryType());
	}

	public String getiServerURL() {
		UserInfoBean userInfo = getUserInfo();
		return get("serverurl", IPortalConsts.HTTP_REQ_PARAM_SERVER_URL,
				userInfo != null ? userInfo.getServerurl() : StaticFuncs.getDefaultServerUrl());
	}

	public String getVolumeName() {
		UserInfoBean userInfo = getUserInfo();
		return get(IPortalConsts.HTTP_REQ_PARAM_VOLUME, null,
				userInfo != null ? userInfo.getVolume() : StaticFuncs.getDefaultVolume());
	}

	public String getVolumeProfile() {
		UserInfoBean userInfo = getUserInfo();
		return get(IPortalConsts.VOLUME_PROFILE, null, userInfo == null ? null : userInfo.getVolumeProfile());
	}

	private UserInfoBean getUserInfo() {
		if (current != null) {
			return current;
		}
		// getSession(false) never creates a session; with none, the user info is null.
		HttpSession session = request.getSession(false);
		return session == null ? null : (UserInfoBean) session.getAttribute(IPortalConsts.USERINFOBEAN_KEY);
	}

	private String get(String name, String otherName, String fallback) {
		String value = request.getParameter(name);
		// An empty first parameter counts as missing, and the second name is tried only when one
		// is given.
		if ((value == null || value.length() == 0) && otherName != null) {
			value = request.getParameter(otherName);
		}
		// For example, volume parameter "" with stored user info whose volume is V gives V; with
		// no user info it gives the default volume.
		return value == null || value.length() == 0 ? fallback : value;
	}
}
