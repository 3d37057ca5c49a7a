package com.obvivio.activeportal.idapiadapter;

import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.GetFileACL;
import com.obvivio.schemas.GetFileACLResponse;
import com.obvivio.schemas.Permission;

import java.rmi.RemoteException;

/**
 * Reads the ACL of a file or folder. The local repository keeps no privileges: its items have an
 * empty ACL.
 */
public class AcGetFileACLAdapter extends AcFileAdapter
{
    private GetFileACL request = new GetFileACL( );
    private GetFileACLResponse response;

    /**
     * The ACL that a job's output file takes: that of the latest version of the file for the
     * privilege type "latest", of its folder for "folder". Null (no call) for any other type.
     */
    public static AcGetFileACLAdapter getOutputFilePrivilege( String fileName, String folderName,
            String connectionHandle, String privilegeType, AcRequestHandlerBean handler )
    {
        // Privilege types compare without regard to case, so "Latest" and "FOLDER" both match.
        boolean latest = "latest".equalsIgnoreCase( privilegeType );
        // A null or unknown type returns null here, before any adapter is built or any call is
        // made.
        if ( !latest && !"folder".equalsIgnoreCase( privilegeType ) )
            return null;
        AcGetFileACLAdapter adapter = new AcGetFileACLAdapter( );
        adapter.setParameterHandler( handler );
        adapter.setConnectionHandle( connectionHandle );
        // For "folder" the file name is not used; the ACL read is the folder's.
        adapter.setFileName( latest ? fileName : folderName );
        adapter.execute( );
        return adapter;
    }

    public void setFileName( String fileName )
    {
        request.setFileName( fileName );
    }

    public GetFileACLResponse getResponse( )
    {
        return response;
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        // Cleared first, so a call that throws leaves no earlier response behind.
        response = null;
        response = proxy.getProxyPort( ).getFileACL( request );
        return response;
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        response = null;
        // The item is looked up here, but its result is not kept; only the empty ACL is answered.
        localFile( localPath( request.getFileName( ), null ) );
        ArrayOfPermission acl = new ArrayOfPermission( );
        // An empty array rather than null, so callers see zero permissions.
        acl.setPermission( new Permission[0] );
        response = new GetFileACLResponse( );
        response.setACL( acl );
        return response;
    }
}
