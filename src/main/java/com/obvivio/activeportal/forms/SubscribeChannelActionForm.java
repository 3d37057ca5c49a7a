package com.obvivio.activeportal.forms;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The channels offered for subscription (each flagged "yes" or "no" in its LargeImageURL), the
 * posted list of flags in the same order (checkboxlist) and the button pressed (submitState: done
 * or cancel). Kept in the session between the list and its submission.
 */
public class SubscribeChannelActionForm extends GeneralFilterActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Not touched by reset, so the channels listed survive the post of their flags; only clear
	 * drops them.
	 */
	private Vector availableChannels;
	/**
	 * One flag per listed channel, in the order of availableChannels; reset sets it to null at the
	 * start of every request.
	 */
	private String checkboxlist;
	private String submitState;

	public Vector getAvailableChannels() {
		return availableChannels;
	}

	public void setAvailableChannels(Vector availableChannels) {
		this.availableChannels = availableChannels;
	}

	public String getCheckboxlist() {
		return checkboxlist;
	}

	public void setCheckboxlist(String checkboxlist) {
		this.checkboxlist = checkboxlist;
	}

	public String getSubmitState() {
		return submitState;
	}

	public void setSubmitState(String submitState) {
		this.submitState = submitState;
	}

	/** Each request posts its own button and flags; the listed channels stay. */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		checkboxlist = null;
		submitState = null;
	}

	/** Forgets the listed channels and the submission. */
	public void clear() {
		availableChannels = null;
		checkboxlist = null;
		submitState = null;
	}
}
