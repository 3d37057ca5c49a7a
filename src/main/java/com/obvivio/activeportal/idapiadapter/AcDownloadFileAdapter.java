package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.DownloadFile;
import com.obvivio.schemas.DownloadFileResponse;

import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

/**
 * Reads the content of a file (by name, or by id when one is set) as the user may: from the report
 * server, or from the local repository.
 */
public class AcDownloadFileAdapter extends AcFileAdapter
{
    private final DownloadFile request = new DownloadFile( );

    public AcDownloadFileAdapter( String fileName )
    {
        request.setFileName( fileName );
    }

    public void setFileId( String fileId )
    {
        request.setFileId( fileId );
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        DownloadFileResponse response = proxy.getProxyPort( ).downloadFile( request );
        // Missing content gives an empty array, so callers always get a byte[], never null.
        return response.getContent( ) == null ? new byte[0] : response.getContent( ).getContentData( );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        // An id is used as the local path as it stands; otherwise the name resolves against the
        // current folder.
        String path = request.getFileId( ) != null ? request.getFileId( ) : localPath( request.getFileName( ), null );
        try
        {
            // The whole file is read into memory.
            return Files.readAllBytes( localFile( path ).toPath( ) );
        }
        catch ( IOException e )
        {
            throw AxisFault.makeFault( e );
        }
    }
}
