/*
 * Holds a saved search's data for reuse as plain properties that are null until set. These cover
 * the identifiers of the search, its source report and executable, the connection and output
 * details, and the field lists. Unlike the other forms, it extends no class and declares no
 * serialVersionUID.
 */
package com.obvivio.activeportal.forms;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * A saved search being reopened: the search file and the report it is based on (by id or name),
 * the executable, and the search's fields (lower-cased keys in order) with the selected ones, the
 * searched ones and their values, display names and class ids.
 */
public class GetSavedSearchActionForm {

	private String action;
	/**
	 * The search file and its base report are each kept both by id and by name. This class stores
	 * both values as given and does not check that either pair is filled or that an id and its
	 * name agree.
	 */
	private String searchFileId;
	private String searchFileName;
	private String basedOnFileId;
	private String basedOnFileName;
	private String executableFileId;
	private String connectionHandle;
	private String outputName;
	private String fileType;
	/**
	 * Stored as given: no key is lower-cased or reordered here, so the caller that builds the list
	 * must supply it in that form.
	 */
	private LinkedList fieldList;
	/**
	 * Like the other Hashtables below, this one rejects null keys and values when filled. Its
	 * getter returns this same table, so changes made through it show here.
	 */
	private Hashtable selectFieldList;
	private Hashtable searchFieldList;
	private Hashtable searchList;
	private Hashtable fieldDisplayList;
	private Hashtable fieldCLassIdList;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getSearchFileId() {
		return searchFileId;
	}

	public void setSearchFileId(String searchFileId) {
		this.searchFileId = searchFileId;
	}

	public String getSearchFileName() {
		return searchFileName;
	}

	public void setSearchFileName(String searchFileName) {
		this.searchFileName = searchFileName;
	}

	public String getBasedOnFileId() {
		return basedOnFileId;
	}

	public void setBasedOnFileId(String basedOnFileId) {
		this.basedOnFileId = basedOnFileId;
	}

	public String getBasedOnFileName() {
		return basedOnFileName;
	}

	public void setBasedOnFileName(String basedOnFileName) {
		this.basedOnFileName = basedOnFileName;
	}

	public String getExecutableFileId() {
		return executableFileId;
	}

	public void setExecutableFileId(String executableFileId) {
		this.executableFileId = executableFileId;
	}

	public String getConnectionHandle() {
		return connectionHandle;
	}

	public void setConnectionHandle(String connectionHandle) {
		this.connectionHandle = connectionHandle;
	}

	public String getOutputName() {
		return outputName;
	}

	public void setOutputName(String outputName) {
		this.outputName = outputName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public LinkedList getFieldList() {
		return fieldList;
	}

	public void setFieldList(LinkedList fieldList) {
		this.fieldList = fieldList;
	}

	public Hashtable getSelectFieldList() {
		return selectFieldList;
	}

	public void setSelectFieldList(Hashtable selectFieldList) {
		this.selectFieldList = selectFieldList;
	}

	public Hashtable getSearchFieldList() {
		return searchFieldList;
	}

	public void setSearchFieldList(Hashtable searchFieldList) {
		this.searchFieldList = searchFieldList;
	}

	public Hashtable getSearchList() {
		return searchList;
	}

	public void setSearchList(Hashtable searchList) {
		this.searchList = searchList;
	}

	public Hashtable getFieldDisplayList() {
		return fieldDisplayList;
	}

	public void setFieldDisplayList(Hashtable fieldDisplayList) {
		this.fieldDisplayList = fieldDisplayList;
	}

	/**
	 * The odd capital carries into the bean property name fieldCLassIdList, and any expression
	 * that names this property must match that spelling exactly.
	 */
	public Hashtable getFieldCLassIdList() {
		return fieldCLassIdList;
	}

	public void setFieldCLassIdList(Hashtable fieldCLassIdList) {
		this.fieldCLassIdList = fieldCLassIdList;
	}
}
