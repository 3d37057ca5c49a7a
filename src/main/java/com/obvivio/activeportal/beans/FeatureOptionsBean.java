/*
 * Answers whether a feature, subfeature or licensed option is on for the session by looking up its
 * exact name in a set filled once by the constructor. Each named query method passes one literal
 * name to isEnabled. The customization label key and link are separate state and stay null until
 * setCustomization runs.
 */
package com.obvivio.activeportal.beans;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The features, subfeatures and licensed options that the user of a portal session may use, by
 * name. Licensed options (BIRTStudio, Query) are never among ALL: only a licence that grants them
 * adds them.
 */
public class FeatureOptionsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A fixed-size list from Arrays.asList, so add or remove throws UnsupportedOperationException.
	 * The class never reads it; the constructor enables only the names it is given.
	 */
	public static final List<String> ALL = Arrays.asList("Documents", "Jobs", "Channels", "Search",
			"Customize", "Mobile", "CreateFolder", "DeleteFile", "DeleteFolder", "AddFile", "ShareFile",
			"SubscribeChannel", "JobPriority", "SelfNotificationWithAttachment", "ShareDashboard");

	/**
	 * Final and filled only by the constructor, so the enabled names cannot change after
	 * construction. Duplicate names in the input collapse into one entry.
	 */
	private final Set<String> enabled = new HashSet<String>();
	private String customizationLabelkey;
	private String customizationLink;

	/**
	 * Copies the names into this bean's own set, so later changes to the caller's collection are
	 * not seen. A null collection throws NullPointerException.
	 */
	public FeatureOptionsBean(Collection<String> enabledNames) {
		enabled.addAll(enabledNames);
	}

	/**
	 * Case-sensitive exact match, so "documents" does not match "Documents".
	 */
	public boolean isEnabled(String name) {
		return enabled.contains(name);
	}

	/** The label key and link of the Customize feature, as the functionality configuration names them. */
	public void setCustomization(String labelkey, String link) {
		customizationLabelkey = labelkey;
		customizationLink = link;
	}

	public String getCustomizationLabelkey() {
		return customizationLabelkey;
	}

	public String getCustomizationLink() {
		return customizationLink;
	}

	/**
	 * Licensed option: true only when the constructor's names include "BIRTStudio".
	 */
	public boolean birtReportStudioOptionEnabled() {
		return isEnabled("BIRTStudio");
	}

	public boolean actuateQueryOptionEnabled() {
		return isEnabled("Query");
	}

	public boolean isDocumentsFeature() {
		return isEnabled("Documents");
	}

	public boolean isJobsFeature() {
		return isEnabled("Jobs");
	}

	public boolean isChannelsFeature() {
		return isEnabled("Channels");
	}

	public boolean isSearchFeature() {
		return isEnabled("Search");
	}

	public boolean isCustomizeFeature() {
		return isEnabled("Customize");
	}

	public boolean isMobileFeature() {
		return isEnabled("Mobile");
	}

	public boolean isCreateFolderSubfeature() {
		return isEnabled("CreateFolder");
	}

	public boolean isDeleteFileSubfeature() {
		return isEnabled("DeleteFile");
	}

	public boolean isDeleteFolderSubfeature() {
		return isEnabled("DeleteFolder");
	}

	public boolean isAddFileSubfeature() {
		return isEnabled("AddFile");
	}

	public boolean isShareFileSubfeature() {
		return isEnabled("ShareFile");
	}

	public boolean isSubscribeChannelSubfeature() {
		return isEnabled("SubscribeChannel");
	}

	public boolean isJobPrioritySubfeature() {
		return isEnabled("JobPriority");
	}

	public boolean isSelfNotificationWithAttachmentSubfeature() {
		return isEnabled("SelfNotificationWithAttachment");
	}

	/**
	 * Named without the Subfeature suffix, but checks the "ShareDashboard" entry the same way as
	 * the other lookups.
	 */
	public boolean isShareDashboard() {
		return isEnabled("ShareDashboard");
	}
}
