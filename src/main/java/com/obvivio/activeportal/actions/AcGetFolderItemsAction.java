/*
 * Struts action that shows a repository folder's contents. execute rejects the request if the
 * common checks fail, the portal license options are missing or the Documents feature is off. It
 * then syncs filter settings between the request, the session's UserInfoBean and the form, and
 * calls loadFolderItems. loadFolderItems resolves the folder, builds name and file-type search
 * conditions with buildFileTypeFilter, queries the repository, sorts the results into categories
 * with categorizeFiles and sets breadcrumbs. The chosen forward depends on dashboard mode, the
 * login origin and the doFrame parameter.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.FileListActionForm;
import com.obvivio.activeportal.forms.GeneralFilterActionForm;
import com.obvivio.activeportal.forms.SearchFilesActionForm;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.activeportal.idapiadapter.IPortalGetFolderItemsAdapter;
import com.obvivio.iportal.license.LicenseManager;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.FileTypes;
import com.obvivio.reportcast.utils.IPortalFileTypeManager;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfFile;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.GetFolderItemsResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Lists the items of a repository folder.
 */
public class AcGetFolderItemsAction extends AcBaseAction
{

    /**
     * Checks the login and the licensed features, applies the filter settings
     * and loads the items of the requested folder.
     */
    @Override
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        // The handler wraps this request and response and is released before each forward that
        // goes through ach.release().
        AcRequestHandlerBean ach = new AcRequestHandlerBean();
        ach.setRequest(request);
        ach.setResponse(response);
        
        String ret = null;
        // A non-null result names the forward to take at once, and no folder work is done.
        if ((ret = commonActionOperations(ach, response)) != null)
        {
            ach.release();
            return mapping.findForward(ret);
        }
        
            // The license check runs only for non-enterprise repositories. For those, folder view
            // is refused if the license reports no options, or only one option while
            // isSVAllowed(null, false) is true.
            if(ach.getUserInfoBeanFromSession().isEnterpriseRepository() == false)
            {
                ach.getAcLocale().getJavaLocale();
                ArrayList al = LicenseManager.getSupportedOptions();
                boolean hasPortalOption = true;
                if(al.size() == 0)
                {
                    hasPortalOption = false;
                }else if((al.size() == 1) && (LicenseManager.isSVAllowed(null, false))){
                    hasPortalOption = false;
                }
                if(hasPortalOption == false)
                {
                    // The message text is resolved from the ActivePortalResources bundle, and the
                    // popup flag and error object go into request attributes for the "error" page.
                    MessageItem errObj = Utility.createErrorObj("LBL_FOLDERVIEW_NOT_SUPPORTED", null,null);
                    errObj.setMessage(MessageBean.getMessage("com.obvivio.activeportal.resources.ActivePortalResources", errObj));
                    request.setAttribute("showerrorinpopup", "true");
                    request.setAttribute("__ERROR__MESSAGE", errObj);
                    return mapping.findForward("error");
                }
            }
        
        MessageItem errObj = null;
        
        // Without the Documents feature, the request is sent to the error forward with "Documents"
        // as the message argument.
        UserInfoBean ui = ach.getUserInfoBeanFromSession();
        if(ui.getFeatureOptionsBean().isDocumentsFeature() == false)
        {
            errObj = new MessageItem("errors.functionality.permissiondenied");
            errObj.addArgument("Documents");
        }
        if(errObj != null)
        {
            ach.release();
            return mapping.findForward(resolveErrorForward(request, errObj));
        }
        
        
        // The filter settings live in the session's UserInfoBean, so they carry over between
        // requests until they are applied or reset again.
        if(form != null)
        {
            GeneralFilterActionForm uForm = (GeneralFilterActionForm) form;
            
             UserInfoBean thisUser = ach.getUserInfoBeanFromSession();
                
            // When both flags are true, applyfilter wins and resetFilter is ignored.
            boolean applyFilter = StaticFuncs.getBoolean(ach.getParameterFromHttpRequest("applyfilter", "false"), false);
            boolean resetFilter = StaticFuncs.getBoolean(ach.getParameterFromHttpRequest("resetFilter", "false"), false);
            
            //Get the parameter list from request.
            if(applyFilter)
            {
                // Missing request parameters fall back to "false" here, so any show option left
                // out of the submitted form is switched off.
                thisUser.setFilter(ach.getParameterFromHttpRequest("filter", ""));
                thisUser.setShowdocuments(ach.getParameterFromHttpRequest("showdocuments", "false"));

                thisUser.setShowexecutables(ach.getParameterFromHttpRequest("showexecutables", "false"));
                thisUser.setShowfolders(ach.getParameterFromHttpRequest("showfolders", "false"));
                thisUser.setOnlylatest(ach.getParameterFromHttpRequest("onlylatest", "false"));
                thisUser.setRecursive(ach.getParameterFromHttpRequest("recursive", "false"));
            }
            else if(resetFilter)//load none filter settings
            {
                // Resetting restores the defaults: no name filter, all three kinds shown, all
                // versions, not recursive.
                thisUser.setFilter("");
                thisUser.setShowdocuments("true");

                thisUser.setShowexecutables("true");
                thisUser.setShowfolders("true");
                thisUser.setOnlylatest("false");
                thisUser.setRecursive("false");
            }
            // The form is always filled from the session values. Unparsable values default to
            // false for recursive and latest-only, and to true for the show options.
            uForm.setFilter(thisUser.getFilter());
            uForm.setRecursive(StaticFuncs.getBoolean(thisUser.isRecursive(), false));
            
            uForm.setOnlyLatest(StaticFuncs.getBoolean(thisUser.getOnlylatest(), false));
            uForm.setShowDocuments(StaticFuncs.getBoolean(thisUser.getShowdocuments(), true));
            
            uForm.setShowExecutables(StaticFuncs.getBoolean(thisUser.getShowexecutables(), true));
            uForm.setShowFolders(StaticFuncs.getBoolean(thisUser.getShowfolders(), true));
            uForm.setApplyFilter(applyFilter);
            uForm.setResetFilter(resetFilter);

            uForm.setFilterEnabled(thisUser.isShowFilters());
        }
        
        // Some load errors are tolerated, and the page is then rendered without the failing list.
        if((errObj = loadFolderItems( request, ach, (FileListActionForm) form)) != null)
        {
            boolean validParms = true;
            String hm = ui.getHomefolder();
            String cf = ui.getCurrentfolder();
            if(cf != null && cf.length()> 0)
            {
                // The last character of the current folder is dropped before comparing it with the
                // home folder. For example, current "/home/u1/" and home "/home/u1" match, so the
                // current folder is reset to the root and the error is ignored.
                String subStr = cf.substring(0,cf.length() - 1);
                if(subStr.equalsIgnoreCase(hm))
                {
                    ui.setCurrentfolder("/");
                    validParms = false;
                }
            }else{
                // With no current folder, only error key "3033" is ignored. Any other key, or a
                // non-empty current folder that is not the home folder, leads to the error
                // forward.
                if(errObj.getKey().equalsIgnoreCase("3033"))
                {
                    validParms = false;
                }
            }
            if(validParms)
            {
                ach.release();
                return mapping.findForward(resolveErrorForward(request, errObj));
            }
        }
        
        // The startup message is passed through unchanged for the page to display.
        String startupMessage = ach.getParameterFromHttpRequest("startupmessage", null);
        if(startupMessage != null){
            request.setAttribute("startupmessage", startupMessage);
        }
        // The request parameter takes precedence. The session property is read only when the
        // parameter is absent and is then cleared to "false", so the login state affects only the
        // first listing after login.
        String fromLogin = request.getParameter("fromLogin");
         
        if (fromLogin == null)
            fromLogin = ui.getProperty("fromLogin");
        
        ui.setProperty("fromLogin", "false");
        
        ActionForward gotoForward = null;
        
        String goto_forward = "success";
        
        String doFrameVal = null;
        String fromDashboard = ach.getParameter("fromDashboard");
        // The effective condition is: dashboard mode is on, the request did not come from the
        // dashboard, the repository is enterprise and the user has no dashboard profile. In that
        // case the "dashboard" forward is used instead of the folder page.
        if (Utility.isDashboardMode() &&
               (!Utility.isDashboardMode() || 
                  (!"true".equalsIgnoreCase(fromDashboard) && 
                   ui.isEnterpriseRepository() && !ui.isDashboardProfileExist())))
        {
           gotoForward = findForwardFromDashboard(ach, mapping, "dashboard", null); 
        
        }
         else{ 
            // The doFrame query fragment is built only when it is needed. Right after login with
            // the "treeview" skin it defaults to "doframe=true"; after login with any other skin
            // no fragment is passed.
            String doFrame = ach.getParameter("doFrame");

            if ("true".equalsIgnoreCase(fromLogin)){ 
                
                if("treeview".equalsIgnoreCase(ui.getSkinName())){
                    if (doFrame != null)
                        doFrameVal = "doFrame=" + doFrame;
                    else
                        doFrameVal = "doframe=true";
                }
            }else{
                // In normal navigation the fragment is added only when the request carries
                // doFrame.
                if (doFrame != null)
                    doFrameVal = "doFrame=" + doFrame;
            }
            gotoForward = findForwardFromDashboard(ach, mapping, goto_forward, doFrameVal); 
        }
        
        // Released only after both forward branches have used the handler.
        ach.release();
        
        return gotoForward;
        
    }
    
    /**
     * This gets the file list for the specified folder. It validates the parameters and sets the
     * reuired parameters into the UserInfoBean
     */
    private MessageItem loadFolderItems(HttpServletRequest request,
                                        AcRequestHandlerBean ach,
                                        FileListActionForm uForm)
    {
        
        // The session bean supplies the filter options and receives the resolved current folder.
        UserInfoBean uib = ach.getUserInfoBeanFromSession();
        
        FileTypes ftFT = (FileTypes) request.getAttribute("fileTypeList");
        
        // Search forms that reuse this action do not get the detail display flag.
        if (!(uForm instanceof SearchFilesActionForm))
            request.setAttribute("displayDetail", "true");
        
        // Get the FolderId, if the navigation to particular parent happens with  a link
        String folderId = ach.getGenericParameter("id", null);
        String folderName = ach.getGenericParameter("folder", null);
        
        String fetchSize = ach.getParameter("__fetchSize");
        
        // A folder id takes precedence over a name. Without an id, a missing or blank name means
        // the root "/".
        if (folderId != null && folderId.trim().length() != 0)
        {
            uForm.setFolderId(folderId);
            
            if (folderName == null || folderName.trim().length() <= 0)
                uForm.setFolderName(null);
            else
                uForm.setFolderName(folderName);
        }
        else
        {
            // No folder id given, assume its based on folder name.
            if (folderName == null || folderName.trim().length() == 0)
                folderName = "/";
            
            uForm.setFolderName(folderName);
            uForm.setFolderId(null);
        }
        
        // For enterprise repositories the id is turned into a name by a details lookup that
        // returns only the "Name" field, because the folder query below works by name.
        if(folderId != null && folderId.trim().length() != 0 && uib.getRepositoryType().equalsIgnoreCase("Enterprise"))
        {
            IPortalGetFileDetailsAdapter2 getFileDetails = new IPortalGetFileDetailsAdapter2();
            getFileDetails.setFileId(folderId);
            getFileDetails.setHttpRequest(request);
            getFileDetails.setParameterHandler(ach);
            getFileDetails.setResultDef(new String[]{"Name"});
            
            getFileDetails.execute();
            
            folderName = getFileDetails.getFileName();
        }
        
        // An empty name from the lookup is treated as the root.
        if(folderName.equalsIgnoreCase(""))
            folderName = "/";
        
        // The name filter defaults to "*", which matches everything, unless a filter is being
        // applied.
        String filter = "*";
        Vector list = new Vector();
        
        Boolean latestOnly = Boolean.valueOf(uib.getOnlylatest());
        boolean applyFilter = StaticFuncs.getBoolean(ach.getParameterFromHttpRequest("applyfilter", "false"), false);
        
        if (uForm != null)
            filter = uForm.getFilter();
        
        if (uForm != null)
        {
            // A filter from the form is used only on the request that applies it and only if it is
            // not blank. A trailing "*" is added, so "sales" becomes "sales*", a prefix match.
            if (!applyFilter || "".equals(filter.trim()))
            {
                filter = "*"; // No filter at all.
            }
            if (!filter.endsWith("*"))
                filter  = filter  + "*";

            // A null result means that all kinds are hidden. The query is then skipped and no
            // categories are set.
            list = buildFileTypeFilter(uForm, ftFT); // build types filter
        }
        
        
        // The folder recorded as current defaults to the requested name.
        String cfId = folderName;
        if (list != null)
        {
            // The optional fetch size from the request limits how many items come back.
            IPortalGetFolderItemsAdapter request2 = new IPortalGetFolderItemsAdapter(fetchSize);
            
            request2.setParameterHandler(ach);
            
            request2.getRequest().setFolderName(folderName);
            request2.getRequest().setLatestVersionOnly(latestOnly);
            // The name condition and each type entry are added as separate search conditions on
            // the same query.
            request2.addSearchCondition(FileField.Name, filter);
            Enumeration e = list.elements();
            while (e.hasMoreElements())
            {
                request2.addSearchCondition(FileField.FileType, (String) e.nextElement());
            }
            request2.setIsRepositoryService(true);
            request2.setCurrentFolder(uib.getCurrentfolder());
            
            // A null response means the call failed, and the adapter's own error object is
            // returned to execute.
            GetFolderItemsResponse response = (GetFolderItemsResponse) request2.execute();

            if (response == null)
            {
                return request2.getErrorObj();
            }
            
            ArrayOfFile folderItems = response.getItemList();

            
            cfId = folderName;
            
            // For non-enterprise repositories the current folder is taken from the server session
            // rather than from the requested name.
            if (!uib.isEnterpriseRepository())
            {
                String cur = request2.getiPortalSession().getCurrentFolder();
                cfId = cur;
            }
            
            // Categorizing can fail when no file-type list is available, and that error is passed
            // up as well.
            MessageItem errObj = categorizeFiles(uForm, folderItems, ach);
               
            if (errObj != null)
                return errObj;
        }
        
        // Stored before the breadcrumbs are built, because they are made from this value.
        uib.setCurrentfolder(cfId);
 
        // Folder list
        if (uib.isAlwaysGetFolderList())
        {
            // A second, unfiltered query with only a Directory type condition gives the folder
            // list, so folders stay listed even when the main filter hides them.
            IPortalGetFolderItemsAdapter request3 = new IPortalGetFolderItemsAdapter();
            request3.setParameterHandler(ach);
            request3.getRequest().setFolderName(folderName);
            request3.addSearchCondition(FileField.Name, "*");
            request3.addSearchCondition(FileField.FileType, "Directory");
            request3.setIsRepositoryService(true);
            request3.execute();
            
            uForm.setFolders(Arrays.asList(request3.getFiles()));
        }
        // Set breadcrumbs
        setBreadcrumbs(uib, request, uib.getCurrentfolder(), null);
        
        return null;
    }
    
    /**
     * Categorizes the files into various categories and sets them into the formbean
     */
    protected final MessageItem categorizeFiles(FileListActionForm uForm,
                                                ArrayOfFile fileList,
                                                AcRequestHandlerBean ach)
    {
        // File types are looked up per repository type, locale, server, volume and auth id, and
        // decide which results count as executables.
        UserInfoBean thisUser = ach.getUserInfoBeanFromSession();
        IPortalFileTypeManager ftmgr = IPortalFileTypeManager.instance();
        
        // The final false argument is passed as given to the manager.
        FileTypes ftFT = ftmgr.getRepositoryFileTypes(thisUser.getRepositoryType(), thisUser.getAcLocale(),
                                                      thisUser.getServerurl(), thisUser.getVolume(),thisUser.getAuthid(), false);
        
        
        HttpServletRequest request = ach.getRequest();
        
        // In Workgroup repositories the query, data source and cube branches are skipped, so those
        // types fall through to the executable or document checks.
        boolean isWorkgroup = thisUser.getRepositoryType().equalsIgnoreCase("Workgroup");
        Vector Documents = new Vector();
        
        Vector executables = new Vector();
        Vector folders = new Vector();
        Vector queries = new Vector();
        Vector dataSources = new Vector();
        Vector cubeProfiles = new Vector();
        Vector dataCubes=new Vector();
        Vector allItems= new Vector(10);
        
        // Without a file-type list nothing can be classified, and the ERROR_EMPTY_FILETYPELIST key
        // is returned.
        if (ftFT == null)
        {
            MessageItem errObj = new MessageItem();
            errObj.setKey("ERROR_EMPTY_FILETYPELIST");
            return errObj;
        }
        
        if(fileList.getFile() != null)
        {
            File f;
            String fType;
            // The checks are applied in order, and each file goes into exactly one category and
            // also into allItems.
            int count = fileList.getFile().length;
            for (int i = 0; i < count; i++)
            {
                f = fileList.getFile(i);
                fType = f.getFileType();
                
                // Directories are matched by name before any type lookup.
                if (fType.equalsIgnoreCase("directory"))
                {
                    folders.addElement(f);
                    allItems.addElement(f);
                }
                else
                {
                    // Unknown types get the undefined file type, so the executable checks below
                    // still have a value to test.
                    FileType ft = ftFT.getFileType(fType);
                    if (ft == null)
                        ft = IPortalFileTypeManager.getUndefinedFileType();
                    
                    // With the show-latest-queries option on, consecutive versions of one query or
                    // data source collapse into one entry.
                    if(!isWorkgroup && fType.equalsIgnoreCase("dov"))
                    {
                        if(uForm.isShowLatestQueries())
                        {
                            addLatestVersion(queries,f);
                            addLatestVersion(allItems,f);
                        }else{
                            queries.addElement(f);
                            allItems.addElement(f);
                        }
                    }else if (!isWorkgroup && (fType.equalsIgnoreCase("dox") || fType.equalsIgnoreCase("iob") ||
                                               fType.equalsIgnoreCase("sma")))
                    {
                        if(uForm.isShowLatestQueries())
                        {
                            addLatestVersion(dataSources,f);
                            addLatestVersion(allItems,f);
                        }else{
                            dataSources.addElement(f);
                            allItems.addElement(f);
                        }
                    }else if (!isWorkgroup && fType.equalsIgnoreCase("dp4"))
                    {
                        cubeProfiles.addElement(f);
                        allItems.addElement(f);
                    }else if (!isWorkgroup && (fType.equalsIgnoreCase("cb4") ||fType.equalsIgnoreCase("cvw") ||fType.equalsIgnoreCase("odp") ))
                    {
                        dataCubes.addElement(f);
                        allItems.addElement(f);
                    }else if (ft.isExecutable()&& (fType.equalsIgnoreCase("dashboard") || fType.equalsIgnoreCase("gadget")))
                    {
                        // Executable dashboard and gadget types are listed with documents, not
                        // with executables.
                        Documents.addElement(f);
                        allItems.addElement(f);
                    }else if (ft.isExecutable() || (fType.equalsIgnoreCase("rov") && !isWorkgroup))
                    {
                        // An "rov" file counts as an executable outside Workgroup even when its
                        // type is not marked executable.
                        executables.addElement(f);
                        allItems.addElement(f);
                    }
                    else
                    {
                        Documents.addElement(f);
                        allItems.addElement(f);
                    }
                }
                
            }
        }
        
        // Set the categorized files in the request object.
        request.setAttribute("listOfExecutables", executables);
        // Each list goes both into a request attribute and into a form category. The data source
        // list is stored under "listOfDataSrc" and the category "informationObjects".
        uForm.addCategory("executables",executables);
        request.setAttribute("listOfDocuments", Documents);
        uForm.addCategory("Documents", Documents);
        request.setAttribute("listOfFolders", folders);
        uForm.addCategory("folders", folders);
        
       
        request.setAttribute("listOfQuery", queries);
        uForm.addCategory("queries",queries);
        
        request.setAttribute("listOfDataSrc", dataSources);
        uForm.addCategory("informationObjects", dataSources);
        
        request.setAttribute("listOfCubeProfiles", cubeProfiles);
        uForm.addCategory("cubeProfiles", cubeProfiles);
        
        request.setAttribute("listOfDataCubes", dataCubes);
        uForm.addCategory("dataCubes", dataCubes);
        
        // allItems is used only when latest versions were collapsed; otherwise the form receives
        // the server's array unchanged.
        if(uForm.isShowLatestQueries() == true)
            uForm.setAllItems((File[])allItems.toArray(new File[allItems.size()]) );
        else{
            uForm.setAllItems(fileList.getFile());
            allItems.removeAllElements();
        }
        return null;
    }
    
    /**
     * Adds the file, replacing the last entry when it is another version of the same file.
     */
    private static void addLatestVersion (Vector files, File f)
    {
        // Only the last entry is compared, so versions merge only when they are listed next to
        // each other. For three consecutive versions, just the last one listed remains.
        if ((files.size() != 0))
        {
            File last = (File) files.lastElement();
            String name1;
            String name2;

            // Names are compared after their version numbers are stripped, and the comparison is
            // case-sensitive.
            name1 = StaticFuncs.stripVersionNumber(last.getName());
            name2 = StaticFuncs.stripVersionNumber(f.getName());
                                
            if (name1.equals(name2))
            {
                // The later file replaces the earlier one in place, keeping the list order.
                files.setElementAt(f,files.size() - 1);
                return;
            }
        }    
        files.addElement(f);
    }
    
    /**
     * Converts the three show options into FileType search conditions, where a leading "!" marks
     * an excluded type and a comma-separated string lists the included types. Returns null when
     * all three are off, which makes loadFolderItems skip the query. If all three are on, or there
     * is no form, only the two base exclusions are returned. For example, folders off and
     * documents and executables on gives "!icd", "!dcd", "!Directory".
     */
    private static Vector buildFileTypeFilter(GeneralFilterActionForm uForm, FileTypes ftFT)
    {
        Vector list = new Vector();
        Enumeration e;
        
        // These two exclusions are added first to every list returned.
        list.addElement("!icd");
        list.addElement("!dcd");
        
        if (uForm != null)
        {
            // When nothing is to be shown, no query is sent.
            if (!uForm.isShowDocuments() && !uForm.isShowExecutables() && !uForm.isShowFolders())
                return null;  // Return null to show nothing.
            
            // Only the mixed combinations need extra conditions.
            if (!uForm.isShowDocuments() || !uForm.isShowExecutables() || !uForm.isShowFolders())
            {
                if (uForm.isShowFolders())
                {
                    if (uForm.isShowDocuments())
                    {
                        // Find list of executables only
                        // Store as REVERSE filters
                        Vector execList  = ftFT.getExecutableTypeNamesList();
                        // Folders and documents without executables: each executable type is
                        // excluded one by one.
                        e = execList.elements();
                        
                        while (e.hasMoreElements())
                        {
                            list.addElement("!" + (String) e.nextElement());
                        }
                        
                        return list;
                    }
                    else
                    {
                        // Folders without documents: an include list of "Directory", followed by
                        // the executable type names when executables are shown.
                        if (uForm.isShowExecutables())
                            list.addElement("Directory, " + ftFT.getExecutableTypeNames());
                        else
                            list.addElement("Directory");
                        
                        return list;
                    }
                }
                else
                {
                    // Without folders, directories are excluded, and executables are either kept
                    // or also excluded.
                    if (uForm.isShowDocuments() && uForm.isShowExecutables())
                    {
                        list.addElement("!Directory");
                        return list;
                    }
                    else if (uForm.isShowDocuments())
                    {
                        // Documents only: directories and each executable type are excluded.
                        list.addElement("!Directory");
                        Vector execList  = ftFT.getExecutableTypeNamesList();
                        e = execList.elements();
                        
                        while (e.hasMoreElements())
                        {
                            list.addElement("!" + (String) e.nextElement());
                        }
                        
                        return list;
                    }
                    else if (uForm.isShowExecutables())
                    {
                        // Executables only: the executable type names string is used as an include
                        // list.
                        list.addElement(ftFT.getExecutableTypeNames());
                        return list;
                    }
                    
                    return list;
                }
            }
            else
            {
                return list; // blank filter (show everything).
            }
        }
        
        return list;
    }
    
    /**
     * Sets the navigation path to the breadcrumbs of the current page
     */
    static protected void setBreadcrumbs(UserInfoBean thisUser, HttpServletRequest request,
                                         String route, String item)
    {
        // The trail is built as LinkBeans in order, root first, and stored as the "breadcrumbs"
        // request attribute.
        Vector breadcrumbs = new Vector();
        String current = "/";
        // The route is split on "/", and each piece becomes one crumb.
        String crumb[] = StaticFuncs.getArrayFromList(route, "/");
        String href;
        
        // The root crumb is a plain label only when it is the current page, that is, with no
        // crumbs and no item.
        if (crumb.length == 0 && item == null)
        {
            href = "";
        }
        else
        {
            href = "javascript:gotoFolder('" + current + "','')";
        }
        breadcrumbs.add(new LinkBean(href, Utility.getVolumeProfileLabel(thisUser)));
        
        // Each crumb extends the path, so for pieces "a" and "b" the links lead to "/a/" and
        // "/a/b/".
        for(int i = 0; i < crumb.length; i++)
        {
            current += crumb[i] + "/";
            
            // The last crumb is not linked when it is the current folder. It gets a link only when
            // an item follows it.
            if (i == crumb.length - 1 && item == null)
            {
                href = "";
            }
            else
            {
                // The path is escaped with jsEncode because it is placed inside a quoted
                // JavaScript string.
                href = "javascript:gotoFolder('" + StaticFuncs.jsEncode(current) + "','')";
            }
            breadcrumbs.add(new LinkBean(href, crumb[i]));
        }
        
        // An item, such as a file being viewed, is added after the folders as an unlinked label.
        if (item != null)
        {
            breadcrumbs.add(new LinkBean("", item ));
        }
        
        // Marks the folder listing as the selected sidebar entry for this user.
        thisUser.setSideBarSelected("/getfolderitems.do");
        request.setAttribute("breadcrumbs", breadcrumbs);
    }
}
