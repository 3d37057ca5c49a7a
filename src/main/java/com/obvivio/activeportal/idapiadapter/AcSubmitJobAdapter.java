package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.SubmitJob;

import java.rmi.RemoteException;

import org.apache.struts.action.ActionForm;

/**
 * Submits the job the submit form describes: its executable, name, parameter values, saved output,
 * schedule (none to run at once) and the users and channels to notify; answers the
 * SubmitJobResponse with the new job's id.
 */
public class AcSubmitJobAdapter extends AcJobAdapter
{
    /**
     * Must be set before execute; every field of the request is read from it.
     */
    private ActionForm form;

    public void setActionForm( ActionForm form )
    {
        this.form = form;
    }

    protected Object invokeService( ) throws RemoteException
    {
        SubmitJob request = new SubmitJob( );
        request.setInputFileName( formString( form, "inputfile" ) );
        // The input file name wins; the executable id is sent only when no name is given.
        if ( request.getInputFileName( ) == null )
            request.setInputFileId( formString( form, "executableID" ) );
        request.setJobName( formString( form, "jobName" ) );
        request.setParameterValues( parameterValues( form ) );
        request.setRequestedOutputFile( outputFile( form ) );
        request.setOutputFormat( formString( form, "outputFormat" ) );
        request.setSchedules( schedule( form ) );
        // These form values must be String arrays, or the cast fails.
        request.setNotifyUsersByName( strings( (String[]) formValue( form, "notifyUsersByName" ) ) );
        request.setNotifyChannelsByName( strings( (String[]) formValue( form, "notifyChannelsByName" ) ) );
        return port( ).submitJob( request );
    }
}
