/*
 * Waits for a report execution named by the "id" request parameter and forwards to "success" or
 * "fail". execute checks for the id, runs the common action operations and then calls
 * waitForExecuteReport, which copies the service's results onto request attributes. execute then
 * reads the "status" attribute back to decide the outcome, and on success sets an
 * AcWaitForExecuteReport cookie with value "true" before forwarding.
 */
package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.CookieHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.reportservice.ActuReportServiceException;
import com.obvivio.reportservice.IActuReportService;
import com.obvivio.reportservice.ReportServiceProxy;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class AcWaitForExecuteReportAction extends AcBaseAction
{
	public ActionForward execute(
		ActionMapping		mapping,
		ActionForm			form,
		HttpServletRequest	request,
		HttpServletResponse	response
	)
	{


		// Each return below releases this bean first.
		AcRequestHandlerBean requestBean=new AcRequestHandlerBean();
		requestBean.setRequest(request);

		MessageItem errorItem=null; 
		// The isPortlet flag is passed to every buildForward call to choose how the forward is
		// built.
		boolean useJSP=requestBean.getBooleanParameter("isPortlet");

		// A missing id gives an error that stays on the current page and is routed to the "fail"
		// forward.
		if ( requestBean.getParameterFromHttpRequest("id", null) == null )
		{
			errorItem=new MessageItem();
			errorItem.setKey( "ERR_MSG_PARA_MISSING_OBJECTID");
		}

		if (errorItem!=null) {
			errorItem.setStayInThisPage(true);
			processError(request, errorItem );

			ActionForward retForward=buildForward(request, mapping.findForward("fail").getPath(), mapping, errorItem,useJSP);
			requestBean.release();
			return retForward;
		}

		// A non-null result names the forward to use in place of this action's own result.
		String retParam=commonActionOperations(requestBean,response);
		if (retParam!=null) {
			ActionForward retForward=buildForward(request, mapping.findForward(retParam).getPath(), mapping, null,useJSP);
			requestBean.release();
			return retForward;
		}

		errorItem=waitForExecuteReport(request,requestBean);
		if (errorItem!=null) {
			errorItem.setStayInThisPage(true);
			processError(request, errorItem);
			
			ActionForward retForward=buildForward(request, mapping.findForward("fail").getPath(), mapping, errorItem,useJSP);
			requestBean.release();
			return retForward;
		}

		String status = (String)request.getAttribute("status");
		// A missing or "Failed" status, in any case, goes to "fail" with no error item, even when
		// the wait itself returned no error.
		if ( status == null  || status.equalsIgnoreCase("Failed") )
		{
		    ActionForward retForward=buildForward(request, mapping.findForward("fail").getPath(), mapping, null,useJSP);
			requestBean.release();
			return retForward;
		}

		CookieHandlerBean.createCookie( request,
									response,
									"AcWaitForExecuteReport",
									"true",
									-1
		);

		requestBean.release();
		return (mapping.findForward("success"));
    }


	public MessageItem waitForExecuteReport(HttpServletRequest request,AcRequestHandlerBean requestBean) {
		// The error is preset with the EXECUTE_REPORT_FAILED key and returned only if a catch
		// block below sets a message; a status other than "Done" without an exception therefore
		// returns null, leaving execute to judge the status attribute.
		MessageItem  error=new MessageItem();
		error.setKey("EXECUTE_REPORT_FAILED");
		error.setMessage(null);

		UserInfoBean userBean=requestBean.getUserInfoBeanFromSession();
		try {
			IActuReportService service=ReportServiceProxy.getService(requestBean);

	        // The service fills this map; its taskStatus, connectionHandle, ObjectID, FileType and
	        // ErrorDescription entries are copied onto request attributes for the next page.
	        Map additionalPara=new HashMap();
			String reportStatus=service.waitForReportExecution(requestBean.getParameter("id"),
							  requestBean.getParameter("connectionHandle"),
							  additionalPara, userBean.getLocale());

			request.setAttribute("status", additionalPara.get("taskStatus"));
			request.setAttribute("connectionHandle", additionalPara.get("connectionHandle"));
			request.setAttribute("objectId", additionalPara.get("ObjectID"));
			request.setAttribute("outputFileType", additionalPara.get("FileType"));
			request.setAttribute("errorDescription", additionalPara.get("ErrorDescription"));
			if(reportStatus.equalsIgnoreCase("Done")) return null;
		} catch(ReportServiceException e) {
			StaticFuncs.error("AcWaitForExecuteReportAction",e.getLocalizedMessage());
			e.printStackTrace();
			error.setMessage(e.getLocalizedMessage());
		} catch(ActuReportServiceException e) {
			StaticFuncs.error("AcWaitForExecuteReportAction",e.getLocalizedMessage());
			e.printStackTrace();
			error.setMessage(e.getLocalizedMessage());
		} catch(Exception e) {
			e.printStackTrace();
			error.setMessage(e.getLocalizedMessage());
		}

		if(error.getMessage()!=null) 
			return error;
		
		return null;
	}
}
