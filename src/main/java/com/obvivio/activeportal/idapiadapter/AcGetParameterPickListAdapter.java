/*
 * Serves a request for the pick list of one report parameter, meaning the name/value choices
 * offered for it. The constructor copies the request fields into this adapter. invokeService then
 * asks the report service for the list, passing the values of earlier cascading parameters plus
 * any filter and paging options. It wraps the result in a SOAP response together with the total
 * count the service reports. When the JSAPI parameter page is enabled and the client sends the
 * update-form header, the new list is also written into the parameter definition stored in the
 * session. Report-service failures become AxisFaults whose reason is a localized message built
 * from the error code.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.iportal.session.ReportPDsInSession;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageBean;
import com.obvivio.reportservice.ActuReportServiceException;
import com.obvivio.reportservice.ConversionUtil;
import com.obvivio.reportservice.IActuReportService;
import com.obvivio.reportservice.ReportServiceProxy;
import com.obvivio.reportservice.ServerSoapFault;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.GetParameterPickList;
import com.obvivio.schemas.GetParameterPickListResponse;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.ParameterDefinition;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.axis.AxisFault;
import org.eclipse.birt.report.service.api.ReportServiceException;

public class AcGetParameterPickListAdapter extends IPortalBaseAdapter {
    String reportFileName = null;
    String parameterName = null;
    String cascadingGroupName = null;
    String dependentFileType = null;
    
    /**
     * Values already chosen for the parameters that come before this one in a cascading group, in
     * SOAP form; null when there are none.
     */
    ArrayOfParameterValue precedingParameterValues = null;
    // Parameters for cascade filter, pagination and search
    String filter = null;
    /**
     * These three stay null unless the request supplies them, and only non-null ones are passed on
     * to the service as options.
     */
    Long startIndex = null;
    Long fetchSize = null;
    Long countLimit = null;
    
    public AcGetParameterPickListAdapter()
    {
        
    }
    
    /**
     * A null request leaves every field null. The report file name is taken from the request's
     * object identifier only when one is present. dependentFileType is never set here and must be
     * set through its setter.
     */
    public AcGetParameterPickListAdapter(GetParameterPickList parameterPickListObj)
    {
        if(parameterPickListObj == null)
        {
            return;
        }
        parameterName = parameterPickListObj.getParameterName();
        cascadingGroupName = parameterPickListObj.getCascadingGroupName();
        precedingParameterValues = parameterPickListObj.getPrecedingParameterValues();
        
        filter = parameterPickListObj.getFilter();
        startIndex = parameterPickListObj.getStartIndex();
        fetchSize = parameterPickListObj.getFetchSize();
        countLimit = parameterPickListObj.getCountLimit();
        
        ObjectIdentifier objectIdentifier = parameterPickListObj.getObject();
        if(objectIdentifier != null)
        {
            reportFileName = objectIdentifier.getName();
        }
    }
    

    public String getReportFileName()
    {
        return reportFileName;
    }

    public void setReportFileName(String reportFileName)
    {
        this.reportFileName = reportFileName;
    }
    
    /**
     * Returns the same field as getReportFileName.
     */
    public String getExecutableFileName()
    {
        return reportFileName;
    }

    public String getParameterName()
    {
        return parameterName;
    }

    public void setParameterName(String parameterName)
    {
        this.parameterName = parameterName;
    }

    public String getCascadingGroupName()
    {
        return cascadingGroupName;
    }

    public void setCascadingGroupName(String cascadingGroupName)
    {
        this.cascadingGroupName = cascadingGroupName;
    }

    public ArrayOfParameterValue getPrecedingParameterValue()
    {
        return precedingParameterValues;
    }

    public void setPrecedingParameterValue(
        ArrayOfParameterValue precedingParameterValue)
    {
        this.precedingParameterValues = precedingParameterValue;
    }

    public String getDependentFileType() {
        return dependentFileType;
    }

    public void setDependentFileType(String dependentFileType) {
        this.dependentFileType = dependentFileType;
    }

    /**
     * Uses the service obtained from ReportServiceProxy, not the base class proxy, so this runs
     * the same way on either branch of executeInternal. The service is released in the finally
     * block whether the call succeeds or fails.
     */
    protected Object invokeService() throws RemoteException 
    {
        IActuReportService service = null;
        NameValuePair[] SOAPMdtNameValueList = null;
        ArrayOfNameValuePair soapNameValueList = null;
        GetParameterPickListResponse response = null;
        
        // Initialize service object
        try {
            // A failure to obtain the service is rethrown as an AxisFault built by the base class,
            // before the try block whose finally releases the service.
            service = ReportServiceProxy.getService( m_requestHandler );
        }
        catch(ReportServiceException e) {
            AxisFault  axisFault = constructAxisFault(e, "getParameterPickList");
            throw axisFault;
        }
        
        // Retrieve the locale.
        Locale locale = m_requestHandler.getUserInfoBeanFromSession().getLocale();
        
        try
        {
            // Values of the preceding parameters for cascading
            List precedingParameterValuesList = null;
            if(precedingParameterValues !=null)
            {
                // The SOAP parameter values are converted into the report engine's own list form,
                // which getParameterPickList expects; the list stays null when there are no
                // preceding values.
                precedingParameterValuesList = ConversionUtil.convertSoapParameterValuesToJREMReportParameterValues(precedingParameterValues.getParameterValue());
            }
            // Only options that were supplied are put in the map, so the service can tell "not
            // given" apart from an explicit value.
            Map options = new HashMap();

            // Options for cascade filter, pagination and server side search
            if(filter != null)
                options.put("PickListFilter", filter);
            if(startIndex != null)
                options.put("PickListStartIndex", startIndex);
            if(fetchSize != null)
                options.put("PickListFetchSize", fetchSize);
            if(countLimit != null)
            {
                options.put("PickListCountLimit", countLimit);
            }
            
            
            // Filled in by the service call; after the call it is read for the
            // "PickListTotalCount" entry.
            Map extendedInfo = new HashMap();
            
            String connectionHandle = getConnectionHandle();
            
            // Call service
            SOAPMdtNameValueList = 
            	ConversionUtil.convertJREMNameValuePairsToSoapNameValuePairs(service.getParameterPickList ( reportFileName, parameterName, cascadingGroupName,
            			precedingParameterValuesList, locale, dependentFileType, options, extendedInfo,connectionHandle));

            // The wrapper is always created, so the response carries a non-null pick list object
            // even when the service returned no pairs.
            soapNameValueList = new ArrayOfNameValuePair();
            
            if( SOAPMdtNameValueList != null )
            	soapNameValueList.setNameValuePair(SOAPMdtNameValueList);
            
           // Both the global JSAPI parameter page setting and the request header "ac-update-form"
           // must equal "true", ignoring case, before the session copy is touched.
           if(StaticFuncs.getUseJSAPIParameterPage() != null && StaticFuncs.getUseJSAPIParameterPage().equalsIgnoreCase("true") && "true".equalsIgnoreCase(m_httpRequest.getHeader("ac-update-form")))
           {
            // Parameter may get change while picklist request is on go as shared when shared is on
            // So always get latest parameter from session and change picklist in same object.
            // where client will get full parameterdefinition and used different source of information
            ParameterDefinition reportParametersOrig[] = ReportPDsInSession.getReportPDsFromSession(m_httpRequest, reportFileName);
            if ((reportParametersOrig != null)&& soapNameValueList!=null)
            {
                // The name match ignores case. This returns null when no definition has that name,
                // and then no definition is updated.
                ParameterDefinition origPDef = getChangedParameterDefinition(reportParametersOrig, parameterName);
                // Now update all parameter from newly generated Parameter definition
                if (origPDef != null)
                    origPDef.setSelectNameValueList(soapNameValueList);
            }
            }
            // Fill up response object
            response = new GetParameterPickListResponse();
            // The total count is cast from extendedInfo to Long and is null if the service did not
            // set "PickListTotalCount".
            response.setParameterPickList(soapNameValueList);
            // Total count reported by the service
            response.setTotalCount((Long)extendedInfo.get("PickListTotalCount"));
        }
        catch(ActuReportServiceException ase)
        {
             throw constructAxisfaultWithCustMsg(ase,ase.getErrorCode(),"getParameterPickList");
        } 
        catch(ServerSoapFault se)
        {
            throw constructAxisfaultWithCustMsg(se,se.getErrorCode(),"getParameterPickList");
        } finally {
            // The null check covers the case where getService itself threw, so there is nothing to
            // release.
            if(service != null)
            {
                service.release();
            }
        }
        return response;
    }
    
    /**
     * Wraps a report-service exception so that its fault reason is the localized text from the
     * ErrorMessages bundle rather than the raw exception text.
     */
    private AxisFault constructAxisfaultWithCustMsg(Exception e, int errorCode, String methodName)
    {
        String errorCodeText = "ERRMSG_FAILED_GET_JAVA_REPORT_PARAMETERS";
        // An error code of 0 uses the generic parameters message key. Any other code is used as
        // its decimal text, for example 3001 becomes "3001".
        if( errorCode != 0 )
        {
            errorCodeText = String.valueOf(errorCode);
        }
        // Only a ServerSoapFault supplies message parameters; for other exceptions the parameters
        // argument is null.
        String errMsg = MessageBean.getMessage("com.obvivio.reportcast.resources.ErrorMessages", Utility.createErrorObj(errorCodeText, e.getLocalizedMessage(),
                e instanceof ServerSoapFault ? ((ServerSoapFault) e).getParameters() : null));

        AxisFault axisFault = constructAxisFault(e,methodName);
        axisFault.setFaultReason(errMsg );
        return axisFault;
    }
    
    /**
     * Scans the definitions in array order and returns the first whose name matches, so later
     * definitions with a duplicate name are never updated.
     */
    private static ParameterDefinition getChangedParameterDefinition(ParameterDefinition[] pDefs, String pName)
    {
        ParameterDefinition origPdef = null;
        for (int i=0; i< pDefs.length; i++)
        {
            if (pDefs[i].getName().equalsIgnoreCase(pName))
            {
                origPdef = pDefs[i];
                break;
            }
        }
        return origPdef;
    }
}
