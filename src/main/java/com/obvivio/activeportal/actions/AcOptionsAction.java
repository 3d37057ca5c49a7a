/*
 * Drives the user options page: it shows the current settings, applies request overrides and saves
 * changes back to the session, browser cookies and server. execute first validates any password
 * fields. On a first display or a reload, populateFormFromProfile fills the form from the user
 * record and profile. On a save, saveOptions runs a fixed sequence of helpers: defaults, cookies,
 * profile bean, server profile, user properties, then the session bean. updateUserInfoBean sets
 * the skin, view and filter change flags kept in instance fields, and execute reads them
 * afterwards to build the query string of the forward.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.ProfileBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.UserOptionsActionForm;
import com.obvivio.activeportal.functionality.FeatureManager;
import com.obvivio.activeportal.idapiadapter.AcGetVolumePropertiesAdapter;
import com.obvivio.activeportal.idapiadapter.AcSaveUserProfileAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectUsersAdapter;
import com.obvivio.activeportal.idapiadapter.AcUpdateUserAdapter;
import com.obvivio.activeportal.skin.SkinManagerEx;
import com.obvivio.activeportal.utils.PropertyComparator;
import com.obvivio.common.util.AcLocale;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.mashboard.DashboardUtil;
import com.obvivio.reportcast.common.AcConstants;
import com.obvivio.reportcast.dstruct.Property;
import com.obvivio.reportcast.dstruct.VersionInfo;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.AcTimeZone;
import com.obvivio.reportcast.utils.CookieHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.User;
import com.obvivio.schemas.UserViewPreference;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * This class is used to manage the action of user options page.
 */
public class AcOptionsAction extends AcBaseAction 
{
    /** The message keys of the tab names. */
    private static final String[] tabNames = //
    {
        "TAB_GENERAL", "TAB_NOTIFICATION", "TAB_CHANNELS", "TAB_ABOUT",
        "TAB_LICENSE", "TAB_DASHBOARD"
    };
    
    /** The key of the list of channels. */
    public static final String LISTOFCHANNEL_KEY = "listOfChannels";

    public static final String[] stringArray = new String[0];

    /**
     * Set by updateUserInfoBean during a save and read by execute right after saveOptions returns,
     * to add skinChanged, viewChanged and showFilterChanged to the forward parameters; as instance
     * fields they keep the last value written.
     */
    private boolean skinChanged = false;
    private boolean viewChanged = false;
    private boolean showFilterChanged = false;
    /**
     * The session user's show-filters setting captured at the start of execute, before any save,
     * so updateUserInfoBean can compare it with the value submitted in the form.
     */
    private boolean showFilters = false;
    private static boolean encryptPasswords;
    /**
     * Fixed to true here; copyFormProperties attempts password encryption only while this is true.
     */
    static
    {
        encryptPasswords = true;
    }

    /**
     * This method is the execution entry of the action.
     * @param mapping The ActionMapping used to select this instance
     * @param form The UserOptionsActionForm instance
     * @param request The HttpServletRequest this request is processing
     * @param response The HttpServletResponse this request is processing
     */
    
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws ServletException
    {
        // Wraps the request for parameter and session access; every return path below calls
        // release on it first.
        AcRequestHandlerBean arb = new AcRequestHandlerBean();
        arb.setRequest(request);
        HttpSession session = request.getSession();
        UserInfoBean ufb = arb.getUserInfoBeanFromSession();
        ufb.setSideBarSelected("");
        // Captured before any save changes the session bean, so a later comparison sees the old
        // value.
        showFilters = ufb.isShowFilters();
        // A non-null result names a forward the request must go to instead, which skips all option
        // handling.
        String forward = commonActionOperations(arb, response);

        if (forward != null)
        {
            arb.release();
            return mapping.findForward(forward);
        }

        UserOptionsActionForm uofm = (UserOptionsActionForm) form;
        if (uofm == null)
        {
            arb.release();
            throw new ServletException("form is null");
        }

        UserInfoBean userInfo = arb.getUserInfoBeanFromSession();
        // After a submit from the dashboard tab, each of these flags is re-read through
        // getBooleanParameter, so a parameter missing from the submission clears the flag instead
        // of keeping its earlier form value.
        if ("dashboard".equalsIgnoreCase(uofm.getPreviousTab()))
        {
            uofm.setResetPersonalDashboard(getBooleanParameter(arb,   //
            		"resetPersonalDashboard"));
            uofm.setFreeFormLayoutShowGrid(getBooleanParameter(arb,   //
            		"freeFormLayoutShowGrid"));
            uofm.setFreeFormLayoutSnapToGrid(getBooleanParameter(arb, //
            		"freeFormLayoutSnapToGrid"));
            uofm.setAutoSaveDashboard(getBooleanParameter(arb,       //
            		"autoSaveDashboard"));
        }
        uofm.fixUTF8();

        // Save mode is on when a "save" parameter is present with any value, even empty, or when
        // the mapping path is exactly /options/save.
        boolean bSave = null != arb.getParameter("save") || //
        mapping.getPath().equals("/options/save");
        // validateRequest only checks password fields in save mode; an error redisplays the input
        // page with the message in the request.
        MessageItem errMsg = validateRequest(arb, uofm, userInfo, bSave);

        if (errMsg != null)
        {
            request.setAttribute("__ERROR__MESSAGE", errMsg);

            // set selected tab back to previous tab name
            uofm.setPreviousTab(uofm.getSelectedTab());

            arb.release();
            return new ActionForward(mapping.getInput());
        }

        // The public skin list is reloaded on every request, whether or not the form is already
        // initialized.
        uofm.setSkins(SkinManagerEx.getInstance(request).getPublicSkins());

        // reload=true clears the initialized flag, which forces the form to be repopulated below.
        boolean reload = "true".equals(arb.getParameter("reload"));

        if (reload)
        {
            uofm.setInitialized(false);
        }

        // For a first display the form is filled from the profile and then overridden by request
        // parameters; for a save the submitted values are kept as they are and the form is only
        // marked initialized.
        if (!uofm.isInitialized())
        {
            if (!bSave)
            {
                populateFormFromProfile(uofm, userInfo, arb, request);
		AcRequestHandlerBean bean = arb;
	        UserOptionsActionForm form2 = uofm;
                // Each override below applies only when its parameter is present, so an absent
                // parameter leaves the value loaded from the profile.
                String param2 = bean.getParameterFromHttpRequest("email", null);
                if (param2 != null)
                {
                    form2.setEmail(param2);
                }

                param2 = bean.getParameterFromHttpRequest("docChanFilters", null);
                if (param2 != null)
                {
                    form2.setShowFilters("true".equalsIgnoreCase(param2));
                }

                // Both docChanFilters and requestFilters set the same flag; when both are present,
                // requestFilters wins because it is applied second.
                param2 = bean.getParameterFromHttpRequest("requestFilters", null);
                if (param2 != null)
                {
                    form2.setShowFilters("true".equalsIgnoreCase(param2));
                }

                param2 = bean.getParameterFromHttpRequest("viewNewBrowserWindow", null);
                if (param2 != null)
                {
                    form2.setViewNewBrowserWindow("true".equalsIgnoreCase(param2));
                }

                param2 = bean.getParameter("skin");
                if (param2 != null)
                {
                    form2.setCurrentSkin(param2);
                }

                param2 = bean.getParameter("view");
                if (param2 != null)
                {
                    form2.setCurrentView(param2);
                }
                param2 = bean.getParameter("analyticsExpLevel");
                if (param2 != null)
                {
                    form2.setCurrentAnalyticsExpLevel(param2);
                }
                param2 = bean.getParameter("defaultDashboardLayout");
                if (param2 != null)
                {
                    form2.setDefaultDashboardLayout(param2);
                }

                param2 = bean.getParameter("freeFormLayoutShowGrid");
                if (param2 != null)
                {
                    form2.setFreeFormLayoutShowGrid(Boolean.valueOf(param2));
                }

                param2 = bean.getParameter("freeFormLayoutSnapToGrid");
                if (param2 != null)
                {
                    form2.setFreeFormLayoutSnapToGrid(Boolean.valueOf(param2));
                }

                param2 = bean.getParameter("freeFormLayoutDefaultGridSpacing");
                if (param2 != null)
                {
                    form2.setFreeFormLayoutDefaultGridSpacing(param2);
                }

                // failComp and succComp are on for any value except "false" in any case, so "yes"
                // gives true. failemail and succEmail need "true", so "yes" gives false.
                param2 = bean.getParameterFromHttpRequest("failComp", null);
                if (param2 != null)
                {
                    form2.setFailComp(!"false".equalsIgnoreCase(param2));
                }

                param2 = bean.getParameterFromHttpRequest("failemail", null);
                if (param2 != null)
                {
                    form2.setFailEmail("true".equalsIgnoreCase(param2));
                }

                param2 = bean.getParameterFromHttpRequest("succComp", null);
                if (param2 != null)
                {
                    form2.setSuccComp(!"false".equalsIgnoreCase(param2));
                }

                param2 = bean.getParameterFromHttpRequest("succEmail", null);
                if (param2 != null)
                {
                    form2.setSuccEmail("true".equalsIgnoreCase(param2));
                }
            }
            else
            {
                uofm.setInitialized(true);
            }

            String par = null;

            boolean changePassword = false;
            // Password change is offered only when no security manager class name is set, that is
            // null or empty.
            par = AcRequestHandlerBean.getSecurityManagerClassName();

            if ((par == null) || par.length() <= 0)
            {
                changePassword = true;
            }
            uofm.setCanChangePassword(changePassword);

            // set selected tab
            par = arb.getParameter("content");

            // content=about opens the tab key at index 3; any other value, or none, opens index 0.
            if ("about".equalsIgnoreCase(par))
            {
                uofm.setSelectedTab(UserOptionsActionForm.TABNAMES_KEY[3]);
            }
            else
            {
                uofm.setSelectedTab(UserOptionsActionForm.TABNAMES_KEY[0]);
            }
        }
        else
        {
            uofm.populateBooleans();
        }

        ActionForward page;
        String paramsStr = "";
        // Stays true unless a personal dashboard reset is attempted and fails.
        boolean resetDashboardOk = true;
        MessageItem resetDashboardError = null;

        if (bSave)
        {
        	AcRequestHandlerBean bean = arb;
            // parseBoolean gives true only for "true" in any case; a missing parameter gives
            // false.
            boolean bFromDashboard = Boolean.parseBoolean(bean.getParameter("fromDashboard"));
            boolean provileProfileExist = false;

            if(bFromDashboard)
            {
	            if(uofm.isResetPersonalDashboard())
	            {
                    // A null result and an error whose key is "3072" are both handled as a
                    // successful reset. Any other error is kept so it can be reported after the
                    // save.
                    resetDashboardError = DashboardUtil.resetPersonalDashboard(userInfo, request, arb);
                    if ( resetDashboardError == null || //
                            "3072".equalsIgnoreCase(resetDashboardError.getKey()))
                    {
                        // the personal dashboard is gone, mark the profile accordingly
                        ProfileBean profileBean = userInfo.getProfile();
                        profileBean.setDashboardProfileExist(false);
                        // Setting this flag makes the check below add resetDashboardDone to the
                        // parameters, even when no dashboard setting changed.
                        provileProfileExist = true;
		    }
		    else
	                {
		        resetDashboardOk = false;
                    }
	            }

	            // Any changed dashboard setting, or a completed reset, adds
	            // resetDashboardDone=true to the query string and the session.
	            if (uofm.isAutoSaveSettingsChanged() || uofm.isDashboardLayoutChanged()
	            		|| uofm.isFreeFormLayoutSettingsChanged() || provileProfileExist)
	            {
	            	paramsStr = "resetDashboardDone" +"=true";
	            	session.setAttribute("resetDashboardDone", Boolean.TRUE);
	            }
            }

            uofm.restoreBoolean();
            // The options are saved even when the reset failed; the reset error then takes
            // priority when reporting.
            MessageItem error = saveOptions(uofm, userInfo, arb, request, response);

            // reset dashboard properties which temporary used
            uofm.setResetPersonalDashboard(false);
            // Copies the current values into the form's original fields, so its stored originals
            // match what was just submitted.
            uofm.setOriginalDashboardLayout(uofm.getDefaultDashboardLayout());
            uofm.setOriginalFreeFormLayoutShowGrid(uofm.getFreeFormLayoutShowGrid());
            uofm.setOriginalFreeFormLayoutSnapToGrid(uofm.getFreeFormLayoutSnapToGrid());
            uofm.setOriginalFreeFormLayoutDefaultGridSpacing(uofm.getFreeFormLayoutDefaultGridSpacing());
            uofm.setOriginalAutoSaveDashboard(uofm.isAutoSaveDashboard());
            uofm.setOriginalAutoSaveDashboardDelay(uofm.getAutoSaveDashboardDelay());
            uofm.setOriginalAutoSaveDashboardDelayCustom(uofm.getAutoSaveDashboardDelayCustom());
            uofm.setUseDefaultAutoSaveSettings(uofm.getUseDefaultAutoSaveSettings());

            // Only one error is shown, and a failed reset is preferred over a save error. Either
            // one sends the user back to the input page.
            if (!resetDashboardOk || error != null)
            {
                if(!resetDashboardOk)
                {
                    setErrorMessage(request, resetDashboardError);
                }
                else if(error != null)
                {
                    setErrorMessage(request, error);
                }

                arb.release();
                return new ActionForward(mapping.getInput());
            }

            // Flags are joined with '&', for example
            // "resetDashboardDone=true&skinChanged=true&viewChanged=true".
            String params = paramsStr;

            if (this.isSkinChanged())
            {
                params += (params.length() > 0 ? "&" : "");
                params += "skinChanged=true";
            }

            if (this.isViewChanged())
            {
                params += (params.length() > 0 ? "&viewChanged=true" : "viewChanged=true");

                session.setAttribute("optionsViewChanged", Boolean.TRUE);
            }

            if (this.isShowFilterChanged())
            {
                // Inside this branch showFilterChanged is true, so the appended value is always
                // "true".
                params += (params.length() > 0 ? "&showFilterChanged=" + showFilterChanged
                                              : "showFilterChanged=" + showFilterChanged);

                session.setAttribute("optionsShowFilterChanged", Boolean.TRUE);
            }

            // Outside the dashboard, the form bean is removed from the session under the mapping's
            // attribute name. A "redirect" parameter is followed only if isContextForwardPath
            // accepts it; otherwise the "saved" forward is used.
            if (!bFromDashboard)
            {
                session.removeAttribute(mapping.getAttribute());

                String targetUrl = arb.getParameterFromHttpRequest("redirect", null);
                if (targetUrl != null && isContextForwardPath(targetUrl))
                    page = new ActionForward(targetUrl);
                else
                    page = findForwardFromDashboard(arb, mapping, "saved", params);
            }
            else
            {
                // From the dashboard, the URL of the "saved" page is stored in the session and the
                // request goes to the "dashboard" forward. For a path "/options/saved.do" in
                // context "/ctx", the target is "/ctx/options/saved.do?" followed by the
                // multivolume parameter, "&fromDashboard=true&showBanner=false", and
                // "&doframe=true" for a treeview skin.
                String succ = "dashboard";
                String target = request.getContextPath() + mapping.findForward("saved").getPath();
                if(target.indexOf("?") < 0)
                    target +="?";
                else
                    target +="&";
                target+= userInfo.getMultivolumeParameter() + "&fromDashboard" + "=true";
                
                // hide the banner
                target += "&showBanner" + "=false";

                if("treeview".equalsIgnoreCase(userInfo.getSkinConfig().getType()))
                {
                    target +="&doframe=true";
                }
                session.setAttribute("optionsTargetUrl", target);

                page = findForwardFromDashboard(arb, mapping, succ, params);
            }
        }
        else
        {
            // Not saving: the breadcrumb label comes from the selected tab. TABNAMES_KEY[i] maps
            // to tabNames[i], and an unmatched key falls back to tabNames[0].
            Locale locale = userInfo.getLocale();
            // set the breadcrumbs indicator
            String indicatorName = uofm.getSelectedTab();
            MessageResources msgResourcesInternal = getResources(request);
            String subTab = msgResourcesInternal.getMessage(locale, tabNames[0]);

            if (UserOptionsActionForm.TABNAMES_KEY[1].equals(indicatorName))
            {
                subTab = msgResourcesInternal.getMessage(locale, tabNames[1]);
            }
            else if (UserOptionsActionForm.TABNAMES_KEY[2].equals(indicatorName))
            {
                subTab = msgResourcesInternal.getMessage(locale, tabNames[2]);
            }
            else if (UserOptionsActionForm.TABNAMES_KEY[3].equals(indicatorName))
            {
                subTab = msgResourcesInternal.getMessage(locale, tabNames[3]);
            }
            else if (UserOptionsActionForm.TABNAMES_KEY[4].equals(indicatorName))
            {
                subTab = msgResourcesInternal.getMessage(locale, tabNames[4]);
            }
            else if (UserOptionsActionForm.TABNAMES_KEY[5].equals(indicatorName))
            {
                subTab = msgResourcesInternal.getMessage(locale, tabNames[5]);
            }

            // A single breadcrumb with an empty link target, whose text is INDICATOR_OPTIONS
            // formatted with the tab label.
            Vector<LinkBean> breadcrumbs = new Vector<LinkBean>();
            breadcrumbs.add(new LinkBean("", msgResourcesInternal.getMessage(locale,
                                                            "INDICATOR_OPTIONS", subTab)));
            request.setAttribute("breadcrumbs", breadcrumbs);

            page = findForwardFromDashboard(arb, mapping, "success", "");
        }

        arb.release();
        return page;
    }

    /**
     * This method populate the user options page form from user profile.
     * @param uofm UserOptionsActionForm instance
     * @param ufb UserInfoBean instance
     * @param arb AcRequestHandlerBean instance
     * @param request HttpServletRequest instance
     */
    private void populateFormFromProfile(UserOptionsActionForm uofm,
                                         UserInfoBean ufb,
                                         AcRequestHandlerBean arb,HttpServletRequest request)
    {
        // A "workgroup" repository type, in any case, skips both server calls and builds a local
        // placeholder user. gvpAdapter then stays null, so the version lookups below are guarded
        // by the same flag.
        boolean isEFC = false;
        String repositoryType = ufb.getRepositoryType();
        if(repositoryType.equalsIgnoreCase("workgroup"))
            isEFC = true;
        
        AcGetVolumePropertiesAdapter gvpAdapter = null;
        new AcGetVolumePropertiesAdapter();
        User user;
        if (!isEFC)
        {
            // Fetches the user record for the session user id from the server.
            AcSelectUsersAdapter selectUsersAdapter = new AcSelectUsersAdapter();
            selectUsersAdapter.setParameterHandler(arb);
            selectUsersAdapter.setName(ufb.getUserid());
            selectUsersAdapter.execute();
            user = selectUsersAdapter.getUser();

            // The volume properties supply the version strings and the security integration option
            // read further down.
            gvpAdapter = new AcGetVolumePropertiesAdapter();
            gvpAdapter.setParameterHandler(arb);
            gvpAdapter.execute();
        }
        else
        {
            // The placeholder has notifications off and takes its home folder, id, name and
            // password from the session bean.
            user = new User();
            user.setAttachReportInEmail(Boolean.FALSE);
            user.setDefaultPrinterName(null);
            user.setDescription("");
            user.setEmailAddress("");
            user.setEncryptedPwd(null);
            user.setFailureNoticeExpiration(null);
            user.setHomeFolder(ufb.getHomefolder());
            user.setId(ufb.getUserid());
            user.setIsLoginDisabled(Boolean.FALSE);
            user.setMaxJobPriority(1000L);
            user.setMaxNotices(null);
            user.setName(ufb.getUserid());
            user.setPassword(ufb.getPassword());
            user.setSendEmailForFailure(Boolean.FALSE);
            user.setSendEmailForSuccess(Boolean.FALSE);
            user.setSendNoticeForFailure(Boolean.FALSE);
            user.setSendNoticeForSuccess(Boolean.FALSE);
            user.setSuccessNoticeExpiration((long) 0);
            user.setViewPreference(UserViewPreference.Default);
        }
            
        // Copies the user's home folder back into the session bean, or an empty string when there
        // is no user or the folder is empty.
        if (null != user && !user.getHomeFolder().equals(""))
        {
            ufb.setHomefolder(user.getHomeFolder());
        }
        else
        {
            ufb.setHomefolder("");
        }

        ProfileBean pb = ufb.getProfile();

        // The original email records the value just loaded; saveOptions updates it only after a
        // successful save.
        uofm.setEmail(user!= null ? user.getEmailAddress():"");
        uofm.setOriginalEmail(user!= null ? user.getEmailAddress():"");
        uofm.setCurrentSkin(pb.getSkin());
        uofm.setCurrentView(pb.getView());
        uofm.setCurrentAnalyticsExpLevel(pb.getAnalyticsExperienceLevel());
        uofm.setShowFilters(pb.isShowFilters());
        uofm.setViewNewBrowserWindow(pb.isViewInNewBrowserWindow());
        String defaultDashboardLayout = pb.getDefaultDashboardLayout();

        uofm.setOriginalDashboardLayout(defaultDashboardLayout != null ? defaultDashboardLayout : "");
        uofm.setDefaultDashboardLayout(defaultDashboardLayout != null ? defaultDashboardLayout : "");

        // freeform layout settings from the user profile
        uofm.setFreeFormLayoutShowGrid(Boolean.valueOf(pb.getFreeFormLayoutShowGrid()));
        uofm.setOriginalFreeFormLayoutShowGrid(uofm.getFreeFormLayoutShowGrid());
        uofm.setFreeFormLayoutSnapToGrid(Boolean.valueOf(pb.getFreeFormLayoutSnapToGrid()));
        uofm.setOriginalFreeFormLayoutSnapToGrid(uofm.getFreeFormLayoutSnapToGrid());

        uofm.setAutoSaveDashboard(pb.isAutoSaveDashboard());
        // The delay falls back to the application default when the profile has none. The custom
        // delay is kept only when the delay is "custom": "custom" with custom value "45" keeps
        // "45", while any other delay gives "".
        String defaultAutoSaveTime = Utility.getDefaultAutoSaveDashboardDelay();
        String autoSaveDashBoardDelay = pb.getAutoSaveDashboardDelay();
        String autoSaveDashboardCustomDelay = "custom"
        .equalsIgnoreCase(autoSaveDashBoardDelay) ?
                        pb.getAutoSaveDashboardDelayCustom() : "";

        uofm.setAutoSaveDashboardDelay(autoSaveDashBoardDelay != null ?
                        autoSaveDashBoardDelay : defaultAutoSaveTime);
        uofm.setAutoSaveDashboardDelayCustom(autoSaveDashboardCustomDelay);

        // Grid spacing options are built pairwise from two parallel constant arrays. The names
        // array must be at least as long as the values array, or the loop overruns it.
        ArrayList<Property> freeFormLayoutDefaultGridSpacingOptions = new ArrayList<Property>();
        String[] values = AcConstants.DASHBOARD_GRID_SPACING_VALUE;
        String[] names = AcConstants.DASHBOARD_GRID_SPACING_DISPLAY_NAME;

        for (int index = 0; index < values.length; index++)
        {
            Property property = new Property();
            property.setProperty("name", values[index]);
            property.setProperty("displayname", names[index]);

            freeFormLayoutDefaultGridSpacingOptions.add(property);
        }
        uofm.setFreeFormLayoutDefaultGridSpacingOptions(freeFormLayoutDefaultGridSpacingOptions);

        String freeFormLayoutDefaultGridSpacingValue = pb.getFreeFormLayoutDefaultGridSpacing();

        uofm.setFreeFormLayoutDefaultGridSpacing(freeFormLayoutDefaultGridSpacingValue);
        uofm.setOriginalFreeFormLayoutDefaultGridSpacing(uofm.getFreeFormLayoutDefaultGridSpacing());

        // get dashboard template information
        uofm.setDashboardTemplateType(pb.getDashboardTemplateType());
        uofm.setDashboardTemplatePath(pb.getDashboardTemplatePath());

        // Notification flags and their originals are loaded only when a user record exists;
        // otherwise the form keeps its current values.
        if (null != user)
        {
            uofm.setSuccEmail(user.getSendEmailForSuccess());
            uofm.setOriginalSuccEmail(user.getSendEmailForSuccess());
            uofm.setSuccComp(user.getSendNoticeForSuccess());
            uofm.setOriginalSuccComp(user.getSendNoticeForSuccess());
            uofm.setFailEmail(user.getSendEmailForFailure());
            uofm.setOriginalFailEmail(user.getSendEmailForFailure());
            uofm.setFailComp(user.getSendNoticeForFailure());
            uofm.setOriginalFailComp(user.getSendNoticeForFailure());
        }

        uofm.setSystemName(ufb.getSystemname());

        // For workgroup repositories these stay null and 0, so the system version shows
        // NOT_AVAILABLE and the option is 0.
        String functionVer = null;
        String actuateVer = null;
        int securityIntegrationOption = 0;

        if(!isEFC)
        {
            functionVer = gvpAdapter.getActuateVersion();
            actuateVer = gvpAdapter.getActuateBuildNumber();
            securityIntegrationOption = gvpAdapter.getSecurityIntegrationOption();
        }

        // NOT_AVAILABLE is shown if either part is missing; otherwise LBL_BUILD is formatted with
        // the version and the build number.
        if (functionVer == null || actuateVer == null)
        {
            uofm.setSystemVersion(getResources(request).getMessage(ufb.getLocale(),
                                                                         "NOT_AVAILABLE"));
        }
        else
        {
            uofm.setSystemVersion(getResources(request).getMessage(ufb.getLocale(),
                                                                         "LBL_BUILD",
                                                                         functionVer, actuateVer));
        }
        
        String iportalVer=null;
        String iportalBuildNumber = null;       
        // The portal's own version comes from the VersionInfo singleton, not from the server.
        VersionInfo versionInfo = VersionInfo.instance();
        iportalVer = versionInfo.getVersion();
        iportalBuildNumber = versionInfo.getBuildNumber();
        if (iportalVer == null || iportalBuildNumber == null)
        {
            uofm.setIportalVersion(getResources(request).getMessage(ufb.getLocale(),
                                                                         "NOT_AVAILABLE"));
        }
        else
        {
            uofm.setIportalVersion(getResources(request).getMessage(ufb.getLocale(),
                                                                         "LBL_BUILD",
                                                                         iportalVer, iportalBuildNumber));
        }

        uofm.setSecurityIntegrationOption(securityIntegrationOption);

        // Each view's label comes from the key "options.label.views." plus the lowercased view
        // name, and the set is ordered by the PropertyComparator. If the comparator ranks two
        // entries equal, the TreeSet keeps only the first.
        TreeSet<Property> views = new TreeSet<Property>(new PropertyComparator("displayname"));

        for (int i=0; i< AcConstants.VIEWS.length; ++i)
        {
            String displayName = getResources(request).getMessage(ufb.getLocale(),
                                                       "options.label.views."
                                                        + AcConstants.VIEWS[i].toLowerCase() );
            Property prop = new Property();
            prop.setProperty("name", AcConstants.VIEWS[i]);
            prop.setProperty("displayname", displayName);
            views.add(prop);
        }
        uofm.setViews(views);
        
        // The analytics experience levels offered depend on the session user's role names.
        uofm.setAnalyticsExpLevels(FeatureManager.getInstance(request).getAnalyticsExpLevels(ufb.getRoleNames()));

        uofm.setInitialized(true);
    }
    
    /**
     * Before a save, fills any null form field from the profile, so updateProfileBean does not
     * copy nulls into it. The auto-save fields are filled as a group, and only when the delay is
     * null, using the same default and custom rules as populateFormFromProfile.
     */
    public void initFormWithDefaultValues(AcRequestHandlerBean arb, UserOptionsActionForm uofm, ProfileBean pb)
    {
        if(uofm.getCurrentSkin() == null)
        {
            uofm.setCurrentSkin(pb.getSkin());
        }

        if(uofm.getCurrentView() == null)
        {
            uofm.setCurrentView(pb.getView());
        }
        
        if(uofm.getCurrentAnalyticsExpLevel() == null)
        {
            uofm.setCurrentAnalyticsExpLevel(pb.getAnalyticsExperienceLevel());
        }
        
        if(uofm.getFreeFormLayoutDefaultGridSpacing() == null)
        {
            uofm.setFreeFormLayoutDefaultGridSpacing(pb.getFreeFormLayoutDefaultGridSpacing());
        }
        
        if(uofm.getAutoSaveDashboardDelay() == null)
        {
            uofm.setAutoSaveDashboard(pb.isAutoSaveDashboard());
            // given default auto save time
            String defaultAutoSaveTime = Utility.getDefaultAutoSaveDashboardDelay();
            String autoSaveDashBoardDelay = pb.getAutoSaveDashboardDelay();
            String autoSaveDashboardCustomDelay = "custom"
            .equalsIgnoreCase(autoSaveDashBoardDelay) ? pb.getAutoSaveDashboardDelayCustom() : "";

            uofm.setAutoSaveDashboardDelay(autoSaveDashBoardDelay != null ? autoSaveDashBoardDelay : defaultAutoSaveTime);
            uofm.setAutoSaveDashboardDelayCustom(autoSaveDashboardCustomDelay);
        }
    }
    
    /**
     * Copies the form's settings into the session's ProfileBean in memory only;
     * updateUserProfileOnServer sends it to the server afterwards. A requested reset also copies
     * the template type and path and clears the flag saying a personal dashboard profile exists.
     */
    public void updateProfileBean(AcRequestHandlerBean arb, UserOptionsActionForm uofm, ProfileBean pb)
    {
        pb.setAnalyticsExperienceLevel(uofm.getCurrentAnalyticsExpLevel());
        pb.setDashboardDefaultLayout(uofm.getDefaultDashboardLayout());
        
        pb.setFreeFormLayoutShowGrid(uofm.getFreeFormLayoutShowGrid());
        pb.setFreeFormLayoutSnapToGrid(uofm.getFreeFormLayoutSnapToGrid());
        pb.setFreeFormLayoutDefaultGridSpacing(uofm.getFreeFormLayoutDefaultGridSpacing());

        pb.setShowFilters(uofm.isShowFilters());
        pb.setSkin(uofm.getCurrentSkin());
        pb.setView(uofm.getCurrentView());
        pb.setViewInNewBrowserWindow(uofm.isViewNewBrowserWindow());
        pb.setAutoSaveDashboardDelay(uofm.getAutoSaveDashboardDelay());
        pb.setUseDefaultAutoSaveSettings(uofm.getUseDefaultAutoSaveSettings());
        pb.setAutoSaveDashboard(uofm.isAutoSaveDashboard());
        pb.setAutoSaveDashboardDelayCustom(uofm.getAutoSaveDashboardDelayCustom());

        // a reset personal dashboard falls back to the template
        if(uofm.isResetPersonalDashboard())
        {
            pb.setDashboardTemplatePath(uofm.getDashboardTemplatePath());
            pb.setDashboardTemplateType(uofm.getDashboardTemplateType());
            pb.setDashboardProfileExist(false);
        }
    }
    
    /**
     * Updates the user record only when the security integration option is 1 or less and the form
     * reports changed user properties. The new User gets the email only if it changed and the
     * password only if copyFormProperties sets one. Returns the adapter's error, or null when
     * nothing was sent or the update succeeded.
     */
    public MessageItem updateUserProperties(AcRequestHandlerBean arb, UserInfoBean ufb, UserOptionsActionForm uofm, ProfileBean pb)
    {
        if ((uofm.getSecurityIntegrationOption() <= 1) && uofm.isUserPropertiesChanged())
        {
            AcUpdateUserAdapter updateUserAdapter = new AcUpdateUserAdapter();
        	User user = new User();

            copyFormProperties(uofm, user);
            updateUserAdapter.setParameterHandler(arb);
            updateUserAdapter.setAttributes(user);
            updateUserAdapter.setUsername(ufb.getUserid());
            updateUserAdapter.execute();

            if (updateUserAdapter.getErrorObj() != null)
            {
                return updateUserAdapter.getErrorObj();
            }
        }
        
        return null;
    }
    
    public void saveUserSettingsToCookies(HttpServletRequest request, HttpServletResponse response,
        UserOptionsActionForm uofm, UserInfoBean ufb)
    {
        AcLocale acLocale = ufb.getAcLocale();
        AcTimeZone timezone = ufb.getTimezone();
        CookieHandlerBean cookieBean = new CookieHandlerBean();
        cookieBean.setRequest(request);
        
        // Writes the filter and new-window settings, together with the session locale and
        // timezone, through the cookie helper.
        cookieBean.saveJsprcBrowserSettings(request, response, request.getSession(), uofm.isShowFilters(), uofm.isShowFilters(), false, uofm.isViewNewBrowserWindow(), acLocale, timezone);

        // remember the selected skin for a year
        CookieHandlerBean.createCookie(request, response, "skin", uofm.getCurrentSkin(),31536000);
    }

    /**
     * Sends the profile to the server with the user's internal id and the locale as a string;
     * returns the adapter's error, or null on success.
     */
    public MessageItem updateUserProfileOnServer(AcRequestHandlerBean arb, UserInfoBean ufb, ProfileBean pb)
    {
        AcSaveUserProfileAdapter saveUserProfileAdapter = new AcSaveUserProfileAdapter(ufb.getInternalid(), pb, ufb.getLocale().toString());
        saveUserProfileAdapter.setParameterHandler(arb);
        saveUserProfileAdapter.execute();
        return saveUserProfileAdapter.getErrorObj();
    }

    /**
     * The order matters: defaults fill the form, then cookies and the in-memory profile are
     * written before the server profile and user updates. A server failure returns early, leaving
     * cookies and the profile bean already changed, and the session bean is updated only if both
     * server steps succeed.
     */
    public MessageItem saveOptions(UserOptionsActionForm uofm, UserInfoBean ufb, AcRequestHandlerBean arb,
            HttpServletRequest request, HttpServletResponse response)
    {
        MessageItem message = null;

        // The user id "anonymous", compared ignoring case, may not save, and nothing is written
        // for it.
        if (ufb.getUserid().equalsIgnoreCase(
                "anonymous"))
        {
            message = new MessageItem();
            message.setKey("ERRMSG_ANONYMOUS_OPERATION_DENIED");
            return message;
        }

        ProfileBean pb = ufb.getProfile();
        
        initFormWithDefaultValues(arb, uofm, pb);
        
        saveUserSettingsToCookies(request, response, uofm, ufb);
        updateProfileBean(arb, uofm, pb);
        message = updateUserProfileOnServer(arb, ufb, pb);
        if (message != null)
            return message;
        message = updateUserProperties(arb, ufb, uofm, pb);
        if (message != null)
            return message;
        
        // The original email is moved forward only after both server updates succeed.
        uofm.setOriginalEmail(uofm.getEmail());
        updateUserInfoBean(arb, uofm, ufb);

        return null;
    }
    
    /**
     * Notification flags are stored as the strings "true" and "false". Each change flag is
     * computed before its session value is overwritten, because swapping the two steps would
     * always report no change.
     */
    public void updateUserInfoBean(AcRequestHandlerBean arb, UserOptionsActionForm uofm, UserInfoBean ufb)
    {
        ufb.setEmailForSuccess(Boolean.toString(uofm.isSuccEmail()));
        ufb.setEmailForFailure(Boolean.toString(uofm.isFailEmail()));
        ufb.setSuccessNotice(Boolean.toString(uofm.isSuccComp()));
        ufb.setFailureNotice(Boolean.toString(uofm.isFailComp()));
        // Compares against the value captured at the start of execute, not against the session
        // bean, which is about to change.
        setShowFiltersChanged(showFilters != uofm.isShowFilters());

        ufb.setShowFilters(uofm.isShowFilters());

        // Comparisons ignore case, so switching from "Default" to "default" does not count as a
        // change.
        setSkinChanged(!ufb.getSkinName().equalsIgnoreCase(uofm.getCurrentSkin()));
        ufb.setSkinName(uofm.getCurrentSkin());

        setViewChanged(!ufb.getView().equalsIgnoreCase(uofm.getCurrentView()));
        ufb.setView(uofm.getCurrentView());    
    }    

    /**
     * Accepts only a path inside the context. It must start with one '/' (not "//"), contain no
     * backslash, have no "." or ".." segment, have no ':' in any segment, and not start with
     * WEB-INF or META-INF. The query, fragment and ';' part are cut off first, so
     * "/options/view.do?x=1" is checked as "/options/view.do" and passes.
     */
    private static boolean isContextForwardPath(String path)
    {
        if (!path.startsWith("/") || path.startsWith("//") || path.indexOf('\\') >= 0)
        {
            return false;
        }
        String p = path;
        int end = p.indexOf('?');
        if (end >= 0)
        {
            p = p.substring(0, end);
        }
        end = p.indexOf('#');
        if (end >= 0)
        {
            p = p.substring(0, end);
        }
        end = p.indexOf(';');
        if (end >= 0)
        {
            p = p.substring(0, end);
        }
        // Segments are lowercased in English, so "/Web-Inf/a.jsp" is caught as "web-inf".
        String[] segments = p.toLowerCase(Locale.ENGLISH).split("/");
        for (String segment : segments)
        {
            if (".".equals(segment) || "..".equals(segment) || segment.indexOf(':') >= 0)
            {
                return false;
            }
        }
        // splitting a path that begins with '/' leaves an empty string at index 0, so index 1
        // holds the first real segment; "/WEB-INF/x.jsp" gives ["", "web-inf", "x.jsp"] and is
        // rejected.
        return !(segments.length > 1
                 && ("web-inf".equals(segments[1]) || "meta-inf".equals(segments[1])));
    }

    /**
     * A missing parameter gives false; otherwise parseBoolean applies, so "TRUE" gives true and
     * "yes" gives false.
     */
    private static boolean getBooleanParameter(AcRequestHandlerBean arb,
                                               String parameterName)
    {
        String par = arb.getParameter(parameterName);

        if (par == null)
        {
            return false;
        }

        return Boolean.parseBoolean(par);
    }

    /**
     * This method validate parameters in the request.
     * @param arb AcRequestHandlerBean instance
     * @param uofm UserOptionsActionForm instance
     * @param ufb UserInfoBean instance
     * @param bSave boolean flag showing if save current settings
     * @return null means no error message, otherwise it returns the error message
     */
    public MessageItem validateRequest(AcRequestHandlerBean arb, UserOptionsActionForm uofm,
                                   UserInfoBean ufb, boolean bSave)
    {
        // get password
        String oldKey = uofm.getOldKey();
        // The three password fields are checked only when saving and at least one of them is
        // non-empty.
        String newKey = uofm.getNewKey();
        String confirmKey = uofm.getConfirmKey();
        MessageItem errMsg = null;

        // check the passwords
        boolean bPassword = (oldKey != null && oldKey.length() > 0) ||
                            (newKey != null && newKey.length() > 0) ||
                            (confirmKey != null && confirmKey.length() > 0);

        if (bSave && bPassword)
        {
            // compareTo is exact and case-sensitive. A new and confirmed password that differ are
            // reported before the old password is checked against the session password.
            if (newKey != null && 0 != newKey.compareTo(confirmKey))
            {
                errMsg = new MessageItem();
                errMsg.setKey("ERRMSG_WRONG_REENTERED_PASSWORD");
            }
            else if (0 != ufb.getPassword().compareTo(oldKey))
            {
                errMsg = new MessageItem();
                errMsg.setKey("ERRMSG_WRONG_EXISTING_PASSWORD");
            }
        }
        
        if(errMsg != null)
        {
            // The message text is resolved in the user's locale from the servlet's internal
            // resources.
            MessageResources msgResources = this.servlet.getInternal();
            String msg = msgResources.getMessage(ufb.getLocale(), errMsg.getKey());
            errMsg.setMessage(msg);
        }

        return errMsg;
    }

    /**
     * This method copy values from form object to User Object.
     *
     * @param uofm UserOptionsActionForm instance
     * @param user User instance
     */

    public void copyFormProperties(UserOptionsActionForm uofm, User user)
    {
        // The email is copied only when the form reports it changed, so an unchanged address is
        // not sent.
        if (uofm.isEmailChanged())
        {
            user.setEmailAddress(uofm.getEmail());
        }

        String oldKey = uofm.getOldKey();
        String newKey = uofm.getNewKey();
        // A password is set when the old value is present and differs from the new one: old "a"
        // and new "b" sets "b", while "a" and "a" sets nothing.
        boolean bSetPassword = oldKey != null && !oldKey.equals(newKey);

        if (bSetPassword)
        {
            String password = uofm.getNewKey();
            String encrypted = null;
            
            // Encryption is attempted only for a non-null password. If it throws or returns null,
            // the plain password goes into setPassword instead of setEncryptedPwd.
            if(password != null && encryptPasswords == true)
            {
            	try
            	{
                    encrypted = StaticFuncs.getEncryptedUTF8PWD(password);
            	}
            	catch(Exception e)
            	{
                    // fall back to the plain password below
            	}                    
            }
            
            if(encrypted != null)
            {
                user.setEncryptedPwd(encrypted);
            }
            else
            {
                user.setPassword(password);
            }
        }
        // The notification flags are always copied, whether or not they changed.
        user.setSendEmailForFailure(uofm.isFailEmail());
        user.setSendEmailForSuccess(uofm.isSuccEmail());
        user.setSendNoticeForFailure(uofm.isFailComp());
        user.setSendNoticeForSuccess(uofm.isSuccComp());
    }

    /**
     * This method is to set whether skin changes or not.
     * @param skinChanged boolean type indicate if skin changes or not
     */
    public void setSkinChanged(boolean skinChanged)
    {
        // Written by updateUserInfoBean; execute then adds skinChanged=true to the forward
        // parameters.
        this.skinChanged = skinChanged;
    }

    /**
     * This method is to set whether show filter changes or not.
     * @param showFilterChanged boolean type indicate if show filter changes or not
     */
    public void setShowFiltersChanged(boolean showFilterChanged)
    {
        // Written by updateUserInfoBean by comparing the form with the showFilters field captured
        // at the start of execute.
        this.showFilterChanged = showFilterChanged;
    }

    /**
     * This method is to return whether show filter changed or not
     * @return boolean showFilterChanged
     */
    public boolean isShowFilterChanged()
    {
        return this.showFilterChanged;
    }

    /**
     * This method is to return whether skin changed or not
     * @return boolean skinChanged
     */
    public boolean isSkinChanged()
    {
        return this.skinChanged;
    }

    /**
     * This method is to set whether the view changes or not.
     * @param viewChanged boolean type indicate if view changes or not
     */
    public void setViewChanged(boolean viewChanged)
    {
        // Written by updateUserInfoBean; when true, execute adds viewChanged=true and sets the
        // optionsViewChanged session attribute.
        this.viewChanged = viewChanged;
    }

    /**
     * This method is to return whether the view changed or not
     * @return boolean viewChanged
     */
    public boolean isViewChanged()
    {
        return this.viewChanged;
    }
}
