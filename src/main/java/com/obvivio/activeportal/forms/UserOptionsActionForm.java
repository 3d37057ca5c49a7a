/*
 * Keeps the options page's state across requests and tells the save step which groups of settings
 * changed. Struts calls reset before it binds each request, and reset saves the ten check boxes
 * into formerBooleans and then clears them. populateBooleans, or restoreBoolean, must run after
 * binding: it copies the saved values back for the groups whose tab is not previousTab, because
 * only the submitted tab can have sent its check boxes. The original fields are set once through
 * their setters, and the is...Changed methods compare the current values with them, using same for
 * strings.
 */
package com.obvivio.activeportal.forms;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * The options page (kept in the session while it is open), in tabs: general (skin, view, filters,
 * new browser window, e-mail, password), notification (e-mail and notice on success or failure),
 * about (versions), dashboard (layout, free-form grid, auto-save, reset of the personal dashboard).
 * The "original" values are those shown first, to tell what changed. A check box that is not
 * ticked is not sent: each request clears the check boxes, and those of the tabs not submitted
 * get their former values back.
 */
public class UserOptionsActionForm extends BaseActionForm {

	private static final long serialVersionUID = 1L;

	/**
	 * populateBooleans reads indexes 0 (general), 1 (notification) and 5 (dashboard), so
	 * reordering this array changes which group each check box belongs to; for any other
	 * previousTab, every group gets its former values back.
	 */
	public static final String[] TABNAMES_KEY = { "general", "notification", "channels", "about", "license", "dashboard" };

	private String selectedTab = TABNAMES_KEY[0];
	/**
	 * Names the tab whose fields the request posted; while it is null, populateBooleans keeps the
	 * check boxes as they were bound.
	 */
	private String previousTab;
	private boolean initialized;
	private boolean canChangePassword;
	private int securityIntegrationOption;

	private String email;
	private String originalEmail;
	/**
	 * reset clears these three fields on every request, so they only hold what the current request
	 * posted; a non-empty newKey counts as a user property change.
	 */
	private String oldKey;
	private String newKey;
	private String confirmKey;

	/**
	 * Check boxes in two groups: the first four belong to the notification tab, and showFilters
	 * and viewNewBrowserWindow to the general tab.
	 */
	private boolean succEmail, failEmail, succComp, failComp, showFilters, viewNewBrowserWindow;
	/**
	 * These have no getters and are read only by isUserPropertiesChanged.
	 */
	private boolean originalSuccEmail, originalFailEmail, originalSuccComp, originalFailComp;
	/** The check boxes before this request cleared them: succEmail, failEmail, succComp, failComp, showFilters, viewNewBrowserWindow,
	 * freeFormLayoutShowGrid, freeFormLayoutSnapToGrid, autoSaveDashboard, useDefaultAutoSaveSettings. */
	private boolean[] formerBooleans;

	private String currentSkin;
	private String currentView;
	private String currentAnalyticsExpLevel;
	private List<String> skins;
	private TreeSet views;
	private Object analyticsExpLevels;

	private String defaultDashboardLayout;
	private String originalDashboardLayout;
	private boolean freeFormLayoutShowGrid, originalFreeFormLayoutShowGrid;
	private boolean freeFormLayoutSnapToGrid, originalFreeFormLayoutSnapToGrid;
	private String freeFormLayoutDefaultGridSpacing, originalFreeFormLayoutDefaultGridSpacing;
	private ArrayList freeFormLayoutDefaultGridSpacingOptions;
	private boolean autoSaveDashboard, originalAutoSaveDashboard;
	private String autoSaveDashboardDelay, originalAutoSaveDashboardDelay;
	private String autoSaveDashboardDelayCustom, originalAutoSaveDashboardDelayCustom;
	private boolean useDefaultAutoSaveSettings;
	/**
	 * reset clears this field, but it is not in formerBooleans, so it is true only on the request
	 * that ticks it and never comes back.
	 */
	private boolean resetPersonalDashboard;
	private String dashboardTemplatePath;
	private String dashboardTemplateType;

	private String systemName;
	private String systemVersion;
	private String iportalVersion;

	/**
	 * Example: succEmail is true and the user posts the general tab; reset saves true at index 0
	 * and clears the field, the request sends no succEmail, and populateBooleans with previousTab
	 * "general" sets it back to true.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// The snapshot must be taken before clearing, and its order must match the indexes that
		// populateBooleans reads.
		formerBooleans = new boolean[] { succEmail, failEmail, succComp, failComp, showFilters, viewNewBrowserWindow,
				freeFormLayoutShowGrid, freeFormLayoutSnapToGrid, autoSaveDashboard, useDefaultAutoSaveSettings };
		// A check box that is not ticked is not posted, so it has to be false before binding, or
		// it could never be unticked.
		succEmail = failEmail = succComp = failComp = showFilters = viewNewBrowserWindow = false;
		freeFormLayoutShowGrid = freeFormLayoutSnapToGrid = autoSaveDashboard = useDefaultAutoSaveSettings = resetPersonalDashboard = false;
		oldKey = newKey = confirmKey = null;
	}

	/** Gives the check boxes of the tabs not submitted their former values back. */
	public void populateBooleans() {
		// This applies before the first reset, or when the page posted no previousTab.
		if (formerBooleans == null || previousTab == null) {
			return;
		}
		// Each group is restored only if its own tab was not the one submitted, so the values
		// bound for the submitted tab are kept.
		if (!TABNAMES_KEY[1].equals(previousTab)) {
			succEmail = formerBooleans[0];
			failEmail = formerBooleans[1];
			succComp = formerBooleans[2];
			failComp = formerBooleans[3];
		}
		if (!TABNAMES_KEY[0].equals(previousTab)) {
			showFilters = formerBooleans[4];
			viewNewBrowserWindow = formerBooleans[5];
		}
		// The dashboard group covers indexes 6 to 9, in the order reset stores them.
		if (!TABNAMES_KEY[5].equals(previousTab)) {
			freeFormLayoutShowGrid = formerBooleans[6];
			freeFormLayoutSnapToGrid = formerBooleans[7];
			autoSaveDashboard = formerBooleans[8];
			useDefaultAutoSaveSettings = formerBooleans[9];
		}
	}

	/** Before saving: the check boxes of the tabs not submitted keep their former values. */
	public void restoreBoolean() {
		// Running it twice between resets copies the same snapshot again and gives the same
		// result.
		populateBooleans();
	}

	public boolean isEmailChanged() {
		// Unlike same, this treats an empty string and null as different: email "" against an
		// originalEmail of null counts as changed.
		return email == null ? originalEmail != null : !email.equals(originalEmail);
	}

	/** Whether the user's properties on the server change: e-mail, password or notification. */
	public boolean isUserPropertiesChanged() {
		// showFilters and viewNewBrowserWindow are not part of this test, so changing only them
		// does not mark the user's properties as changed.
		return isEmailChanged() || (newKey != null && newKey.length() > 0) || succEmail != originalSuccEmail
				|| failEmail != originalFailEmail || succComp != originalSuccComp || failComp != originalFailComp;
	}

	public boolean isDashboardLayoutChanged() {
		// Example: a layout of "" against an original of null is not a change.
		return !same(defaultDashboardLayout, originalDashboardLayout);
	}

	public boolean isFreeFormLayoutSettingsChanged() {
		// Compares both grid check boxes as booleans and the spacing string through same.
		return freeFormLayoutShowGrid != originalFreeFormLayoutShowGrid || freeFormLayoutSnapToGrid != originalFreeFormLayoutSnapToGrid
				|| !same(freeFormLayoutDefaultGridSpacing, originalFreeFormLayoutDefaultGridSpacing);
	}

	public boolean isAutoSaveSettingsChanged() {
		// useDefaultAutoSaveSettings is not compared here.
		return autoSaveDashboard != originalAutoSaveDashboard || !same(autoSaveDashboardDelay, originalAutoSaveDashboardDelay)
				|| !same(autoSaveDashboardDelayCustom, originalAutoSaveDashboardDelayCustom);
	}

	/**
	 * Treats null and "" as equal in either order: same(null, "") and same("", null) are true,
	 * while same(null, "a") and same("a", null) are false.
	 */
	private static boolean same(String a, String b) {
		return a == null ? b == null || b.length() == 0 : a.equals(b) || (a.length() == 0 && b == null);
	}

	public String getSelectedTab() {
		return selectedTab;
	}

	public void setSelectedTab(String selectedTab) {
		this.selectedTab = selectedTab;
	}

	public String getPreviousTab() {
		return previousTab;
	}

	public void setPreviousTab(String previousTab) {
		this.previousTab = previousTab;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public boolean isCanChangePassword() {
		return canChangePassword;
	}

	public void setCanChangePassword(boolean canChangePassword) {
		this.canChangePassword = canChangePassword;
	}

	public int getSecurityIntegrationOption() {
		return securityIntegrationOption;
	}

	public void setSecurityIntegrationOption(int option) {
		this.securityIntegrationOption = option;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * The original setters have no getters; their values are read only by the is...Changed
	 * methods.
	 */
	public void setOriginalEmail(String originalEmail) {
		this.originalEmail = originalEmail;
	}

	public String getOldKey() {
		return oldKey;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}

	public String getNewKey() {
		return newKey;
	}

	public void setNewKey(String newKey) {
		this.newKey = newKey;
	}

	public String getConfirmKey() {
		return confirmKey;
	}

	public void setConfirmKey(String confirmKey) {
		this.confirmKey = confirmKey;
	}

	public boolean isSuccEmail() {
		return succEmail;
	}

	public void setSuccEmail(boolean succEmail) {
		this.succEmail = succEmail;
	}

	public boolean isFailEmail() {
		return failEmail;
	}

	public void setFailEmail(boolean failEmail) {
		this.failEmail = failEmail;
	}

	public boolean isSuccComp() {
		return succComp;
	}

	public void setSuccComp(boolean succComp) {
		this.succComp = succComp;
	}

	public boolean isFailComp() {
		return failComp;
	}

	public void setFailComp(boolean failComp) {
		this.failComp = failComp;
	}

	public void setOriginalSuccEmail(boolean value) {
		this.originalSuccEmail = value;
	}

	public void setOriginalFailEmail(boolean value) {
		this.originalFailEmail = value;
	}

	public void setOriginalSuccComp(boolean value) {
		this.originalSuccComp = value;
	}

	public void setOriginalFailComp(boolean value) {
		this.originalFailComp = value;
	}

	public boolean isShowFilters() {
		return showFilters;
	}

	public void setShowFilters(boolean showFilters) {
		this.showFilters = showFilters;
	}

	public boolean isViewNewBrowserWindow() {
		return viewNewBrowserWindow;
	}

	public void setViewNewBrowserWindow(boolean value) {
		this.viewNewBrowserWindow = value;
	}

	public String getCurrentSkin() {
		return currentSkin;
	}

	public void setCurrentSkin(String currentSkin) {
		this.currentSkin = currentSkin;
	}

	public String getCurrentView() {
		return currentView;
	}

	public void setCurrentView(String currentView) {
		this.currentView = currentView;
	}

	public String getCurrentAnalyticsExpLevel() {
		return currentAnalyticsExpLevel;
	}

	public void setCurrentAnalyticsExpLevel(String level) {
		this.currentAnalyticsExpLevel = level;
	}

	public List<String> getSkins() {
		return skins;
	}

	public void setSkins(List<String> skins) {
		this.skins = skins;
	}

	public TreeSet getViews() {
		return views;
	}

	public void setViews(TreeSet views) {
		this.views = views;
	}

	public Object getAnalyticsExpLevels() {
		return analyticsExpLevels;
	}

	public void setAnalyticsExpLevels(Object levels) {
		this.analyticsExpLevels = levels;
	}

	public String getDefaultDashboardLayout() {
		return defaultDashboardLayout;
	}

	public void setDefaultDashboardLayout(String layout) {
		this.defaultDashboardLayout = layout;
	}

	public void setOriginalDashboardLayout(String layout) {
		this.originalDashboardLayout = layout;
	}

	public boolean getFreeFormLayoutShowGrid() {
		return freeFormLayoutShowGrid;
	}

	public void setFreeFormLayoutShowGrid(boolean value) {
		this.freeFormLayoutShowGrid = value;
	}

	public void setOriginalFreeFormLayoutShowGrid(boolean value) {
		this.originalFreeFormLayoutShowGrid = value;
	}

	public boolean getFreeFormLayoutSnapToGrid() {
		return freeFormLayoutSnapToGrid;
	}

	public void setFreeFormLayoutSnapToGrid(boolean value) {
		this.freeFormLayoutSnapToGrid = value;
	}

	public void setOriginalFreeFormLayoutSnapToGrid(boolean value) {
		this.originalFreeFormLayoutSnapToGrid = value;
	}

	public String getFreeFormLayoutDefaultGridSpacing() {
		return freeFormLayoutDefaultGridSpacing;
	}

	public void setFreeFormLayoutDefaultGridSpacing(String value) {
		this.freeFormLayoutDefaultGridSpacing = value;
	}

	public void setOriginalFreeFormLayoutDefaultGridSpacing(String value) {
		this.originalFreeFormLayoutDefaultGridSpacing = value;
	}

	public ArrayList getFreeFormLayoutDefaultGridSpacingOptions() {
		return freeFormLayoutDefaultGridSpacingOptions;
	}

	public void setFreeFormLayoutDefaultGridSpacingOptions(ArrayList options) {
		this.freeFormLayoutDefaultGridSpacingOptions = options;
	}

	public boolean isAutoSaveDashboard() {
		return autoSaveDashboard;
	}

	public void setAutoSaveDashboard(boolean value) {
		this.autoSaveDashboard = value;
	}

	public void setOriginalAutoSaveDashboard(boolean value) {
		this.originalAutoSaveDashboard = value;
	}

	public String getAutoSaveDashboardDelay() {
		return autoSaveDashboardDelay;
	}

	public void setAutoSaveDashboardDelay(String value) {
		this.autoSaveDashboardDelay = value;
	}

	public void setOriginalAutoSaveDashboardDelay(String value) {
		this.originalAutoSaveDashboardDelay = value;
	}

	public String getAutoSaveDashboardDelayCustom() {
		return autoSaveDashboardDelayCustom;
	}

	public void setAutoSaveDashboardDelayCustom(String value) {
		this.autoSaveDashboardDelayCustom = value;
	}

	public void setOriginalAutoSaveDashboardDelayCustom(String value) {
		this.originalAutoSaveDashboardDelayCustom = value;
	}

	public boolean getUseDefaultAutoSaveSettings() {
		return useDefaultAutoSaveSettings;
	}

	public void setUseDefaultAutoSaveSettings(boolean value) {
		this.useDefaultAutoSaveSettings = value;
	}

	public boolean isResetPersonalDashboard() {
		return resetPersonalDashboard;
	}

	public void setResetPersonalDashboard(boolean value) {
		this.resetPersonalDashboard = value;
	}

	public String getDashboardTemplatePath() {
		return dashboardTemplatePath;
	}

	public void setDashboardTemplatePath(String path) {
		this.dashboardTemplatePath = path;
	}

	public String getDashboardTemplateType() {
		return dashboardTemplateType;
	}

	public void setDashboardTemplateType(String type) {
		this.dashboardTemplateType = type;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getIportalVersion() {
		return iportalVersion;
	}

	public void setIportalVersion(String iportalVersion) {
		this.iportalVersion = iportalVersion;
	}
}
