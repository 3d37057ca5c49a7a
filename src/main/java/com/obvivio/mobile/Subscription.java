package com.obvivio.mobile;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A mobile subscription: a report (its repository path and file name) delivered to mobile devices
 * under a display name, opened at a bookmark in an orientation, with parameter values (as given
 * and localized by name).
 */
public class Subscription implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Never null or empty once SubscriptionManager has added the subscription, since it generates
	 * an id for one that has none.
	 */
	private String subID;
	private String qualifiedTarget;
	private String targetRpt;
	private String dispName;
	private String bookmark;
	private String orientation;
	/**
	 * Kept in step with params: each parameter's name is the key of its localized value there.
	 */
	private SubscriptionParameterValue[] parameters;
	/**
	 * A raw map: values are written back with toString, so they need not be strings, but they read
	 * back as strings.
	 */
	private HashMap params;

	public String getSubID() {
		return subID;
	}

	public void setSubID(String subID) {
		this.subID = subID;
	}

	public String getQualifiedTarget() {
		return qualifiedTarget;
	}

	public void setQualifiedTarget(String qualifiedTarget) {
		this.qualifiedTarget = qualifiedTarget;
	}

	public String getTargetRpt() {
		return targetRpt;
	}

	public void setTargetRpt(String targetRpt) {
		this.targetRpt = targetRpt;
	}

	public String getDispName() {
		return dispName;
	}

	public void setDispName(String dispName) {
		this.dispName = dispName;
	}

	public String getBookmark() {
		return bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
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

	public HashMap getParams() {
		return params;
	}

	public void setParams(HashMap params) {
		this.params = params;
	}
}
