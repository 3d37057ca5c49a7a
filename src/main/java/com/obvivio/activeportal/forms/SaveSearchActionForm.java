/*
 * Holds a save-search request as bean properties that the getters and setters store and return
 * unchanged. The only exceptions are the two trimming overloads for the file name and folder.
 * clear sets each field back to null, and within this class it is the only thing that resets them,
 * so values stay until clear runs or a setter replaces them.
 */
package com.obvivio.activeportal.forms;

import com.obvivio.schemas.ComponentIdentifier;
import com.obvivio.schemas.ComponentType;

/**
 * A search of a report to save as a search file: the selected and searched components, the file's
 * name, folder and description, the report it is based on (by id or name), the executable and
 * output it came from, and the buttons pressed (saveSearch, cancelSaveSearch, overwriteSearchFile).
 */
public class SaveSearchActionForm extends BaseActionForm {

	/**
	 * The serial version is fixed, so serialized instances of the form keep matching this class
	 * while its fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The button fields hold the value last passed to their setters, or null after clear; the
	 * class reads no meaning into them.
	 */
	private String saveSearch;
	private String cancelSaveSearch;
	private String overwriteSearchFile;
	private String searchFileName;
	private String searchFileLocation;
	private String searchFileDescription;
	private String basedOnFileId;
	private String basedOnFileName;
	private String connectionHandle;
	private String executableId;
	private String executableName;
	private String saveOutput;
	private String outputName;
	private String fileType;
	/**
	 * Both arrays are stored and returned by reference, so a caller's later change to an element
	 * shows through the form, and null is kept as null.
	 */
	private ComponentIdentifier[] selectList;
	private ComponentType[] searchList;

	/** Forgets every value. */
	public void clear() {
		// Each field declared above is nulled here in turn; a field added to the class must also
		// be added here for clear to forget it.
		saveSearch = null;
		cancelSaveSearch = null;
		overwriteSearchFile = null;
		searchFileName = null;
		searchFileLocation = null;
		searchFileDescription = null;
		basedOnFileId = null;
		basedOnFileName = null;
		connectionHandle = null;
		executableId = null;
		executableName = null;
		saveOutput = null;
		outputName = null;
		fileType = null;
		selectList = null;
		searchList = null;
	}

	public String getSaveSearch() {
		return saveSearch;
	}

	public void setSaveSearch(String saveSearch) {
		this.saveSearch = saveSearch;
	}

	public String getCancelSaveSearch() {
		return cancelSaveSearch;
	}

	public void setCancelSaveSearch(String cancelSaveSearch) {
		this.cancelSaveSearch = cancelSaveSearch;
	}

	public String getOverwriteSearchFile() {
		return overwriteSearchFile;
	}

	public void setOverwriteSearchFile(String overwriteSearchFile) {
		this.overwriteSearchFile = overwriteSearchFile;
	}

	public String getSearchFileName() {
		return searchFileName;
	}

	public void setSearchFileName(String searchFileName) {
		this.searchFileName = searchFileName;
	}

	/** Sets the name, trimmed when asked. */
	public void setSearchFileName(String searchFileName, boolean trim) {
		// Example: "  Q3 sales " with trim true is stored as "Q3 sales", and with trim false it is
		// stored as given. A null name stays null either way, because the null check comes before
		// trim().
		this.searchFileName = trim && searchFileName != null ? searchFileName.trim() : searchFileName;
	}

	public String getSearchFileLocation() {
		return searchFileLocation;
	}

	public void setSearchFileLocation(String searchFileLocation) {
		this.searchFileLocation = searchFileLocation;
	}

	/** Sets the folder, trimmed when asked. */
	public void setSearchFileLocation(String searchFileLocation, boolean trim) {
		// Same rule as the name: the folder is trimmed only when asked and only when it is not
		// null.
		this.searchFileLocation = trim && searchFileLocation != null ? searchFileLocation.trim() : searchFileLocation;
	}

	public String getSearchFileDescription() {
		return searchFileDescription;
	}

	public void setSearchFileDescription(String searchFileDescription) {
		this.searchFileDescription = searchFileDescription;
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

	public String getConnectionHandle() {
		return connectionHandle;
	}

	public void setConnectionHandle(String connectionHandle) {
		this.connectionHandle = connectionHandle;
	}

	public String getExecutableId() {
		return executableId;
	}

	public void setExecutableId(String executableId) {
		this.executableId = executableId;
	}

	public String getExecutableName() {
		return executableName;
	}

	public void setExecutableName(String executableName) {
		this.executableName = executableName;
	}

	public String getSaveOutput() {
		return saveOutput;
	}

	public void setSaveOutput(String saveOutput) {
		this.saveOutput = saveOutput;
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

	public ComponentIdentifier[] getSelectList() {
		return selectList;
	}

	public void setSelectList(ComponentIdentifier[] selectList) {
		this.selectList = selectList;
	}

	public ComponentType[] getSearchList() {
		return searchList;
	}

	public void setSearchList(ComponentType[] searchList) {
		this.searchList = searchList;
	}
}
