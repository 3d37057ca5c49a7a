package com.obvivio.activeportal.forms;

import com.obvivio.reportcast.utils.StaticFuncs;

/**
 * The log-in form: the user, password, repository type, server and volume, the locale and time
 * zone, the page to go to after log-in, and whether the form was posted back (loginpostback).
 */
public class LoginForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * loginpostback is false until the request sets it, so a first visit reads as not posted back.
	 */
	private boolean loginpostback;
	private String userid;
	private String password;
	private String repositorytype;
	private String serverurl;
	private String volume;
	private String locale;
	private String timezone;
	private String targetpage;
	/**
	 * logout and redirect are strings, not flags. This form does not parse them.
	 */
	private String logout;
	private String redirect;

	public boolean isLoginpostback() {
		return loginpostback;
	}

	public void setLoginpostback(boolean loginpostback) {
		this.loginpostback = loginpostback;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/** With fixUTF8 the value is repaired as the request's text is (BaseActionForm.fixUTF8). */
	public void setUserid(String userid, boolean fixUTF8) {
		this.userid = fixUTF8 ? StaticFuncs.fixUTF8(userid) : userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRepositorytype() {
		return repositorytype;
	}

	public void setRepositorytype(String repositorytype) {
		this.repositorytype = repositorytype;
	}

	public String getServerurl() {
		return serverurl;
	}

	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getTargetpage() {
		return targetpage;
	}

	public void setTargetpage(String targetpage) {
		this.targetpage = targetpage;
	}

	public String getLogout() {
		return logout;
	}

	public void setLogout(String logout) {
		this.logout = logout;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}
}
