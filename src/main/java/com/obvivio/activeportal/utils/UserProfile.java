/*
 * Holds one profile as plain mutable state with no validation and no copying: each getter returns
 * exactly what its setter last stored, so every String field stays null until set. Callers decide
 * how the fields are read, checked and saved.
 */
package com.obvivio.activeportal.utils;

/**
 * The user's profile as the profile page reads and writes it in JSON: identity, e-mail, home
 * folder, language, time zone and dashboard, and for a password change the existing and the new
 * ("current") password.
 */
public class UserProfile {

	/**
	 * Starts true, so a new profile reads as authenticated until setAuthenticated(false) is
	 * called; disablePwd starts false, as a Java boolean field does.
	 */
	private boolean authenticated = true;
	private boolean disablePwd;
	private String userID;
	private String userName;
	private String email;
	private String description;
	private String homeFolder;
	private String language;
	private String timeZone;
	private String dashboard;
	/**
	 * Two separate password fields, so a password change can carry both the old and the new value;
	 * this class never compares them or checks either one.
	 */
	private String existingPassword;
	private String currentPassword;

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public boolean isDisablePwd() {
		return disablePwd;
	}

	public void setDisablePwd(boolean disablePwd) {
		this.disablePwd = disablePwd;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHomeFolder() {
		return homeFolder;
	}

	public void setHomeFolder(String homeFolder) {
		this.homeFolder = homeFolder;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getDashboard() {
		return dashboard;
	}

	public void setDashboard(String dashboard) {
		this.dashboard = dashboard;
	}

	public String getExistingPassword() {
		return existingPassword;
	}

	public void setExistingPassword(String existingPassword) {
		this.existingPassword = existingPassword;
	}

	public String getCurrentPassword() {
		return currentPassword;
	}

	public void setCurrentPassword(String currentPassword) {
		this.currentPassword = currentPassword;
	}
}
