package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.CheckReportResources;

import java.rmi.RemoteException;

/**
 * Asks which of the resources a report design uses (libraries, resource files) the volume lacks.
 */
public class AcCheckReportResourcesAdapter extends IPortalBaseAdapter
{
    /**
     * The setters fill this request, and each call sends it as it stands.
     */
    private CheckReportResources request = new CheckReportResources( );

    public void setFileName( String fileName )
    {
        request.setFileName( fileName );
    }

    public void setFileType( String fileType )
    {
        // Kept by the base adapter as well as in the request sent.
        super.setFileType( fileType );
        request.setFileType( fileType );
    }

    protected Object invokeService( ) throws RemoteException
    {
        return proxy.getProxyPort( ).checkReportResources( request );
    }
}
