/*
 * Serializable record of one file's attributes: access type, description, file type, id, name,
 * owner, a Calendar timestamp, a permissions string and a version. Getters return the stored
 * objects directly, so a caller that changes the returned Calendar changes this record's timeStamp
 * as well.
 */
package com.obvivio.schemas;

public class File implements java.io.Serializable
{
	private FileAccess accessType;
	private String description;
	private String fileType;
	private String id;
	private String name;
	private String owner;
	private java.util.Calendar timeStamp;
	private String userPermissions;
	/**
	 * Boxed Long, so an unset version is null rather than 0.
	 */
	private Long version;

	public FileAccess getAccessType() { return accessType; }
	public void setAccessType(FileAccess accessType) { this.accessType = accessType; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public java.util.Calendar getTimeStamp() { return timeStamp; }
	public void setTimeStamp(java.util.Calendar timeStamp) { this.timeStamp = timeStamp; }
	public String getUserPermissions() { return userPermissions; }
	public void setUserPermissions(String userPermissions) { this.userPermissions = userPermissions; }
	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
}
