/*
 * Reply describing license terms: an activation code, an ActivationState, the active period, the
 * days to expiration, and whether activation is required.
 */
package com.obvivio.schemas.provisioning;

public class GetLicenseTermsResponse implements java.io.Serializable
{
	private String activationCode;
	private ActivationState activationState;
	/**
	 * The active period is a nullable Long, while days to expiration is kept as a String, so
	 * callers must parse the latter themselves to compare the two.
	 */
	private Long activePeriodInDays;
	private String daysToExpiration;
	/**
	 * Boolean wrapper: null when unset.
	 */
	private Boolean requiresActivation;

	public String getActivationCode() { return activationCode; }
	public void setActivationCode(String activationCode) { this.activationCode = activationCode; }
	public ActivationState getActivationState() { return activationState; }
	public void setActivationState(ActivationState activationState) { this.activationState = activationState; }
	public Long getActivePeriodInDays() { return activePeriodInDays; }
	public void setActivePeriodInDays(Long activePeriodInDays) { this.activePeriodInDays = activePeriodInDays; }
	public String getDaysToExpiration() { return daysToExpiration; }
	public void setDaysToExpiration(String daysToExpiration) { this.daysToExpiration = daysToExpiration; }
	public Boolean getRequiresActivation() { return requiresActivation; }
	public void setRequiresActivation(Boolean requiresActivation) { this.requiresActivation = requiresActivation; }
}
