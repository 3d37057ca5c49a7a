package com.obvivio.activeportal.utils;

/**
 * The state of the first-use wizard as its page reads and writes it in JSON: the report it
 * chose, its step, whether it is disabled or finished, and the user's home folder.
 */
public class FTypeWizard {

	private boolean authenticated = true;
	private String report;
	private String state;
	private boolean disabled;
	private boolean finished;
	private String userHomeFolder;

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public String getReport() {
		return report;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getUserHomeFolder() {
		return userHomeFolder;
	}

	public void setUserHomeFolder(String userHomeFolder) {
		this.userHomeFolder = userHomeFolder;
	}
}
