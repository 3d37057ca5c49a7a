/*
 * Plain user-group bean with a description, email address, id and name, all nullable strings set
 * and read through unchecked accessors; this class requires none of them.
 */
package com.obvivio.schemas;

public class UserGroup implements java.io.Serializable
{
	private String description;
	private String emailAddress;
	private String id;
	private String name;

	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
