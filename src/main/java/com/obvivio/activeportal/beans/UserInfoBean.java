/*
 * Holds what the portal keeps for one user session: log-in identity and target server, locale and
 * time zone, skin, folder-list options, notification flags, roles, usage terms and free-form
 * string properties. Server URL, volume, repository type, skin, locale and time zone start from
 * defaults when the bean is built, and the setters overwrite them. View, filter display, dashboard
 * settings and the saved skin live in one ProfileBean, so the delegating methods here always see
 * that profile's current values. Sidebar features come from the request's FeatureManager, filtered
 * by the current FeatureOptionsBean.
 */
package com.obvivio.activeportal.beans;

import com.obvivio.activeportal.functionality.FeatureManager;
import com.obvivio.activeportal.functionality.config.Feature;
import com.obvivio.activeportal.skin.SkinConfig;
import com.obvivio.activeportal.utils.ApplicationConfig;
import com.obvivio.common.util.AcLocale;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.iportal.common.IPortalConsts;
import com.obvivio.reportcast.utils.AcTimeZone;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.TimeZoneManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What the portal keeps about the user of one portal session (session attribute "userinfobean"):
 * the log-in (user, password, auth id, server, volume, repository type, portal id), the locale and
 * time zone, the skin and view, the folder list settings and the user's profile.
 */
public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;
	private String password;
	private String authid;
	/**
	 * Filled at construction from the StaticFuncs defaults, as are volume and repository type, so
	 * a new bean points at the default server and volume until the setters change them.
	 */
	private String serverurl = getDefaultServerURL();
	private String volume = StaticFuncs.getDefaultVolume();
	private String repositoryType = com.obvivio.iportal.utils.Utility.getDefaultRepositoryType();
	private String iportalid;
	private String volumeProfile;
	private String systemname;
	private String defaultUserName;
	private String homefolder;
	private String currentfolder;
	private String internalid;
	private String adminRights;
	private String[] roleNames;
	private String volumeDefaultDashboard;
	private String personalDashboardPath;
	private String sideBarSelected;
	/**
	 * This is only the session's choice; it reaches the profile only through setSkinName called
	 * without preview.
	 */
	private String skinName = IPortalConsts.DEFAULT_WORKGROUP_SKIN;
	/**
	 * The folder-list options are kept as the strings "true" and "false", and their setters store
	 * them exactly as given, with no parsing.
	 */
	private String filter = "";
	private String onlylatest = "false";
	private String showdocuments = "true";
	private String showexecutables = "true";
	private String showfolders = "true";
	private String recursive = "false";
	private boolean emailForSuccess;
	private boolean emailForFailure;
	private boolean successNotice;
	private boolean failureNotice;
	/**
	 * Read from the LocaleManager and TimeZoneManager singletons when the bean is built; a later
	 * change to those defaults does not reach beans that already exist.
	 */
	private AcLocale acLocale = LocaleManager.instance().getDefaultLocale();
	private AcTimeZone timezone = TimeZoneManager.instance().getDefaultTimeZone();
	/**
	 * Created with the bean and never replaced, so the view, filter display, skin and dashboard
	 * methods below always read and write this one profile.
	 */
	private final ProfileBean profile = new ProfileBean();
	/**
	 * Starts from FeatureOptionsBean.ALL; setFeatureOptionsBean replaces it, which changes both
	 * getSideBarFeatures and isShareDashboard at once.
	 */
	private FeatureOptionsBean featureOptionsBean = new FeatureOptionsBean(FeatureOptionsBean.ALL);
	private final UserAgentBean userAgent = new UserAgentBean();
	/**
	 * Free-form per-session values; getProperty returns null for a name that was never set, and
	 * setting a name again replaces its value.
	 */
	private final Map<String, String> properties = new HashMap<String, String>();

	public static String getDefaultServerURL() {
		// Static so that the serverurl field initializer can call it.
		return StaticFuncs.getDefaultServerUrl();
	}

	public boolean isEnterpriseRepository() {
		// The comparison ignores case, so "enterprise" matches; a null repository type gives
		// false.
		return "Enterprise".equalsIgnoreCase(repositoryType);
	}

	/** The parameters that name this portal session in a URL (volume, server, repository, id). */
	public String getMultivolumeParameter() {
		return com.obvivio.iportal.utils.Utility.getCommonConfigureParam(this).toString();
	}

	public Locale getLocale() {
		// getJavaLocale is called on the current AcLocale, so after setAcLocale(null) this throws
		// a NullPointerException.
		return acLocale.getJavaLocale();
	}

	public AcLocale getAcLocale() {
		return acLocale;
	}

	public void setAcLocale(AcLocale acLocale) {
		this.acLocale = acLocale;
	}

	public AcTimeZone getTimezone() {
		return timezone;
	}

	public void setTimezone(AcTimeZone timezone) {
		this.timezone = timezone;
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public boolean isHomeFolderSet() {
		// The value is trimmed first, so a home folder of only spaces, such as "  ", counts as not
		// set.
		return homefolder != null && homefolder.trim().length() > 0;
	}

	/** A tree view skin shows the folders in its tree, the others list them with the files. */
	public boolean isAlwaysGetFolderList() {
		// A null skin name gives true, because the constant is the receiver of equalsIgnoreCase.
		return !IPortalConsts.TREEVIEW_SKIN_TYPE.equalsIgnoreCase(skinName);
	}

	public String getView() {
		String view = profile.getView();
		// Falls back to the application default when the profile holds no view, so setView(null)
		// brings that fallback back.
		return view != null ? view : ApplicationConfig.getDefaultView();
	}

	public void setView(String view) {
		profile.setView(view);
	}

	public boolean isShowFilters() {
		return profile.isShowFilters();
	}

	public void setShowFilters(boolean showFilters) {
		profile.setShowFilters(showFilters);
	}

	public boolean isViewInNewBrowserWindow() {
		return profile.isViewInNewBrowserWindow();
	}

	public void setSkinName(String skinName) {
		setSkinName(skinName, false);
	}

	/** Changes the skin of this session; a preview leaves the profile's skin as it is. */
	public void setSkinName(String skinName, boolean preview) {
		// The session skin changes in both cases, so after a preview getSkinName and getSkinConfig
		// show the previewed skin while the profile keeps the saved one.
		this.skinName = skinName;
		if (!preview) {
			profile.setSkin(skinName);
		}
	}

	/** The configuration of the user's skin. */
	public SkinConfig getSkinConfig() {
		// Looks up the configuration for the current skinName on every call, so a preview takes
		// effect here at once.
		return SkinConfig.getSkinConfig(StaticFuncs.getServletContext(), skinName);
	}

	/** The features of the functionality configuration that the user may use, in their order. */
	public Feature[] getSideBarFeatures(HttpServletRequest request) {
		List<Feature> list = new ArrayList<Feature>();
		// Keeps the configuration's order and skips each feature whose id the feature options
		// disable; when none is enabled, the result is an empty array, not null.
		for (Feature f : FeatureManager.getInstance(request).getFeatures()) {
			if (featureOptionsBean.isEnabled(f.getID())) {
				list.add(f);
			}
		}
		return list.toArray(new Feature[list.size()]);
	}

	public String getSkinName() {
		return skinName;
	}

	public boolean isDashboardProfileExist() {
		return profile.isDashboardProfileExist();
	}

	/**
	 * These dashboard settings are read straight from the profile on each call and have no default
	 * of their own.
	 */
	public String getAutoSaveDashboardDelay() {
		return profile.getAutoSaveDashboardDelay();
	}

	public String getDashboardTemplatePath() {
		return profile.getDashboardTemplatePath();
	}

	public String getDashboardTemplateType() {
		return profile.getDashboardTemplateType();
	}

	public String getDefaultDashboardLayout() {
		return profile.getDefaultDashboardLayout();
	}

	public String getFreeFormLayoutDefaultGridSpacing() {
		return profile.getFreeFormLayoutDefaultGridSpacing();
	}

	public String getFreeFormLayoutShowGrid() {
		return profile.getFreeFormLayoutShowGrid();
	}

	public String getFreeFormLayoutSnapToGrid() {
		return profile.getFreeFormLayoutSnapToGrid();
	}

	public boolean isShareDashboard() {
		// Decided by the feature options, not by the profile.
		return featureOptionsBean.isShareDashboard();
	}

	public ProfileBean getProfile() {
		// Returns the live profile, so changes made through it are seen by the delegating methods
		// of this bean.
		return profile;
	}

	public UserAgentBean getUserAgent() {
		return userAgent;
	}

	public FeatureOptionsBean getFeatureOptionsBean() {
		return featureOptionsBean;
	}

	public void setFeatureOptionsBean(FeatureOptionsBean featureOptionsBean) {
		this.featureOptionsBean = featureOptionsBean;
	}

	public boolean isEmailForSuccess() {
		return emailForSuccess;
	}

	public void setEmailForSuccess(String emailForSuccess) {
		// Boolean.valueOf gives true only for "true" in any letter case, so null, "yes" or "1"
		// give false; the other three notice setters parse the same way.
		this.emailForSuccess = Boolean.valueOf(emailForSuccess).booleanValue();
	}

	public boolean isEmailForFailure() {
		return emailForFailure;
	}

	public void setEmailForFailure(String emailForFailure) {
		this.emailForFailure = Boolean.valueOf(emailForFailure).booleanValue();
	}

	public boolean isSuccessNotice() {
		return successNotice;
	}

	public void setSuccessNotice(String successNotice) {
		this.successNotice = Boolean.valueOf(successNotice).booleanValue();
	}

	public boolean isFailureNotice() {
		return failureNotice;
	}

	public void setFailureNotice(String failureNotice) {
		this.failureNotice = Boolean.valueOf(failureNotice).booleanValue();
	}

	public String getUserid() {
		return userid;
	}

	/**
	 * The user id, together with repository type, server URL and volume, forms the log-in id that
	 * HtmlTree compares in idValidation; changing any of them makes an already built tree fail
	 * that check.
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAuthid() {
		return authid;
	}

	public void setAuthid(String authid) {
		this.authid = authid;
	}

	public String getServerurl() {
		return serverurl;
	}

	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getRepositoryType() {
		return repositoryType;
	}

	public void setRepositoryType(String repositoryType) {
		this.repositoryType = repositoryType;
	}

	public String getIportalid() {
		return iportalid;
	}

	public void setIportalid(String iportalid) {
		this.iportalid = iportalid;
	}

	public String getVolumeProfile() {
		return volumeProfile;
	}

	public void setVolumeProfile(String volumeProfile) {
		this.volumeProfile = volumeProfile;
	}

	public String getSystemname() {
		return systemname;
	}

	public void setSystemname(String systemname) {
		this.systemname = systemname;
	}

	public String getDefaultUserName() {
		return defaultUserName;
	}

	public void setDefaultUserName(String defaultUserName) {
		this.defaultUserName = defaultUserName;
	}

	public String getHomefolder() {
		return homefolder;
	}

	public void setHomefolder(String homefolder) {
		this.homefolder = homefolder;
	}

	public String getCurrentfolder() {
		return currentfolder;
	}

	public void setCurrentfolder(String currentfolder) {
		this.currentfolder = currentfolder;
	}

	public String getInternalid() {
		return internalid;
	}

	public void setInternalid(String internalid) {
		this.internalid = internalid;
	}

	public String getAdminRights() {
		return adminRights;
	}

	public void setAdminRights(String adminRights) {
		this.adminRights = adminRights;
	}

	private java.util.Properties usageTerms;

	public String[] getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String[] roleNames) {
		// Keeps the caller's array itself, so later changes to its elements show through
		// getRoleNames.
		this.roleNames = roleNames;
	}

	/** The licence's usage terms for the user (watermark settings); null when none apply. */
	public java.util.Properties getUsageTerms() {
		return usageTerms;
	}

	public void setUsageTerms(java.util.Properties usageTerms) {
		this.usageTerms = usageTerms;
	}

	public String getVolumeDefaultDashboard() {
		return volumeDefaultDashboard;
	}

	public void setVolumeDefaultDashboard(String volumeDefaultDashboard) {
		this.volumeDefaultDashboard = volumeDefaultDashboard;
	}

	public String getPersonalDashboardPath() {
		return personalDashboardPath;
	}

	public void setPersonalDashboardPath(String personalDashboardPath) {
		this.personalDashboardPath = personalDashboardPath;
	}

	public String getSideBarSelected() {
		return sideBarSelected;
	}

	public void setSideBarSelected(String sideBarSelected) {
		this.sideBarSelected = sideBarSelected;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getOnlylatest() {
		return onlylatest;
	}

	public void setOnlylatest(String onlylatest) {
		this.onlylatest = onlylatest;
	}

	public String getShowdocuments() {
		return showdocuments;
	}

	public void setShowdocuments(String showdocuments) {
		this.showdocuments = showdocuments;
	}

	public String getShowexecutables() {
		return showexecutables;
	}

	public void setShowexecutables(String showexecutables) {
		this.showexecutables = showexecutables;
	}

	public String getShowfolders() {
		return showfolders;
	}

	public void setShowfolders(String showfolders) {
		this.showfolders = showfolders;
	}

	/**
	 * Returns the stored string, "false" by default, not a boolean.
	 */
	public String isRecursive() {
		return recursive;
	}

	public void setRecursive(String recursive) {
		this.recursive = recursive;
	}
}
