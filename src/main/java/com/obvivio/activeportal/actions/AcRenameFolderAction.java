/*
 * Renames a folder or file in two passes, chosen by the "action" request parameter. Without it,
 * the item is fetched by id or name through the file-details adapter, and its id, description and
 * name (with any extension split off) go into the form, which forwards to "success" for editing.
 * With "Submit" and a changed name or description, a single update operation carrying the new
 * attributes is sent through the administrate adapter. The old name is then cut from the session's
 * current folder, and the flow forwards to "folderitem".
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.RenameFolderActionForm;
import com.obvivio.activeportal.idapiadapter.AcAdministrateAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.File;
import com.obvivio.schemas.UpdateFile;
import com.obvivio.schemas.UpdateFileOperation;
import com.obvivio.schemas.UpdateFileOperationGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * User defined Struts action handler that deals with re-naming of folder by
 * calling appropriate iPortal API
 */
public class AcRenameFolderAction extends AcBaseAction
{
	
  /**
   * Entrance into re-name folder Action handler. 
   * Checks if user has logged-in. If not redirects to appropriate forward
   * If user has logged-in, loads the item details or submits the rename
   */
  public ActionForward execute(ActionMapping mapping, 
                               ActionForm form,
                               HttpServletRequest request, 
                               HttpServletResponse response)
  {
    ActionForward fwd = null;
    AcRequestHandlerBean rqhandBean = new AcRequestHandlerBean();
    rqhandBean.setRequest(request);

    RenameFolderActionForm renameFolderActionForm = ((RenameFolderActionForm)form);
    
    UserInfoBean userInfo = rqhandBean.getUserInfoBeanFromSession();
    
    // A non-null result is the forward name chosen by the shared login checks; null lets the
    // rename proceed.
    String commActResult = commonActionOperations(rqhandBean, response);
    if(commActResult != null)
    {
      rqhandBean.release();
      return mapping.findForward(commActResult);
    }
    
    String strAction = rqhandBean.getParameterFromHttpRequest("action", null);
    
    // Read before any update, so that the trimming after a rename works on the folder path as it
    // was.
    String strCurrentFolder = userInfo.getCurrentfolder();
    //In this case, coming for the first time. Need to retreieve the item first.
    if(strAction==null)
    {      
      String strItemName = rqhandBean.getParameterFromHttpRequest("name", null);
      String strFolderId = rqhandBean.getParameterFromHttpRequest("id", null);
      
      IPortalGetFileDetailsAdapter2 adapter2 = new IPortalGetFileDetailsAdapter2();
      adapter2.setHttpRequest(request);
      adapter2.setParameterHandler(rqhandBean);
      // An id takes precedence over a name when both are supplied.
      if (strFolderId != null)
      {
        adapter2.setFileId(strFolderId);
      }
      else
      {
        adapter2.setFileName(strItemName);
      }

      // Only Id and Description are requested, which is enough to resolve the id when the item was
      // looked up by name and to prefill the description.
      String[] fileDetails = {"Id", "Description"};
      adapter2.setResultDef(fileDetails);
      adapter2.execute();
      MessageItem mi = adapter2.getErrorObj();
      if(mi != null)
      {
        rqhandBean.release();
        return mapping.findForward(resolveErrorForward(request, mi));
      }
      // Replaces the request id with the one the adapter resolved, so a lookup by name still gives
      // the form a folder id for the submit pass.
      strFolderId = adapter2.getFileId();

      renameFolderActionForm.setDescription(adapter2.getFile().getDescription());
      renameFolderActionForm.setNewDescription(adapter2.getFile().getDescription());

      // The displayed name comes from the "name" parameter, not from the fetched file, and uses
      // "/" as the path separator.
      String strStrippedFolderName = StaticFuncs.stripFolderName(strItemName, "/"); /* File separator: / */

      if(adapter2.getFile() != null)
      {
        String strfileExtension = StaticFuncs.getFileExtension(strStrippedFolderName);
        if(strfileExtension != null && strfileExtension.length() > 0)//File extension exists
        {
          // The extension is kept apart so the user edits only the base name and the submit pass
          // can re-append it.
          renameFolderActionForm.setFileExtenstion(strfileExtension);
        }

        //Need to remove file extension only for files.
        strStrippedFolderName = StaticFuncs.stripFileExtension(strStrippedFolderName);
      }

      renameFolderActionForm.setFolderId(strFolderId); 
      renameFolderActionForm.setName(strStrippedFolderName);
      renameFolderActionForm.setNewName(strStrippedFolderName);
      
      fwd = mapping.findForward("success");
    }
    
    else
    {
      //Checking for change in description and name
      if("Submit".equalsIgnoreCase(strAction)
         && (!renameFolderActionForm.getName().equals(renameFolderActionForm.getNewName()) 
         || !renameFolderActionForm.getDescription().equals(renameFolderActionForm.getNewDescription())))
      {
        // The current folder gets a trailing "/" unless it already ends in "/" or "\", so
        // "/Home/Sales" plus new name "Q2" gives "/Home/Sales/Q2".
        String strFullPathNewFolderName = userInfo.getCurrentfolder();
          
        if(!strFullPathNewFolderName.endsWith("/") && !strFullPathNewFolderName.endsWith("\\")) /* File separator: / */
        {
          strFullPathNewFolderName += "/"; /* File separator: / */
        }
        strFullPathNewFolderName += renameFolderActionForm.getNewName();
        StaticFuncs.fixUTF8(strFullPathNewFolderName);
        
        //Only perform actual rename if there are changes
        AcAdministrateAdapter adminAdapter = new AcAdministrateAdapter();
        UpdateFile updFile = new UpdateFile();
        File uFile = new File();
        //Need to append file extention for files
        String strNewName = renameFolderActionForm.getNewName();
        String strfileExtension = renameFolderActionForm.getFileExtenstion();
        if(strfileExtension != null && strfileExtension.length() > 0)//File extension exists
        {
          // With new name "Q2" and stored extension "pdf", the name sent to the server becomes
          // "Q2.pdf".
          strNewName += "." + renameFolderActionForm.getFileExtenstion();
        }        
        uFile.setName(strNewName);
        uFile.setId(renameFolderActionForm.getFolderId());
        uFile.setDescription(renameFolderActionForm.getNewDescription());
        // The name, id and description travel together as the attributes of one operation, wrapped
        // in a one-element group.
        UpdateFileOperation upOperation = new UpdateFileOperation();
        upOperation.setSetAttributes(uFile);
        UpdateFileOperation[] uOptArr = new UpdateFileOperation[1];
        uOptArr[0] = upOperation;
        UpdateFileOperationGroup fGroup = new UpdateFileOperationGroup(uOptArr);
              
        updFile.setUpdateFileOperationGroup(fGroup);
        adminAdapter.setUpdateFile(updFile);
        adminAdapter.setParameterHandler(rqhandBean);
        // The target id is set on the UpdateFile request as well as on the attribute object.
        updFile.setId(renameFolderActionForm.getFolderId());

        adminAdapter.execute();

        MessageItem mi = adminAdapter.getErrorObj();
        if(mi != null)
        {
          rqhandBean.release();
          return mapping.findForward(resolveErrorForward(request, mi));
        }
        //remove the old folder name from current folder before going for folderitem
        if(strCurrentFolder.lastIndexOf(renameFolderActionForm.getName()) != -1)
        {
          // Cuts the path at the last occurrence of the old name, so "/Home/Sales/" with old name
          // "Sales" becomes "/Home/"; if the name is absent the path is stored unchanged.
          strCurrentFolder = strCurrentFolder.substring(0, strCurrentFolder.lastIndexOf(renameFolderActionForm.getName()));
        }
        userInfo.setCurrentfolder(strCurrentFolder);
      }
        
      // Both a completed submit and a request with no changes or another action value end on the
      // folder listing.
      fwd = mapping.findForward("folderitem");
    }
    
    return(fwd);
  }
}
