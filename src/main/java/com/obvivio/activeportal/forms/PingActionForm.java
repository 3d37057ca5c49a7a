/*
 * Collects a ping request's settings as plain properties that Struts fills from the request. The
 * class only stores them and applies no checks. It extends ActionForm directly rather than
 * BaseActionForm.
 */
package com.obvivio.activeportal.forms;

import org.apache.struts.action.ActionForm;

/**
 * A ping request: the part of the report server to ping (destination), the mode and action, and
 * the action's details (file, size, partition, connection, server, process, payload). A negative
 * size sends none.
 */
public class PingActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * The destination, mode and action are free text, and no value is checked against a known set
	 * here.
	 */
	private String destination;
	private String mode;
	private String action;
	private String fileName;
	/**
	 * Starts at -1, so a request that never sets numBytes falls in the negative case. As an int it
	 * holds at most 2147483647.
	 */
	private int numBytes = -1;
	private String partitionName;
	private String connectionProperties;
	private String server;
	private String processId;
	private String payload;
	/**
	 * Starts null like the other strings; no default server address is filled in here.
	 */
	private String serverURL;

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getNumBytes() {
		return numBytes;
	}

	public void setNumBytes(int numBytes) {
		this.numBytes = numBytes;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}

	public String getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(String connectionProperties) {
		this.connectionProperties = connectionProperties;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getPayload() {
		return payload;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}
}
