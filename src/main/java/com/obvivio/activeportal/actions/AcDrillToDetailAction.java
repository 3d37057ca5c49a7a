package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.idapiadapter.AcDownloadFileAdapter;
import com.obvivio.activeportal.idapiadapter.AcExecuteReportAdapter2;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.ExecuteReportResponse;
import com.obvivio.schemas.ExecuteReportStatus;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ParameterValue;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Runs a transient report that produces cube detail output from a profile and forwards to the
 * success page with the new object's id and its content (the detail rows).
 */
public class AcDrillToDetailAction extends AcBaseAction
{
	/**
	 * Allowed request parameter names, matched case-insensitively; any other request parameter is
	 * not passed to the extension.
	 */
	private static final String[] cubeDetailParameterNames = {
			"stringLocale",
			"profilelocale",
			"dataSource",
			"URLSource",
			"emitAcceptedData",
			"range",
			"cubeid",
			"encoding",
			"action",
			"chartType",
			"VAxisDims",
			"HAxisDims",
			"clientIP",
			"datasourceformat",
			"separator",
			"odbccolumns",
			"firstfieldnames",
			"query",
			"filter",
			"dates"};

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		
		AcRequestHandlerBean thisParameterHandler = new AcRequestHandlerBean();
		thisParameterHandler.setRequest(request);
		
		//create the CubeDetailRequestHelper instance to check the parameters.
		AcCubeDetailRequestHelper cubeDetailRequestHelper = new AcCubeDetailRequestHelper(thisParameterHandler);
		// Request validation runs before the session check, so a malformed request is rejected
		// without one.
		MessageItem requestError = cubeDetailRequestHelper.validateRequest();
		if ( requestError != null )
		{
			thisParameterHandler.release();
			return mapping.findForward(resolveErrorForward(request, requestError));
		}
		
		String forward = commonActionOperations(thisParameterHandler,response);
		if(forward!=null)
		{
			//We need to release the N session before going to error pages.
			thisParameterHandler.release();
			return mapping.findForward(forward);
		}

		
		AcRequestHandlerBean parameterHandler = thisParameterHandler;
		AcCubeDetailRequestHelper requestHelper = cubeDetailRequestHelper;
		ActionMapping actionMapping = mapping;
		AcDrillToDetailAction inst = this;
		HttpServletRequest rawRequest = parameterHandler.getRequest();
		
		//call IDAPI to execute the cube detail request
		AcExecuteReportAdapter2 adapter = new AcExecuteReportAdapter2();
		adapter.setParameterHandler(parameterHandler);
		
		// Only the input file is chosen by id or by name, depending on what the request helper
		// reports.
		adapter.setJobName("TRANSIENT_JOB");
		if(requestHelper.byProfileID())
		{
			adapter.setInputFileId(requestHelper.getProfileID());
			adapter.setUseInputFileId(true);
		}
		else
		{
			adapter.setInputFileName(requestHelper.getProfileName());
			adapter.setUseInputFileId(false);
		}
		//The request will be always to display a report on the screen. So this value is false.		
		adapter.setSaveOutput(false);
		//The display should not be incremental.
		adapter.setProgressiveViewing(false);
		//The wait time for generating the report should be set to 0 for executing the job directly.
		adapter.setWaitTime(0);
		ArrayList cubeDetailParams = new ArrayList();
		AcCubeDetailExtension extension = new AcCubeDetailExtension();
		// All allowed parameters are packed into a single AC_DRILL_TO_DETAILS value.
		requestError = collectCubeDetailParameters(parameterHandler, cubeDetailParams, extension);
		if ( requestError != null )
		{
			ActionForward errorForward = mapping .findForward(inst.resolveErrorForward(rawRequest,requestError));
			thisParameterHandler.release();
			return errorForward;
		}
		ParameterValue[] pvs = (ParameterValue[])cubeDetailParams.toArray(new ParameterValue[cubeDetailParams.size()]);
		adapter.setArrayOfParameterValue(pvs);
		// Without a datasourceformat parameter there is no output extension, so the request is
		// rejected before execution.
		if ( !extension.hasCubeDetailExtension() )
		{
			MessageItem error = new MessageItem();
			error.setKey("ERROR_CUBEDETAIL_NO_PARAMETERS");
			ActionForward errorForward = mapping .findForward(inst.resolveErrorForward(rawRequest,error));
			thisParameterHandler.release();
			return errorForward;
		}
		NewFile tmpFile = new NewFile();
		// The output file is named from the profile id plus the extension, for example id 42 with
		// "csv" gives "42.csv".
		String fileName = requestHelper.getProfileID() + "."+extension.getCubeDetailExtension();
		tmpFile.setName(fileName);
		adapter.setNewFile(tmpFile);
		ExecuteReportResponse executeReportResp = 
			(ExecuteReportResponse)adapter.execute();
	
		//If the response failed, let's inform the client.
		if (executeReportResp == null )
		{
			ActionForward errorForward = mapping .findForward(inst.resolveErrorForward(parameterHandler.getRequest(),adapter.getErrorObj()));
			thisParameterHandler.release();
			return errorForward;
		}
		
		ActionForward result = null;
		ExecuteReportResponse reportResp = executeReportResp;
		AcRequestHandlerBean requestBean = parameterHandler;
		ActionMapping mappingObj = actionMapping;
		AcDrillToDetailAction acInstance = inst;
		HttpServletRequest servletRequest = requestBean.getRequest();
		// A response with Failed status still arrives non-null; its error description is shown on
		// the error page.
		if ( reportResp.getStatus() == ExecuteReportStatus.Failed )
		{
			MessageItem execReportError = new MessageItem();
			execReportError.setKey( "EXECUTE_REPORT_FAILED" );
			//the reason of the report failure needs to show on the error page.
			execReportError.setMessage( reportResp.getErrorDescription() );
			result = mappingObj.findForward( acInstance.resolveErrorForward(servletRequest,execReportError) );				
		}
		else
		{		
		    	String objectID = reportResp.getObjectId();
		    	String connectionHandle = reportResp.getConnectionHandle();
		    	String outputType = reportResp.getOutputFileType();
		    	
				// The detail rows are the run's output, read back for the success page.
				AcDownloadFileAdapter download = new AcDownloadFileAdapter(null);
				download.setFileId(objectID);
				download.setParameterHandler(requestBean);
				download.setConnectionHandle(connectionHandle);
				byte[] detail = (byte[]) download.execute();
				if (detail == null)
				{
					ActionForward errorForward = mappingObj.findForward(acInstance.resolveErrorForward(servletRequest, download.getErrorObj()));
					thisParameterHandler.release();
					return errorForward;
				}
				servletRequest.setAttribute("detail", new String(detail, java.nio.charset.StandardCharsets.UTF_8));

				ActionForward successPage = mappingObj.findForward("success");
				boolean redirect = successPage.getRedirect();

				// The success path gets fileid, the URL-encoded connectionHandle, outputType and
				// saveoutput=false appended, and keeps the success forward's redirect setting.
				String encodedURL = StaticFuncs.appendRequiredDataToBasePath(successPage.getPath()); 
		    	
				String paraEleName = "fileid"; 
				encodedURL += "&" + paraEleName + "=" + objectID;

		    	paraEleName = "connectionHandle"; 
		    	encodedURL += "&" + paraEleName + "=" + StaticFuncs.encode(connectionHandle);
		    	
		    	paraEleName = "outputType"; 
		    	encodedURL += "&" + paraEleName + "=" + outputType;
		    	
		    	encodedURL +="&saveoutput=false";
		    	
		    	result = new ActionForward();
		    	result.setPath(encodedURL);
		    	result.setRedirect(redirect);
		}

		// Both variables refer to the same handler, so release runs twice on it.
		parameterHandler.release();
		thisParameterHandler.release();
		return result;
	}
	
	/**
	 * Collects the parameters to send to the cubedetail extension.
	 * 
	 * @param parameterHandler the parameter handler to use for collecting the parameter values.
	 * @param parameters the parameter value list to collect into.
	 * @param cubeDetailExtension collector for cube detail extension information.
	 * @return error message if the method fails, or null if successful.
	 */
	private static MessageItem collectCubeDetailParameters(AcRequestHandlerBean parameterHandler, ArrayList parameters, AcCubeDetailExtension cubeDetailExtension)
	{
		String[] names = parameterHandler.getParameterNames();
		// A null name list is treated as having no cube detail parameters.
		if ( names == null )
		{
			MessageItem error = new MessageItem();
			error.setKey("ERROR_CUBEDETAIL_NO_PARAMETERS");
			return error;
		}
		
		ArrayList cubeDetailParametersList = new ArrayList();
		for (int cubeDetailParameterIndex = 0; cubeDetailParameterIndex < cubeDetailParameterNames.length; ++cubeDetailParameterIndex)
		{
			// Allowed names are lowercased once so the later contains check ignores case.
			cubeDetailParametersList.add(cubeDetailParameterNames[cubeDetailParameterIndex].toLowerCase());
		}
		
		StringBuffer cubeDetailParameter = new StringBuffer();
		boolean firstParameterProcessed = true;
		for (int nameIndex = 0; nameIndex < names.length; ++nameIndex)
		{
			String name = names[nameIndex];
			
			//Only add the specified cube details extensions.
			if ( !cubeDetailParametersList.contains( name.toLowerCase()) )
			{
				continue;
			}
			
			String value = parameterHandler.getParameter(name);
			
			// The first matched parameter gets an extra "&", so the value starts "&&", for example
			// "&&range=1&filter=x".
			if(firstParameterProcessed)
			{
				cubeDetailParameter.append("&");
				firstParameterProcessed=false;
			}		
			// Values are encoded with StaticFuncs.encode but names are appended as they arrive.
			cubeDetailParameter.append("&").append(name).append("=").append(StaticFuncs.encode(value));
			
			//Check for the the cube details file format extension.
			if ( "datasourceformat".compareToIgnoreCase(name) == 0 )
			{
				cubeDetailExtension.setCubeDetailFormat(value);
			}
		}
		
		// Empty means no request parameter matched the allowed list.
		if ( cubeDetailParameter.length() == 0 )
		{
			MessageItem error = new MessageItem();
			error.setKey("ERROR_CUBEDETAIL_NO_PARAMETERS");
			return error;
		}
		
		ParameterValue newParam = new ParameterValue() ;
		newParam.setName("AC_DRILL_TO_DETAILS");
		newParam.setValue(cubeDetailParameter.toString());
		parameters.add(newParam);
		
		return null;
	}
	
	
	
}
