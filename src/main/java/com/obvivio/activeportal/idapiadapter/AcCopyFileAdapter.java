/*
 * Copies a file or folder by sending a CopyFile operation, or, on the local repository, by calling
 * transferLocal with move off, so that the target's folder handling and replace rules apply.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.CopyFile;

import java.rmi.RemoteException;

/**
 * Copies the file or folder of a path to a target path, or into the target folder.
 */
public class AcCopyFileAdapter extends AcAdministrateAdapter
{
    private CopyFile copyFile = new CopyFile( );

    public void setSourceFilePath( String sourceFilePath )
    {
        copyFile.setName( sourceFilePath );
    }

    public void setTargetFilePath( String targetFilePath )
    {
        copyFile.setTarget( targetFilePath );
    }

    public void setReplace( boolean replace )
    {
        copyFile.setReplaceExisting( replace );
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        // The CopyFile is placed on the shared operation only at send time, so the setters may be
        // called in any order.
        operation.setCopyFile( copyFile );
        return super.invokeRemote( );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        transferLocal( localFile( localPath( copyFile.getName( ), null ) ), localPath( copyFile.getTarget( ), null ),
                copyFile.getReplaceExisting( ), false );
        return new AdministrateResponse( );
    }
}
