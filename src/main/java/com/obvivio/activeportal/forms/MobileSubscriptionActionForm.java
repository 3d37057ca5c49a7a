package com.obvivio.activeportal.forms;

import com.obvivio.mobile.Subscription;
import com.obvivio.mobile.SubscriptionParameterValue;

import org.apache.struts.action.ActionForm;

/**
 * A mobile subscription page: the operation (add, edit, delete), whether the form was submitted
 * (invokeSubmit), and the subscription: its id, report (fileName), display name, bookmark,
 * orientation and parameter values.
 */
public class MobileSubscriptionActionForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String operation;
	/**
	 * invokeSubmit is a string, not a boolean. It starts as "false", and setInvokeSubmit and
	 * clear() both keep it non-null.
	 */
	private String invokeSubmit = "false";
	/**
	 * The accessors keep the double underscore, so the bean property is "__subscriptionID".
	 * Renaming it changes the name pages bind to.
	 */
	private String __subscriptionID;
	private String fileName;
	private String displayName;
	private String bookMark;
	private String orientation;
	private SubscriptionParameterValue[] parameters;

	/** Forgets the subscription shown and the submission; the operation stays. */
	public void clear() {
		// clearUI() alone keeps the subscription id and invokeSubmit. clear() drops those too, but
		// neither method touches operation.
		clearUI();
		__subscriptionID = null;
		invokeSubmit = "false";
	}

	/** Forgets the subscription's details shown on the page. */
	public void clearUI() {
		fileName = null;
		displayName = null;
		bookMark = null;
		orientation = null;
		parameters = null;
	}

	/** Shows a stored subscription. */
	public void setSubscriptionDetails(Subscription subscription) {
		// A null subscription leaves every field as it was. Call clear() first if the page must
		// then be empty.
		if (subscription != null) {
			__subscriptionID = subscription.getSubID();
			fileName = subscription.getQualifiedTarget();
			displayName = subscription.getDispName();
			bookMark = subscription.getBookmark();
			orientation = subscription.getOrientation();
			parameters = subscription.getParameters();
		}
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getInvokeSubmit() {
		return invokeSubmit;
	}

	public void setInvokeSubmit(String invokeSubmit) {
		this.invokeSubmit = invokeSubmit == null ? "false" : invokeSubmit;
	}

	public String get__subscriptionID() {
		return __subscriptionID;
	}

	public void set__subscriptionID(String subscriptionID) {
		this.__subscriptionID = subscriptionID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getBookMark() {
		return bookMark;
	}

	public void setBookMark(String bookMark) {
		this.bookMark = bookMark;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public SubscriptionParameterValue[] getParameters() {
		return parameters;
	}

	public void setParameters(SubscriptionParameterValue[] parameters) {
		this.parameters = parameters;
	}
}
