/*
 * Holds one archive rule for a file type: an archive-on-expiration flag, an expiration age, an
 * expiration time and a never-expire flag. Every property is a wrapper or object type, so each one
 * can be null, and the class does not reconcile neverExpire with the age or the time.
 */
package com.obvivio.schemas;

public class ArchiveRule implements java.io.Serializable
{
	private Boolean archiveOnExpiration;
	private Long expirationAge;
	private java.util.Calendar expirationTime;
	private String fileType;
	private Boolean neverExpire;

	public Boolean getArchiveOnExpiration() { return archiveOnExpiration; }
	public void setArchiveOnExpiration(Boolean archiveOnExpiration) { this.archiveOnExpiration = archiveOnExpiration; }
	public Long getExpirationAge() { return expirationAge; }
	public void setExpirationAge(Long expirationAge) { this.expirationAge = expirationAge; }
	public java.util.Calendar getExpirationTime() { return expirationTime; }
	public void setExpirationTime(java.util.Calendar expirationTime) { this.expirationTime = expirationTime; }
	public String getFileType() { return fileType; }
	public void setFileType(String fileType) { this.fileType = fileType; }
	public Boolean getNeverExpire() { return neverExpire; }
	public void setNeverExpire(Boolean neverExpire) { this.neverExpire = neverExpire; }
}
