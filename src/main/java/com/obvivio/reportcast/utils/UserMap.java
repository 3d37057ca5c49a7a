package com.obvivio.reportcast.utils;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.common.util.AcLocale;

/**
 * The log-in of an authenticated servlet request (taken from the user's UserInfoBean), with the
 * file type found for the request.
 */
public class UserMap {

	private UserInfoBean user;
	private String fileType;

	/**
	 * The file type stays null until setFileType is called.
	 */
	public UserMap(UserInfoBean user) {
		this.user = user;
	}

	public String getAuthID() {
		return user.getAuthid();
	}

	public String getIPortalID() {
		return user.getIportalid();
	}

	public AcLocale getLocale() {
		return user.getAcLocale();
	}

	public String getRepositoryType() {
		return user.getRepositoryType();
	}

	public String getServerURL() {
		return user.getServerurl();
	}

	public String getVolume() {
		return user.getVolume();
	}

	public String getVolumeProfile() {
		return user.getVolumeProfile();
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * After release, every getter except getFileType throws NullPointerException, since they all
	 * read through the dropped user.
	 */
	public void release() {
		user = null;
		fileType = null;
	}
}
