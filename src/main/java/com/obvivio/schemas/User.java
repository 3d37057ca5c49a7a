/*
 * Holds a user's profile: identity, email and printer settings, password fields, a job priority
 * limit, notice and email preferences, and a view preference. The fields mix wrapper and primitive
 * types, and that choice decides whether an unset value can be told apart: wrappers start as null,
 * while primitives start as false or 0.
 */
package com.obvivio.schemas;

public class User implements java.io.Serializable
{
	/**
	 * Boolean, so null means not set, unlike the four send flags below, which default to false.
	 */
	private Boolean attachReportInEmail;
	private String defaultPrinterName;
	private String description;
	private String emailAddress;
	/**
	 * Both password fields are ordinary non-transient strings, so Java serialization of this bean
	 * writes them along with everything else.
	 */
	private String encryptedPwd;
	/**
	 * Long here, so it can be null, while successNoticeExpiration below is a primitive long that
	 * reads 0 when unset.
	 */
	private Long failureNoticeExpiration;
	private String homeFolder;
	private String id;
	private Boolean isLoginDisabled;
	/**
	 * Primitive long: a new User reports 0 until this is set, and a caller cannot tell that from
	 * an explicit 0.
	 */
	private long maxJobPriority;
	/**
	 * Wrapper Long, null when absent.
	 */
	private Long maxNotices;
	private String name;
	private String password;
	/**
	 * These four flags are primitive booleans, so a fresh instance returns false for each; a User
	 * built with only some fields set carries false for the rest.
	 */
	private boolean sendEmailForFailure;
	private boolean sendEmailForSuccess;
	private boolean sendNoticeForFailure;
	private boolean sendNoticeForSuccess;
	private long successNoticeExpiration;
	/**
	 * Holds the shared UserViewPreference instance, or null.
	 */
	private UserViewPreference viewPreference;

	/**
	 * Accessors store and return values as given, with no validation or copying.
	 */
	public Boolean getAttachReportInEmail() { return attachReportInEmail; }
	public void setAttachReportInEmail(Boolean attachReportInEmail) { this.attachReportInEmail = attachReportInEmail; }
	public String getDefaultPrinterName() { return defaultPrinterName; }
	public void setDefaultPrinterName(String defaultPrinterName) { this.defaultPrinterName = defaultPrinterName; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getEmailAddress() { return emailAddress; }
	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
	public String getEncryptedPwd() { return encryptedPwd; }
	public void setEncryptedPwd(String encryptedPwd) { this.encryptedPwd = encryptedPwd; }
	public Long getFailureNoticeExpiration() { return failureNoticeExpiration; }
	public void setFailureNoticeExpiration(Long failureNoticeExpiration) { this.failureNoticeExpiration = failureNoticeExpiration; }
	public String getHomeFolder() { return homeFolder; }
	public void setHomeFolder(String homeFolder) { this.homeFolder = homeFolder; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public Boolean getIsLoginDisabled() { return isLoginDisabled; }
	public void setIsLoginDisabled(Boolean isLoginDisabled) { this.isLoginDisabled = isLoginDisabled; }
	public long getMaxJobPriority() { return maxJobPriority; }
	public void setMaxJobPriority(long maxJobPriority) { this.maxJobPriority = maxJobPriority; }
	public Long getMaxNotices() { return maxNotices; }
	public void setMaxNotices(Long maxNotices) { this.maxNotices = maxNotices; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public boolean getSendEmailForFailure() { return sendEmailForFailure; }
	public void setSendEmailForFailure(boolean sendEmailForFailure) { this.sendEmailForFailure = sendEmailForFailure; }
	public boolean getSendEmailForSuccess() { return sendEmailForSuccess; }
	public void setSendEmailForSuccess(boolean sendEmailForSuccess) { this.sendEmailForSuccess = sendEmailForSuccess; }
	public boolean getSendNoticeForFailure() { return sendNoticeForFailure; }
	public void setSendNoticeForFailure(boolean sendNoticeForFailure) { this.sendNoticeForFailure = sendNoticeForFailure; }
	public boolean getSendNoticeForSuccess() { return sendNoticeForSuccess; }
	public void setSendNoticeForSuccess(boolean sendNoticeForSuccess) { this.sendNoticeForSuccess = sendNoticeForSuccess; }
	public long getSuccessNoticeExpiration() { return successNoticeExpiration; }
	public void setSuccessNoticeExpiration(long successNoticeExpiration) { this.successNoticeExpiration = successNoticeExpiration; }
	public UserViewPreference getViewPreference() { return viewPreference; }
	public void setViewPreference(UserViewPreference viewPreference) { this.viewPreference = viewPreference; }
}
