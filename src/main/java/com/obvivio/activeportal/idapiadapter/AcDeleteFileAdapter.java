/*
 * Works out one delete target, either from setFileName or from the request, then goes one of two
 * ways. It either sends the target to the server with the inherited operation or removes the
 * matching items from disk. Both paths fill fileDetail and isDirectory before deleting, but only
 * when a single item is named, so callers read them after execute.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DeleteFile;
import com.obvivio.schemas.GetFileDetails;

import java.io.File;
import java.rmi.RemoteException;

/**
 * Deletes a file or a folder with what it holds: the one named by setFileName, else the request's
 * "fileIDs" (comma-separated ids), "id" or "name". A single item's details are read first into
 * fileDetail and isDirectory.
 */
public class AcDeleteFileAdapter extends AcAdministrateAdapter
{
    public com.obvivio.schemas.File fileDetail;
    public boolean isDirectory;

    private String fileName;

    public void setFileName( String fileName )
    {
        this.fileName = fileName;
    }

    private DeleteFile target( )
    {
        DeleteFile delete = new DeleteFile( );
        // The id list is read only when no name was set, so a name set on the adapter overrides
        // every request parameter.
        String ids = fileName != null ? null : m_requestHandler.getParameterFromHttpRequest( "fileIDs", null );
        if ( fileName != null )
            delete.setName( fileName );
        else if ( ids != null )
            delete.setIdList( new ArrayOfString( ids.split( "," ) ) );
        else
        {
            delete.setId( m_requestHandler.getParameterFromHttpRequest( "id", null ) );
            if ( delete.getId( ) == null )
                delete.setName( m_requestHandler.getParameterFromHttpRequest( "name", null ) );
        }
        return delete;
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        DeleteFile delete = target( );
        if ( delete.getIdList( ) == null )
        {
            GetFileDetails details = new GetFileDetails( );
            details.setFileId( delete.getId( ) );
            details.setFileName( delete.getName( ) );
            details.setResultDef( new ArrayOfString( new String[]{ "Name", "FileType" } ) );
            fileDetail = proxy.getProxyPort( ).getFileDetails( details ).getFile( );
            isDirectory = "Directory".equalsIgnoreCase( fileDetail.getFileType( ) );
        }
        operation.setDeleteFile( delete );
        return super.invokeRemote( );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        DeleteFile delete = target( );
        // A name is resolved against the session's current folder, while an id is taken as the
        // local path itself.
        String path = delete.getName( ) == null ? delete.getId( ) : localPath( delete.getName( ), null );
        if ( delete.getIdList( ) == null )
        {
            fileDetail = localDetails( localFile( path ), path );
            // Case-sensitive here, matching the "Directory" type that localDetails sets for
            // folders.
            isDirectory = "Directory".equals( fileDetail.getFileType( ) );
        }
        // deleteLocal removes a folder's content deepest path first, so each folder is empty by
        // the time it is deleted.
        for ( File file : localItems( path, delete.getIdList( ), null, null ) )
            deleteLocal( file );
        return new AdministrateResponse( );
    }
}
