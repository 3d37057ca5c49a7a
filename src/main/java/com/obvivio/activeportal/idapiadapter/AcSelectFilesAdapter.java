package com.obvivio.activeportal.idapiadapter;

import com.obvivio.iportal.utils.Utility;
import com.obvivio.schemas.ArrayOfFile;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetFolderItems;
import com.obvivio.schemas.SelectFiles;
import com.obvivio.schemas.SelectFilesResponse;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Selects the files and folders that match a search: its conditions, and the files that require
 * (or that are required by) a given file. Searches the working folder (its subfolders too when
 * recursive), or the whole volume when none is set. Names are full paths. The local repository
 * keeps no dependencies between files, so a dependency search finds nothing there.
 */
public class AcSelectFilesAdapter extends AcFileAdapter
{
    protected SelectFiles request = new SelectFiles( );

    public AcSelectFilesAdapter( String[] resultDef, FileSearch search )
    {
        request.setResultDef( new ArrayOfString( resultDef ) );
        request.setSearch( search );
    }

    public void setLatestVersionOnly( )
    {
        request.setLatestVersionOnly( Boolean.TRUE );
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        return proxy.getProxyPort( ).selectFiles( request );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        FileSearch search = request.getSearch( );
        // Any required or dependent file, by id or name, makes this a dependency search, which
        // finds nothing locally.
        boolean dependency = search != null && ( search.getRequiredFileId( ) != null || search.getRequiredFileName( ) != null
                || search.getDependentFileId( ) != null || search.getDependentFileName( ) != null );
        String folder = request.getWorkingFolderName( );
        List<File> files = new ArrayList<File>( );
        if ( !dependency )
            selectLocal( folder == null || folder.length( ) == 0 ? "/" : localPath( folder, null ),
                    folder == null || folder.length( ) == 0 || Boolean.TRUE.equals( request.getRecursive( ) ), files );
        SelectFilesResponse response = new SelectFilesResponse( );
        // The item list is always present, empty when nothing matched.
        response.setItemList( new ArrayOfFile( ) );
        response.getItemList( ).setFile( files.toArray( new File[files.size( )] ) );
        return response;
    }

    private void selectLocal( String folder, boolean recursive, List<File> files ) throws RemoteException
    {
        GetFolderItems items = new GetFolderItems( );
        items.setFolderName( folder );
        items.setSearch( request.getSearch( ) );
        items.setLatestVersionOnly( request.getLatestVersionOnly( ) );
        // Keeps "/" from doubling: in "/" the item "a" becomes "/a", in "/docs" it becomes
        // "/docs/a".
        String prefix = folder.endsWith( "/" ) ? folder : folder + "/";
        for ( File file : Utility.getRepositoryFolderItems( items, null, "/" ).getItemList( ).getFile( ) )
        {
            file.setName( prefix + file.getName( ) );
            files.add( file );
        }
        // A second listing without the search or the version flag, so subfolders are walked even
        // when the search would not match them.
        GetFolderItems folders = new GetFolderItems( );
        folders.setFolderName( folder );
        // Not recursive means only the first folder's items.
        for ( File file : recursive ? Utility.getRepositoryFolderItems( folders, null, "/" ).getItemList( ).getFile( )
                : new File[0] )
            if ( "Directory".equals( file.getFileType( ) ) )
                selectLocal( prefix + file.getName( ), true, files );
    }
}
