/*
 * Describes a component by class id, display name, id, name and a value string, each an
 * independent string with no checks. ArrayOfComponentType holds these under the field name
 * component.
 */
package com.obvivio.schemas;

public class ComponentType implements java.io.Serializable
{
	private String classId;
	private String displayName;
	private String id;
	private String name;
	private String value;

	public String getClassId() { return classId; }
	public void setClassId(String classId) { this.classId = classId; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
