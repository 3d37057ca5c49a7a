/*
 * Builds an Administrate request around one TransactionOperation and sends it through the proxy,
 * or carries it out on the local repository. Subclasses put their own part on the shared operation
 * field and then call super.invokeRemote, which nests it as Transaction, then AdminOperation, then
 * Administrate. invokeLocal here handles an UpdateFile by applying the renames it asks for to each
 * listed item, and the copy and move subclasses use transferLocal for their local work.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.UpdateFile;
import com.obvivio.schemas.UpdateFileOperation;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.axis.AxisFault;

/**
 * Sends one operation on the volume's files in an Administrate request: here an UpdateFile (the
 * subclasses set the others). On the local repository an update renames its items; the local
 * repository keeps no description or privileges.
 */
public class AcAdministrateAdapter extends AcFileAdapter
{
    /**
     * One operation per adapter: each invokeRemote sends whatever has been set on it, as a
     * one-element transaction.
     */
    protected TransactionOperation operation = new TransactionOperation( );

    public void setUpdateFile( UpdateFile updateFile )
    {
        operation.setUpdateFile( updateFile );
    }

    protected Object invokeRemote( ) throws RemoteException
    {
        Transaction transaction = new Transaction( );
        transaction.setTransactionOperation( new TransactionOperation[]{ operation } );
        AdminOperation adminOperation = new AdminOperation( );
        adminOperation.setTransaction( transaction );
        Administrate request = new Administrate( );
        request.setAdminOperation( new AdminOperation[]{ adminOperation } );
        // The nesting carries exactly one operation at each level.
        return proxy.getProxyPort( ).administrate( request );
    }

    protected Object invokeLocal( ) throws RemoteException
    {
        // setUpdateFile must be called before a local call.
        UpdateFile update = operation.getUpdateFile( );
        // With no operation group, steps is null, the loops do nothing, and an empty response is
        // still returned.
        UpdateFileOperation[] steps = update.getUpdateFileOperationGroup( ) == null ? null
                : update.getUpdateFileOperationGroup( ).getUpdateFileOperation( );
        for ( File file : localItems( update.getId( ), update.getIdList( ), update.getNameList( ),
                update.getWorkingFolderName( ) ) )
            for ( int i = 0; steps != null && i < steps.length; i++ )
            {
                // A step without attributes or a name is skipped, as is a name equal to the item's
                // current one.
                String name = steps[i].getSetAttributes( ) == null ? null : steps[i].getSetAttributes( ).getName( );
                if ( name == null || name.equals( file.getName( ) ) )
                    continue;
                // Only a bare name is accepted: for "a/b", new File("a/b").getName() gives "b",
                // which differs, so the step faults; "." and ".." are refused too.
                if ( !new File( name ).getName( ).equals( name ) || name.equals( "." ) || name.equals( ".." ) )
                    throw fault( ERR_NOT_FOUND, "The item {0} cannot be renamed.", file.getName( ) );
                File renamed = new File( file.getParentFile( ), name );
                // An existing sibling of the new name gives a fault rather than being overwritten.
                if ( renamed.exists( ) )
                    throw fault( ERR_EXISTS, "An item {0} already exists.", name );
                if ( !file.renameTo( renamed ) )
                    throw fault( ERR_NOT_FOUND, "The item {0} cannot be renamed.", file.getName( ) );
            }
        return new AdministrateResponse( );
    }

    /** The local items of ids (paths) and of names in a working folder; fault 3072 for a missing one. */
    protected List<File> localItems( String id, ArrayOfString ids, ArrayOfString names, String folder )
            throws AxisFault
    {
        // Items are listed in order: the single id, then ids, then names resolved against the
        // folder.
        List<File> files = new ArrayList<File>( );
        if ( id != null )
            files.add( localFile( id ) );
        // A null list, or a list whose string array is null, adds nothing.
        for ( int i = 0; ids != null && ids.getString( ) != null && i < ids.getString( ).length; i++ )
            files.add( localFile( ids.getString( )[i] ) );
        for ( int i = 0; names != null && names.getString( ) != null && i < names.getString( ).length; i++ )
            files.add( localFile( localPath( names.getString( )[i], folder ) ) );
        return files;
    }

    /**
     * Copies or moves a local item into the target folder, or to the target path. An existing
     * file there is replaced or gets a new version; an existing folder is replaced only when asked.
     */
    protected void transferLocal( File source, String target, boolean replace, boolean move ) throws AxisFault
    {
        File folder = com.obvivio.iportal.utils.Utility.getRepositoryFile( target );
        // When the target is an existing folder, the item goes inside it under its own name with
        // any trailing ";digits" removed: target "/Reports/" and source "sales;3" give
        // "/Reports/sales".
        String path = folder != null && folder.isDirectory( )
                ? target.replaceAll( "/$", "" ) + "/" + source.getName( ).replaceAll( ";\\d+$", "" ) : target;
        File to = !source.isDirectory( ) ? localTarget( path, replace )
                : new File( localFile( path.substring( 0, path.lastIndexOf( '/' ) + 1 ) ),
                        path.substring( path.lastIndexOf( '/' ) + 1 ) );
        // Refuses a target that is the source itself or lies under it, such as copying /a to /a/b.
        if ( to.toPath( ).startsWith( source.toPath( ) ) )
            throw fault( "3004", "An item cannot go into itself." );
        if ( to.exists( ) )
        {
            // An existing target is replaced only when replace is set and it is of the same kind,
            // file or folder, as the source; it is deleted first.
            if ( !replace || to.isDirectory( ) != source.isDirectory( ) )
                throw fault( ERR_EXISTS, "An item {0} already exists.", to.getName( ) );
            deleteLocal( to );
        }
        try
        {
            if ( move )
                Files.move( source.toPath( ), to.toPath( ) );
            else
                try ( Stream<Path> paths = Files.walk( source.toPath( ) ) )
                {
                    // Files.walk visits each folder before its entries, so every folder is created
                    // before anything is copied into it.
                    for ( Path each : (Iterable<Path>) paths::iterator )
                        Files.copy( each, to.toPath( ).resolve( source.toPath( ).relativize( each ) ),
                                StandardCopyOption.COPY_ATTRIBUTES );
                }
        }
        catch ( IOException e )
        {
            // I/O errors reach the caller as an AxisFault.
            throw AxisFault.makeFault( e );
        }
    }
}
