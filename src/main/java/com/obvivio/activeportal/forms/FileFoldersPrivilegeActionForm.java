package com.obvivio.activeportal.forms;

import com.obvivio.reportcast.utils.StaticFuncs;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The sharing form of a file or folder (kept in the session while the user edits it): the item
 * (name, id, or ids of several with their parent folder), whether it is a folder, whether it is
 * shared and whether the user may change that, the users or roles offered (filtered) and the ones
 * chosen with their access rights, the access-right check boxes of the chosen one, the options to
 * apply the rights to the contents, and the step the user is at (submitState).
 */
public class FileFoldersPrivilegeActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	private String submitState;
	private String name;
	private String id;
	/**
	 * Used with parentName when several items are edited together.
	 */
	private String[] allIDs;
	private String parentName;
	private String isfolder;
	/**
	 * Both start as the text "no" and are stored as given.
	 */
	private String allowShare = "no";
	private String allowSharePrivilege = "no";
	private String availableType;
	private String filter;
	private String availableColumn;
	/**
	 * Both lists start empty, not null; their setters accept null.
	 */
	private Vector availableColumnList = new Vector();
	private String selectedAvailableItemIndexList;
	private String selectedColumn;
	private Vector selectedColumnList = new Vector();
	private String selectedItemIndexList;
	private String previousItemIndex;
	private String selectedAccessRight;
	private String aclVisible;
	private String aclSecureRead;
	private String aclRead;
	private String aclExecute;
	private String aclWrite;
	private String aclDelete;
	private String aclGrant;
	private String aclAll;
	private String applyPrivilegesToContents;
	private String applyPrivilegesRecursively;
	private String replaceExistingPrivileges;

	/**
	 * The step and the check boxes come with each request; the rest stays for the next step. A
	 * request without a step starts on a new item.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Struts calls reset before it fills the form from each request; a request without
		// submitState starts on a new item, so the item and the chosen list are dropped.
		if (request.getParameter("submitState") == null) {
			name = null;
			id = null;
			allIDs = null;
			parentName = null;
			isfolder = null;
			// A new Vector instead of clear(), so a list handed out earlier by
			// getSelectedColumnList keeps its contents.
			selectedColumnList = new Vector();
		}
		// Browsers do not send unchecked check boxes, so these are cleared and only the boxes
		// present in the request turn on again.
		submitState = null;
		applyPrivilegesToContents = null;
		applyPrivilegesRecursively = null;
		// The fields not set here, such as the acl values, the filter and the available list, keep
		// their values from the previous request.
		replaceExistingPrivileges = null;
	}

	public String getSubmitState() {
		return submitState;
	}

	public void setSubmitState(String submitState) {
		this.submitState = submitState;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** With fixUTF8 the value is repaired as the request's text is (BaseActionForm.fixUTF8). */
	public void setName(String name, boolean fixUTF8) {
		// Only the value given here is repaired; the other properties are not.
		this.name = fixUTF8 ? StaticFuncs.fixUTF8(name) : name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String[] getAllIDs() {
		return allIDs;
	}

	public void setAllIDs(String[] allIDs) {
		this.allIDs = allIDs;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getIsfolder() {
		return isfolder;
	}

	public void setIsfolder(String isfolder) {
		this.isfolder = isfolder;
	}

	public String getAllowShare() {
		return allowShare;
	}

	public void setAllowShare(String allowShare) {
		this.allowShare = allowShare;
	}

	public String getAllowSharePrivilege() {
		return allowSharePrivilege;
	}

	public void setAllowSharePrivilege(String allowSharePrivilege) {
		this.allowSharePrivilege = allowSharePrivilege;
	}

	public String getAvailableType() {
		return availableType;
	}

	public void setAvailableType(String availableType) {
		this.availableType = availableType;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getAvailableColumn() {
		return availableColumn;
	}

	public void setAvailableColumn(String availableColumn) {
		this.availableColumn = availableColumn;
	}

	public Vector getAvailableColumnList() {
		return availableColumnList;
	}

	public void setAvailableColumnList(Vector availableColumnList) {
		this.availableColumnList = availableColumnList;
	}

	public String getSelectedAvailableItemIndexList() {
		return selectedAvailableItemIndexList;
	}

	public void setSelectedAvailableItemIndexList(String selectedAvailableItemIndexList) {
		this.selectedAvailableItemIndexList = selectedAvailableItemIndexList;
	}

	public String getSelectedColumn() {
		return selectedColumn;
	}

	public void setSelectedColumn(String selectedColumn) {
		this.selectedColumn = selectedColumn;
	}

	/** With fixUTF8 the value is repaired as the request's text is (BaseActionForm.fixUTF8). */
	public void setSelectedColumn(String selectedColumn, boolean fixUTF8) {
		// Only the value given here is repaired; the other properties are not.
		this.selectedColumn = fixUTF8 ? StaticFuncs.fixUTF8(selectedColumn) : selectedColumn;
	}

	public Vector getSelectedColumnList() {
		return selectedColumnList;
	}

	public void setSelectedColumnList(Vector selectedColumnList) {
		this.selectedColumnList = selectedColumnList;
	}

	public String getSelectedItemIndexList() {
		return selectedItemIndexList;
	}

	public void setSelectedItemIndexList(String selectedItemIndexList) {
		this.selectedItemIndexList = selectedItemIndexList;
	}

	public String getPreviousItemIndex() {
		return previousItemIndex;
	}

	public void setPreviousItemIndex(String previousItemIndex) {
		this.previousItemIndex = previousItemIndex;
	}

	public String getSelectedAccessRight() {
		return selectedAccessRight;
	}

	public void setSelectedAccessRight(String selectedAccessRight) {
		this.selectedAccessRight = selectedAccessRight;
	}

	public String getAclVisible() {
		return aclVisible;
	}

	public void setAclVisible(String aclVisible) {
		this.aclVisible = aclVisible;
	}

	public String getAclSecureRead() {
		return aclSecureRead;
	}

	public void setAclSecureRead(String aclSecureRead) {
		this.aclSecureRead = aclSecureRead;
	}

	public String getAclRead() {
		return aclRead;
	}

	public void setAclRead(String aclRead) {
		this.aclRead = aclRead;
	}

	public String getAclExecute() {
		return aclExecute;
	}

	public void setAclExecute(String aclExecute) {
		this.aclExecute = aclExecute;
	}

	public String getAclWrite() {
		return aclWrite;
	}

	public void setAclWrite(String aclWrite) {
		this.aclWrite = aclWrite;
	}

	public String getAclDelete() {
		return aclDelete;
	}

	public void setAclDelete(String aclDelete) {
		this.aclDelete = aclDelete;
	}

	public String getAclGrant() {
		return aclGrant;
	}

	public void setAclGrant(String aclGrant) {
		this.aclGrant = aclGrant;
	}

	public String getAclAll() {
		return aclAll;
	}

	public void setAclAll(String aclAll) {
		this.aclAll = aclAll;
	}

	public String getApplyPrivilegesToContents() {
		return applyPrivilegesToContents;
	}

	public void setApplyPrivilegesToContents(String applyPrivilegesToContents) {
		this.applyPrivilegesToContents = applyPrivilegesToContents;
	}

	public String getApplyPrivilegesRecursively() {
		return applyPrivilegesRecursively;
	}

	public void setApplyPrivilegesRecursively(String applyPrivilegesRecursively) {
		this.applyPrivilegesRecursively = applyPrivilegesRecursively;
	}

	public String getReplaceExistingPrivileges() {
		return replaceExistingPrivileges;
	}

	public void setReplaceExistingPrivileges(String replaceExistingPrivileges) {
		this.replaceExistingPrivileges = replaceExistingPrivileges;
	}
}
