/*
 * Serializable bean describing a file to create: name, description, access type, an
 * ArrayOfPermission ACL, an archive rule, and versioning settings. maxVersions and replaceExisting
 * are boxed, so each can be left null to mean not given. versioning is a free-form string.
 */
package com.obvivio.schemas;

public class NewFile implements java.io.Serializable
{
	private FileAccess accessType;
	/**
	 * The field and its accessors keep the upper-case name ACL; JavaBeans introspection leaves
	 * such a name as ACL rather than lower-casing it.
	 */
	private ArrayOfPermission ACL;
	private ArchiveRule archiveRule;
	private String description;
	private Long maxVersions;
	private String name;
	private Boolean replaceExisting;
	private String versionName;
	private String versioning;

	public FileAccess getAccessType() { return accessType; }
	public void setAccessType(FileAccess accessType) { this.accessType = accessType; }
	public ArrayOfPermission getACL() { return ACL; }
	public void setACL(ArrayOfPermission ACL) { this.ACL = ACL; }
	public ArchiveRule getArchiveRule() { return archiveRule; }
	public void setArchiveRule(ArchiveRule archiveRule) { this.archiveRule = archiveRule; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Long getMaxVersions() { return maxVersions; }
	public void setMaxVersions(Long maxVersions) { this.maxVersions = maxVersions; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Boolean getReplaceExisting() { return replaceExisting; }
	public void setReplaceExisting(Boolean replaceExisting) { this.replaceExisting = replaceExisting; }
	public String getVersionName() { return versionName; }
	public void setVersionName(String versionName) { this.versionName = versionName; }
	public String getVersioning() { return versioning; }
	public void setVersioning(String versioning) { this.versioning = versioning; }
}
