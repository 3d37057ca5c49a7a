/*
 * Carries string settings such as action, mode, destination, server, file and partition names, a
 * process id, connection properties and a payload, plus a byte count, in a serializable bean with
 * no validation. Any field left unset stays null.
 */
package com.obvivio.schemas;

public class Ping implements java.io.Serializable
{
	private String action;
	private String connectionProperties;
	private String destination;
	private String fileName;
	private String mode;
	/**
	 * Kept as Integer, so it may be null; unboxing it into int without a check throws
	 * NullPointerException, and nothing here ties it to the payload length.
	 */
	private Integer numBytes;
	private String partitionName;
	private String payload;
	private String processId;
	private String server;

	public String getAction() { return action; }
	public void setAction(String action) { this.action = action; }
	public String getConnectionProperties() { return connectionProperties; }
	public void setConnectionProperties(String connectionProperties) { this.connectionProperties = connectionProperties; }
	public String getDestination() { return destination; }
	public void setDestination(String destination) { this.destination = destination; }
	public String getFileName() { return fileName; }
	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getMode() { return mode; }
	public void setMode(String mode) { this.mode = mode; }
	public Integer getNumBytes() { return numBytes; }
	public void setNumBytes(Integer numBytes) { this.numBytes = numBytes; }
	public String getPartitionName() { return partitionName; }
	public void setPartitionName(String partitionName) { this.partitionName = partitionName; }
	public String getPayload() { return payload; }
	public void setPayload(String payload) { this.payload = payload; }
	public String getProcessId() { return processId; }
	public void setProcessId(String processId) { this.processId = processId; }
	public String getServer() { return server; }
	public void setServer(String server) { this.server = server; }
}
