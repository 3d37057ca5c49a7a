/*
 * Builds the detail page for one repository item, chosen by name or object id. execute runs the
 * shared action checks and requires at least one identifier. loadFileDetails then fetches the
 * item's fields, ACL and archive rules through a get-file-details adapter and picks the archive
 * rule for the item's type. It publishes these both as request attributes and on the form.
 * buildBreadcrumbs adds the path trail. generateFileOperations fills the form's paired
 * operation-code and label lists from the item type, the feature options and the repository type.
 * execute releases the handler bean before each of its returns.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.FeatureOptionsBean;
import com.obvivio.activeportal.beans.LinkBean;
import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.GetFileDetailsActionForm;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.dstruct.FileType;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.FileTypes;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArchiveRule;
import com.obvivio.schemas.ArrayOfArchiveRule;
import com.obvivio.schemas.File;
import com.obvivio.schemas.GetFileDetailsResponse;
import com.obvivio.web.StartupUtil;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Get the details of an object.
 *
 */
public class AcGetFileDetailsAction extends AcBaseAction
{
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    {

        AcRequestHandlerBean handlerBean = new AcRequestHandlerBean();
        handlerBean.setRequest(request);
        handlerBean.setResponse(response);

        String forward = commonActionOperations(handlerBean, response);

        if (forward != null)
        {
        	handlerBean.release();
            return mapping.findForward(forward);
        }

        MessageItem msgItem = null;
        String name = handlerBean.getParameterFromHttpRequest("name", "");
        String objectid = handlerBean.getParameterFromHttpRequest("objectid", "");
        // Absent parameters default to "", so the error is raised only when both identifiers are
        // missing or empty.
        if (name.length() <= 0 && objectid.length() <= 0)
        {
            msgItem = new MessageItem();
            msgItem.setKey("ERRMSG_MISSING_REQUIRED_PARA");
            msgItem.addArgument(" Name / Objectid ");
        }

        if (msgItem != null)
        {
        	handlerBean.release();
            // resolveErrorForward records the message on the request and supplies the name of the
            // forward to take.
            return mapping.findForward(resolveErrorForward(request, msgItem));
        }

        // Returns null on success, otherwise the error to report, which takes the same error route
        // as a missing identifier.
        msgItem = loadFileDetails((GetFileDetailsActionForm) form, request, handlerBean);

        if (msgItem != null)
        {
        	handlerBean.release();
            return mapping.findForward(resolveErrorForward(request, msgItem));
        }
        ActionForward actionForward = findForwardWithCommonParams(handlerBean, mapping, "success", "");
		handlerBean.release();
		return actionForward;
    }

    /**
     * This method loads file details for a given file id as bean object, this
     * bean will be used by JSP to display and manipulate file details
     *
     * @param fdf     form bean object
     * @param request a HttpServletRequest object
     * @param handlerBean request handler bean object          
     * @return MessageItem MessageItem
     */
    private MessageItem loadFileDetails(GetFileDetailsActionForm fdf, HttpServletRequest request,
                                        AcRequestHandlerBean handlerBean)
    {
        // call iportal adapter to get the file details
        IPortalGetFileDetailsAdapter2 downloader = new IPortalGetFileDetailsAdapter2();
        String id = handlerBean.getParameter("objectId");
        String name = handlerBean.getParameter("name");
        // A non-empty name takes priority, and the id is used only when no name is given.
        if(name != null && name.length() > 0)
            downloader.setFileName(name);
        else
            downloader.setFileId(id);

        // These fields cover everything read afterwards: type and version for the page, the
        // permissions and the archive rules used to choose a rule.
        downloader.setResultDef(new String[] {"Id", "Name", "FileType", "PageCount",
                                              "Size", "TimeStamp", "Version",
                                              "Description", "Owner",
                                              "UserPermissions", "ArchiveRules","AccessType"});
        downloader.setParameterHandler(handlerBean);
        GetFileDetailsResponse file = (GetFileDetailsResponse) downloader.execute();

        if (file == null)
        {
            // The adapter's error object goes back to execute, which turns it into the error
            // forward.
            return downloader.getErrorObj();
        }

        //find the archive rule matching the file type, falling back to the default one
        ArrayOfArchiveRule arrayOfArchiveRules = file.getArchiveRules();

        ArchiveRule[] listArchiveRule = null;
        ArchiveRule archiveRule = null;
        if(arrayOfArchiveRules != null)
        {
            listArchiveRule = arrayOfArchiveRules.getArchiveRule();
    
            if(listArchiveRule != null)
            {
                // A rule whose type matches the item's type, ignoring case, wins and stops the
                // loop. A "$$$" rule is kept only as a fallback until such a match appears. For
                // example, with rules [$$$, RPTDOCUMENT] and type "rptdocument", the second rule
                // is chosen. When nothing matches and there is no "$$$" rule, archiveRule stays
                // null.
                for (int i=0; i < listArchiveRule.length ; i++)
                {
                    ArchiveRule tmpArchiveRule = listArchiveRule[i];
                    String typeName = tmpArchiveRule.getFileType();
                    if (typeName.equalsIgnoreCase(file.getFile().getFileType()))
                    {
                        archiveRule = tmpArchiveRule;
                        break;
                    }
                    else if (typeName.equals("$$$"))
                    {
                        // default one
                        archiveRule = tmpArchiveRule;
                    }
                }
            }
        }

        File fileInfo = file.getFile();

        // The same values are published as request attributes here and set on the form further
        // down.
        request.setAttribute("fileDetails", fileInfo);
        request.setAttribute("archiveRule", archiveRule);
        request.setAttribute("listArchiveRule", listArchiveRule);
        request.setAttribute("ACL", file.getACL().getPermission());
        // set variables for the side bar
        UserInfoBean userInfoBean = handlerBean.getUserInfoBeanFromSession();
        // Besides the breadcrumb trail, this marks the folder listing as the selected side-bar
        // entry.
        buildBreadcrumbs(userInfoBean, request, fileInfo);

        FileTypes fileTypes = (FileTypes) request.getAttribute("fileTypeList");
        // The file-type list is read from a request attribute that this class does not set. Its
        // getFileTypeNotNull lookup supplies the FileType that drives the operation list.
        FileType listType = fileTypes.getFileTypeNotNull(fileInfo.getFileType());

        String fullFileName = fileInfo.getName();
        // A null version or version 0 leaves the plain name. Otherwise the version is appended, so
        // "/Reports/sales.rptdocument" at version 4 becomes "/Reports/sales.rptdocument;4".
        if (file.getFile().getVersion() != null && file.getFile().getVersion().intValue() != 0)
        {
            fullFileName = fileInfo.getName() + ";" + file.getFile().getVersion().toString();
        }
        fdf.setArchiveRule(archiveRule);
        fdf.setFileDetails(fileInfo);
        fdf.setArchiveRules(listArchiveRule);
        fdf.setPermissions(file.getACL().getPermission());
        fdf.setFileType(listType);
        fdf.setFullFileName(fullFileName);

        // The item's full name is what generateFileOperations compares with "/" for the root
        // folder and with the user's personal dashboard path.
        String currentFolder = fileInfo.getName();

        generateFileOperations(fdf, handlerBean, currentFolder);
        return null;
    }

    /**
     * Each add to operations is paired with an add of its localized label to operationLabels, so
     * the two lists stay aligned index by index. Their order is the order of the checks below.
     */
    private void generateFileOperations(GetFileDetailsActionForm fdf, AcRequestHandlerBean handlerBean,
                                        String currentFolder)
    {
        FileType fileType = fdf.getFileType();
        MessageResources messageResources = getResources(handlerBean.getRequest());
        Locale userLocale = handlerBean.getUserInfoBeanFromSession().getLocale();
        UserInfoBean uib = (UserInfoBean) handlerBean.getUserInfoBeanFromSession();
        FeatureOptionsBean featureOptionsBean = uib.getFeatureOptionsBean();
        ArrayList operations = new ArrayList();
        ArrayList operationLabels = new ArrayList();

        boolean bBirtReportStudioOption = featureOptionsBean != null && featureOptionsBean.birtReportStudioOptionEnabled();
        uib.isShareDashboard();
        boolean bActuateQueryOption = featureOptionsBean != null && featureOptionsBean.actuateQueryOptionEnabled();

        // Folder operations each need a non-null feature options bean: create; delete, except on
        // the root "/"; and add-file, except when StaticFuncs.isAJC() holds.
        if (fileType.isDirectory())
        {
            // All operations acting on the files under the selected folder.
            if (featureOptionsBean != null)
            {
                if ((featureOptionsBean.isCreateFolderSubfeature()) )
                {
                    operations.add("create");
                    operationLabels.add(messageResources.getMessage(userLocale, "BTN_CREATE"));
                }
            }

            if (featureOptionsBean != null)
            {
                // Do not show the delete button for the root folder
                if ((featureOptionsBean.isDeleteFolderSubfeature()) &&
                                !"/".equals(currentFolder))
                {
                    operations.add("deletefile");
                    operationLabels.add(messageResources.getMessage(userLocale, "BTN_DELETE"));
                }
            }

            if (featureOptionsBean != null)
            {
                if (featureOptionsBean.isAddFileSubfeature() && !(StaticFuncs.isAJC()))
                {
                    operations.add("addfile");
                    operationLabels.add(messageResources.getMessage(userLocale, "LNK_ADD"));
                }
            }
        }
        else   // file
        {
            // operations acting on the actuate report file.
            boolean bIsDashboardOrGadget = fileType.isDASHBOARD() || fileType.isGADGET();
            boolean bIsDataDesign = fileType.isDATADESIGN() || fileType.isDATA();

            // Run and schedule apply only to actionable types that are neither dashboards, gadgets
            // nor information objects.
            if (!bIsDashboardOrGadget && !fileType.isInformationObject() && fileType.isActionable() )
            {

            	// Only Enterprise repositories support run and save and schedule
                if("Enterprise".equalsIgnoreCase(
                                 handlerBean.getUserInfoBeanFromSession().getRepositoryType()))
                {
                    // data designs can only be scheduled
                    if (!bIsDataDesign)
                    {
                        operations.add("run");
                        operationLabels.add(messageResources.getMessage(userLocale, "BTN_RUN"));
                        operations.add("syncpersist");
                        operationLabels.add(messageResources.getMessage(userLocale, "BTN_RUN_AND_SAVE"));
                    }
                    operations.add("schedule");
                    operationLabels.add(messageResources.getMessage(userLocale, "BTN_SCHEDULE"));
                }
                else
                {
                    if (!bIsDataDesign)
                    {
                       operations.add("run");
                       operationLabels.add(messageResources.getMessage(userLocale, "BTN_RUN"));
                    }
                }
            }

            // Hide the edit button on the current user's dashboard folder
            // so that it is not editable by end users.
            if (fileType.isDASHBOARD() && featureOptionsBean != null &&
                					 featureOptionsBean.isShareDashboard() &&
                					 !uib.getPersonalDashboardPath().equalsIgnoreCase(currentFolder))
            {
            	// Dashboard editing needs dashboard sharing and an item path other than the user's
            	// personal dashboard path. When this test fails, the report-studio branch below is
            	// tried instead.
            	operations.add("editdashboard");
                operationLabels.add(messageResources.getMessage(userLocale, "edit.button.editdashboard"));
            }
            else if (bBirtReportStudioOption)
            {
                // BIRT designs and report designs can be opened for editing.
                if (fileType.isBirtDesign()|| fileType.isRPTDESIGN())
                {
                    operations.add("editdesign");
                    operationLabels.add(messageResources.getMessage(userLocale, "edit.button.editdesign"));
                }

                // Types that allow it get a create-design action.
                if(fileType.createIODesign())
                {
                    operations.add("createdesign");
                    operationLabels.add(messageResources.getMessage(userLocale, "query.popup.createdesign"));
                }
            }

            if (bActuateQueryOption)
            {
                // Information objects get create-query unless the install mode is "express".
                if (fileType.isInformationObject() && !"express".equalsIgnoreCase(StartupUtil.getInstallMode()))
                {
                    operations.add("createquery");
                    operationLabels.add(messageResources.getMessage(userLocale, "query.button.createquery"));
                }

                // Queries get their own schedule action, reusing the BTN_SCHEDULE label, plus
                // edit-query.
                if(fileType.isQuery())
                {
                    operations.add("schedulequery");
                    operationLabels.add(messageResources.getMessage(userLocale, "BTN_SCHEDULE"));
                    operations.add("editquery");
                    operationLabels.add(messageResources.getMessage(userLocale, "query.button.editquery"));
                }
            }

            // File deletion has no root check, unlike the folder case.
            if (featureOptionsBean != null &&
                featureOptionsBean.isDeleteFileSubfeature())
            {
                operations.add("deletefile");
                operationLabels.add(messageResources.getMessage(userLocale, "BTN_DELETE"));
            }
 
            // Java documents on an Enterprise repository get schedule from this separate check,
            // independent of the actionable test above.
            if (com.obvivio.iportal.utils.Utility.isJavaDocument(fileType.getName()) &&
                    ("Enterprise".equalsIgnoreCase(handlerBean.getUserInfoBeanFromSession().getRepositoryType())))
            {
                operations.add("schedule");
                operationLabels.add(messageResources.getMessage(userLocale, "BTN_SCHEDULE"));
            }

            // Dashboards and gadgets always get the open action, and other types get it only when
            // viewable.
            if (fileType.isViewable() || bIsDashboardOrGadget)
            {
                operations.add("viewdocument");
                operationLabels.add(messageResources.getMessage(userLocale, "BTN_OPEN"));
            }
        }
        // Sharing applies to folders and files alike and is always added last.
        if (featureOptionsBean != null &&
            featureOptionsBean.isShareFileSubfeature())
        {
            operations.add("privilege");
            operationLabels.add(messageResources.getMessage(userLocale, "BTN_SHARE"));
        }
        fdf.setOperations(operations);
        fdf.setOperationLabels(operationLabels);
   }

    /**
     * This method builds breadcrumbs and append to request object
     *
     * @param uib UserInfoBean object
     * @param request a HttpServletRequest object
     * @param fd file details bean
     */
    private void buildBreadcrumbs(UserInfoBean uib, HttpServletRequest request, File fd)
    {
        // set variables for the side bar
        uib.setSideBarSelected("/getfolderitems.do");

        String filePathName = fd.getName();
        Vector breadcrumbs = new Vector();
        String root = "/";

        String commandURL;
        // fileName is the item's own name, used for the final crumb. encodedFilePathName is the
        // path whose segments become the intermediate crumbs.
        String fileName = StaticFuncs.stripFolderName(filePathName, root);
        String encodedFilePathName = StaticFuncs.stripFileFromPath(filePathName);

        boolean isFolder = false;
        if ("directory".equalsIgnoreCase(fd.getFileType()))
        {
            isFolder = true;
        }

        String[] array = StaticFuncs.getArrayFromList(encodedFilePathName, root);

        String displayName;
        String versionDisplayName = null;

        // add volume profile level at the beginning of breadcrumbs
        commandURL = "javascript:gotoFolder('" + root + "','')";
        // The first crumb always links to the root and shows the volume profile label.
        breadcrumbs.add(new LinkBean(commandURL, Utility.getVolumeProfileLabel(uib)));

        // As user drills down, the next two lines makes a path
        // for every folder that is drilled down
        String intermediateFilePathName = "/";
        // Each segment extends a cumulative path. For example, segments ["Reports", "Sales"] give
        // links to "/Reports/" and then "/Reports/Sales/".
        for (int loop = 0; loop < array.length; loop++)
        {
            intermediateFilePathName += (String) array[loop] + "/";   // directory path
            commandURL = "javascript:gotoFolder('" +
                         StaticFuncs.jsEncode(intermediateFilePathName) + "','')";
            breadcrumbs.add(new LinkBean(commandURL, array[loop]));
        }

        // Only Enterprise repositories show the file version
        if ("Enterprise".equalsIgnoreCase(uib.getRepositoryType()))
        {
            // Version text is computed only for Enterprise repositories, and a null version shows
            // the localized "not available" message.
            if (fd.getVersion() == null)
            {
                versionDisplayName = getResources(request).getMessage(uib.getAcLocale().getJavaLocale(),
                                                                                "MSG_NOT_AVAILABLE");
            }
            else
            {
                versionDisplayName = String.valueOf(fd.getVersion());
            }
        }

        // set breadcrumbs for file property page
        if (!isFolder)   // file
        {
            // The final crumb for a file carries no link. On Enterprise it shows the name and the
            // version; otherwise it shows the name only.
            if ("Enterprise".equalsIgnoreCase(uib.getRepositoryType()))
            {
                // file have version displayed
                displayName = getResources(request).getMessage(uib.getAcLocale().getJavaLocale(), "INDICATOR_DETAIL",
                                                               fileName, versionDisplayName);
            }
            else
            {
                // no version displayed
                displayName = getResources(request).getMessage(uib.getAcLocale().getJavaLocale(),
                                                               "INDICATOR_WORKGROUP_DETAIL",
                                                               fileName);
            }

            breadcrumbs.add(new LinkBean("", displayName));
        }
        else   // folder
        {
            // For a folder, a link to the folder itself is added only when its name is non-empty,
            // as it may be for the root. The unlinked folder-detail label follows it.
            commandURL = "javascript:gotoFolder('" + StaticFuncs.jsEncode(filePathName) +
                         "','')";

            displayName = getResources(request).getMessage(uib.getAcLocale().getJavaLocale(),
                                                           "INDICATOR_FOLDER_DETAIL");
            if (fileName.length() > 0)
            {
                breadcrumbs.add(new LinkBean(commandURL, fileName));
            }
            breadcrumbs.add(new LinkBean("", displayName));
        }

        request.setAttribute("breadcrumbs", breadcrumbs);
    }

    @Override
    public boolean hasRequiredFeature(UserInfoBean userInfoBean)
    {
        // The action is available only to users whose feature options include the Documents
        // feature.
        return userInfoBean.getFeatureOptionsBean().isDocumentsFeature();
    }

    @Override
    public String getRequiredFeature()
    {
        return "Documents";
    }
}
