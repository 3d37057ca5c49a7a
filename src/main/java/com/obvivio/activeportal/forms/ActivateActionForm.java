package com.obvivio.activeportal.forms;

/**
 * The activation form: the activation code entered, whether it reactivates an expired activation,
 * and the message of a refused or missing code.
 */
public class ActivateActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as entered; the inherited fixUTF8 can repair it.
	 */
	private String activationCode;
	/**
	 * False unless the request sets it.
	 */
	private boolean reactivate;
	/**
	 * Null when there is no message to show.
	 */
	private String errorMsg;

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public boolean isReactivate() {
		return reactivate;
	}

	public void setReactivate(boolean reactivate) {
		this.reactivate = reactivate;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
