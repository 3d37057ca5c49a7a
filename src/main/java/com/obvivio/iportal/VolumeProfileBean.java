package com.obvivio.iportal;

import com.obvivio.iportal.portlet.helper.HttpRequestParamHandler;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * The volume profile a request works in: the one it names ("__vp"), else the one the session's
 * current user logged in with.
 */
public class VolumeProfileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String volumeProfileName;

	public VolumeProfileBean(String volumeProfileName) {
		this.volumeProfileName = volumeProfileName;
	}

	/** Null when the request and the session name no volume profile. */
	public static VolumeProfileBean getVolumeProfileBeanFromRequest(HttpServletRequest request) {
		// Only request parameters and the session's UserInfoBean are read. An empty parameter
		// counts as absent, so the name falls back to the session's.
		String name = new HttpRequestParamHandler(request, null).getVolumeProfile();
		return name == null ? null : new VolumeProfileBean(name);
	}

	public String getVolumeProfileName() {
		return volumeProfileName;
	}
}
