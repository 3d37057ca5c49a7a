package com.obvivio.activeportal.idapiadapter;

import com.obvivio.activeportal.utils.IdapiProxy;
import com.obvivio.activeportal.utils.IdapiProxyPool;
import com.obvivio.iportal.utils.Utility;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.FileAccess;
import com.obvivio.web.proxy.idapi.ActuateAPIEx;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.apache.axis.AxisFault;

/**
 * Base of the adapters on the volume's files and folders. On a portal session that is not
 * enterprise they work on the local repository (invokeLocal), else they call the server
 * (invokeRemote). Without a request handler they call the server set by setServerUrl, with the
 * AuthId, volume and locale set on them.
 */
public abstract class AcFileAdapter extends IPortalBaseAdapter
{
    private static Logger logger = Logger.getLogger( AcFileAdapter.class.getName( ) );

    /**
     * Error codes as the server sends them, so a local failure reads like a remote one.
     */
    static final String ERR_EXISTS = "3069";
    static final String ERR_NOT_FOUND = "3072";

    private String serverUrl;
    private String authId;
    private String locale;

    protected abstract Object invokeRemote( ) throws RemoteException;

    protected abstract Object invokeLocal( ) throws RemoteException;

    protected Object invokeService( ) throws RemoteException
    {
        // The local repository is used only with a session that is not enterprise. With no session
        // the server is always called.
        return portalSession != null && !portalSession.isEnterprise( ) ? invokeLocal( ) : invokeRemote( );
    }

    public void setServerUrl( String serverUrl )
    {
        this.serverUrl = serverUrl;
    }

    public void setAuthId( String authId )
    {
        this.authId = authId;
    }

    public void setLocale( String locale )
    {
        this.locale = locale;
    }

    /**
     * With a request handler, as every adapter; without one, one call to the server set on the
     * adapter. Failures are left in the error object and null is returned.
     */
    public Object execute( )
    {
        // With a handler the common path runs. Otherwise the error object is reset and the call
        // below runs on its own.
        if ( m_requestHandler != null )
            return super.execute( );
        m_errorObj = null;
        try
        {
            // The proxy is borrowed from the pool for this one call and given back in finally,
            // whatever happens.
            proxy = (IdapiProxy) IdapiProxyPool.getInstance( ).getProxyObject( serverUrl );
            ActuateAPIEx api = proxy.getActuateAPI( );
            api.setAuthId( authId );
            api.setTargetVolume( volume );
            api.setLocale( locale );
            api.setFileType( fileType );
            // No handle is sent when ignoreConnectionHandle is set.
            api.setConnectionHandle( ignoreConnectionHandle ? null : getConnectionHandle( ) );
            return invokeService( );
        }
        catch ( RemoteException e )
        {
            generateErrorObject( AxisFault.makeFault( e ) );
            logger.warning( getClass( ).getName( ) + " failed: " + m_errorObj.getMessage( ) );
        }
        catch ( Exception e )
        {
            generateCommonErrorObj( e, "ERROR_UNKNOWNERROR_ADAPTER", e.getLocalizedMessage( ) );
            logger.warning( getClass( ).getName( ) + " failed: " + e );
        }
        finally
        {
            if ( proxy != null )
                IdapiProxyPool.getInstance( ).releaseProxyObject( proxy );
            // Cleared so a later call cannot use a proxy already returned to the pool.
            proxy = null;
        }
        // Reached only after a failure, whose error object is set.
        return null;
    }

    /** A fault carrying an error code and its parameters as the server sends it. */
    static AxisFault fault( String errorCode, String pattern, Object... parameters )
    {
        return MessageItem.fault( "Server", errorCode, pattern, parameters );
    }

    /** The local repository path of a name, relative to a folder (the session's current one when null). */
    protected String localPath( String name, String folder )
    {
        // An empty folder counts as none. portalSession must be set here.
        return Utility.normalizeRepositoryPath( name, folder != null && folder.length( ) > 0 ? folder
                : portalSession.getCurrentFolder( ) );
    }

    /** The file or folder on disk of a local path; fault 3072 when there is none. */
    protected File localFile( String path ) throws AxisFault
    {
        File file = Utility.getRepositoryFile( path );
        if ( file == null )
            throw fault( ERR_NOT_FOUND, "The file or folder {0} was not found.", path );
        return file;
    }

    /** The version of a file on disk ("name;n"), 1 when its name carries none. */
    static long version( File file )
    {
        // The version is the text after the last ';'. "r.rptdesign;3" gives 3; "r.rptdesign",
        // "r;x" and a leading ';' give 1.
        int semicolon = file.getName( ).lastIndexOf( ';' );
        try
        {
            return semicolon > 0 ? Long.parseLong( file.getName( ).substring( semicolon + 1 ) ) : 1;
        }
        catch ( NumberFormatException e )
        {
            return 1;
        }
    }

    /**
     * Where to write a file of a local path: its latest version when replacing, else a new
     * version; fault 3069 when a folder has that path, 3072 when its folder does not exist.
     */
    protected File localTarget( String path, boolean replace ) throws AxisFault
    {
        // The latest "/a/r.rptdesign;2" gives itself when replacing, else "/a/r.rptdesign;3". With
        // no file yet it gives "/a/r.rptdesign". A ";n" in the path asked for is dropped.
        File latest = Utility.getRepositoryFile( path );
        if ( latest != null && latest.isDirectory( ) )
            throw fault( ERR_EXISTS, "A folder {0} already exists.", path );
        String plain = path.substring( path.lastIndexOf( '/' ) + 1 ).replaceAll( ";\\d+$", "" );
        // The parent folder must exist.
        File folder = localFile( path.substring( 0, path.lastIndexOf( '/' ) + 1 ) );
        if ( latest == null || replace )
            return latest != null ? latest : new File( folder, plain );
        return new File( folder, plain + ";" + ( version( latest ) + 1 ) );
    }

    /** The file details of a local item: its path as name, with all rights for the session's user. */
    protected com.obvivio.schemas.File localDetails( File file, String path )
    {
        com.obvivio.schemas.File details = new com.obvivio.schemas.File( );
        // A file's name drops its ";n" and its id puts the version back. A folder uses its path
        // for both and has no version.
        String name = file.isDirectory( ) ? path : path.replaceAll( ";\\d+$", "" );
        details.setName( name );
        details.setFileType( file.isDirectory( ) ? "Directory" : StaticFuncs.getFileExtension( name ) );
        details.setVersion( file.isDirectory( ) ? null : Long.valueOf( version( file ) ) );
        details.setId( file.isDirectory( ) ? name : name + ";" + version( file ) );
        details.setOwner( portalSession.getUserName( ) );
        details.setUserPermissions( "VRWDESG" );
        details.setAccessType( FileAccess.Private );
        Calendar time = Calendar.getInstance( );
        time.setTimeInMillis( file.lastModified( ) );
        details.setTimeStamp( time );
        return details;
    }

    /** Deletes a local file, or a folder with all it holds. */
    static void deleteLocal( File file ) throws AxisFault
    {
        try ( Stream<Path> paths = Files.walk( file.toPath( ) ) )
        {
            // Reverse order puts children before their folder, since Files.delete refuses a folder
            // that is not empty. A failure part way leaves the rest in place.
            for ( Path path : (Iterable<Path>) paths.sorted( Comparator.reverseOrder( ) )::iterator )
                Files.delete( path );
        }
        catch ( IOException e )
        {
            throw AxisFault.makeFault( e );
        }
    }
}
