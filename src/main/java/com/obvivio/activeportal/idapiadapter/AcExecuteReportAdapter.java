package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ExecuteReport;

import java.rmi.RemoteException;

import org.apache.struts.action.ActionForm;

/**
 * Runs the report of the submit form at once, for viewing: its executable, name, parameter values
 * and, when the form saves it, the output file; else the output format set here. Answers the
 * ExecuteReportResponse (status, output object id and type, connection handle).
 */
public class AcExecuteReportAdapter extends AcJobAdapter
{
    private ActionForm form;
    private String outputFormat;

    public void setActionForm( ActionForm form )
    {
        this.form = form;
    }

    public void setOutputFormat( String outputFormat )
    {
        this.outputFormat = outputFormat;
    }

    protected Object invokeService( ) throws RemoteException
    {
        ExecuteReport request = new ExecuteReport( );
        // The input name wins; the executable id is sent only when the form has no name.
        request.setInputFileName( formString( form, "inputfile" ) );
        if ( request.getInputFileName( ) == null )
            request.setInputFileId( formString( form, "executableID" ) );
        request.setJobName( formString( form, "jobName" ) );
        request.setParameterValues( parameterValues( form ) );
        request.setRequestedOutputFile( outputFile( form ) );
        // The output is saved exactly when the form gives an output file.
        request.setSaveOutputFile( Boolean.valueOf( request.getRequestedOutputFile( ) != null ) );
        // Null when setOutputFormat was never called.
        request.setOutputFormat( outputFormat );
        // Only a Boolean TRUE form value turns progressive viewing on. Anything else, a string
        // "true" or null included, leaves it off.
        request.setProgressiveViewing( Boolean.valueOf( Boolean.TRUE.equals( formValue( form, "progressive" ) ) ) );
        return port( ).executeReport( request );
    }
}
