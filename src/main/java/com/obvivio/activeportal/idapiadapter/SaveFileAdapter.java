/*
 * Stores contentData under filePath, either by uploading it to the server (invokeRemote) or by
 * writing a local file (invokeLocal). The setters only keep their values, which are read when the
 * call runs.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.FileAccess;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.UploadFile;

import java.io.IOException;
import java.nio.file.Files;
import java.rmi.RemoteException;

import org.apache.axis.AxisFault;

/**
 * Saves bytes as a file of a path: as a new version, or in place of the latest version when
 * replacing; on the server with the access type given (Private or Shared), if any.
 */
public class SaveFileAdapter extends AcFileAdapter
{
    private byte[] contentData;
    private String filePath;
    private boolean replaceExistingFile;
    private FileAccess accessType;

    public void setContentData( byte[] contentData )
    {
        this.contentData = contentData;
    }

    public void setFilePath( String filePath )
    {
        this.filePath = filePath;
    }

    public void setReplaceExistingFile( boolean replaceExistingFile )
    {
        this.replaceExistingFile = replaceExistingFile;
    }

    public void setAccessType( FileAccess accessType )
    {
        this.accessType = accessType;
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        NewFile newFile = new NewFile( );
        newFile.setName( filePath );
        // When replacing, the request sends ReplaceLatestIfNoDependents; otherwise each save adds
        // a new version.
        newFile.setVersioning( replaceExistingFile ? "ReplaceLatestIfNoDependents" : "CreateNewVersion" );
        // A null access type is passed on as it is.
        newFile.setAccessType( accessType );
        Attachment content = new Attachment( );
        // The content id is the last path segment: "/reports/sales.csv" gives "sales.csv". A path
        // without '/' is used whole, because lastIndexOf returns -1.
        content.setContentId( filePath.substring( filePath.lastIndexOf( '/' ) + 1 ) );
        content.setContentData( contentData );
        UploadFile request = new UploadFile( );
        request.setNewFile( newFile );
        request.setContent( content );
        return proxy.getProxyPort( ).uploadFile( request );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        try
        {
            // The replace flag goes to localTarget, which picks the file written; the whole array
            // is written and overwrites any earlier content of that file.
            Files.write( localTarget( localPath( filePath, null ), replaceExistingFile ).toPath( ), contentData );
        }
        catch ( IOException e )
        {
            // I/O errors are rethrown as an AxisFault, which is a RemoteException, so both paths
            // fail in the same way.
            throw AxisFault.makeFault( e );
        }
        // A local save returns the path rather than a server response.
        return filePath;
    }
}
