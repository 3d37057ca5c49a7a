/*
 * Carries one user's profile settings as plain fields with getters and setters, with no checks and
 * no defaults beyond Java's: strings start null and booleans start false. Most setters store their
 * argument as given. The free-form grid show and snap setters take booleans but store them as the
 * strings "true" or "false", so their getters return text.
 */
package com.obvivio.activeportal.beans;

import java.io.Serializable;

/**
 * The user's portal profile: skin, view, list and window options, analytics level and the
 * personal dashboard settings.
 */
public class ProfileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String skin;
	private String view;
	private String analyticsExperienceLevel;
	private boolean showFilters;
	private boolean viewInNewBrowserWindow;
	private String defaultDashboardLayout;
	/**
	 * Holds "true" or "false" text written by its boolean setter, and stays null until that setter
	 * runs.
	 */
	private String freeFormLayoutShowGrid;
	private String freeFormLayoutSnapToGrid;
	/**
	 * Stored exactly as given. Unlike show and snap, its setter takes a String, so no conversion
	 * happens.
	 */
	private String freeFormLayoutDefaultGridSpacing;
	private boolean autoSaveDashboard;
	/**
	 * Kept as text exactly as given. Nothing here parses or checks it, and the same holds for the
	 * custom delay below.
	 */
	private String autoSaveDashboardDelay;
	private String autoSaveDashboardDelayCustom;
	private boolean useDefaultAutoSaveSettings;
	private String dashboardTemplatePath;
	private String dashboardTemplateType;
	private boolean dashboardProfileExist;
	private boolean wizardDisabled;

	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	public String getView() {
		return view;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getAnalyticsExperienceLevel() {
		return analyticsExperienceLevel;
	}

	public void setAnalyticsExperienceLevel(String analyticsExperienceLevel) {
		this.analyticsExperienceLevel = analyticsExperienceLevel;
	}

	public boolean isShowFilters() {
		return showFilters;
	}

	public void setShowFilters(boolean showFilters) {
		this.showFilters = showFilters;
	}

	public boolean isViewInNewBrowserWindow() {
		return viewInNewBrowserWindow;
	}

	public void setViewInNewBrowserWindow(boolean viewInNewBrowserWindow) {
		this.viewInNewBrowserWindow = viewInNewBrowserWindow;
	}

	public String getDefaultDashboardLayout() {
		return defaultDashboardLayout;
	}

	/**
	 * This setter's name does not mirror getDefaultDashboardLayout. JavaBeans introspection
	 * therefore sees two properties: defaultDashboardLayout with only a getter and
	 * dashboardDefaultLayout with only a setter. Both methods still use the same field.
	 */
	public void setDashboardDefaultLayout(String defaultDashboardLayout) {
		this.defaultDashboardLayout = defaultDashboardLayout;
	}

	public String getFreeFormLayoutShowGrid() {
		return freeFormLayoutShowGrid;
	}

	/**
	 * String.valueOf stores the flag as text. For example, setFreeFormLayoutShowGrid(true) makes
	 * getFreeFormLayoutShowGrid() return "true", so callers must compare strings rather than
	 * booleans.
	 */
	public void setFreeFormLayoutShowGrid(boolean showGrid) {
		this.freeFormLayoutShowGrid = String.valueOf(showGrid);
	}

	public String getFreeFormLayoutSnapToGrid() {
		return freeFormLayoutSnapToGrid;
	}

	/**
	 * Uses the same conversion as the show-grid setter, so false is stored as "false".
	 */
	public void setFreeFormLayoutSnapToGrid(boolean snapToGrid) {
		this.freeFormLayoutSnapToGrid = String.valueOf(snapToGrid);
	}

	public String getFreeFormLayoutDefaultGridSpacing() {
		return freeFormLayoutDefaultGridSpacing;
	}

	public void setFreeFormLayoutDefaultGridSpacing(String spacing) {
		this.freeFormLayoutDefaultGridSpacing = spacing;
	}

	public boolean isAutoSaveDashboard() {
		return autoSaveDashboard;
	}

	public void setAutoSaveDashboard(boolean autoSaveDashboard) {
		this.autoSaveDashboard = autoSaveDashboard;
	}

	public String getAutoSaveDashboardDelay() {
		return autoSaveDashboardDelay;
	}

	public void setAutoSaveDashboardDelay(String autoSaveDashboardDelay) {
		this.autoSaveDashboardDelay = autoSaveDashboardDelay;
	}

	public String getAutoSaveDashboardDelayCustom() {
		return autoSaveDashboardDelayCustom;
	}

	public void setAutoSaveDashboardDelayCustom(String autoSaveDashboardDelayCustom) {
		this.autoSaveDashboardDelayCustom = autoSaveDashboardDelayCustom;
	}

	public boolean isUseDefaultAutoSaveSettings() {
		return useDefaultAutoSaveSettings;
	}

	public void setUseDefaultAutoSaveSettings(boolean useDefaultAutoSaveSettings) {
		this.useDefaultAutoSaveSettings = useDefaultAutoSaveSettings;
	}

	public String getDashboardTemplatePath() {
		return dashboardTemplatePath;
	}

	public void setDashboardTemplatePath(String dashboardTemplatePath) {
		this.dashboardTemplatePath = dashboardTemplatePath;
	}

	public String getDashboardTemplateType() {
		return dashboardTemplateType;
	}

	public void setDashboardTemplateType(String dashboardTemplateType) {
		this.dashboardTemplateType = dashboardTemplateType;
	}

	public boolean isDashboardProfileExist() {
		return dashboardProfileExist;
	}

	public void setDashboardProfileExist(boolean dashboardProfileExist) {
		this.dashboardProfileExist = dashboardProfileExist;
	}

	public boolean isWizardDisabled() {
		return wizardDisabled;
	}

	public void setWizardDisabled(boolean wizardDisabled) {
		this.wizardDisabled = wizardDisabled;
	}
}
