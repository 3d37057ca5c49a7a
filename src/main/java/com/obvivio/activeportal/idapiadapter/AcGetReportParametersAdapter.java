/*
 * Names the report through the setters or a submit form. invokeService uses the report server when
 * there is no portal session or the session is enterprise, and the in-process report service
 * otherwise. The local path builds the same response shape the server answers, so callers read
 * both alike.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.reportservice.ConversionUtil;
import com.obvivio.reportservice.IActuReportService;
import com.obvivio.reportservice.ReportServiceProxy;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.GetReportParameters;
import com.obvivio.schemas.GetReportParametersResponse;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;

import java.rmi.RemoteException;

import org.apache.struts.action.ActionForm;
import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * Reads the parameters of a report (by file id, else by name, else the submit form's executable):
 * their definitions, and their default values as the parameter values. On the local repository
 * the in-process engine reads them. Answers the GetReportParametersResponse.
 */
public class AcGetReportParametersAdapter extends AcJobAdapter
{
    private String reportFileName;
    private String reportFileId;

    public void setReportFileName( String reportFileName )
    {
        this.reportFileName = reportFileName;
    }

    public void setReportFileID( String reportFileId )
    {
        this.reportFileId = reportFileId;
    }

    /** Takes the executable of the submit form. */
    public void setActionForm( ActionForm form )
    {
        reportFileName = formString( form, "inputfile" );
        // The form's id is taken only when the form names no file, and is cleared otherwise, so
        // one identifier wins.
        reportFileId = reportFileName == null ? formString( form, "executableID" ) : null;
    }

    public String getExecutableFileName( )
    {
        return reportFileName;
    }

    protected Object invokeService( ) throws RemoteException
    {
        if ( portalSession == null || portalSession.isEnterprise( ) )
        {
            GetReportParameters request = new GetReportParameters( );
            request.setReportFileId( reportFileId );
            // With both set, the id is sent and the name is dropped.
            request.setReportFileName( reportFileId == null ? reportFileName : null );
            return port( ).getReportParameters( request );
        }
        IActuReportService service = null;
        try
        {
            // Only reportFileName is used on this path; an id alone names no report here.
            service = ReportServiceProxy.getService( m_requestHandler );
            ParameterDefinition[] definitions = ConversionUtil.convertJREMParamsToParameterDefinitionArray(
                    service.getReportParameters( reportFileName, 0, m_requestHandler.getJavaLocale( ), true, null ) );
            // One value per definition, in the same order, each holding its default with the null
            // flag copied. No definitions give two empty arrays.
            ParameterValue[] values = new ParameterValue[definitions.length];
            for ( int i = 0; i < definitions.length; i++ )
            {
                values[i] = new ParameterValue( );
                values[i].setName( definitions[i].getName( ) );
                values[i].setGroup( definitions[i].getGroup( ) );
                values[i].setValue( definitions[i].getDefaultValue( ) );
                values[i].setValueIsNull( definitions[i].getDefaultValueIsNull( ) );
            }
            ArrayOfParameterValue list = new ArrayOfParameterValue( );
            list.setParameterDefinition( definitions );
            list.setParameterValue( values );
            GetReportParametersResponse response = new GetReportParametersResponse( );
            response.setParameterList( list );
            return response;
        }
        catch ( ReportServiceException e )
        {
            // Engine failures become an AxisFault named for getReportParameters, which fits the
            // RemoteException the method declares.
            throw constructAxisFault( e, "getReportParameters" );
        }
        finally
        {
            // The service is released whether the read succeeded or failed; if getService throws,
            // it stays null and there is nothing to release.
            if ( service != null )
                service.release( );
        }
    }
}
