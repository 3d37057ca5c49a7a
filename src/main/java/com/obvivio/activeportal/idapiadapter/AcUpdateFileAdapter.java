package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.FileAccess;
import com.obvivio.schemas.Permission;
import com.obvivio.schemas.UpdateFile;
import com.obvivio.schemas.UpdateFileOperation;
import com.obvivio.schemas.UpdateFileOperationGroup;

/**
 * Sets the access type and the privileges of files and folders, and of the items they hold when
 * built for their contents (of the items of their subfolders too when recursive). Privileges
 * replace the ACL, or are granted beside it when built for contents and not replacing.
 */
public class AcUpdateFileAdapter extends AcAdministrateAdapter
{
    private UpdateFile update = new UpdateFile( );
    /**
     * The operation group holds this same object, so the setters called after construction still
     * reach the request.
     */
    private UpdateFileOperation step = new UpdateFileOperation( );

    public AcUpdateFileAdapter( boolean applyToContents )
    {
        update.setApplyToContents( Boolean.valueOf( applyToContents ) );
        update.setUpdateFileOperationGroup( new UpdateFileOperationGroup( new UpdateFileOperation[]{ step } ) );
        // Hands the update to the base adapter, which sends it.
        setUpdateFile( update );
    }

    /** The working folder, and the item updated unless a name or id list is set. */
    public void setWorkingFolderName( String workingFolderName, String name )
    {
        update.setWorkingFolderName( workingFolderName );
        // Replaces any name list with this one name; a later setNameList or setIDList overrides
        // it.
        update.setNameList( new ArrayOfString( new String[]{ name } ) );
    }

    public void setNameList( String[] names )
    {
        update.setNameList( new ArrayOfString( names ) );
    }

    public void setIDList( String[] ids )
    {
        // Clears the names so that only the ids select the items.
        update.setNameList( null );
        update.setIdList( new ArrayOfString( ids ) );
    }

    public void setContentRecursive( boolean recursive )
    {
        update.setRecursive( Boolean.valueOf( recursive ) );
    }

    public void setFileAccess( FileAccess access )
    {
        // Only the access type is set; every other attribute stays null.
        com.obvivio.schemas.File attributes = new com.obvivio.schemas.File( );
        attributes.setAccessType( access );
        step.setSetAttributes( attributes );
    }

    public void setPermission( Permission[] permissions )
    {
        // Replacing is the default.
        setPermission( permissions, true );
    }

    public void setPermission( Permission[] permissions, boolean replace )
    {
        ArrayOfPermission acl = new ArrayOfPermission( );
        // Null permissions become an empty list, so replacing with null leaves an empty ACL.
        acl.setPermission( permissions == null ? new Permission[0] : permissions );
        // Exactly one of set and grant is sent with each call.
        step.setSetPermissions( replace ? acl : null );
        step.setGrantPermissions( replace ? null : acl );
    }
}
