package com.obvivio.reportcast.upload;

import org.w3c.dom.Element;

/**
 * Reads the reply to UploadFile: the new file's id.
 */
public class FileUploadResponseParser extends SoapResponseParser {

	private String fileId;

	protected void read(Element content) {
		// Null when the reply has no FileId element.
		fileId = text(content, "FileId");
	}

	public String getFileId() {
		return fileId;
	}
}
