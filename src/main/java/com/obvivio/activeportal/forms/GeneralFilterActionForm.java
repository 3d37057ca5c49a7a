/*
 * Stores a listing's filter settings as bean properties. The only logic is in the defaults and one
 * null guard: every kind of item is shown, the pattern starts empty, and the other flags start
 * false.
 */
package com.obvivio.activeportal.forms;

/**
 * The list filter of a folder listing or a search: the name pattern, which kinds of items to show
 * (documents, executables, folders), latest versions only, recursion, and whether this request
 * applied or reset the filter.
 */
public class GeneralFilterActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Never null. It starts empty and setFilter maps null to an empty string, so callers can test
	 * its length without a null check.
	 */
	private String filter = "";
	private boolean showDocuments = true;
	private boolean showExecutables = true;
	private boolean showFolders = true;
	/**
	 * These five flags start false and are stored as given. Setting one never changes another, and
	 * nothing here derives filterEnabled from applyFilter or resetFilter.
	 */
	private boolean onlyLatest;
	private boolean recursive;
	private boolean applyFilter;
	private boolean resetFilter;
	private boolean filterEnabled;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
	}

	public boolean isShowDocuments() {
		return showDocuments;
	}

	public void setShowDocuments(boolean showDocuments) {
		this.showDocuments = showDocuments;
	}

	public boolean isShowExecutables() {
		return showExecutables;
	}

	public void setShowExecutables(boolean showExecutables) {
		this.showExecutables = showExecutables;
	}

	public boolean isShowFolders() {
		return showFolders;
	}

	public void setShowFolders(boolean showFolders) {
		this.showFolders = showFolders;
	}

	public boolean isOnlyLatest() {
		return onlyLatest;
	}

	public void setOnlyLatest(boolean onlyLatest) {
		this.onlyLatest = onlyLatest;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

	public boolean isApplyFilter() {
		return applyFilter;
	}

	public void setApplyFilter(boolean applyFilter) {
		this.applyFilter = applyFilter;
	}

	public boolean isResetFilter() {
		return resetFilter;
	}

	public void setResetFilter(boolean resetFilter) {
		this.resetFilter = resetFilter;
	}

	public boolean isFilterEnabled() {
		return filterEnabled;
	}

	public void setFilterEnabled(boolean filterEnabled) {
		this.filterEnabled = filterEnabled;
	}
}
