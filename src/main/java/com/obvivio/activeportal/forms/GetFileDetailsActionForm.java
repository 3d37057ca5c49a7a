/*
 * Carries one item's details from the action to the page as plain properties. Each setter stores
 * the reference it is given, each getter returns it with no copy or check, and every field is null
 * until set.
 */
package com.obvivio.activeportal.forms;

import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.schemas.ArchiveRule;
import com.obvivio.schemas.File;
import com.obvivio.schemas.Permission;

import java.util.ArrayList;

/**
 * The details of one file or folder: its attributes, type, full name with version, archive rules,
 * permissions, and the operations offered on it with their labels.
 */
public class GetFileDetailsActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	private File fileDetails;
	private FileType fileType;
	private String fullFileName;
	/**
	 * Kept apart from archiveRules. Setting one leaves the other unchanged, so a caller that fills
	 * both must keep them in step.
	 */
	private ArchiveRule archiveRule;
	private ArchiveRule[] archiveRules;
	private Permission[] permissions;
	/**
	 * Raw lists with no link between them in this class. Nothing checks that operations and
	 * operationLabels have the same length or order, so code that pairs them by index must fill
	 * them together.
	 */
	private ArrayList operations;
	private ArrayList operationLabels;

	public File getFileDetails() {
		return fileDetails;
	}

	public void setFileDetails(File fileDetails) {
		this.fileDetails = fileDetails;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	public ArchiveRule getArchiveRule() {
		return archiveRule;
	}

	public void setArchiveRule(ArchiveRule archiveRule) {
		this.archiveRule = archiveRule;
	}

	public ArchiveRule[] getArchiveRules() {
		return archiveRules;
	}

	public void setArchiveRules(ArchiveRule[] archiveRules) {
		this.archiveRules = archiveRules;
	}

	public Permission[] getPermissions() {
		return permissions;
	}

	public void setPermissions(Permission[] permissions) {
		this.permissions = permissions;
	}

	public ArrayList getOperations() {
		return operations;
	}

	public void setOperations(ArrayList operations) {
		this.operations = operations;
	}

	public ArrayList getOperationLabels() {
		return operationLabels;
	}

	public void setOperationLabels(ArrayList operationLabels) {
		this.operationLabels = operationLabels;
	}
}
