package com.obvivio.activeportal.utils;

/**
 * The state of the first-use wizard as its page reads and writes it in JSON: the report it
 * chose, its step, whether it is disabled or finished, the user's home folder, and the file types
 * of the server that its first page lists.
 */
public class FTypeWizard {

	/**
	 * Unlike the other flags this starts true, so a wizard that is not told otherwise counts as
	 * signed in.
	 */
	private boolean authenticated = true;
	private String report;
	private String state;
	private boolean disabled;
	private boolean finished;
	private String userHomeFolder;
	/**
	 * Null until set; the array is kept and returned as given, not copied.
	 */
	private String[] fileTypes;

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

	public String[] getFileTypes() {
		return fileTypes;
	}

	public void setFileTypes(String[] fileTypes) {
		this.fileTypes = fileTypes;
	}
}
