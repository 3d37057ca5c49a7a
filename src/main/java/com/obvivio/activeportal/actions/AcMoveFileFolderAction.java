/*
 * Serves a move or copy dialog for one or several repository items. Without an "action" parameter
 * it fills the form for display: command, destination (the user's current folder), the item ID or
 * IDs and the item's name split into base name and extension. With action "Submit" it builds a
 * MoveFile or CopyFile request from the form, runs AcMoveFileFolderAdapter, and forwards to
 * "folderitem" with parameters that refresh the tree at the destination and source folders. Any
 * other action value forwards to "folderitem" directly.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.MoveFileFolderActionForm;
import com.obvivio.activeportal.idapiadapter.AcMoveFileFolderAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.CopyFile;
import com.obvivio.schemas.MoveFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AcMoveFileFolderAction extends AcBaseAction {

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		AcRequestHandlerBean rBean = new AcRequestHandlerBean();
		rBean.setRequest(request);
		MoveFileFolderActionForm moveForm = (MoveFileFolderActionForm)form;
		UserInfoBean  userInfoBean = rBean.getUserInfoBeanFromSession();
		
		String route =commonActionOperations(rBean, response);
		if(route!=null) {
			rBean.release();
			return mapping.findForward(route);
		}
		String action =rBean.getParameterFromHttpRequest("action",null);
		// First display: only the form is prepared, and the request bean is not released on this
		// path.
		if(action==null){
			
			moveForm.setCommand(rBean.getParameterFromHttpRequest("command",null));
			moveForm.setDestinationFolder(userInfoBean.getCurrentfolder());
			String name = rBean.getParameterFromHttpRequest("name",null);
			String fileIDs = rBean.getParameterFromHttpRequest("fileIDs",null);
			String fileId;
			// A comma-separated list such as "12,15" becomes the ID list {"12","15"}; otherwise a
			// single item is handled by ID or, failing that, by name.
			if (fileIDs != null && fileIDs.length() > 0) {
				moveForm.setFileFolderIdList(fileIDs.split(","));
			} else {
			
				fileId = rBean.getParameterFromHttpRequest("id",null); 
				// With no usable ID, the item's ID is looked up by its name, requesting only the
				// "Id" field; a lookup error forwards to the error page.
				if(fileId == null || fileId.trim().length() == 0) {
					IPortalGetFileDetailsAdapter2 fileDetails = new IPortalGetFileDetailsAdapter2();
					fileDetails.setHttpRequest(request);
					fileDetails.setParameterHandler(rBean);
					fileDetails.setFileName(name);
					String[] resultDef = new String[1];
					resultDef[0]="Id";
					fileDetails.setResultDef(resultDef);
					fileDetails.execute();
				
					MessageItem errObj = fileDetails.getErrorObj();
					if (errObj != null)
					{
						rBean.release();
						return mapping.findForward( resolveErrorForward( request, errObj ) );
					}
					
					fileId=fileDetails.getFileId();
					
				}
				moveForm.setFileFolderId(fileId);
				String fileType = rBean.getParameterFromHttpRequest("fileType",null);
				if(!"directory".equalsIgnoreCase(fileType)) {
					// File names are split into a base name and an extension so the user edits
					// only the base name. A name without "." keeps the whole name as the base
					// name and has an empty extension.
					String fileExtension = name.lastIndexOf(".") >= 0 ? name.substring(name.lastIndexOf(".")+1) : "";
					moveForm.setFileExtenstion(fileExtension);
					// Example: "/Reports/Sales.pdf" gives extension "pdf" and name "Sales"; a
					// directory keeps its full last segment, dots included.
					name = StaticFuncs.stripFolderName(name, "/");
					if (name.lastIndexOf(".") >= 0) {
						name = name.substring(0, name.lastIndexOf("."));
					}
					moveForm.setFile(true);
				} else {
					name = StaticFuncs.stripFolderName(name, "/");
				}
				moveForm.setName(name);
				// Name and new name start equal, so an unchanged new name means no rename when the
				// target is built on submit.
				moveForm.setNewName(name);
			}	
			return mapping.findForward("success");
		}
		if("Submit".equalsIgnoreCase(action)) {
			MoveFile mf=null;
			CopyFile cf=null;
			boolean bmultiFile = false;
			String folder = moveForm.getDestinationFolder();
			String newName = "";
			if (moveForm.getNewName() != null) {
				// A separator is added only when the folder lacks a trailing slash or backslash:
				// folder "/Reports" and new name "Q1" for a file with extension "pdf" give
				// "/Q1.pdf", appended later to form "/Reports/Q1.pdf".
				newName = (folder.endsWith("/") || folder.endsWith("\\"))?"":"/";
				newName += moveForm.getNewName();
			}
			if(moveForm.isFile() && !"".equals(moveForm.getFileExtenstion())) {
				newName += "."+moveForm.getFileExtenstion();
			}
			newName = StaticFuncs.fixUTF8(newName);
			// The name is appended to the target only when it was renamed or when the item is a
			// file. An unchanged folder, and a posted list of items (each keeping its own name),
			// target the destination folder itself.
			if(moveForm.getFileFolderIdList() == null && (!moveForm.getName().equals(moveForm.getNewName()) || moveForm.isFile())) {
				folder +=newName;
			}			
			// Only the exact command "move" moves; any other command copies, and only a move makes
			// the destination the user's current folder.
			if("move".equals(moveForm.getCommand())) {
				mf = new MoveFile();
				mf.setTarget(folder);
				// Posted fileFolderIdList values take precedence over the single ID; the request
				// counts as multi-file only when more than one ID is posted.
				if (rBean.getParameterValues("fileFolderIdList") != null) {
					ArrayOfString idList = new ArrayOfString();
					String fileFolderIdList[] = rBean.getParameterValues("fileFolderIdList");
					idList.setString(fileFolderIdList);
					if (fileFolderIdList.length > 1)
					bmultiFile = true;
					mf.setIdList(idList);
				} else {
					mf.setId(moveForm.getFileFolderId());
				}
				mf.setReplaceExisting(moveForm.isReplacementPolicy());
				// A version limit is sent only when existing items are not replaced and
				// keep-latest is "ON".
				if (!moveForm.isReplacementPolicy() && "ON".equals(moveForm.getKeepLatest())) {
				mf.setMaxVersions(new Long(moveForm.getVersions()));
				}
				userInfoBean.setCurrentfolder(moveForm.getDestinationFolder());
			}else {
				cf = new CopyFile();
				cf.setTarget(folder);
				if (rBean.getParameterValues("fileFolderIdList") != null) {
					ArrayOfString idList = new ArrayOfString();
					String fileFolderIdList[] = rBean.getParameterValues("fileFolderIdList");
					idList.setString(fileFolderIdList);
					if (fileFolderIdList.length > 1)
							bmultiFile = true;
					cf.setIdList(idList);
				} else {
				cf.setId(moveForm.getFileFolderId());
			}
				cf.setReplaceExisting(moveForm.isReplacementPolicy());
				if (!moveForm.isReplacementPolicy() && "ON".equals(moveForm.getKeepLatest())) {
					cf.setMaxVersions(new Long (moveForm.getVersions()));
				}
			}	
			// The adapter receives both requests, with exactly one of them null depending on the
			// command.
			AcMoveFileFolderAdapter adapter = new AcMoveFileFolderAdapter(mf,cf);
			adapter.setParameterHandler(rBean);
			adapter.execute();
			
			MessageItem errObj = adapter.getErrorObj();
			if (errObj != null)
			{
				rBean.release();
				return mapping.findForward( resolveErrorForward( request, errObj ) );
			}
			StringBuffer urlPath = new StringBuffer("refreshtree=true");
			String newname = moveForm.getName();
			// For several items the new name is empty.
			if(bmultiFile)
				newname = "";
			else
				newname = moveForm.getNewName();
			String destinationPath = (moveForm.getDestinationFolder()+"/"+newname);
			String fromFolder = moveForm.getFromPath();
			String tempDesFolder = destinationPath.replaceAll("//", "/");
			
			String tempFromFolderPath = fromFolder.replaceAll("//", "/");
			// The source path's trailing slash is removed except for the root, then its parent
			// folder is taken: "/a/b/" gives "/a", and "/a" gives "/".
			if(tempFromFolderPath.endsWith("/")&&tempFromFolderPath.length()>1) {
				tempFromFolderPath = tempFromFolderPath.substring(0,tempFromFolderPath.length()-1);
			}
			String fromSelectedFolder;
			if(tempFromFolderPath.lastIndexOf('/')>0) {
				fromSelectedFolder = tempFromFolderPath.substring(0,tempFromFolderPath.lastIndexOf('/'));
			}else {
				fromSelectedFolder = "/";
			}
			urlPath.append("&folder=").append(StaticFuncs.encode(moveForm.getDestinationFolder())).append("&fromFolder=").append(
					StaticFuncs.encode(fromSelectedFolder));
			
			ActionForward af = findForwardWithCommonParams(rBean, mapping, "folderitem", urlPath.toString());
			rBean.release();
			return af;
		}
		// Reached for any action value other than "Submit", with no work done.
		return mapping.findForward("folderitem");
	}
}
