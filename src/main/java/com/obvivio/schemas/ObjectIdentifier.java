/*
 * Serializable bean identifying an object by id, name and a boxed version. Any combination may be
 * set, and a null version is distinct from zero.
 */
package com.obvivio.schemas;

public class ObjectIdentifier implements java.io.Serializable
{
	private String id;
	private String name;
	private Long version;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Long getVersion() { return version; }
	public void setVersion(Long version) { this.version = version; }
}
