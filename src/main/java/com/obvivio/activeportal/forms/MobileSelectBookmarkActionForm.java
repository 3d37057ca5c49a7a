package com.obvivio.activeportal.forms;

import java.util.ArrayList;

import org.apache.struts.action.ActionForm;

/** The bookmark picker: the design or document (fileName) and its bookmarks (schemas.BookMark). */
public class MobileSelectBookmarkActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Both fields start null. This form extends ActionForm directly, not BaseActionForm.
	 */
	private String fileName;
	private ArrayList bookMark;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public ArrayList getBookMark() {
		return bookMark;
	}

	public void setBookMark(ArrayList bookMark) {
		this.bookMark = bookMark;
	}
}
