/*
 * Fetches a file's details and ACL. invokeRemote asks the server for them, while invokeLocal
 * builds the answer from a local file. Both store the answer for the getters, which give null when
 * none is stored.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.File;
import com.obvivio.schemas.GetFileDetails;
import com.obvivio.schemas.GetFileDetailsResponse;
import com.obvivio.schemas.Permission;

import java.rmi.RemoteException;

/**
 * Reads the details and the ACL of a file or folder, by id or by name; the file's name is its full
 * path. After a failed call there is no file.
 */
public class IPortalGetFileDetailsAdapter2 extends AcFileAdapter
{
    private GetFileDetails request = new GetFileDetails( );
    private GetFileDetailsResponse response;

    public void setFileName( String fileName )
    {
        request.setFileName( fileName );
    }

    public void setFileId( String fileId )
    {
        request.setFileId( fileId );
    }

    public void setResultDef( String[] resultDef )
    {
        request.setResultDef( new ArrayOfString( resultDef ) );
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        // Cleared first, so that if the call throws, the getters report no file rather than an
        // older one.
        response = null;
        response = proxy.getProxyPort( ).getFileDetails( request );
        return response;
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        response = null;
        // A set file id is used directly as the local path and takes precedence over the name.
        String path = request.getFileId( ) != null ? request.getFileId( ) : localPath( request.getFileName( ), null );
        GetFileDetailsResponse details = new GetFileDetailsResponse( );
        details.setFile( localDetails( localFile( path ), path ) );
        ArrayOfPermission acl = new ArrayOfPermission( );
        // Local files get an empty ACL rather than a missing one.
        acl.setPermission( new Permission[0] );
        details.setACL( acl );
        response = details;
        return response;
    }

    public File getFile( )
    {
        return response == null ? null : response.getFile( );
    }

    public String getFileId( )
    {
        // Each getter reads through getFile, so all of them give null together when no response is
        // stored.
        return getFile( ) == null ? null : getFile( ).getId( );
    }

    public String getFileName( )
    {
        return getFile( ) == null ? null : getFile( ).getName( );
    }

    public String getFileType( )
    {
        return getFile( ) == null ? null : getFile( ).getFileType( );
    }
}
