package com.obvivio.reportcast.upload;

import com.obvivio.reportcast.dstruct.ErrorObject;
import com.obvivio.reportcast.utils.beans.message.MessageItem;

/**
 * The outcome of an upload: the file being uploaded (for a zip, its current entry) and the error
 * that stopped it, if any.
 */
public class UploadFileResult {

	/** The resource key of a failure that the report server reported. */
	public static final String ERROR_UPLOAD_FAILED = "error.addfile.failed";

	private String currentFile;
	private MessageItem errorMessageItem;

	public String getCurrentFile() {
		return currentFile;
	}

	public void setCurrentFile(String currentFile) {
		this.currentFile = currentFile;
	}

	public MessageItem getErrorMessageItem() {
		return errorMessageItem;
	}

	public void setErrorMessageItem(MessageItem errorMessageItem) {
		this.errorMessageItem = errorMessageItem;
	}

	/** A server error: its message and code go with the ERROR_UPLOAD_FAILED key. */
	public void setErrorMessageItem(ErrorObject error) {
		// The server's message is set on the item, and its error code becomes the item's only
		// argument.
		MessageItem item = new MessageItem(ERROR_UPLOAD_FAILED);
		item.setMessage(error.getMessage());
		item.addArgument(error.getErrorCode());
		// Replaces any error set before.
		errorMessageItem = item;
	}
}
