package com.obvivio.activeportal.forms;

import org.apache.struts.upload.FormFile;

/**
 * A file sent from the browser (a licence file or a skin image), the path it was saved to and
 * whether it was saved.
 */
public class FileUploadActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * All three fields start empty: a new form has a null file and a null path, and uploaded is
	 * false until set.
	 */
	private FormFile theFile;
	private String filePath;
	private boolean uploaded;

	public FormFile getTheFile() {
		return theFile;
	}

	public void setTheFile(FormFile theFile) {
		this.theFile = theFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}
}
