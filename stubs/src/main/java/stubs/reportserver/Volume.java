// STAND-IN for the report server, for tests and local runs: NOT part of the product.
package stubs.reportserver;

import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.Attachment;
import com.obvivio.schemas.DownloadFile;
import com.obvivio.schemas.DownloadFileResponse;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.ArrayOfFile;
import com.obvivio.schemas.ArrayOfFileCondition;
import com.obvivio.schemas.ArrayOfJobNotice;
import com.obvivio.schemas.ArrayOfJobProperties;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfParameterValue;
import com.obvivio.schemas.ArrayOfPermission;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.CancelJob;
import com.obvivio.schemas.CancelJobResponse;
import com.obvivio.schemas.CancelJobStatus;
import com.obvivio.schemas.CancelReport;
import com.obvivio.schemas.CancelReportResponse;
import com.obvivio.schemas.CheckReportResources;
import com.obvivio.schemas.CheckReportResourcesResponse;
import com.obvivio.schemas.CopyFile;
import com.obvivio.schemas.CreateFolder;
import com.obvivio.schemas.DataType;
import com.obvivio.schemas.DeleteFile;
import com.obvivio.schemas.ExecuteReport;
import com.obvivio.schemas.ExecuteReportResponse;
import com.obvivio.schemas.ExecuteReportStatus;
import com.obvivio.schemas.File;
import com.obvivio.schemas.FileAccess;
import com.obvivio.schemas.FileCondition;
import com.obvivio.schemas.FileField;
import com.obvivio.schemas.FileSearch;
import com.obvivio.schemas.GetFileACL;
import com.obvivio.schemas.GetFileACLResponse;
import com.obvivio.schemas.GetFileDetails;
import com.obvivio.schemas.GetFileDetailsResponse;
import com.obvivio.schemas.GetFileTypes;
import com.obvivio.schemas.GetFileTypesResponse;
import com.obvivio.schemas.GetFolderItems;
import com.obvivio.schemas.GetFolderItemsResponse;
import com.obvivio.schemas.GetJobDetails;
import com.obvivio.schemas.GetJobDetailsResponse;
import com.obvivio.schemas.GetNoticeJobDetails;
import com.obvivio.schemas.GetNoticeJobDetailsResponse;
import com.obvivio.schemas.GetParameterPickList;
import com.obvivio.schemas.GetParameterPickListResponse;
import com.obvivio.schemas.GetReportParameters;
import com.obvivio.schemas.GetReportParametersResponse;
import com.obvivio.schemas.GetSystemInfo;
import com.obvivio.schemas.GetSystemInfoResponse;
import com.obvivio.schemas.GetSystemMDSInfo;
import com.obvivio.schemas.GetSystemMDSInfoResponse;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.GetUserLicenseOptions;
import com.obvivio.schemas.GetUserLicenseOptionsResponse;
import com.obvivio.schemas.GetUserPreference;
import com.obvivio.schemas.GetUserPreferenceResponse;
import com.obvivio.schemas.GetVolumeProperties;
import com.obvivio.schemas.GetVolumePropertiesResponse;
import com.obvivio.schemas.JobInputDetail;
import com.obvivio.schemas.JobNotice;
import com.obvivio.schemas.JobProperties;
import com.obvivio.schemas.JobPropertiesState;
import com.obvivio.schemas.JobSchedule;
import com.obvivio.schemas.JobScheduleCondition;
import com.obvivio.schemas.Login;
import com.obvivio.schemas.LoginResponse;
import com.obvivio.schemas.MoveFile;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.ODBOTunnelResponse;
import com.obvivio.schemas.ParameterDefinition;
import com.obvivio.schemas.ParameterValue;
import com.obvivio.schemas.Permission;
import com.obvivio.schemas.Ping;
import com.obvivio.schemas.PingResponse;
import com.obvivio.schemas.Query;
import com.obvivio.schemas.SelectFiles;
import com.obvivio.schemas.SelectFilesResponse;
import com.obvivio.schemas.SelectJobNotices;
import com.obvivio.schemas.SelectJobNoticesResponse;
import com.obvivio.schemas.SelectJobs;
import com.obvivio.schemas.SelectJobSchedules;
import com.obvivio.schemas.SelectJobSchedulesResponse;
import com.obvivio.schemas.SelectJobsResponse;
import com.obvivio.schemas.SetUserPreference;
import com.obvivio.schemas.SetUserPreferenceResponse;
import com.obvivio.schemas.SubmitJob;
import com.obvivio.schemas.SubmitJobResponse;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.Update;
import com.obvivio.schemas.UpdateFile;
import com.obvivio.schemas.UpdateFileOperation;
import com.obvivio.schemas.UpdateJobSchedules;
import com.obvivio.schemas.UpdateJobSchedulesResponse;
import com.obvivio.schemas.UpdateUserGroupOperation;
import com.obvivio.schemas.UpdateUserOperation;
import com.obvivio.schemas.User;
import com.obvivio.schemas.UserGroup;
import com.obvivio.schemas.VolumeProperties;
import com.obvivio.schemas.WaitForExecuteReport;
import com.obvivio.schemas.WaitForExecuteReportResponse;
import com.obvivio.schemas.ArrayOfChannel;
import com.obvivio.schemas.ArrayOfUser;
import com.obvivio.schemas.ArrayOfUserGroup;
import com.obvivio.schemas.Channel;
import com.obvivio.schemas.ComponentIdentifier;
import com.obvivio.schemas.ComponentType;
import com.obvivio.schemas.CreateQuery;
import com.obvivio.schemas.CreateQueryResponse;
import com.obvivio.schemas.ExecuteQuery;
import com.obvivio.schemas.ExecuteQueryResponse;
import com.obvivio.schemas.ExecuteReportStatus;
import com.obvivio.schemas.GetQuery;
import com.obvivio.schemas.GetQueryResponse;
import com.obvivio.schemas.GetSavedSearch;
import com.obvivio.schemas.GetSavedSearchResponse;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.Query;
import com.obvivio.schemas.SaveSearch;
import com.obvivio.schemas.SaveSearchResponse;
import com.obvivio.schemas.SelectChannels;
import com.obvivio.schemas.SelectChannelsResponse;
import com.obvivio.schemas.SelectUserGroups;
import com.obvivio.schemas.SelectUserGroupsResponse;
import com.obvivio.schemas.SelectUsers;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.SubmitJob;
import com.obvivio.schemas.SubmitQuery;
import com.obvivio.schemas.SubmitQueryResponse;
import com.obvivio.schemas.UpdateUserOperation;
import com.obvivio.schemas.User;
import com.obvivio.schemas.UserGroup;
import com.obvivio.schemas.provisioning.ActivateiHub;
import com.obvivio.schemas.provisioning.ActivateiHubResponse;
import com.obvivio.schemas.provisioning.ActivationState;
import com.obvivio.schemas.provisioning.ArrayOfService;
import com.obvivio.schemas.provisioning.GetServiceList;
import com.obvivio.schemas.provisioning.GetServiceListResponse;
import com.obvivio.schemas.provisioning.Service;
import com.obvivio.schemas.provisioning.ServiceStatus;
import com.obvivio.schemas.provisioning.StopService;
import com.obvivio.schemas.provisioning.StopServiceResponse;
import com.obvivio.schemas.provisioning.SystemLogin;
import com.obvivio.schemas.provisioning.SystemLoginResponse;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.AxisFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the report server, not part of the product: the in-memory volume (accounts, groups,
 * folders and files with their bytes, versions and ACLs, sessions, services) and the operations on
 * it. Each operation takes the name of the session's user (null for the operations that need no
 * session) and the request, and answers from what the volume holds or throws a fault carrying the
 * server's error code.
 */
public class Volume
{
    static final String ADMINISTRATOR = "Administrator";
    static final String DIRECTORY = "Directory";
    private static final String ALL_RIGHTS = "VRWDESG";

    static final String ERR_LOGIN = "3001";
    static final String ERR_DENIED = "3003";
    static final String ERR_INVALID = "3004";
    static final String ERR_EXISTS = "3069";
    static final String ERR_NOT_FOUND = "3072";
    static final String ERR_LICENSE = "5001";
    static final String ERR_NOT_QUERY = "3073";
    static final String ERR_SESSION = "6001";

    /** A folder or one version of a file. */
    private static class Item
    {
        final String id;
        String name;
        final String type;
        Item parent;
        final String owner;
        final List<Item> children = new ArrayList<Item>( );
        List<Permission> acl = new ArrayList<Permission>( );
        /** Stored or set as shared: its access type is Shared even while its privileges are empty. */
        boolean shared;
        Long version;
        String description;
        byte[] content;
        /** The file this one was made from (a report's output), or null. */
        Item requires;
        Calendar time = Calendar.getInstance( );

        Item( String id, String name, String type, Item parent, String owner )
        {
            this.id = id;
            this.name = name;
            this.type = type;
            this.parent = parent;
            this.owner = owner;
        }

        boolean isFolder( )
        {
            return version == null;
        }
    }

    private static class Account
    {
        final User user;
        final String password;
        final Map<String, String> preferences = new LinkedHashMap<String, String>( );

        Account( User user, String password )
        {
            this.user = user;
            this.password = password;
        }
    }

    private final String name;
    private final String systemPassword;
    private final Map<String, Account> accounts = new TreeMap<String, Account>( String.CASE_INSENSITIVE_ORDER );
    /** The members of each group, by the group's name. */
    private final Map<String, Set<String>> members = new TreeMap<String, Set<String>>( String.CASE_INSENSITIVE_ORDER );
    /** Each group as it was created (description, e-mail address), by its name. */
    private final Map<String, UserGroup> groups = new TreeMap<String, UserGroup>( String.CASE_INSENSITIVE_ORDER );
    private final Map<String, String> sessions = new HashMap<String, String>( );
    private final Set<String> systemSessions = new HashSet<String>( );
    private final Map<String, ServiceStatus> services = new LinkedHashMap<String, ServiceStatus>( );
    private final Map<String, Item> items = new HashMap<String, Item>( );
    private final Item root;
    private long lastId = 0;

    /** A volume holding the administrator account with its home folder, and a running Platform. */
    Volume( String name, String adminPassword, String systemPassword )
    {
        this.name = name;
        this.systemPassword = systemPassword;
        root = new Item( newId( ), "", DIRECTORY, null, ADMINISTRATOR );
        items.put( root.id, root );
        User admin = new User( );
        admin.setName( ADMINISTRATOR );
        admin.setHomeFolder( "/Home/" + ADMINISTRATOR.toLowerCase( ) );
        accounts.put( ADMINISTRATOR, new Account( admin, adminPassword ) );
        folder( admin.getHomeFolder( ), ADMINISTRATOR, new ArrayList<Runnable>( ) );
        services.put( "Platform", ServiceStatus.Online );
    }

    String getName( )
    {
        return name;
    }

    /** A fault of the server's error code, its message the pattern with {0}, {1}... filled from the parameters. */
    static AxisFault fault( String code, String pattern, Object... parameters )
    {
        return MessageItem.fault( "Server", code, pattern, parameters );
    }

    private static String nvl( String s )
    {
        return s == null ? "" : s;
    }

    private static String[] strings( ArrayOfString array )
    {
        return array == null || array.getString( ) == null ? new String[0] : array.getString( );
    }

    private String newId( )
    {
        return String.valueOf( ++lastId );
    }

    /** The user of a session (or "" for a system session); fault 6001 when there is none. */
    String userOf( String authId, boolean system ) throws AxisFault
    {
        String user = authId == null ? null : system ? ( systemSessions.contains( authId ) ? "" : null )
                : sessions.get( authId );
        if ( user == null || !system && !accounts.containsKey( user ) )
            throw fault( ERR_SESSION, "The session is not valid: log in again." );
        return user;
    }

    private void checkAdministrator( String user ) throws AxisFault
    {
        if ( !ADMINISTRATOR.equalsIgnoreCase( user ) )
            throw fault( ERR_DENIED, "Only the administrator may do this." );
    }

    private Account account( String userName ) throws AxisFault
    {
        Account account = accounts.get( nvl( userName ) );
        if ( account == null )
            throw fault( ERR_NOT_FOUND, "The user {0} does not exist.", userName );
        return account;
    }

    // ---- sessions ----

    public LoginResponse login( String none, Login request ) throws AxisFault
    {
        Account account = accounts.get( nvl( request.getUser( ) ) );
        if ( account == null || !passwordMatches( account.password, request.getPassword( ) ) )
            throw fault( ERR_LOGIN, "The user name or the password is not valid." );
        if ( Boolean.TRUE.equals( account.user.getIsLoginDisabled( ) ) )
            throw fault( ERR_LOGIN, "The account of {0} is disabled.", request.getUser( ) );
        LoginResponse response = new LoginResponse( );
        response.setAuthId( newSession( account.user.getName( ) ) );
        return response;
    }

    public SystemLoginResponse systemLogin( String none, SystemLogin request ) throws AxisFault
    {
        if ( !systemPassword.equals( nvl( request.getSystemPassword( ) ) ) )
            throw fault( ERR_LOGIN, "The system password is not valid." );
        SystemLoginResponse response = new SystemLoginResponse( );
        response.setAuthId( newSession( null ) );
        return response;
    }

    private String newSession( String user )
    {
        String authId = UUID.randomUUID( ).toString( );
        if ( user == null )
            systemSessions.add( authId );
        else
            sessions.put( authId, user );
        return authId;
    }

    // ---- licence: this server is never activated ----

    public com.obvivio.schemas.GetLicenseTermsResponse getLicenseTerms( String none,
            com.obvivio.schemas.GetLicenseTerms request ) throws AxisFault
    {
        throw fault( ERR_LICENSE, "The server is not activated." );
    }

    public com.obvivio.schemas.provisioning.GetLicenseTermsResponse getLicenseTerms( String none,
            com.obvivio.schemas.provisioning.GetLicenseTerms request )
    {
        com.obvivio.schemas.provisioning.GetLicenseTermsResponse response =
                new com.obvivio.schemas.provisioning.GetLicenseTermsResponse( );
        response.setActivationState( ActivationState.NOTACTIVATED );
        response.setRequiresActivation( Boolean.TRUE );
        return response;
    }

    public ActivateiHubResponse activateiHub( String none, ActivateiHub request ) throws AxisFault
    {
        throw fault( ERR_LICENSE, "The activation code {0} is refused: this server cannot be activated.",
                request.getActivationCode( ) );
    }

    /** Usage of the volume; it is locked out, since it is not activated. */
    public GetSystemMDSInfoResponse getSystemMDSInfo( String none, GetSystemMDSInfo request )
    {
        GetSystemMDSInfoResponse response = new GetSystemMDSInfoResponse( );
        response.setUsageInfo( "{\"isLockout\":\"true\",\"activationState\":\"" + ActivationState._NOTACTIVATED
                + "\",\"users\":" + accounts.size( ) + ",\"files\":" + ( items.size( ) - 1 ) + "}" );
        return response;
    }

    // ---- services ----

    public GetServiceListResponse getServiceList( String system, GetServiceList request )
    {
        List<Service> list = new ArrayList<Service>( );
        for ( Map.Entry<String, ServiceStatus> entry : services.entrySet( ) )
        {
            Service service = new Service( );
            service.setServiceName( entry.getKey( ) );
            service.setServiceStatus( entry.getValue( ) );
            list.add( service );
        }
        ArrayOfService array = new ArrayOfService( );
        array.setService( list.toArray( new Service[list.size( )] ) );
        GetServiceListResponse response = new GetServiceListResponse( );
        response.setServiceList( array );
        return response;
    }

    public StopServiceResponse stopService( String system, StopService request ) throws AxisFault
    {
        if ( !services.containsKey( nvl( request.getService( ) ) ) )
            throw fault( ERR_NOT_FOUND, "The service {0} does not exist.", request.getService( ) );
        services.put( request.getService( ), ServiceStatus.Offline );
        return new StopServiceResponse( );
    }

    // ---- users, groups, preferences ----

    /** Runs every operation; when one fails, those done before are undone and its fault thrown. */
    public AdministrateResponse administrate( String user, Administrate request ) throws AxisFault
    {
        List<Runnable> undo = new ArrayList<Runnable>( );
        try
        {
            for ( AdminOperation operation : request.getAdminOperation( ) == null ? new AdminOperation[0]
                    : request.getAdminOperation( ) )
            {
                TransactionOperation[] steps = operation.getTransaction( ) == null ? null
                        : operation.getTransaction( ).getTransactionOperation( );
                for ( int i = 0; steps != null && i < steps.length; i++ )
                    applyAs( user, steps[i], undo );
            }
        }
        catch ( AxisFault fault )
        {
            for ( int i = undo.size( ) - 1; i >= 0; i-- )
                undo.get( i ).run( );
            throw fault;
        }
        return new AdministrateResponse( );
    }

    private void apply( TransactionOperation step, List<Runnable> undo ) throws AxisFault
    {
        if ( step.getCreateUser( ) != null )
            createUser( step.getCreateUser( ).getUser( ), undo );
        if ( step.getCreateUserGroup( ) != null )
            createUserGroup( step.getCreateUserGroup( ).getUserGroup( ), undo );
        applyChannels( step, undo );
        if ( step.getUpdateUser( ) != null )
        {
            UpdateUserOperation[] operations = step.getUpdateUser( ).getUpdateUserOperationGroup( ) == null ? null
                    : step.getUpdateUser( ).getUpdateUserOperationGroup( ).getUpdateUserOperation( );
            for ( String userName : strings( step.getUpdateUser( ).getNameList( ) ) )
            {
                String member = account( userName ).user.getName( );
                for ( int i = 0; operations != null && i < operations.length; i++ )
                {
                    String[] options = strings( operations[i].getAddLicenseOptions( ) );
                    if ( options.length > 0 )
                        throw fault( ERR_LICENSE, "The licence of this server grants no option {0}.", options[0] );
                    for ( String group : strings( operations[i].getAssignUserGroupsByName( ) ) )
                        addMember( group, member, undo );
                    updateUser( member, operations[i], undo );
                }
            }
        }
        if ( step.getUpdateUserGroup( ) != null )
        {
            UpdateUserGroupOperation[] operations = step.getUpdateUserGroup( ).getUpdateUserGroupOperationGroup( ) == null
                    ? null : step.getUpdateUserGroup( ).getUpdateUserGroupOperationGroup( ).getUpdateUserGroupOperation( );
            for ( String group : strings( step.getUpdateUserGroup( ).getNameList( ) ) )
            {
                if ( !members.containsKey( group ) )
                    throw fault( ERR_NOT_FOUND, "The group {0} does not exist.", group );
                for ( int i = 0; operations != null && i < operations.length; i++ )
                    for ( String userName : strings( operations[i].getAssignedToUsersByName( ) ) )
                        addMember( group, account( userName ).user.getName( ), undo );
            }
        }
        if ( step.getDeleteUser( ) != null )
            for ( final String userName : strings( step.getDeleteUser( ).getNameList( ) ) )
            {
                if ( ADMINISTRATOR.equalsIgnoreCase( userName ) )
                    throw fault( ERR_DENIED, "The administrator cannot be deleted." );
                final Account account = account( userName );
                accounts.remove( userName );
                undo.add( ( ) -> accounts.put( account.user.getName( ), account ) );
                for ( final Set<String> names : members.values( ) )
                    if ( names.remove( userName ) )
                        undo.add( ( ) -> names.add( account.user.getName( ) ) );
            }
        if ( step.getDeleteUserGroup( ) != null )
            for ( final String group : strings( step.getDeleteUserGroup( ).getNameList( ) ) )
            {
                final Set<String> names = members.remove( group );
                if ( names == null )
                    throw fault( ERR_NOT_FOUND, "The group {0} does not exist.", group );
                final UserGroup kept = groups.remove( group );
                undo.add( ( ) -> {
                    members.put( group, names );
                    groups.put( kept.getName( ), kept );
                } );
            }
    }

    private void createUser( final User user, List<Runnable> undo ) throws AxisFault
    {
        if ( user == null || nvl( user.getName( ) ).trim( ).length( ) == 0 )
            throw fault( ERR_INVALID, "A user needs a name." );
        if ( accounts.containsKey( user.getName( ) ) )
            throw fault( ERR_EXISTS, "The user {0} already exists.", user.getName( ) );
        Account account = new Account( user, nvl( user.getPassword( ) ) );
        accounts.put( user.getName( ), account );
        undo.add( ( ) -> accounts.remove( user.getName( ) ) );
        if ( user.getHomeFolder( ) != null && user.getHomeFolder( ).trim( ).length( ) > 0 )
            folder( user.getHomeFolder( ).trim( ), user.getName( ), undo );
    }

    private void createUserGroup( final UserGroup group, List<Runnable> undo ) throws AxisFault
    {
        if ( group == null || nvl( group.getName( ) ).trim( ).length( ) == 0 )
            throw fault( ERR_INVALID, "A group needs a name." );
        if ( members.containsKey( group.getName( ) ) )
            throw fault( ERR_EXISTS, "The group {0} already exists.", group.getName( ) );
        members.put( group.getName( ), new TreeSet<String>( String.CASE_INSENSITIVE_ORDER ) );
        groups.put( group.getName( ), group );
        undo.add( ( ) -> {
            members.remove( group.getName( ) );
            groups.remove( group.getName( ) );
        } );
    }

    private void addMember( String group, final String userName, List<Runnable> undo ) throws AxisFault
    {
        final Set<String> names = members.get( nvl( group ) );
        if ( names == null )
            throw fault( ERR_NOT_FOUND, "The group {0} does not exist.", group );
        if ( names.add( userName ) )
            undo.add( ( ) -> names.remove( userName ) );
    }

    /** The licence grants no option, so no user holds one. */
    public GetUserLicenseOptionsResponse getUserLicenseOptions( String user, GetUserLicenseOptions request )
            throws AxisFault
    {
        account( request.getUserName( ) );
        GetUserLicenseOptionsResponse response = new GetUserLicenseOptionsResponse( );
        response.setLicenseOptions( new ArrayOfString( new String[0] ) );
        return response;
    }

    /** The preferences of a user (the session's when none is named): the user's own, or any for the administrator. */
    private Account preferencesOf( String user, String userName ) throws AxisFault
    {
        String owner = userName == null ? user : userName;
        if ( !owner.equalsIgnoreCase( user ) )
            checkAdministrator( user );
        return account( owner );
    }

    /** The saved preferences asked for (all for none); no Preference element when none of them is saved. */
    public GetUserPreferenceResponse getUserPreference( String user, GetUserPreference request ) throws AxisFault
    {
        Map<String, String> preferences = preferencesOf( user, request.getUserName( ) ).preferences;
        List<NameValuePair> list = new ArrayList<NameValuePair>( );
        for ( String prefName : request.getPreferenceNameList( ) == null ? preferences.keySet( )
                : Arrays.asList( strings( request.getPreferenceNameList( ) ) ) )
            if ( preferences.containsKey( prefName ) )
                list.add( pair( prefName, preferences.get( prefName ) ) );
        GetUserPreferenceResponse response = new GetUserPreferenceResponse( );
        response.setPreference( list.isEmpty( ) ? null
                : new ArrayOfNameValuePair( list.toArray( new NameValuePair[list.size( )] ) ) );
        return response;
    }

    public SetUserPreferenceResponse setUserPreference( String user, SetUserPreference request ) throws AxisFault
    {
        Map<String, String> preferences = preferencesOf( user, request.getUserName( ) ).preferences;
        NameValuePair[] pairs = request.getPreference( ) == null ? null : request.getPreference( ).getNameValuePair( );
        for ( int i = 0; pairs != null && i < pairs.length; i++ )
        {
            if ( pairs[i].getValue( ) == null )
                preferences.remove( pairs[i].getName( ) );
            else
                preferences.put( pairs[i].getName( ), pairs[i].getValue( ) );
        }
        return new SetUserPreferenceResponse( );
    }

    private static NameValuePair pair( String name, String value )
    {
        NameValuePair pair = new NameValuePair( );
        pair.setName( name );
        pair.setValue( value );
        return pair;
    }

    /** The volume's properties, when the result asked for includes VolumeProperties (or nothing is asked). */
    public GetVolumePropertiesResponse getVolumeProperties( String user, GetVolumeProperties request )
    {
        GetVolumePropertiesResponse response = new GetVolumePropertiesResponse( );
        boolean wanted = request.getResultDef( ) == null;
        for ( String result : strings( request.getResultDef( ) ) )
            wanted |= "VolumeProperties".equalsIgnoreCase( result );
        if ( !wanted )
            return response;
        VolumeProperties properties = new VolumeProperties( );
        properties.setName( name );
        properties.setResourceFolder( RESOURCE_FOLDER );
        properties.setSecurityIntegrationOption( Integer.valueOf( 0 ) );
        properties.setServerVersion( SERVER_VERSION );
        properties.setServerBuildNumber( SERVER_BUILD );
        response.setVolumeProperties( properties );
        return response;
    }

    // ---- folders and files ----

    private static String path( Item item )
    {
        return item.parent == null ? "" : path( item.parent ) + "/" + item.name;
    }

    /**
     * The user's rights on an item: all for the administrator and the owner, visible and readable
     * for the folders above the user's home folder, else those of the ACL.
     */
    private String rights( String user, Item item )
    {
        if ( ADMINISTRATOR.equalsIgnoreCase( user ) || item.owner.equalsIgnoreCase( user ) )
            return ALL_RIGHTS;
        Account account = accounts.get( user );
        if ( item.isFolder( ) && account != null
                && ( nvl( account.user.getHomeFolder( ) ) + "/" ).startsWith( path( item ) + "/" ) )
            return "VR";
        StringBuilder rights = new StringBuilder( );
        for ( Permission permission : item.acl )
        {
            boolean granted = permission.getUserName( ) != null ? permission.getUserName( ).equalsIgnoreCase( user )
                    : members.containsKey( nvl( permission.getUserGroupName( ) ) )
                            && members.get( permission.getUserGroupName( ) ).contains( user );
            for ( char right : granted ? nvl( permission.getAccessRight( ) ).toCharArray( ) : new char[0] )
                if ( rights.indexOf( String.valueOf( right ) ) < 0 )
                    rights.append( right );
        }
        return rights.toString( );
    }

    private boolean canRead( String user, Item item )
    {
        String rights = rights( user, item );
        return rights.indexOf( 'R' ) >= 0 || rights.indexOf( 'V' ) >= 0;
    }

    private static boolean isLatest( Item item )
    {
        for ( Item sibling : item.parent.children )
            if ( sibling.name.equals( item.name ) && sibling.version != null
                    && sibling.version.longValue( ) > item.version.longValue( ) )
                return false;
        return true;
    }

    /**
     * The item of a path: absolute, or relative to the user's home folder; a file's latest version
     * unless the name ends with ";version". Null when there is none.
     */
    private Item find( String user, String path ) throws AxisFault
    {
        if ( !path.startsWith( "/" ) )
            path = nvl( account( user ).user.getHomeFolder( ) ) + "/" + path;
        Item item = root;
        for ( String part : path.split( "/" ) )
        {
            if ( part.length( ) == 0 )
                continue;
            int semicolon = part.lastIndexOf( ';' );
            String itemName = semicolon < 0 ? part : part.substring( 0, semicolon );
            Item found = null;
            for ( Item child : item.isFolder( ) ? item.children : Collections.<Item>emptyList( ) )
                if ( child.name.equals( itemName ) && ( semicolon < 0 ? child.isFolder( ) || isLatest( child )
                        : !child.isFolder( ) && part.substring( semicolon + 1 ).equals( String.valueOf( child.version ) ) ) )
                    found = child;
            if ( found == null )
                return null;
            item = found;
        }
        return item;
    }

    /** The readable item of an id or a path; fault 3072 when there is none. */
    private Item readable( String user, String id, String path ) throws AxisFault
    {
        Item item = id != null && id.length( ) > 0 ? items.get( id ) : find( user, nvl( path ).length( ) == 0 ? "/" : path );
        if ( item == null || !canRead( user, item ) )
            throw fault( ERR_NOT_FOUND, "The file or folder {0} was not found.",
                    id != null && id.length( ) > 0 ? id : path );
        return item;
    }

    /** The folder of a path, made with its missing parents for the owner. */
    private Item folder( String path, String owner, List<Runnable> undo )
    {
        Item item = root;
        for ( String part : path.split( "/" ) )
        {
            if ( part.length( ) == 0 )
                continue;
            Item found = null;
            for ( Item child : item.children )
                if ( child.isFolder( ) && child.name.equals( part ) )
                    found = child;
            if ( found == null )
                found = add( new Item( newId( ), part, DIRECTORY, item, owner ), undo );
            item = found;
        }
        return item;
    }

    private Item add( final Item item, List<Runnable> undo )
    {
        item.parent.children.add( item );
        items.put( item.id, item );
        undo.add( ( ) -> remove( item ) );
        return item;
    }

    private void remove( Item item )
    {
        item.parent.children.remove( item );
        items.remove( item.id );
    }

    private File file( String user, Item item )
    {
        File file = new File( );
        file.setId( item.id );
        file.setName( item.name );
        file.setFileType( item.type );
        file.setVersion( item.version );
        file.setDescription( item.description );
        file.setOwner( item.owner );
        file.setTimeStamp( item.time );
        file.setUserPermissions( rights( user, item ) );
        file.setAccessType( item.shared || !item.acl.isEmpty( ) ? FileAccess.Shared : FileAccess.Private );
        return file;
    }

    private static boolean matches( Item item, List<FileCondition> conditions )
    {
        for ( FileCondition condition : conditions )
        {
            if ( condition.getMatch( ) == null )
                continue;
            String value = FileField.FileType.equals( condition.getField( ) ) ? item.type : item.name;
            boolean negate = condition.getMatch( ).startsWith( "!" );
            boolean any = false;
            for ( String pattern : condition.getMatch( ).substring( negate ? 1 : 0 ).split( "," ) )
                any |= value.toLowerCase( ).matches( pattern.trim( ).toLowerCase( )
                        .replaceAll( "([^*?\\w])", "\\\\$1" ).replace( "*", ".*" ).replace( "?", "." ) );
            if ( any == negate )
                return false;
        }
        return true;
    }

    public GetFolderItemsResponse getFolderItems( String user, GetFolderItems request ) throws AxisFault
    {
        Item folder = readable( user, request.getFolderId( ), request.getFolderName( ) );
        if ( !folder.isFolder( ) )
            throw fault( ERR_NOT_FOUND, "The folder {0} was not found.", folder.name );
        List<FileCondition> conditions = new ArrayList<FileCondition>( );
        FileSearch search = request.getSearch( );
        if ( search != null && search.getCondition( ) != null )
            conditions.add( search.getCondition( ) );
        ArrayOfFileCondition array = search == null ? null : search.getConditionArray( );
        if ( array != null && array.getFileCondition( ) != null )
            conditions.addAll( Arrays.asList( array.getFileCondition( ) ) );
        List<File> list = new ArrayList<File>( );
        for ( Item child : folder.children )
            if ( canRead( user, child ) && matches( child, conditions )
                    && ( child.isFolder( ) || !Boolean.TRUE.equals( request.getLatestVersionOnly( ) ) || isLatest( child ) ) )
                list.add( file( user, child ) );
        Collections.sort( list, new Comparator<File>( ) {

            public int compare( File a, File b )
            {
                int c = a.getName( ).compareToIgnoreCase( b.getName( ) );
                return c != 0 || a.getVersion( ) == null ? c : a.getVersion( ).compareTo( b.getVersion( ) );
            }
        } );
        GetFolderItemsResponse response = new GetFolderItemsResponse( );
        response.setTotalCount( Long.valueOf( list.size( ) ) );
        Integer fetchSize = search == null ? null : search.getFetchSize( );
        if ( fetchSize != null && fetchSize.intValue( ) > 0 && list.size( ) > fetchSize.intValue( ) )
            list = list.subList( 0, fetchSize.intValue( ) );
        ArrayOfFile files = new ArrayOfFile( );
        files.setFile( list.toArray( new File[list.size( )] ) );
        response.setItemList( files );
        return response;
    }

    /**
     * Stores uploaded bytes as a file: a new file, a new version of it, or a replacement of its
     * latest version, keeping at most MaxVersions versions. Answers the file's id.
     */
    String uploadFile( String user, Element request, Map<String, byte[]> attachments ) throws AxisFault
    {
        String path = text( request, "Name" );
        String contentId = text( request, "ContentId" );
        String data = text( request, "ContentData" );
        byte[] content = data != null ? Base64.getMimeDecoder( ).decode( data ) : attachments.get( nvl( contentId ) );
        if ( path == null || path.lastIndexOf( '/' ) < 0 || content == null )
            throw fault( ERR_INVALID, "The upload needs a full file name and its content." );
        String fileName = path.substring( path.lastIndexOf( '/' ) + 1 );
        Item folder = readable( user, null, path.substring( 0, path.lastIndexOf( '/' ) ) );
        if ( !folder.isFolder( ) || rights( user, folder ).indexOf( 'W' ) < 0 )
            throw fault( ERR_DENIED, "The file cannot be written in {0}.", folder.name );
        Item latest = null;
        for ( Item child : folder.children )
        {
            if ( child.name.equals( fileName ) && child.isFolder( ) )
                throw fault( ERR_EXISTS, "A folder {0} already exists.", fileName );
            if ( child.name.equals( fileName ) && isLatest( child ) )
                latest = child;
        }
        boolean newVersion = latest == null || "CreateNewVersion".equals( text( request, "Versioning" ) );
        if ( latest != null && !newVersion && rights( user, latest ).indexOf( 'W' ) < 0 )
            throw fault( ERR_DENIED, "The file {0} cannot be replaced.", fileName );
        int dot = fileName.lastIndexOf( '.' );
        Item item = new Item( newId( ), fileName, dot < 0 ? "" : fileName.substring( dot + 1 ), folder,
                latest == null || newVersion ? user : latest.owner );
        item.version = Long.valueOf( latest == null ? 1 : latest.version.longValue( ) + ( newVersion ? 1 : 0 ) );
        item.content = content;
        item.shared = FileAccess._Shared.equals( text( request, "AccessType" ) );
        if ( latest != null )
        {
            String copy = "";
            NodeList strings = request.getElementsByTagNameNS( "*", "String" );
            for ( int i = 0; i < strings.getLength( ); i++ )
                copy += "," + strings.item( i ).getTextContent( ).trim( );
            if ( copy.contains( ",Description" ) || !newVersion )
                item.description = latest.description;
            if ( copy.contains( ",Permissions" ) || !newVersion )
                item.acl = new ArrayList<Permission>( latest.acl );
            if ( !newVersion )
                remove( latest );
        }
        add( item, new ArrayList<Runnable>( ) );
        String maxVersions = text( request, "MaxVersions" );
        List<Item> versions = new ArrayList<Item>( );
        for ( Item child : folder.children )
            if ( child.name.equals( fileName ) )
                versions.add( child );
        for ( int i = 0; maxVersions != null && i < versions.size( ) - Long.parseLong( maxVersions ); i++ )
            remove( versions.get( i ) );
        return item.id;
    }

    /** The text of the first descendant element of that local name, or null. */
    static String text( Element element, String localName )
    {
        NodeList list = element.getElementsByTagNameNS( "*", localName );
        return list.getLength( ) == 0 ? null : list.item( 0 ).getTextContent( ).trim( );
    }

    /**
     * The scalar parameters of a report design, read from its XML; fault when the bytes are not a
     * design.
     */
    static List<Element> parameters( byte[] design ) throws AxisFault
    {
        List<Element> list = new ArrayList<Element>( );
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
            factory.setNamespaceAware( true );
            NodeList nodes = factory.newDocumentBuilder( ).parse( new ByteArrayInputStream( design ) )
                    .getElementsByTagNameNS( "*", "scalar-parameter" );
            for ( int i = 0; i < nodes.getLength( ); i++ )
                list.add( (Element) nodes.item( i ) );
        }
        catch ( Exception e )
        {
            throw fault( ERR_INVALID, "The file is not a report design: {0}", e.getMessage( ) );
        }
        return list;
    }

    /** The value of a design element's own property of that name (property, text-property, expression...), or null. */
    static String property( Element element, String propertyName )
    {
        for ( Node child = element.getFirstChild( ); child != null; child = child.getNextSibling( ) )
            if ( child instanceof Element && propertyName.equals( ( (Element) child ).getAttribute( "name" ) ) )
                return child.getTextContent( ).trim( );
        return null;
    }

    /** The static choices of a parameter of a design of the volume, filtered and paged as asked. */
    public GetParameterPickListResponse getParameterPickList( String user, GetParameterPickList request )
            throws AxisFault
    {
        ObjectIdentifier object = request.getObject( ) == null ? new ObjectIdentifier( ) : request.getObject( );
        Item item = readable( user, object.getId( ), object.getName( ) );
        Element parameter = null;
        for ( Element candidate : parameters( item.content == null ? new byte[0] : item.content ) )
            if ( candidate.getAttribute( "name" ).equals( request.getParameterName( ) ) )
                parameter = candidate;
        if ( parameter == null )
            throw fault( ERR_NOT_FOUND, "The parameter {0} was not found.", request.getParameterName( ) );
        String prefix = nvl( request.getFilter( ) ).replace( "*", "" ).toLowerCase( );
        List<NameValuePair> choices = new ArrayList<NameValuePair>( );
        for ( Node list = parameter.getFirstChild( ); list != null; list = list.getNextSibling( ) )
        {
            if ( !( list instanceof Element ) || !"selectionList".equals( ( (Element) list ).getAttribute( "name" ) ) )
                continue;
            for ( Node choice = list.getFirstChild( ); choice != null; choice = choice.getNextSibling( ) )
            {
                if ( !( choice instanceof Element ) )
                    continue;
                String value = property( (Element) choice, "value" );
                String label = property( (Element) choice, "label" );
                NameValuePair pair = pair( label != null ? label : value, value );
                if ( pair.getName( ) != null && pair.getName( ).toLowerCase( ).startsWith( prefix ) )
                    choices.add( pair );
            }
        }
        GetParameterPickListResponse response = new GetParameterPickListResponse( );
        response.setTotalCount( Long.valueOf( choices.size( ) ) );
        int start = (int) Math.min( choices.size( ), Math.max( 0, request.getStartIndex( ) == null ? 0
                : request.getStartIndex( ).longValue( ) ) );
        int end = request.getFetchSize( ) == null ? choices.size( )
                : (int) Math.min( choices.size( ), start + Math.max( 0, request.getFetchSize( ).longValue( ) ) );
        List<NameValuePair> page = choices.subList( start, end );
        response.setParameterPickList( new ArrayOfNameValuePair( page.toArray( new NameValuePair[page.size( )] ) ) );
        return response;
    }

    // ---- jobs, schedules, notices and report runs ----

    /** A submitted or executed job: its properties, run settings and the recipients of its notices. */
    private static class Job
    {
        final JobProperties properties = new JobProperties( );
        final JobInputDetail inputDetail = new JobInputDetail( );
        String inputFileId;
        String outputId;
        final Set<String> noticeUsers = new TreeSet<String>( String.CASE_INSENSITIVE_ORDER );
        final Set<String> noticeChannels = new TreeSet<String>( String.CASE_INSENSITIVE_ORDER );
        ArrayOfParameterValue parameters;
        JobSchedule schedule;
        NewFile requestedOutput;
        String outputFormat;
        /** The query the job runs; null for a report job. */
        Query query;
    }

    private final Map<String, Job> jobs = new LinkedHashMap<String, Job>( );
    /** Open connection handles (report runs, cube tunnels) and their users. */
    private final Map<String, String> connections = new HashMap<String, String>( );
    /** The folder of unsaved report outputs; it is in no folder of the volume. */
    private final Item transients = new Item( "transient", "", DIRECTORY, null, ADMINISTRATOR );

    private static boolean like( String value, String pattern )
    {
        return pattern == null || nvl( value ).toLowerCase( ).matches( pattern.toLowerCase( )
                .replaceAll( "([^*?\\w])", "\\\\$1" ).replace( "*", ".*" ).replace( "?", "." ) );
    }

    /** The user's job (any job for the administrator); fault 3072 when there is none. */
    private Job job( String user, String jobId ) throws AxisFault
    {
        Job job = jobs.get( nvl( jobId ) );
        if ( job == null || !job.properties.getOwner( ).equalsIgnoreCase( user ) && !ADMINISTRATOR.equalsIgnoreCase( user ) )
            throw fault( ERR_NOT_FOUND, "The job {0} was not found.", jobId );
        return job;
    }

    private static boolean isActive( Job job )
    {
        String state = job.properties.getState( ).getValue( );
        return state.equals( JobPropertiesState._Scheduled ) || state.equals( JobPropertiesState._Pending )
                || state.equals( JobPropertiesState._Waiting ) || state.equals( JobPropertiesState._Running );
    }

    /**
     * A new job on a readable report of the volume, with the values given for its parameters; its
     * state is Pending until it is scheduled or run.
     */
    private Job newJob( String user, String inputId, String inputName, String jobName, ArrayOfParameterValue values,
            NewFile output, String format ) throws AxisFault
    {
        Item input = readable( user, inputId, inputName );
        if ( input.isFolder( ) )
            throw fault( ERR_NOT_FOUND, "The file {0} was not found.", input.name );
        Job job = new Job( );
        job.inputFileId = input.id;
        job.properties.setJobId( newId( ) );
        job.properties.setJobName( jobName != null && jobName.length( ) > 0 ? jobName : input.name );
        job.properties.setOwner( account( user ).user.getName( ) );
        job.properties.setInputFileName( path( input ) + ";" + input.version );
        job.properties.setRequestedOutputFileName( output == null ? null : output.getName( ) );
        job.properties.setSubmissionTime( Calendar.getInstance( ) );
        job.properties.setState( JobPropertiesState.Pending );
        job.inputDetail.setOutputFileVersionName( output == null ? null : output.getVersionName( ) );
        job.inputDetail.setReplaceLatestVersion( output == null ? null : output.getReplaceExisting( ) );
        job.parameters = values;
        job.requestedOutput = output;
        job.outputFormat = format;
        jobs.put( job.properties.getJobId( ), job );
        return job;
    }

    /** Why the job's parameter values don't do for its report (a required one has no value nor default), or null. */
    private String missingValue( Job job ) throws AxisFault
    {
        Item input = items.get( job.inputFileId );
        if ( input == null )
            return "The report of the job no longer exists.";
        if ( !"rptdesign".equalsIgnoreCase( input.type ) )
            return null;
        Set<String> given = new HashSet<String>( );
        ParameterValue[] values = job.parameters == null ? null : job.parameters.getParameterValue( );
        for ( int i = 0; values != null && i < values.length; i++ )
            if ( values[i].getValue( ) != null && values[i].getValue( ).length( ) > 0 )
                given.add( values[i].getName( ) );
        for ( Element parameter : parameters( input.content == null ? new byte[0] : input.content ) )
            if ( "true".equals( property( parameter, "isRequired" ) ) && property( parameter, "defaultValue" ) == null
                    && !given.contains( parameter.getAttribute( "name" ) ) )
                return "The parameter " + parameter.getAttribute( "name" ) + " needs a value.";
        return null;
    }

    /**
     * Runs the job: it renders nothing, but records its output (a design gives a document, else
     * the requested format or the input's type), saved where it was asked or else kept unsaved,
     * named as asked or else after the job (without an extension of the job's name), and its
     * notices; a job whose parameters don't do fails. Answers the output, or null.
     */
    private Item run( String user, Job job, boolean save ) throws AxisFault
    {
        String missing = missingValue( job );
        job.properties.setCompletionTime( Calendar.getInstance( ) );
        if ( missing != null )
        {
            job.properties.setState( JobPropertiesState.Failed );
            return null;
        }
        Item input = items.get( job.inputFileId );
        String type = job.outputFormat != null && job.outputFormat.length( ) > 0 ? job.outputFormat
                : "rptdesign".equalsIgnoreCase( input.type ) ? "rptdocument" : input.type;
        String path = job.requestedOutput != null && job.requestedOutput.getName( ) != null
                ? job.requestedOutput.getName( ) : job.properties.getJobName( ).replaceFirst( "\\.\\w+$", "" );
        String fileName = path.substring( path.lastIndexOf( '/' ) + 1 );
        if ( fileName.indexOf( '.' ) < 0 )
            path += "." + type;
        else
            type = fileName.substring( fileName.lastIndexOf( '.' ) + 1 );
        Item output;
        if ( save )
        {
            if ( !path.startsWith( "/" ) )
                path = nvl( account( user ).user.getHomeFolder( ) ) + "/" + path;
            Item folder = find( user, path.substring( 0, path.lastIndexOf( '/' ) ) );
            Item latest = find( user, path );
            if ( folder == null || !folder.isFolder( ) || rights( user, folder ).indexOf( 'W' ) < 0
                    || latest != null && latest.isFolder( ) )
            {
                job.properties.setState( JobPropertiesState.Failed );
                throw fault( ERR_DENIED, "The output {0} cannot be written.", path );
            }
            boolean replace = latest != null && Boolean.TRUE.equals( job.requestedOutput.getReplaceExisting( ) );
            output = new Item( newId( ), path.substring( path.lastIndexOf( '/' ) + 1 ), type, folder, user );
            output.version = Long.valueOf( latest == null ? 1 : latest.version.longValue( ) + ( replace ? 0 : 1 ) );
            output.description = job.requestedOutput.getDescription( );
            if ( replace )
                remove( latest );
        }
        else
        {
            output = new Item( newId( ), path.substring( path.lastIndexOf( '/' ) + 1 ), type, transients, user );
            output.version = Long.valueOf( 1 );
        }
        output.content = content( input, job );
        output.requires = input;
        add( output, new ArrayList<Runnable>( ) );
        Long maxVersions = save ? job.requestedOutput.getMaxVersions( ) : null;
        List<Item> versions = new ArrayList<Item>( );
        for ( Item sibling : output.parent.children )
            if ( sibling.name.equals( output.name ) )
                versions.add( sibling );
        for ( int i = 0; maxVersions != null && i < versions.size( ) - maxVersions.longValue( ); i++ )
            remove( versions.get( i ) );
        job.outputId = output.id;
        job.properties.setActualOutputFileName( path( output ) + ";" + output.version );
        job.properties.setState( JobPropertiesState.Succeeded );
        return output;
    }

    /**
     * What a run writes: a cube profile (dp4) holds its source records as comma-separated lines,
     * field names first, and builds a cube (cb4) that holds them; a drill to detail of a profile
     * (parameter AC_DRILL_TO_DETAILS, "&name=value" pairs) writes the records of its newest cube
     * that match every "field=value" of its filter (joined by ';'), with the field names, separated
     * by commas for csv and tabs otherwise. Other runs write nothing.
     */
    private byte[] content( Item input, Job job ) throws AxisFault
    {
        if ( !"dp4".equalsIgnoreCase( input.type ) || input.content == null )
            return new byte[0];
        Map<String, String> drill = new HashMap<String, String>( );
        ParameterValue[] values = job.parameters == null ? null : job.parameters.getParameterValue( );
        for ( int i = 0; values != null && i < values.length; i++ )
            if ( "AC_DRILL_TO_DETAILS".equals( values[i].getName( ) ) )
                for ( String pair : nvl( values[i].getValue( ) ).split( "&" ) )
                    if ( pair.indexOf( '=' ) > 0 )
                        drill.put( pair.substring( 0, pair.indexOf( '=' ) ).toLowerCase( ),
                                decode( pair.substring( pair.indexOf( '=' ) + 1 ) ) );
        if ( drill.isEmpty( ) )
            return input.content;
        Item cube = null;
        for ( Item item : items.values( ) )
            if ( item.requires == input && "cb4".equalsIgnoreCase( item.type )
                    && ( cube == null || item.time.after( cube.time ) ) )
                cube = item;
        if ( cube == null )
            throw fault( ERR_NOT_FOUND, "The profile {0} has no cube.", input.name );
        String[] lines = new String( cube.content, java.nio.charset.StandardCharsets.UTF_8 ).split( "\\r?\\n" );
        List<String> fields = Arrays.asList( lines[0].split( "," ) );
        String separator = "csv".equals( drill.get( "datasourceformat" ) ) ? "," : "\t";
        StringBuilder out = new StringBuilder( String.join( separator, fields ) ).append( '\n' );
        for ( int i = 1; i < lines.length; i++ )
        {
            String[] record = lines[i].split( ",", -1 );
            boolean match = lines[i].length( ) > 0;
            for ( String condition : nvl( drill.get( "filter" ) ).split( ";" ) )
            {
                int at = condition.indexOf( '=' );
                int field = at < 0 ? -1 : fields.indexOf( condition.substring( 0, at ) );
                if ( at >= 0 && ( field < 0 || field >= record.length || !record[field].equals( condition.substring( at + 1 ) ) ) )
                    match = false;
            }
            if ( match )
                out.append( String.join( separator, record ) ).append( '\n' );
        }
        return out.toString( ).getBytes( java.nio.charset.StandardCharsets.UTF_8 );
    }

    private static String decode( String value ) throws AxisFault
    {
        try
        {
            return java.net.URLDecoder.decode( value, "UTF-8" );
        }
        catch ( java.io.UnsupportedEncodingException e )
        {
            throw fault( ERR_INVALID, e.getMessage( ) );
        }
    }

    public SubmitJobResponse submitJob( String user, SubmitJob request ) throws AxisFault
    {
        Job job = newJob( user, request.getInputFileId( ), request.getInputFileName( ), request.getJobName( ),
                request.getParameterValues( ), request.getRequestedOutputFile( ), request.getOutputFormat( ) );
        try
        {
            String missing = missingValue( job );
            if ( missing != null )
                throw fault( ERR_INVALID, missing );
            for ( String userName : strings( request.getNotifyUsersByName( ) ) )
                job.noticeUsers.add( account( userName ).user.getName( ) );
            job.noticeChannels.addAll( Arrays.asList( strings( request.getNotifyChannelsByName( ) ) ) );
            JobSchedule schedule = request.getSchedules( );
            if ( schedule != null && schedule.getScheduleDetails( ) != null
                    && schedule.getScheduleDetails( ).getJobScheduleDetail( ) != null
                    && schedule.getScheduleDetails( ).getJobScheduleDetail( ).length > 0 )
            {
                job.schedule = schedule;
                job.properties.setState( JobPropertiesState.Scheduled );
            }
            else
                run( user, job, job.requestedOutput != null );
        }
        catch ( AxisFault fault )
        {
            if ( job.properties.getState( ) == JobPropertiesState.Pending )
                jobs.remove( job.properties.getJobId( ) );
            throw fault;
        }
        SubmitJobResponse response = new SubmitJobResponse( );
        response.setJobId( job.properties.getJobId( ) );
        return response;
    }

    /** Runs a report at once (as a job of its own); a run whose parameters don't do answers Failed. */
    public ExecuteReportResponse executeReport( String user, ExecuteReport request ) throws AxisFault
    {
        Job job = newJob( user, request.getInputFileId( ), request.getInputFileName( ), request.getJobName( ),
                request.getParameterValues( ), request.getRequestedOutputFile( ), request.getOutputFormat( ) );
        Item output = run( user, job, Boolean.TRUE.equals( request.getSaveOutputFile( ) ) && job.requestedOutput != null );
        ExecuteReportResponse response = new ExecuteReportResponse( );
        if ( output == null )
        {
            response.setStatus( ExecuteReportStatus.Failed );
            response.setErrorDescription( missingValue( job ) );
            return response;
        }
        String handle = UUID.randomUUID( ).toString( );
        connections.put( handle, user );
        response.setStatus( ExecuteReportStatus.Done );
        response.setObjectId( output.id );
        response.setOutputFileType( output.type );
        response.setConnectionHandle( handle );
        return response;
    }

    /**
     * The parameters of a report design, or of the design a document was run from: definitions
     * with their choices, and the default values.
     */
    public GetReportParametersResponse getReportParameters( String user, GetReportParameters request )
            throws AxisFault
    {
        Item item = readable( user, request.getReportFileId( ), request.getReportFileName( ) );
        if ( item.requires != null )
            item = item.requires;
        List<ParameterDefinition> definitions = new ArrayList<ParameterDefinition>( );
        List<ParameterValue> values = new ArrayList<ParameterValue>( );
        for ( Element parameter : parameters( item.content == null ? new byte[0] : item.content ) )
        {
            Element group = (Element) parameter.getParentNode( ).getParentNode( );
            ParameterDefinition definition = new ParameterDefinition( );
            definition.setName( parameter.getAttribute( "name" ) );
            definition.setDisplayName( property( parameter, "promptText" ) );
            definition.setGroup( group.getLocalName( ).endsWith( "parameter-group" ) ? group.getAttribute( "name" ) : null );
            String[] types = { "boolean", "Boolean", "integer", "Integer", "float", "Double", "decimal", "Currency",
                    "dateTime", "Date", "date", "DateOnly", "time", "TimeOnly" };
            String type = nvl( property( parameter, "dataType" ) );
            definition.setDataType( DataType.String );
            for ( int i = 0; i < types.length; i += 2 )
                if ( types[i].equals( type ) )
                    definition.setDataType( DataType.fromValue( types[i + 1] ) );
            definition.setDefaultValue( property( parameter, "defaultValue" ) );
            definition.setDefaultValueIsNull( Boolean.valueOf( definition.getDefaultValue( ) == null ) );
            definition.setIsRequired( Boolean.valueOf( "true".equals( property( parameter, "isRequired" ) ) ) );
            definition.setIsHidden( Boolean.valueOf( "true".equals( property( parameter, "hidden" ) ) ) );
            List<NameValuePair> choices = new ArrayList<NameValuePair>( );
            NodeList structures = parameter.getElementsByTagNameNS( "*", "structure" );
            for ( int i = 0; i < structures.getLength( ); i++ )
            {
                String value = property( (Element) structures.item( i ), "value" );
                String label = property( (Element) structures.item( i ), "label" );
                choices.add( pair( label != null ? label : value, value ) );
            }
            if ( !choices.isEmpty( ) )
                definition.setSelectNameValueList( new ArrayOfNameValuePair( choices.toArray( new NameValuePair[choices.size( )] ) ) );
            definitions.add( definition );
            ParameterValue value = new ParameterValue( );
            value.setName( definition.getName( ) );
            value.setGroup( definition.getGroup( ) );
            value.setValue( definition.getDefaultValue( ) );
            value.setValueIsNull( definition.getDefaultValueIsNull( ) );
            values.add( value );
        }
        ArrayOfParameterValue list = new ArrayOfParameterValue( );
        list.setParameterDefinition( definitions.toArray( new ParameterDefinition[definitions.size( )] ) );
        list.setParameterValue( values.toArray( new ParameterValue[values.size( )] ) );
        GetReportParametersResponse response = new GetReportParametersResponse( );
        response.setParameterList( list );
        return response;
    }

    /** The user's jobs, newest first, in the states asked (all when none) and matching the name filter. */
    private List<JobProperties> jobsOf( String user, List<String> states, String nameMatch )
    {
        List<JobProperties> list = new ArrayList<JobProperties>( );
        for ( Job job : jobs.values( ) )
            if ( ( job.properties.getOwner( ).equalsIgnoreCase( user ) || ADMINISTRATOR.equalsIgnoreCase( user ) )
                    && ( states.isEmpty( ) || states.contains( job.properties.getState( ).getValue( ) ) )
                    && like( job.properties.getJobName( ), nameMatch ) )
                list.add( 0, job.properties );
        return list;
    }

    public SelectJobsResponse selectJobs( String user, SelectJobs request )
    {
        List<JobProperties> list = jobsOf( user, Arrays.asList( strings( request.getStateList( ) ) ),
                request.getJobNameMatch( ) );
        SelectJobsResponse response = new SelectJobsResponse( );
        response.setJobs( new ArrayOfJobProperties( ) );
        response.getJobs( ).setJobProperties( list.toArray( new JobProperties[list.size( )] ) );
        response.setTotalCount( list.size( ) );
        return response;
    }

    public SelectJobSchedulesResponse selectJobSchedules( String user, SelectJobSchedules request )
    {
        List<JobProperties> list = jobsOf( user, Arrays.asList( JobPropertiesState._Scheduled ), request.getJobNameMatch( ) );
        SelectJobSchedulesResponse response = new SelectJobSchedulesResponse( );
        response.setJobs( new ArrayOfJobProperties( ) );
        response.getJobs( ).setJobProperties( list.toArray( new JobProperties[list.size( )] ) );
        response.setTotalCount( list.size( ) );
        return response;
    }

    /** Whether the ended job left a notice for the user, or for the channel when one is named. */
    private static boolean hasNotice( Job job, String user, String channel )
    {
        return !isActive( job ) && job.properties.getCompletionTime( ) != null
                && ( channel == null ? job.noticeUsers.contains( user ) : job.noticeChannels.contains( channel ) );
    }

    public SelectJobNoticesResponse selectJobNotices( String user, SelectJobNotices request )
    {
        List<JobNotice> list = new ArrayList<JobNotice>( );
        for ( Job job : jobs.values( ) )
            if ( hasNotice( job, user, request.getChannelName( ) ) && like( job.properties.getJobName( ), request.getJobNameMatch( ) ) )
            {
                JobNotice notice = new JobNotice( );
                notice.setJobId( job.properties.getJobId( ) );
                notice.setJobName( job.properties.getJobName( ) );
                notice.setOutputFileName( job.properties.getActualOutputFileName( ) );
                notice.setCompletionTime( job.properties.getCompletionTime( ) );
                list.add( 0, notice );
            }
        SelectJobNoticesResponse response = new SelectJobNoticesResponse( );
        response.setJobNotices( new ArrayOfJobNotice( ) );
        response.getJobNotices( ).setJobNotice( list.toArray( new JobNotice[list.size( )] ) );
        response.setTotalCount( list.size( ) );
        return response;
    }

    /** The details the result definition asks for (all when none); fault 3073 when it asks for the query of a report job. */
    private static GetJobDetailsResponse details( Job job, ArrayOfString resultDef ) throws AxisFault
    {
        List<String> asked = Arrays.asList( strings( resultDef ) );
        if ( asked.contains( "Query" ) && job.query == null )
            throw fault( ERR_NOT_QUERY, "The job {0} runs no query.", job.properties.getJobId( ) );
        GetJobDetailsResponse response = new GetJobDetailsResponse( );
        response.setJobAttributes( asked.isEmpty( ) || asked.contains( "JobAttributes" ) ? job.properties : null );
        response.setInputDetail( asked.isEmpty( ) || asked.contains( "InputDetail" ) ? job.inputDetail : null );
        response.setSchedules( asked.isEmpty( ) || asked.contains( "Schedules" ) ? job.schedule : null );
        response.setReportParameters( asked.isEmpty( ) || asked.contains( "ReportParameters" ) ? job.parameters : null );
        response.setQuery( job.query );
        response.setStatus( asked.isEmpty( ) || asked.contains( "Status" ) ? job.properties.getState( ).getValue( ) : null );
        return response;
    }

    public GetJobDetailsResponse getJobDetails( String user, GetJobDetails request ) throws AxisFault
    {
        return details( job( user, request.getJobId( ) ), request.getResultDef( ) );
    }

    public GetNoticeJobDetailsResponse getNoticeJobDetails( String user, GetNoticeJobDetails request ) throws AxisFault
    {
        Job job = jobs.get( nvl( request.getJobId( ) ) );
        if ( job == null || !hasNotice( job, user, request.getChannelName( ) ) )
            throw fault( ERR_NOT_FOUND, "The notice of job {0} was not found.", request.getJobId( ) );
        GetJobDetailsResponse details = details( job, request.getResultDef( ) );
        GetNoticeJobDetailsResponse response = new GetNoticeJobDetailsResponse( );
        response.setJobAttributes( details.getJobAttributes( ) );
        response.setInputDetail( details.getInputDetail( ) );
        response.setSchedules( details.getSchedules( ) );
        response.setReportParameters( details.getReportParameters( ) );
        response.setQuery( details.getQuery( ) );
        response.setStatus( details.getStatus( ) );
        return response;
    }

    /** Cancels a job that has not ended; one that has ended answers Failed. */
    public CancelJobResponse cancelJob( String user, CancelJob request ) throws AxisFault
    {
        Job job = job( user, request.getJobId( ) );
        CancelJobResponse response = new CancelJobResponse( );
        if ( isActive( job ) )
        {
            job.properties.setState( JobPropertiesState.Cancelled );
            job.properties.setCompletionTime( Calendar.getInstance( ) );
            response.setStatus( CancelJobStatus.Succeeded );
        }
        else
        {
            response.setStatus( CancelJobStatus.Failed );
            response.setErrorDescription( "The job " + request.getJobId( ) + " has already ended: "
                    + job.properties.getState( ).getValue( ) + "." );
        }
        return response;
    }

    /** Gives the scheduled jobs whose parameter file matches the new parameter file and name set. */
    public UpdateJobSchedulesResponse updateJobSchedules( String user, UpdateJobSchedules request )
    {
        JobScheduleCondition condition = request.getSearch( ) == null ? null : request.getSearch( ).getCondition( );
        JobProperties attributes = request.getAttributes( ) == null ? new JobProperties( ) : request.getAttributes( );
        for ( JobProperties job : jobsOf( user, Arrays.asList( JobPropertiesState._Scheduled ), null ) )
            if ( condition == null || condition.getMatch( ) == null || job.getParameterFileId( ) != null
                    && like( job.getParameterFileId( ), condition.getMatch( ) ) )
            {
                if ( attributes.getParameterFileId( ) != null )
                    job.setParameterFileId( attributes.getParameterFileId( ) );
                if ( attributes.getJobName( ) != null )
                    job.setJobName( attributes.getJobName( ) );
            }
        return new UpdateJobSchedulesResponse( );
    }

    /** Deletes jobs, their schedules or their notices (of a channel, else the user's), for the administrate operation. */
    private void deleteJobs( String user, TransactionOperation step, List<Runnable> undo ) throws AxisFault
    {
        if ( step.getDeleteJob( ) != null || step.getDeleteJobSchedule( ) != null )
            for ( String jobId : strings( step.getDeleteJob( ) != null ? step.getDeleteJob( ).getIdList( )
                    : step.getDeleteJobSchedule( ).getIdList( ) ) )
            {
                final Job job = job( user, jobId );
                if ( step.getDeleteJob( ) == null && job.properties.getState( ) != JobPropertiesState.Scheduled )
                    throw fault( ERR_NOT_FOUND, "The job {0} has no schedule.", jobId );
                jobs.remove( jobId );
                undo.add( ( ) -> jobs.put( job.properties.getJobId( ), job ) );
            }
        if ( step.getDeleteJobNotice( ) != null )
            for ( String jobId : strings( step.getDeleteJobNotice( ).getIdList( ) ) )
            {
                String channel = step.getDeleteJobNotice( ).getChannelName( );
                final Job job = jobs.get( nvl( jobId ) );
                if ( job == null || !hasNotice( job, user, channel ) )
                    throw fault( ERR_NOT_FOUND, "The notice of job {0} was not found.", jobId );
                final Set<String> recipients = channel == null ? job.noticeUsers : job.noticeChannels;
                final String recipient = channel == null ? user : channel;
                recipients.remove( recipient );
                undo.add( ( ) -> recipients.add( recipient ) );
            }
    }

    /** A step of an administrate transaction: job deletions for the user's own jobs, the rest for the administrator only. */
    private void applyAs( String user, TransactionOperation step, List<Runnable> undo ) throws AxisFault
    {
        if ( applyFiles( user, step, undo ) )
            return;
        deleteJobs( user, step, undo );
        if ( step.getDeleteJob( ) == null && step.getDeleteJobNotice( ) == null && step.getDeleteJobSchedule( ) == null
                && !isSelfUpdate( user, step ) )
            checkAdministrator( user );
        apply( step, undo );
    }

    /** Opens a connection to the cube tunnel, or closes the user's connection of the handle. */
    public ODBOTunnelResponse ODBOTunnel( String user, com.obvivio.schemas.ODBOTunnel request ) throws AxisFault
    {
        String handle = request.getConnectionHandle( );
        if ( Boolean.TRUE.equals( request.getOpenConnection( ) ) )
            connections.put( handle = UUID.randomUUID( ).toString( ), user );
        else if ( !user.equalsIgnoreCase( connections.get( nvl( handle ) ) ) )
            throw fault( ERR_NOT_FOUND, "The connection {0} is not open.", handle );
        else
            connections.remove( handle );
        ODBOTunnelResponse response = new ODBOTunnelResponse( );
        response.setConnectionHandle( handle );
        return response;
    }

    /**
     * Viewer and designer operations on a readable report: nothing is rendered here, so no object
     * is updated; the answer names the report document.
     */
    public GetUpdatedObjectsResponse getUpdatedObjects( String user, GetUpdatedObjects request ) throws AxisFault
    {
        GetUpdatedObjectsResponse response = new GetUpdatedObjectsResponse( );
        if ( request.getObject( ) != null )
            response.setReportDocument( path( readable( user, request.getObject( ).getId( ), request.getObject( ).getName( ) ) ) );
        response.setUpdate( new Update[0] );
        return response;
    }

    /** The user's run of the report output of that object id; fault 3072 when there is none. */
    private Job runOf( String user, String objectId ) throws AxisFault
    {
        for ( Job job : jobs.values( ) )
            if ( job.outputId != null && job.outputId.equals( objectId ) )
                return job( user, job.properties.getJobId( ) );
        throw fault( ERR_NOT_FOUND, "The report run {0} was not found.", objectId );
    }

    /** Runs end at once here, so the run of an output is done, unless it failed. */
    public WaitForExecuteReportResponse waitForExecuteReport( String user, WaitForExecuteReport request ) throws AxisFault
    {
        Job job = runOf( user, request.getObjectId( ) );
        WaitForExecuteReportResponse response = new WaitForExecuteReportResponse( );
        response.setStatus( job.properties.getState( ) == JobPropertiesState.Succeeded ? ExecuteReportStatus.Done
                : ExecuteReportStatus.Failed );
        return response;
    }

    /** A run has always ended here: cancelling it answers how it ended, Done or Failed. */
    public CancelReportResponse cancelReport( String user, CancelReport request ) throws AxisFault
    {
        Job job = runOf( user, request.getObjectId( ) );
        CancelReportResponse response = new CancelReportResponse( );
        response.setStatus( job.properties.getState( ) == JobPropertiesState.Succeeded ? "Done" : "Failed" );
        return response;
    }

    // ---- channels, user and group lists, saved searches, queries ----

    /** The channels by name, the channels each user subscribes to, and what search and query files hold by id. */
    private final Map<String, Channel> channels = new TreeMap<String, Channel>( String.CASE_INSENSITIVE_ORDER );
    private final Map<String, Set<String>> subscriptions = new TreeMap<String, Set<String>>( String.CASE_INSENSITIVE_ORDER );
    private final Map<String, Object> held = new HashMap<String, Object>( );

    /** A name matching a pattern with wildcards; a blank pattern matches all. */
    private static boolean matchesName( String value, String pattern )
    {
        return like( value, nvl( pattern ).trim( ).length( ) == 0 ? null : pattern.trim( ) );
    }

    /** How an account's password is kept when it was set as a digest (UpdateUser's EncryptedPwd). */
    private static final String DIGEST = "{SHA-256}";

    private static boolean passwordMatches( String kept, String given )
    {
        if ( !kept.startsWith( DIGEST ) )
            return kept.equals( nvl( given ) );
        try
        {
            return kept.equals( DIGEST + java.util.Base64.getEncoder( ).encodeToString( java.security.MessageDigest
                    .getInstance( "SHA-256" ).digest( nvl( given ).getBytes( "UTF-8" ) ) ) );
        }
        catch ( Exception e )
        {
            throw new IllegalStateException( e );
        }
    }

    /** Whether the step only updates the user's own properties and subscriptions, which a user may do. */
    private static boolean isSelfUpdate( String user, TransactionOperation step )
    {
        String[] names = step.getUpdateUser( ) == null ? new String[0] : strings( step.getUpdateUser( ).getNameList( ) );
        UpdateUserOperation[] operations = step.getUpdateUser( ) == null || step.getUpdateUser( ).getUpdateUserOperationGroup( ) == null
                ? null : step.getUpdateUser( ).getUpdateUserOperationGroup( ).getUpdateUserOperation( );
        boolean self = names.length == 1 && names[0].equalsIgnoreCase( user ) && step.getCreateUser( ) == null
                && step.getCreateUserGroup( ) == null && step.getUpdateUserGroup( ) == null && step.getDeleteUser( ) == null
                && step.getDeleteUserGroup( ) == null && step.getCreateChannel( ) == null && step.getUpdateChannel( ) == null
                && step.getDeleteChannel( ) == null;
        for ( int i = 0; self && operations != null && i < operations.length; i++ )
            self = operations[i].getAddLicenseOptions( ) == null && operations[i].getRemoveLicenseOptions( ) == null
                    && operations[i].getAssignUserGroupsByName( ) == null;
        return self;
    }

    private Channel channel( String channelName ) throws AxisFault
    {
        Channel channel = channels.get( nvl( channelName ) );
        if ( channel == null )
            throw fault( ERR_NOT_FOUND, "The channel {0} does not exist.", channelName );
        return channel;
    }

    /** The channel steps of a transaction: create, update (a rename keeps the subscriptions) and delete. */
    private void applyChannels( TransactionOperation step, List<Runnable> undo ) throws AxisFault
    {
        if ( step.getCreateChannel( ) != null )
        {
            final Channel channel = step.getCreateChannel( ).getChannel( );
            if ( channel == null || nvl( channel.getName( ) ).trim( ).length( ) == 0 )
                throw fault( ERR_INVALID, "A channel needs a name." );
            if ( channels.containsKey( channel.getName( ) ) )
                throw fault( ERR_EXISTS, "The channel {0} already exists.", channel.getName( ) );
            channels.put( channel.getName( ), channel );
            undo.add( ( ) -> channels.remove( channel.getName( ) ) );
        }
        if ( step.getUpdateChannel( ) != null )
        {
            final Channel old = channel( step.getUpdateChannel( ).getName( ) );
            Channel changes = step.getUpdateChannel( ).getAttributes( ) == null ? new Channel( )
                    : step.getUpdateChannel( ).getAttributes( );
            final Channel channel = new Channel( );
            channel.setName( nvl( changes.getName( ) ).trim( ).length( ) > 0 ? changes.getName( ) : old.getName( ) );
            channel.setDescription( changes.getDescription( ) != null ? changes.getDescription( ) : old.getDescription( ) );
            channel.setLargeImageURL( changes.getLargeImageURL( ) != null ? changes.getLargeImageURL( ) : old.getLargeImageURL( ) );
            if ( !channel.getName( ).equalsIgnoreCase( old.getName( ) ) && channels.containsKey( channel.getName( ) ) )
                throw fault( ERR_EXISTS, "The channel {0} already exists.", channel.getName( ) );
            channels.remove( old.getName( ) );
            channels.put( channel.getName( ), channel );
            undo.add( ( ) -> {
                channels.remove( channel.getName( ) );
                channels.put( old.getName( ), old );
            } );
            for ( final Set<String> names : subscriptions.values( ) )
                if ( names.remove( old.getName( ) ) )
                {
                    names.add( channel.getName( ) );
                    undo.add( ( ) -> {
                        names.remove( channel.getName( ) );
                        names.add( old.getName( ) );
                    } );
                }
        }
        if ( step.getDeleteChannel( ) != null )
            for ( String channelName : strings( step.getDeleteChannel( ).getNameList( ) ) )
            {
                final Channel channel = channel( channelName );
                channels.remove( channel.getName( ) );
                undo.add( ( ) -> channels.put( channel.getName( ), channel ) );
            }
    }

    /** An UpdateUser operation's channel subscriptions and properties (description, e-mail, home folder, password). */
    private void updateUser( final String member, UpdateUserOperation operation, List<Runnable> undo ) throws AxisFault
    {
        if ( !subscriptions.containsKey( member ) )
            subscriptions.put( member, new TreeSet<String>( String.CASE_INSENSITIVE_ORDER ) );
        final Set<String> subscribed = subscriptions.get( member );
        for ( String channelName : strings( operation.getSubscribeToChannelsByName( ) ) )
        {
            final String name = channel( channelName ).getName( );
            if ( subscribed.add( name ) )
                undo.add( ( ) -> subscribed.remove( name ) );
        }
        for ( final String name : strings( operation.getUnsubscribeFromChannelsByName( ) ) )
            if ( subscribed.remove( name ) )
                undo.add( ( ) -> subscribed.add( name ) );
        User changes = operation.getAttributes( );
        if ( changes == null )
            return;
        final Account old = account( member );
        User user = new User( );
        user.setName( old.user.getName( ) );
        user.setId( old.user.getId( ) );
        user.setIsLoginDisabled( old.user.getIsLoginDisabled( ) );
        user.setDescription( changes.getDescription( ) != null ? changes.getDescription( ) : old.user.getDescription( ) );
        user.setEmailAddress( changes.getEmailAddress( ) != null ? changes.getEmailAddress( ) : old.user.getEmailAddress( ) );
        user.setHomeFolder( changes.getHomeFolder( ) != null ? changes.getHomeFolder( ) : old.user.getHomeFolder( ) );
        Account account = new Account( user, changes.getPassword( ) != null ? changes.getPassword( )
                : changes.getEncryptedPwd( ) != null ? DIGEST + changes.getEncryptedPwd( ) : old.password );
        account.preferences.putAll( old.preferences );
        accounts.put( member, account );
        undo.add( ( ) -> accounts.put( member, old ) );
    }

    /**
     * The page asked for: from the fetch handle (an index; 0 for none), at most fetchSize long; and
     * in next[0] the handle of the page after it, or null.
     */
    private static <T> T[] page( List<T> list, T[] type, Integer fetchSize, String fetchHandle, String[] next )
    {
        int start = fetchHandle != null && fetchHandle.matches( "\\d+" ) ? Math.min( list.size( ), Integer.parseInt( fetchHandle ) ) : 0;
        int end = fetchSize == null || fetchSize.intValue( ) <= 0 ? list.size( ) : Math.min( list.size( ), start + fetchSize.intValue( ) );
        next[0] = end < list.size( ) ? String.valueOf( end ) : null;
        return list.subList( start, end ).toArray( type );
    }

    /** The users of a name pattern, group and id, with the fields of the result definition (all for none); any session may list them. */
    public SelectUsersResponse selectUsers( String user, SelectUsers request ) throws AxisFault
    {
        Set<String> group = request.getUserGroupName( ) == null ? null : members.get( request.getUserGroupName( ) );
        if ( request.getUserGroupName( ) != null && group == null )
            throw fault( ERR_NOT_FOUND, "The group {0} does not exist.", request.getUserGroupName( ) );
        List<String> fields = request.getResultDef( ) == null ? null : Arrays.asList( strings( request.getResultDef( ) ) );
        List<User> list = new ArrayList<User>( );
        for ( Account account : accounts.values( ) )
        {
            User found = account.user;
            String id = found.getId( ) != null ? found.getId( ) : found.getName( );
            if ( !matchesName( found.getName( ), request.getName( ) ) || group != null && !group.contains( found.getName( ) )
                    || request.getId( ) != null && !request.getId( ).equals( id ) )
                continue;
            User view = new User( );
            view.setName( found.getName( ) );
            view.setId( fields == null || fields.contains( "Id" ) ? id : null );
            view.setDescription( fields == null || fields.contains( "Description" ) ? found.getDescription( ) : null );
            view.setEmailAddress( fields == null || fields.contains( "EmailAddress" ) ? found.getEmailAddress( ) : null );
            view.setHomeFolder( fields == null || fields.contains( "HomeFolder" ) ? found.getHomeFolder( ) : null );
            list.add( view );
        }
        String[] next = new String[1];
        ArrayOfUser users = new ArrayOfUser( );
        users.setUser( page( list, new User[0], request.getFetchSize( ), request.getFetchHandle( ), next ) );
        SelectUsersResponse response = new SelectUsersResponse( );
        response.setTotalCount( Long.valueOf( list.size( ) ) );
        response.setFetchHandle( next[0] );
        response.setUsers( users );
        return response;
    }

    /**
     * The groups of a name pattern, or those of a user, with the fields of the result definition
     * (all for none); any session may list them.
     */
    public SelectUserGroupsResponse selectUserGroups( String user, SelectUserGroups request ) throws AxisFault
    {
        String member = request.getUserName( ) == null ? null : account( request.getUserName( ) ).user.getName( );
        List<String> fields = request.getResultDef( ) == null ? null : Arrays.asList( strings( request.getResultDef( ) ) );
        List<UserGroup> list = new ArrayList<UserGroup>( );
        for ( Map.Entry<String, Set<String>> entry : members.entrySet( ) )
            if ( matchesName( entry.getKey( ), request.getName( ) ) && ( member == null || entry.getValue( ).contains( member ) ) )
            {
                UserGroup found = groups.get( entry.getKey( ) );
                UserGroup group = new UserGroup( );
                group.setName( entry.getKey( ) );
                group.setId( entry.getKey( ) );
                group.setDescription( fields == null || fields.contains( "Description" ) ? found.getDescription( ) : null );
                group.setEmailAddress( fields == null || fields.contains( "EmailAddress" ) ? found.getEmailAddress( ) : null );
                list.add( group );
            }
        String[] next = new String[1];
        ArrayOfUserGroup array = new ArrayOfUserGroup( );
        array.setUserGroup( page( list, new UserGroup[0], request.getFetchSize( ), request.getFetchHandle( ), next ) );
        SelectUserGroupsResponse response = new SelectUserGroupsResponse( );
        response.setTotalCount( Long.valueOf( list.size( ) ) );
        response.setFetchHandle( next[0] );
        response.setUserGroups( array );
        return response;
    }

    /** The channels of a name pattern, or those a user subscribes to (the session's own, or any for the administrator). */
    public SelectChannelsResponse selectChannels( String user, SelectChannels request ) throws AxisFault
    {
        Set<String> subscribed = null;
        if ( request.getSubscribedUserName( ) != null )
        {
            String member = account( request.getSubscribedUserName( ) ).user.getName( );
            if ( !member.equalsIgnoreCase( user ) )
                checkAdministrator( user );
            subscribed = subscriptions.containsKey( member ) ? subscriptions.get( member ) : new HashSet<String>( );
        }
        List<Channel> list = new ArrayList<Channel>( );
        for ( Channel channel : channels.values( ) )
            if ( matchesName( channel.getName( ), request.getName( ) ) && ( subscribed == null || subscribed.contains( channel.getName( ) ) ) )
                list.add( channel );
        SelectChannelsResponse response = new SelectChannelsResponse( );
        response.setTotalCount( Long.valueOf( list.size( ) ) );
        ArrayOfChannel array = new ArrayOfChannel( );
        array.setChannel( list.toArray( new Channel[list.size( )] ) );
        response.setChannels( array );
        return response;
    }

    /**
     * A new file of the NewFile's name (absolute, or in the user's home folder) in a folder the
     * user may write: a new version, or a replacement of the latest when ReplaceExisting is set.
     */
    private Item newFile( String user, NewFile newFile ) throws AxisFault
    {
        String path = newFile == null ? "" : nvl( newFile.getName( ) ).trim( );
        if ( path.length( ) == 0 || path.endsWith( "/" ) )
            throw fault( ERR_INVALID, "The new file needs a name." );
        if ( !path.startsWith( "/" ) )
            path = nvl( account( user ).user.getHomeFolder( ) ) + "/" + path;
        String fileName = path.substring( path.lastIndexOf( '/' ) + 1 );
        Item folder = readable( user, null, path.substring( 0, path.lastIndexOf( '/' ) ) );
        Item latest = find( user, path );
        boolean replace = latest != null && Boolean.TRUE.equals( newFile.getReplaceExisting( ) );
        if ( !folder.isFolder( ) || rights( user, folder ).indexOf( 'W' ) < 0 || latest != null && latest.isFolder( )
                || replace && rights( user, latest ).indexOf( 'W' ) < 0 )
            throw fault( ERR_DENIED, "The file {0} cannot be written.", path );
        int dot = fileName.lastIndexOf( '.' );
        Item item = new Item( newId( ), fileName, dot < 0 ? "" : fileName.substring( dot + 1 ), folder, user );
        item.version = Long.valueOf( latest == null ? 1 : latest.version.longValue( ) + ( replace ? 0 : 1 ) );
        item.description = newFile.getDescription( );
        item.content = new byte[0];
        if ( replace )
        {
            remove( latest );
            held.remove( latest.id );
        }
        return add( item, new ArrayList<Runnable>( ) );
    }

    /** Saves a search of a readable document in a search file. */
    public SaveSearchResponse saveSearch( String user, SaveSearch request ) throws AxisFault
    {
        ObjectIdentifier document = request.getBasedOnFile( ) == null ? new ObjectIdentifier( ) : request.getBasedOnFile( );
        readable( user, document.getId( ), document.getName( ) );
        GetSavedSearchResponse search = new GetSavedSearchResponse( );
        search.setSelectList( request.getSelectList( ) );
        search.setSearchList( request.getSearchList( ) );
        // the volume knows no components of documents: a component is shown by its name (else id), of no class
        for ( ComponentIdentifier component : search.getSelectList( ) == null || search.getSelectList( ).getComponentIdentifier( ) == null
                ? new ComponentIdentifier[0] : search.getSelectList( ).getComponentIdentifier( ) )
        {
            component.setDisplayName( shown( component.getDisplayName( ), component.getName( ), component.getId( ) ) );
            component.setClassId( nvl( component.getClassId( ) ) );
        }
        for ( ComponentType component : search.getSearchList( ) == null || search.getSearchList( ).getComponent( ) == null
                ? new ComponentType[0] : search.getSearchList( ).getComponent( ) )
        {
            component.setDisplayName( shown( component.getDisplayName( ), component.getName( ), component.getId( ) ) );
            component.setClassId( nvl( component.getClassId( ) ) );
        }
        held.put( newFile( user, request.getSearchFile( ) ).id, search );
        return new SaveSearchResponse( );
    }

    /** The first of the display name, the name and the id that is set; "" for none. */
    private static String shown( String displayName, String name, String id )
    {
        return displayName != null ? displayName : name != null ? name : nvl( id );
    }

    public GetSavedSearchResponse getSavedSearch( String user, GetSavedSearch request ) throws AxisFault
    {
        ObjectIdentifier object = request.getSearchObject( ) == null ? new ObjectIdentifier( ) : request.getSearchObject( );
        Item item = readable( user, object.getId( ), object.getName( ) );
        if ( !( held.get( item.id ) instanceof GetSavedSearchResponse ) )
            throw fault( ERR_INVALID, "The file {0} is not a saved search.", path( item ) );
        return (GetSavedSearchResponse) held.get( item.id );
    }

    /** Saves a query on a readable data source in a query file. */
    public CreateQueryResponse createQuery( String user, CreateQuery request ) throws AxisFault
    {
        if ( request.getBasedOnFileName( ) != null )
            readable( user, null, request.getBasedOnFileName( ) );
        Item item = newFile( user, request.getQueryFile( ) );
        held.put( item.id, request.getQuery( ) == null ? new Query( ) : request.getQuery( ) );
        CreateQueryResponse response = new CreateQueryResponse( );
        response.setFileId( item.id );
        return response;
    }

    public GetQueryResponse getQuery( String user, GetQuery request ) throws AxisFault
    {
        Item item = readable( user, request.getQueryFileId( ), request.getQueryFileName( ) );
        if ( !( held.get( item.id ) instanceof Query ) )
            throw fault( ERR_INVALID, "The file {0} holds no query.", path( item ) );
        GetQueryResponse response = new GetQueryResponse( );
        response.setQuery( (Query) held.get( item.id ) );
        return response;
    }

    /** Runs a query at once, as a job of its own; a run that can't be done answers Failed. */
    public ExecuteQueryResponse executeQuery( String user, ExecuteQuery request ) throws AxisFault
    {
        Job job = newJob( user, request.getInputFileId( ), request.getInputFileName( ), null, null,
                request.getRequestedOutputFile( ), null );
        job.query = request.getQuery( );
        Item output = run( user, job, Boolean.TRUE.equals( request.getSaveOutputFile( ) ) && job.requestedOutput != null );
        ExecuteQueryResponse response = new ExecuteQueryResponse( );
        response.setExecutableFileId( job.inputFileId );
        if ( output == null )
        {
            response.setStatus( ExecuteReportStatus._Failed );
            response.setErrorDescription( missingValue( job ) );
            return response;
        }
        String handle = UUID.randomUUID( ).toString( );
        connections.put( handle, user );
        response.setStatus( ExecuteReportStatus._Done );
        response.setObjectId( output.id );
        response.setOutputFileType( output.type );
        response.setConnectionHandle( handle );
        return response;
    }

    /**
     * Submits a query as a job, notifying the users, the members of the groups and the channels
     * named unless Notify is false; with a job id, that job (of the user) takes the new settings.
     */
    public SubmitQueryResponse submitQuery( String user, SubmitQuery request ) throws AxisFault
    {
        Job old = request.getJobId( ) == null ? null : job( user, request.getJobId( ) );
        SubmitJob submit = new SubmitJob( );
        submit.setInputFileName( request.getInputFileName( ) );
        submit.setJobName( request.getJobName( ) );
        submit.setRequestedOutputFile( request.getRequestedOutputFile( ) );
        submit.setSchedules( request.getSchedules( ) );
        if ( !Boolean.FALSE.equals( request.getNotify( ) ) )
        {
            List<String> notified = new ArrayList<String>( Arrays.asList( strings( request.getNotifyUsersByName( ) ) ) );
            for ( String group : strings( request.getNotifyGroupsByName( ) ) )
            {
                if ( !members.containsKey( group ) )
                    throw fault( ERR_NOT_FOUND, "The group {0} does not exist.", group );
                notified.addAll( members.get( group ) );
            }
            submit.setNotifyUsersByName( new ArrayOfString( notified.toArray( new String[notified.size( )] ) ) );
            submit.setNotifyChannelsByName( request.getNotifyChannelsByName( ) );
        }
        Job job = jobs.remove( submitJob( user, submit ).getJobId( ) );
        job.query = request.getQuery( );
        if ( old != null )
            job.properties.setJobId( old.properties.getJobId( ) );
        jobs.put( job.properties.getJobId( ), job );
        SubmitQueryResponse response = new SubmitQueryResponse( );
        response.setJobId( job.properties.getJobId( ) );
        return response;
    }

    // ---- the portal's operations on files and folders ----

    private static final String RESOURCE_FOLDER = "/Resources";
    private static final String SERVER_VERSION = "1.0";
    private static final String SERVER_BUILD = "1";

    /** A file operation of an administrate step, done as the user; false when the step holds none. */
    private boolean applyFiles( String user, TransactionOperation step, List<Runnable> undo ) throws AxisFault
    {
        if ( step.getCreateFolder( ) != null )
        {
            CreateFolder create = step.getCreateFolder( );
            String path = inFolder( create.getWorkingFolderName( ), nvl( create.getFolderName( ) ) );
            String folderName = path.substring( path.lastIndexOf( '/' ) + 1 );
            Item parent = parentOf( user, path );
            if ( folderName.length( ) == 0 || child( parent, folderName ) != null )
                throw fault( ERR_EXISTS, "An item {0} already exists.", path );
            add( new Item( newId( ), folderName, DIRECTORY, parent, user ), undo ).description = create.getDescription( );
        }
        DeleteFile delete = step.getDeleteFile( );
        for ( Item item : delete == null ? new ArrayList<Item>( )
                : targets( user, delete.getId( ), delete.getIdList( ), delete.getName( ), null, null, 'D' ) )
        {
            if ( item.parent == null )
                throw fault( ERR_DENIED, "The root folder cannot be deleted." );
            delete( item, undo );
        }
        CopyFile copy = step.getCopyFile( );
        if ( copy != null )
            transfer( user, targets( user, copy.getId( ), copy.getIdList( ), copy.getName( ), null, null, 'R' ),
                    nvl( copy.getTarget( ) ), copy.getReplaceExisting( ), copy.getMaxVersions( ), false, undo );
        MoveFile move = step.getMoveFile( );
        if ( move != null )
            transfer( user, targets( user, move.getId( ), move.getIdList( ), null, null, null, 'D' ),
                    nvl( move.getTarget( ) ), move.getReplaceExisting( ), move.getMaxVersions( ), true, undo );
        UpdateFile update = step.getUpdateFile( );
        UpdateFileOperation[] operations = update == null || update.getUpdateFileOperationGroup( ) == null ? null
                : update.getUpdateFileOperationGroup( ).getUpdateFileOperation( );
        if ( update != null )
            for ( Item target : targets( user, update.getId( ), update.getIdList( ), null, update.getNameList( ),
                    update.getWorkingFolderName( ), 'R' ) )
            {
                List<Item> list = new ArrayList<Item>( );
                withContents( target, Boolean.TRUE.equals( update.getApplyToContents( ) ),
                        Boolean.TRUE.equals( update.getRecursive( ) ), list );
                for ( Item item : list )
                    for ( int i = 0; operations != null && i < operations.length; i++ )
                        update( user, item, operations[i], undo );
            }
        return step.getCreateFolder( ) != null || delete != null || copy != null || move != null || update != null;
    }

    /** A name in a working folder: the name itself when it is absolute or there is no working folder. */
    private static String inFolder( String workingFolder, String itemName )
    {
        return itemName.startsWith( "/" ) || nvl( workingFolder ).length( ) == 0 ? itemName : workingFolder + "/" + itemName;
    }

    /** The folder or latest file of that name in a folder, or null. */
    private static Item child( Item folder, String itemName )
    {
        for ( Item child : folder.children )
            if ( child.name.equals( itemName ) && ( child.isFolder( ) || isLatest( child ) ) )
                return child;
        return null;
    }

    /** The folder of a new item's path (relative to the home folder), where the user may write. */
    private Item parentOf( String user, String path ) throws AxisFault
    {
        int slash = path.lastIndexOf( '/' );
        Item parent = find( user, slash < 0 ? "" : slash == 0 ? "/" : path.substring( 0, slash ) );
        if ( parent == null || !parent.isFolder( ) || !canRead( user, parent ) )
            throw fault( ERR_NOT_FOUND, "The folder of {0} was not found.", path );
        if ( rights( user, parent ).indexOf( 'W' ) < 0 )
            throw fault( ERR_DENIED, "Nothing can be written in {0}.", path( parent ) );
        return parent;
    }

    /** The items of ids, of names in a working folder, else of an id or a name, on which the user holds a right. */
    private List<Item> targets( String user, String id, ArrayOfString ids, String itemName, ArrayOfString names,
            String workingFolder, char right ) throws AxisFault
    {
        List<String[]> keys = new ArrayList<String[]>( );
        for ( String each : strings( ids ) )
            keys.add( new String[]{ each, null } );
        for ( String each : strings( names ) )
            keys.add( new String[]{ null, inFolder( workingFolder, each ) } );
        if ( keys.isEmpty( ) && nvl( id ).length( ) + nvl( itemName ).length( ) > 0 )
            keys.add( new String[]{ id, itemName == null ? null : inFolder( workingFolder, itemName ) } );
        if ( keys.isEmpty( ) )
            throw fault( ERR_INVALID, "No file or folder is named." );
        List<Item> list = new ArrayList<Item>( );
        for ( String[] key : keys )
        {
            Item item = readable( user, key[0], key[1] );
            if ( rights( user, item ).indexOf( right ) < 0 )
                throw fault( ERR_DENIED, "The right {0} on {1} is missing.", right, path( item ) );
            list.add( item );
        }
        return list;
    }

    /** Removes an item with what it holds. */
    private void delete( final Item item, List<Runnable> undo )
    {
        for ( Item child : new ArrayList<Item>( item.children ) )
            delete( child, undo );
        remove( item );
        undo.add( ( ) -> {
            item.parent.children.add( item );
            items.put( item.id, item );
        } );
    }

    /**
     * Copies or moves items into the target folder, or to the target path. A file that exists there
     * is replaced, or gets a new version, keeping at most maxVersions; a folder is replaced only when asked.
     */
    private void transfer( String user, List<Item> sources, String target, boolean replace, Long maxVersions,
            boolean move, List<Runnable> undo ) throws AxisFault
    {
        Item folder = find( user, target );
        for ( final Item source : sources )
        {
            boolean into = folder != null && folder.isFolder( );
            final Item parent = into ? folder : parentOf( user, target );
            final String itemName = into ? source.name : target.substring( target.lastIndexOf( '/' ) + 1 );
            if ( into && rights( user, parent ).indexOf( 'W' ) < 0 )
                throw fault( ERR_DENIED, "Nothing can be written in {0}.", path( parent ) );
            for ( Item above = parent; above != null; above = above.parent )
                if ( above == source )
                    throw fault( ERR_INVALID, "An item cannot go into itself." );
            Item existing = child( parent, itemName );
            Long version = source.isFolder( ) ? null : Long.valueOf( 1 );
            if ( existing == source )
                continue;
            if ( existing != null && ( replace || existing.isFolder( ) || source.isFolder( ) ) )
            {
                if ( !replace || existing.isFolder( ) != source.isFolder( ) )
                    throw fault( ERR_EXISTS, "An item {0} already exists in {1}.", itemName, path( parent ) );
                delete( existing, undo );
            }
            if ( existing != null && version != null )
                version = Long.valueOf( existing.version.longValue( ) + ( replace ? 0 : 1 ) );
            if ( move )
            {
                final Item oldParent = source.parent;
                final String oldName = source.name;
                final Long oldVersion = source.version;
                oldParent.children.remove( source );
                source.parent = parent;
                source.name = itemName;
                source.version = version;
                parent.children.add( source );
                undo.add( ( ) -> {
                    parent.children.remove( source );
                    source.parent = oldParent;
                    source.name = oldName;
                    source.version = oldVersion;
                    oldParent.children.add( source );
                } );
            }
            else
                copy( user, source, parent, itemName, version, undo );
            List<Item> versions = new ArrayList<Item>( );
            for ( Item sibling : parent.children )
                if ( sibling.name.equals( itemName ) && !sibling.isFolder( ) )
                    versions.add( sibling );
            Collections.sort( versions, ( a, b ) -> a.version.compareTo( b.version ) );
            for ( int i = 0; maxVersions != null && i < versions.size( ) - maxVersions.longValue( ); i++ )
                delete( versions.get( i ), undo );
        }
    }

    private void copy( String user, Item source, Item parent, String itemName, Long version, List<Runnable> undo )
    {
        Item copy = add( new Item( newId( ), itemName, source.type, parent, user ), undo );
        copy.version = version;
        copy.description = source.description;
        copy.content = source.content;
        copy.acl = new ArrayList<Permission>( source.acl );
        copy.shared = source.shared;
        for ( Item child : new ArrayList<Item>( source.children ) )
            copy( user, child, copy, child.name, child.version, undo );
    }

    /** An item, with the items it holds when asked, and those of its subfolders when recursive. */
    private static void withContents( Item item, boolean contents, boolean recursive, List<Item> into )
    {
        into.add( item );
        for ( Item child : contents ? item.children : Collections.<Item>emptyList( ) )
            withContents( child, recursive, recursive, into );
    }

    /** Sets the name, description and access type of an item (right W), or its ACL (right G). */
    private void update( String user, final Item item, UpdateFileOperation operation, List<Runnable> undo )
            throws AxisFault
    {
        final String oldName = item.name;
        final String oldDescription = item.description;
        final List<Permission> oldAcl = item.acl;
        final boolean oldShared = item.shared;
        undo.add( ( ) -> {
            item.name = oldName;
            item.description = oldDescription;
            item.acl = oldAcl;
            item.shared = oldShared;
        } );
        File attributes = operation.getSetAttributes( );
        if ( attributes != null && rights( user, item ).indexOf( 'W' ) < 0 )
            throw fault( ERR_DENIED, "The item {0} cannot be changed.", path( item ) );
        if ( ( operation.getSetPermissions( ) != null || operation.getGrantPermissions( ) != null )
                && rights( user, item ).indexOf( 'G' ) < 0 )
            throw fault( ERR_DENIED, "The privileges of {0} cannot be changed.", path( item ) );
        if ( attributes != null && attributes.getName( ) != null && !attributes.getName( ).equals( item.name ) )
        {
            if ( item.parent == null || attributes.getName( ).indexOf( '/' ) >= 0
                    || child( item.parent, attributes.getName( ) ) != null )
                throw fault( ERR_EXISTS, "The item {0} cannot be named {1}.", path( item ), attributes.getName( ) );
            item.name = attributes.getName( );
        }
        if ( attributes != null && attributes.getDescription( ) != null )
            item.description = attributes.getDescription( );
        if ( attributes != null && attributes.getAccessType( ) != null )
            item.shared = FileAccess.Shared.equals( attributes.getAccessType( ) );
        if ( attributes != null && FileAccess.Private.equals( attributes.getAccessType( ) ) )
            item.acl = new ArrayList<Permission>( );
        Permission[] set = operation.getSetPermissions( ) == null ? null : operation.getSetPermissions( ).getPermission( );
        if ( operation.getSetPermissions( ) != null )
            item.acl = new ArrayList<Permission>( set == null ? new ArrayList<Permission>( ) : Arrays.asList( set ) );
        Permission[] grant = operation.getGrantPermissions( ) == null ? null
                : operation.getGrantPermissions( ).getPermission( );
        if ( grant != null )
        {
            item.acl = new ArrayList<Permission>( item.acl );
            for ( Permission permission : grant )
            {
                for ( Permission old : new ArrayList<Permission>( item.acl ) )
                    if ( nvl( old.getUserName( ) ).equalsIgnoreCase( nvl( permission.getUserName( ) ) )
                            && nvl( old.getUserGroupName( ) ).equalsIgnoreCase( nvl( permission.getUserGroupName( ) ) ) )
                        item.acl.remove( old );
                item.acl.add( permission );
            }
        }
    }

    private static ArrayOfPermission acl( Item item )
    {
        ArrayOfPermission acl = new ArrayOfPermission( );
        acl.setPermission( item.acl.toArray( new Permission[item.acl.size( )] ) );
        return acl;
    }

    /** The details of a file or folder, its full path as name, with its ACL. */
    public GetFileDetailsResponse getFileDetails( String user, GetFileDetails request ) throws AxisFault
    {
        Item item = targets( user, request.getFileId( ), null, request.getFileName( ), null, null, 'R' ).get( 0 );
        File file = file( user, item );
        file.setName( item.parent == null ? "/" : path( item ) );
        GetFileDetailsResponse response = new GetFileDetailsResponse( );
        response.setFile( file );
        response.setACL( acl( item ) );
        return response;
    }

    /** The types of the volume's files (outside the unsaved run outputs) that the user may read, by name. */
    public GetFileTypesResponse getFileTypes( String user, GetFileTypes request )
    {
        Set<String> types = new TreeSet<String>( String.CASE_INSENSITIVE_ORDER );
        for ( Item item : items.values( ) )
            if ( !item.isFolder( ) && item.parent != transients && canRead( user, item ) )
                types.add( item.type );
        GetFileTypesResponse response = new GetFileTypesResponse( );
        response.setFileTypes( new ArrayOfString( types.toArray( new String[types.size( )] ) ) );
        return response;
    }

    /** A file's details and its bytes as an attachment. */
    public DownloadFileResponse downloadFile( String user, DownloadFile request ) throws AxisFault
    {
        Item item = targets( user, request.getFileId( ), null, request.getFileName( ), null, null, 'R' ).get( 0 );
        if ( item.isFolder( ) )
            throw fault( ERR_INVALID, "The folder {0} has no content.", path( item ) );
        Attachment content = new Attachment( );
        content.setContentData( item.content == null ? new byte[0] : item.content );
        DownloadFileResponse response = new DownloadFileResponse( );
        response.setFile( file( user, item ) );
        response.setContent( content );
        return response;
    }

    public GetFileACLResponse getFileACL( String user, GetFileACL request ) throws AxisFault
    {
        GetFileACLResponse response = new GetFileACLResponse( );
        response.setACL( acl( targets( user, request.getFileId( ), null, request.getFileName( ), null, null, 'R' ).get( 0 ) ) );
        return response;
    }

    /**
     * The files and folders of the working folder (its subfolders too when recursive; the whole
     * volume without a working folder) that match the search: its conditions, the files made from
     * its required file, the file its dependent file was made from. Names are full paths.
     */
    public SelectFilesResponse selectFiles( String user, SelectFiles request ) throws AxisFault
    {
        FileSearch search = request.getSearch( ) == null ? new FileSearch( ) : request.getSearch( );
        String folderName = nvl( request.getWorkingFolderName( ) );
        Item folder = readable( user, null, folderName.length( ) == 0 ? "/" : folderName );
        Item required = search.getRequiredFileId( ) == null && search.getRequiredFileName( ) == null ? null
                : readable( user, search.getRequiredFileId( ), search.getRequiredFileName( ) );
        Item dependent = search.getDependentFileId( ) == null && search.getDependentFileName( ) == null ? null
                : readable( user, search.getDependentFileId( ), search.getDependentFileName( ) );
        List<FileCondition> conditions = new ArrayList<FileCondition>( );
        if ( search.getCondition( ) != null )
            conditions.add( search.getCondition( ) );
        if ( search.getConditionArray( ) != null && search.getConditionArray( ).getFileCondition( ) != null )
            conditions.addAll( Arrays.asList( search.getConditionArray( ).getFileCondition( ) ) );
        List<File> list = new ArrayList<File>( );
        select( user, folder, folderName.length( ) == 0 || Boolean.TRUE.equals( request.getRecursive( ) ), conditions,
                Boolean.TRUE.equals( request.getLatestVersionOnly( ) ), required, dependent, list );
        if ( search.getFetchSize( ) != null && search.getFetchSize( ).intValue( ) > 0
                && list.size( ) > search.getFetchSize( ).intValue( ) )
            list = list.subList( 0, search.getFetchSize( ).intValue( ) );
        SelectFilesResponse response = new SelectFilesResponse( );
        response.setItemList( new ArrayOfFile( ) );
        response.getItemList( ).setFile( list.toArray( new File[list.size( )] ) );
        return response;
    }

    private void select( String user, Item folder, boolean recursive, List<FileCondition> conditions, boolean latestOnly,
            Item required, Item dependent, List<File> list )
    {
        for ( Item child : folder.children )
        {
            if ( !canRead( user, child ) )
                continue;
            if ( matches( child, conditions ) && ( child.isFolder( ) || !latestOnly || isLatest( child ) )
                    && ( required == null || child.requires == required ) && ( dependent == null || dependent.requires == child ) )
            {
                File file = file( user, child );
                file.setName( path( child ) );
                list.add( file );
            }
            if ( recursive && child.isFolder( ) )
                select( user, child, true, conditions, latestOnly, required, dependent, list );
        }
    }

    /** The resources (libraries, resource files) that a design of the volume names and the volume lacks. */
    public CheckReportResourcesResponse checkReportResources( String user, CheckReportResources request ) throws AxisFault
    {
        Item design = targets( user, null, null, request.getFileName( ), null, null, 'R' ).get( 0 );
        if ( request.getFileType( ) != null && !request.getFileType( ).equalsIgnoreCase( design.type ) )
            throw fault( ERR_INVALID, "The file {0} is not a {1}.", request.getFileName( ), request.getFileType( ) );
        List<String> missing = new ArrayList<String>( );
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance( );
            factory.setNamespaceAware( true );
            NodeList nodes = factory.newDocumentBuilder( ).parse( new ByteArrayInputStream( design.content ) )
                    .getElementsByTagNameNS( "*", "*" );
            for ( int i = 0; i < nodes.getLength( ); i++ )
            {
                String kind = ( (Element) nodes.item( i ) ).getAttribute( "name" );
                String resource = nodes.item( i ).getTextContent( ).trim( )
                        + ( "includeResource".equals( kind ) ? ".properties" : "" );
                if ( ( "fileName".equals( kind ) || "includeResource".equals( kind ) ) && resource.length( ) > 0
                        && find( user, resource.startsWith( "/" ) ? resource : RESOURCE_FOLDER + "/" + resource ) == null )
                    missing.add( resource );
            }
        }
        catch ( Exception e )
        {
            throw fault( ERR_INVALID, "The file is not a report design: {0}", e.getMessage( ) );
        }
        CheckReportResourcesResponse response = new CheckReportResourcesResponse( );
        response.setMissingResources( new ArrayOfString( missing.toArray( new String[missing.size( )] ) ) );
        return response;
    }

    /** The name of the host the server runs on. */
    public GetSystemInfoResponse getSystemInfo( String user, GetSystemInfo request )
    {
        GetSystemInfoResponse response = new GetSystemInfoResponse( );
        response.setSystemName( InetAddress.getLoopbackAddress( ).getHostName( ) );
        return response;
    }

    /** The scratch files that pings write and read, by name. */
    private final Map<String, byte[]> scratchFiles = new HashMap<String, byte[]>( );

    /**
     * Answers a ping of a part of the server (with or without a session): one line, and in Normal
     * or Trace mode indented lines on what the action did (echoed payload, bytes written to or
     * read from a scratch file, connection made).
     */
    public PingResponse ping( String user, Ping request ) throws AxisFault
    {
        String action = request.getAction( ) == null ? "Echo" : request.getAction( );
        int size = request.getNumBytes( ) == null ? -1 : request.getNumBytes( ).intValue( );
        StringBuilder reply = new StringBuilder( "Reply from " + nvl( request.getDestination( ) ) + " of volume "
                + name + ": " + action + " OK" );
        StringBuilder detail = new StringBuilder( );
        if ( "ReadFile".equals( action ) )
        {
            byte[] data = scratchFiles.get( nvl( request.getFileName( ) ) );
            if ( data == null )
                throw fault( ERR_NOT_FOUND, "The scratch file {0} was not found.", request.getFileName( ) );
            detail.append( "\n Read " + ( size < 0 ? data.length : Math.min( size, data.length ) ) + " bytes of "
                    + request.getFileName( ) );
        }
        else if ( "WriteFile".equals( action ) )
        {
            scratchFiles.put( nvl( request.getFileName( ) ), new byte[Math.max( size, 0 )] );
            detail.append( "\n Wrote " + Math.max( size, 0 ) + " bytes to " + request.getFileName( ) );
        }
        else if ( "Connect".equals( action ) )
            detail.append( "\n Connected to " + nvl( request.getServer( ) ) + " process " + nvl( request.getProcessId( ) )
                    + " with " + nvl( request.getConnectionProperties( ) ) );
        else
            detail.append( "\n Echoed " + nvl( request.getPayload( ) ).length( ) + " bytes of payload" );
        if ( request.getPartitionName( ) != null )
            detail.append( "\n Partition " + request.getPartitionName( ) );
        if ( "Trace".equals( request.getMode( ) ) )
            detail.append( "\n Answered at " + Calendar.getInstance( ).getTime( ) );
        PingResponse response = new PingResponse( );
        response.setReply( reply.append( "Concise".equals( request.getMode( ) ) ? "" : detail ).toString( ) );
        return response;
    }
}
