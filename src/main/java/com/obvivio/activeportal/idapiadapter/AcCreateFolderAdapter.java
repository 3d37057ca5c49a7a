/*
 * Creates a folder, remotely through the shared operation or locally as a single directory. mkdir
 * creates only the last segment of the path.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.CreateFolder;

import java.io.File;
import java.rmi.RemoteException;

/**
 * Creates a folder: its name may be a path, relative to the working folder when one is set.
 */
public class AcCreateFolderAdapter extends AcAdministrateAdapter
{
    private CreateFolder createFolder = new CreateFolder( );

    public void setName( String name )
    {
        createFolder.setFolderName( name );
    }

    public void setDescription( String description )
    {
        createFolder.setDescription( description );
    }

    public void setWorkingFolderName( String workingFolderName )
    {
        createFolder.setWorkingFolderName( workingFolderName );
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        operation.setCreateFolder( createFolder );
        return super.invokeRemote( );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        // Example: the path "/Reports/Sales" gives the parent "/Reports/" and the new folder
        // "Sales".
        String path = localPath( createFolder.getFolderName( ), createFolder.getWorkingFolderName( ) );
        File parent = localFile( path.substring( 0, path.lastIndexOf( '/' ) + 1 ) );
        File folder = new File( parent, path.substring( path.lastIndexOf( '/' ) + 1 ) );
        // An item that already exists, or a mkdir that returns false for any reason, gives
        // ERR_EXISTS.
        if ( com.obvivio.iportal.utils.Utility.getRepositoryFile( path ) != null || !folder.mkdir( ) )
            throw fault( ERR_EXISTS, "An item {0} already exists.", path );
        return new AdministrateResponse( );
    }
}
