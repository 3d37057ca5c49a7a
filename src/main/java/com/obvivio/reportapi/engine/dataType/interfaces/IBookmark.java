package com.obvivio.reportapi.engine.dataType.interfaces;

/**
 * A bookmark of a report: its value, the label to show and the type of element it marks.
 */
public interface IBookmark {

	/**
	 * The bookmark value itself, as opposed to the label shown.
	 */
	String getBookmark();

	String getDisplayName();

	String getElementType();
}
