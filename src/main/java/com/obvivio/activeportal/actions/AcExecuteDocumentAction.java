/*
 * Looks up the files that a named resource file depends on, then forwards to the dashboard
 * "success" target with them as an executable-name parameter. execute runs the shared action
 * checks and queries the repository through a select-files adapter keyed on the dependent file
 * name. It then joins each returned file's name and version, URL-encodes the result and appends
 * the incoming query string. The handler bean is released before every return, including the error
 * forwards for a failed query or an empty result.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.AcSelectFilesAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.SelectFilesResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Used to execute a resource file which has dependencies
 * 
 */

public class AcExecuteDocumentAction extends AcBaseAction
{
    public AcExecuteDocumentAction()
    {
        super();
    }

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
    {
        AcRequestHandlerBean handlerBean;

        handlerBean = new AcRequestHandlerBean();
        handlerBean.setRequest(request);


        // A non-null result names a forward to take instead of continuing.
        String forward = commonActionOperations(handlerBean, response);

        if(forward != null)
        {
        	handlerBean.release();
            return mapping.findForward(forward);
        }


        // Find dependent file names
        String cofFileName = handlerBean.getParameterFromHttpRequest("name", "");
        // Only Name and Version are read from each returned file below.
        String[] resultDef = new String[] {"Id", "Name", "FileType", "Version"};

        FileSearch cfs = new FileSearch();
        cfs.setDependentFileName(cofFileName);

        AcSelectFilesAdapter adapter = new AcSelectFilesAdapter(resultDef, cfs);
        adapter.setParameterHandler(handlerBean);


        // A null response means the call failed, and the adapter's error object carries the
        // reason.
        SelectFilesResponse sFilesResponse = (SelectFilesResponse) adapter.execute();

        if(sFilesResponse == null)
        {
			handlerBean.release();
            resolveErrorForward(request, adapter.getErrorObj());
            return mapping.findForward("error");
        }

        File[] fileArray = sFilesResponse.getItemList().getFile();

        StringBuffer dependencyBuffer = new StringBuffer();
        if (fileArray != null)
        {
            String delimiter = ";";
            // Each file contributes its name, then ";" and its version when it has one; for
            // example "a.rox" at version 2 adds "a.rox;2".
            for(int i=0; i < fileArray.length; i++)
            {
                dependencyBuffer.append(fileArray[i].getName());
                if (fileArray[i].getVersion() != null)
                {
                	String version = String.valueOf(fileArray[i].getVersion().toString());

                	dependencyBuffer.append(delimiter);
                	dependencyBuffer.append(version);
                }
                
            }
        }

        // Empty when the search returned no files, so there is nothing to execute and an error
        // naming the requested file is shown instead.
        if (dependencyBuffer.length() == 0)
        {
            MessageItem msgItem = new MessageItem();
            msgItem.setKey("ERRMSG_NO_DEPENDENCIES");
            msgItem.addArgument(cofFileName);
            resolveErrorForward(request, msgItem);
			handlerBean.release();
            return mapping.findForward("error");
        }

        StringBuffer destUrl = new StringBuffer("__executablename=");
        destUrl.append(StaticFuncs.encode(dependencyBuffer.toString()));

        // Appending the original query string carries the caller's parameters, including name,
        // through to the forward target.
        if(request.getQueryString() != null)
        {
            destUrl.append("&").append(request.getQueryString());
        }
        ActionForward forwardTo = findForwardFromDashboard(handlerBean, mapping, "success", destUrl.toString());
		handlerBean.release();
        return forwardTo;
    }
}
