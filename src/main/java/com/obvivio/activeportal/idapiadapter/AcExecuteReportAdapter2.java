/*
 * Collects the report run's options through setters into one ExecuteReport request. The input is
 * the exception: it is kept in two fields and written only in invokeService, according to
 * useInputFileId. The request is reused, so options set stay for later runs.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.ExecuteReport;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ParameterValue;

import java.rmi.RemoteException;

/**
 * Runs a report at once with the values set on the adapter (input by id or by name, output file,
 * parameter values, wait time); answers the ExecuteReportResponse.
 */
public class AcExecuteReportAdapter2 extends AcJobAdapter
{
    private final ExecuteReport request = new ExecuteReport( );
    private String inputFileId;
    private String inputFileName;
    /**
     * False by default, so the name is sent unless the id is chosen.
     */
    private boolean useInputFileId = false;

    public void setJobName( String jobName )
    {
        request.setJobName( jobName );
    }

    public void setInputFileId( String inputFileId )
    {
        this.inputFileId = inputFileId;
    }

    public void setInputFileName( String inputFileName )
    {
        this.inputFileName = inputFileName;
    }

    public void setUseInputFileId( boolean useInputFileId )
    {
        this.useInputFileId = useInputFileId;
    }

    public void setSaveOutput( boolean saveOutput )
    {
        request.setSaveOutputFile( Boolean.valueOf( saveOutput ) );
    }

    public void setProgressiveViewing( boolean progressiveViewing )
    {
        request.setProgressiveViewing( Boolean.valueOf( progressiveViewing ) );
    }

    public void setWaitTime( int waitTime )
    {
        request.setWaitTime( Integer.valueOf( waitTime ) );
    }

    public void setArrayOfParameterValue( ParameterValue[] values )
    {
        // Each call replaces the list sent before rather than adding to it.
        ArrayOfParameterValue array = new ArrayOfParameterValue( );
        array.setParameterValue( values );
        request.setParameterValues( array );
    }

    public void setNewFile( NewFile newFile )
    {
        request.setRequestedOutputFile( newFile );
    }

    protected Object invokeService( ) throws RemoteException
    {
        // Exactly one of id and name is sent and the other is cleared. For example, with
        // useInputFileId false and inputFileName set, the name goes out and the id is null even if
        // one was set.
        request.setInputFileId( useInputFileId ? inputFileId : null );
        request.setInputFileName( useInputFileId ? null : inputFileName );
        return port( ).executeReport( request );
    }
}
