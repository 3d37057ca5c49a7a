package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.CopyFile;
import com.obvivio.schemas.MoveFile;

import java.io.File;
import java.rmi.RemoteException;

/**
 * Moves (when a MoveFile is given) or copies the items of an id or an id list to a target path,
 * or into the target folder.
 */
public class AcMoveFileFolderAdapter extends AcAdministrateAdapter
{
    private MoveFile moveFile;
    private CopyFile copyFile;

    public AcMoveFileFolderAdapter( MoveFile moveFile, CopyFile copyFile )
    {
        this.moveFile = moveFile;
        this.copyFile = copyFile;
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        operation.setMoveFile( moveFile );
        // A move wins: the copy is sent only when no MoveFile is given, so one operation never
        // carries both.
        operation.setCopyFile( moveFile == null ? copyFile : null );
        return super.invokeRemote( );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        boolean move = moveFile != null;
        // The target is resolved once and is used for every item.
        String target = localPath( move ? moveFile.getTarget( ) : copyFile.getTarget( ), null );
        // Each item goes to the same target in turn, and the replace flag of the chosen request
        // applies to all of them.
        for ( File file : move ? localItems( moveFile.getId( ), moveFile.getIdList( ), null, null )
                : localItems( copyFile.getId( ), copyFile.getIdList( ), null, null ) )
            transferLocal( file, target, move ? moveFile.getReplaceExisting( ) : copyFile.getReplaceExisting( ), move );
        // An empty response; the local path reports nothing more.
        return new AdministrateResponse( );
    }
}
