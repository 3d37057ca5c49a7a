package com.obvivio.activeportal.idapiadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.obvivio.ac.schema.AddUserRequest;
import com.obvivio.ac.schema.GetUserGroupsRequest;
import com.obvivio.ac.schema.GetUserPreferenceRequest;
import com.obvivio.ac.schema.GetUsersRequest;
import com.obvivio.activeportal.beans.ProfileBean;
import com.obvivio.common.util.AcLocale;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.ComponentType;
import com.obvivio.schemas.GetSavedSearchResponse;
import com.obvivio.schemas.GetUserPreference;
import com.obvivio.schemas.GetUserPreferenceResponse;
import com.obvivio.schemas.Login;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.Query;
import com.obvivio.schemas.SelectChannelsResponse;
import com.obvivio.schemas.SelectUserGroupsResponse;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.SetUserPreference;
import com.obvivio.schemas.User;
import com.obvivio.web.client.ssi.adapter.CreateUserSSIAdapter;
import com.obvivio.web.client.ssi.adapter.SelectUserGroupsSSIAdapter;
import com.obvivio.web.client.ssi.adapter.SelectUsersSSIAdapter;
import com.obvivio.web.proxy.idapi.IdapiProxy;

import java.util.HashMap;
import java.util.Locale;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obvivio.test.FakeServlet;

import stubs.reportserver.ReportServerStandIn;

/**
 * The channel, user, profile, saved search and query adapters, and the administration API's user
 * and group lists, driven as their callers drive them against the report server stand-in, with
 * the errors the callers meet.
 */
public class DirectoryAdaptersTest
{
    private static ReportServerStandIn standIn;
    private static String url;
    private static String authId;

    @BeforeClass
    public static void start( ) throws Exception
    {
        standIn = new ReportServerStandIn( );
        // Started on port 0. getPort() then supplies the port that every URL in this class uses.
        standIn.start( 0 );
        url = "http://127.0.0.1:" + standIn.getPort( );
        FakeServlet settings = new FakeServlet( );
        settings.settings.put( "SERVER_DEFAULT", url );
        StaticFuncs.setServletContext( settings.context );
        // This Administrator auth id is the one adapter() gives to every adapter it prepares.
        authId = login( "Administrator", "" );
    }

    @AfterClass
    public static void stop( )
    {
        standIn.stop( );
        StaticFuncs.setServletContext( null );
    }

    private static String login( String user, String password ) throws Exception
    {
        Login login = new Login( );
        login.setUser( user );
        login.setPassword( password );
        // A new proxy is built for each login. The returned auth id is what handler() stores in
        // the session.
        return new IdapiProxy( url ).getProxyPort( ).login( login ).getAuthId( );
    }

    /** A request handler over a request of the session of that auth id, with these parameters. */
    private static AcRequestHandlerBean handler( String auth, String... pairs )
    {
        AcRequestHandlerBean bean = new AcRequestHandlerBean( );
        // The pairs are given as name, value, name, value, and become the request parameters the
        // adapter reads.
        bean.setRequest( new FakeServlet( ).params( pairs ).request );
        // The adapter reaches the server through the user info bean in the request's session, so
        // both the URL and the auth id are set there.
        bean.getUserInfoBeanFromSession( ).setServerurl( url );
        bean.getUserInfoBeanFromSession( ).setAuthid( auth );
        return bean;
    }

    /**
     * Being generic, this hands back the concrete adapter type, so callers can use its own setters
     * right after it is prepared.
     */
    private static <A extends IPortalBaseAdapter> A adapter( A adapter, String... pairs )
    {
        adapter.setParameterHandler( handler( authId, pairs ) );
        return adapter;
    }

    private static String[] channels( AcSelectChannelsAdapter select )
    {
        SelectChannelsResponse response = (SelectChannelsResponse) select.execute( );
        // The array is sized by the reported total and filled by index, so the response must hold
        // that many channels; a total of 1 yields names[0] only.
        String[] names = new String[response.getTotalCount( ).intValue( )];
        for ( int i = 0; i < names.length; i++ )
            names[i] = response.getChannels( ).getChannel( i ).getName( );
        return names;
    }

    @Test
    public void channelsAreCreatedSubscribedRenamedAndDeleted( )
    {
        assertNotNull( adapter( new AcCreateChannelAdapter( ), "channelName", "News", "description", "Daily news" ).execute( ) );
        AcCreateChannelAdapter twice = adapter( new AcCreateChannelAdapter( ), "channelName", "news" );
        assertNull( twice.execute( ) );
        assertEquals( "3069", twice.getErrorObj( ).getKey( ) );

        AcUpdateUserAdapter subscribe = adapter( new AcUpdateUserAdapter( ) );
        subscribe.setUsername( "Administrator" );
        // The subscription is made by name before the rename.
        subscribe.setSubscribeToChannelsByName( new String[]{ "News" } );
        assertNotNull( subscribe.execute( ) );
        assertNotNull( adapter( new AcUpdateChannelAdapter( ), "channelName", "News", "newChannelName", "Headlines" ).execute( ) );
        AcSelectChannelsAdapter subscribed = adapter( new AcSelectChannelsAdapter( ) );
        subscribed.setFilter( "" );
        subscribed.setSubscribedUsername( "Administrator" );
        // After the channel is renamed from News to Headlines, the subscribed list shows
        // Headlines, so the subscription follows the channel.
        assertEquals( "Headlines", channels( subscribed )[0] );
        AcSelectChannelsAdapter filtered = adapter( new AcSelectChannelsAdapter( ) );
        filtered.setFilter( "N*" );
        // Once the channel is renamed, no channel name starts with N.
        assertEquals( 0, channels( filtered ).length );

        assertNotNull( adapter( new AcDeleteChannelAdapter( ), "channelName", "Headlines" ).execute( ) );
        // the action then forwards to the error page with the server's key
        AcDeleteChannelAdapter missing = adapter( new AcDeleteChannelAdapter( ), "channelName", "Headlines" );
        // Deleting the same channel a second time returns null, and the server's key is kept on
        // the adapter.
        assertNull( missing.execute( ) );
        assertEquals( "3072", missing.getErrorObj( ).getKey( ) );
    }

    @Test
    public void aRequestWithoutAValidAuthIdIsRefused( )
    {
        AcSelectUsersAdapter select = new AcSelectUsersAdapter( );
        select.setParameterHandler( handler( "not-a-session" ) );
        select.setName( "Administrator" );
        assertNull( select.execute( ) );
        assertEquals( "6001", select.getErrorObj( ).getKey( ) );
        // After a refused call, the adapter also holds no user.
        assertNull( select.getUser( ) );
    }

    @Test
    public void aUserCreatedThroughTheAdministrationApiIsListed( ) throws Exception
    {
        AddUserRequest add = new AddUserRequest( );
        add.setServerURL( url );
        add.setAuthToken( authId );
        add.setUserName( "carol" );
        add.setPassword( "secret" );
        add.setEmail( "carol@example.com" );
        add.setLanguage( "fr_FR" );
        // The administration API adapter takes the server URL and token from the request object
        // rather than from a session. The language given here is read back later as a preference.
        new CreateUserSSIAdapter( add, Locale.US ).execute( );

        GetUsersRequest users = new GetUsersRequest( );
        users.setServerURL( url );
        // the second page of one user: Administrator comes first
        users.setFetchSize( 1 );
        users.setFetchHandle( "1" );
        HashMap<String, Object> filters = new HashMap<String, Object>( );
        filters.put( "userName", "*" );
        SelectUsersResponse found = (SelectUsersResponse) new SelectUsersSSIAdapter( new String[]{ "Name", "EmailAddress" },
                filters, Locale.US, authId, users ).execute( );
        // A total of 2 means only Administrator and the new user exist. The null fetch handle
        // means there is no further page.
        assertEquals( 2, found.getTotalCount( ).intValue( ) );
        assertEquals( "carol@example.com", found.getUsers( ).getUser( 0 ).getEmailAddress( ) );
        assertNull( found.getFetchHandle( ) );
        GetUserGroupsRequest groups = new GetUserGroupsRequest( );
        groups.setServerURL( url );
        filters.put( "userName", "carol" );
        // The new user belongs to no group.
        assertEquals( 0, ( (SelectUserGroupsResponse) new SelectUserGroupsSSIAdapter( null, filters, authId, Locale.US,
                groups ).execute( ) ).getTotalCount( ).intValue( ) );

        GetUserPreferenceRequest preferences = new GetUserPreferenceRequest( );
        preferences.setServerURL( url );
        preferences.setAuthToken( authId );
        preferences.setUserName( "carol" );
        // Fully qualified because the unqualified name in this package resolves to a different
        // class, the one used later in the profile test.
        GetUserPreferenceResponse read = (GetUserPreferenceResponse) new com.obvivio.web.client.ssi.adapter.GetUserPreferenceSSIAdapter(
                preferences, Locale.US ).execute( );
        assertEquals( "fr_FR", read.getPreference( ).getNameValuePair( )[0].getValue( ) );

        // the user changes her password through her profile, and logs in with the new one
        String carol = login( "carol", "secret" );
        User changes = new User( );
        changes.setEncryptedPwd( StaticFuncs.getEncryptedUTF8PWD( "newer" ) );
        SetUserPreference timezone = new SetUserPreference( );
        timezone.setPreference( new ArrayOfNameValuePair( new NameValuePair[]{ pair( "timezone", "Europe/Paris" ) } ) );
        // One adapter call carries both the changed password, encrypted from its UTF-8 text, and a
        // timezone preference.
        AcUpdateUserPrefAdapter update = new AcUpdateUserPrefAdapter( changes, timezone, "carol" );
        update.setParameterHandler( handler( carol ) );
        assertNotNull( update.execute( ) );
        // Logging in with the new password proves the change reached the server.
        assertNotNull( login( "carol", "newer" ) );
        // but may not create a channel
        AcCreateChannelAdapter create = new AcCreateChannelAdapter( );
        create.setParameterHandler( handler( carol, "channelName", "Mine" ) );
        // In the same session, creating a channel is refused, and the server's key is kept on the
        // adapter.
        assertNull( create.execute( ) );
        assertEquals( "3003", create.getErrorObj( ).getKey( ) );
    }

    private static NameValuePair pair( String name, String value )
    {
        NameValuePair pair = new NameValuePair( );
        pair.setName( name );
        pair.setValue( value );
        return pair;
    }

    @Test
    public void theProfileIsSavedAsPreferencesAndTheUserUpdated( )
    {
        ProfileBean profile = new ProfileBean( );
        profile.setSkin( "tree" );
        // Saving the profile stores the skin as the "skin" preference, which the next adapter
        // reads back.
        adapter( new AcSaveUserProfileAdapter( null, profile, "en_US" ) ).execute( );
        GetUserPreference request = new GetUserPreference( );
        request.setPreferenceNameList( new ArrayOfString( new String[]{ "skin" } ) );
        GetUserPreferenceSSIAdapter read = adapter( new GetUserPreferenceSSIAdapter( ) );
        read.setAuthId( authId );
        // The setter's name is used as it stands.
        read.setUserPrefrenceRequest( request );
        assertEquals( "tree", ( (GetUserPreferenceResponse) read.execute( ) ).getPreference( ).getNameValuePair( )[0].getValue( ) );

        User attributes = new User( );
        attributes.setDescription( "Keeps the volume" );
        AcUpdateUserAdapter update = adapter( new AcUpdateUserAdapter( ) );
        update.setUsername( "Administrator" );
        update.setAttributes( attributes );
        // The description is set through the update adapter, and the select below reads it back.
        update.execute( );
        AcSelectUsersAdapter select = adapter( new AcSelectUsersAdapter( ) );
        select.setName( "Administrator" );
        select.execute( );
        assertEquals( "Keeps the volume", select.getUser( ).getDescription( ) );
    }

    private static ObjectIdentifier named( String name )
    {
        ObjectIdentifier object = new ObjectIdentifier( );
        object.setName( name );
        return object;
    }

    @Test
    public void queriesAndSearchesAreSavedReadRunAndScheduled( )
    {
        Query query = new Query( );
        query.setOutputFormat( "DHTML" );
        NewFile queryFile = new NewFile( );
        queryFile.setName( "/Home/administrator/orders.dov" );
        AcCreateQueryAdapter create = adapter( new AcCreateQueryAdapter( ) );
        create.setQuery( query );
        create.setQueryFile( queryFile );
        create.execute( );
        // Creating the query file assigns it an id, and the query is then fetched back by that id.
        assertNotNull( create.getQueryFile( ).getId( ) );
        AcGetQueryAdapter get = adapter( new AcGetQueryAdapter( ) );
        get.setQueryFileId( create.getQueryFile( ).getId( ) );
        get.execute( );
        assertEquals( "DHTML", get.getQuery( ).getOutputFormat( ) );

        NewFile searchFile = new NewFile( );
        // A relative name is enough here. The saved search is read back from the administrator's
        // home folder, and the relative "orders.dov" finds the query file created above.
        searchFile.setName( "orders.ros" );
        ComponentType value = new ComponentType( );
        value.setName( "Country" );
        value.setValue( "FR" );
        AcSaveSearchAdapter save = adapter( new AcSaveSearchAdapter( ) );
        save.setSearchFile( searchFile );
        save.setBasedOnFile( named( "orders.dov" ) );
        save.setSearchList( new ComponentType[]{ value } );
        assertNotNull( save.execute( ) );
        AcGetSavedSearchAdapter saved = adapter( new AcGetSavedSearchAdapter( ) );
        saved.setSearchObject( named( "/Home/administrator/orders.ros" ) );
        assertEquals( "FR", ( (GetSavedSearchResponse) saved.execute( ) ).getSearchList( ).getComponent( )[0].getValue( ) );
        saved.setSearchObject( named( "orders.dov" ) );
        // Reading the query file as a saved search is refused, and the error is kept on the
        // adapter.
        assertNull( saved.execute( ) );
        assertEquals( "3004", saved.getErrorObj( ).getKey( ) );
        save.setBasedOnFile( named( "nothing.rptdocument" ) );
        assertNull( save.execute( ) );
        // A search based on a file that does not exist fails with the server's key.
        assertEquals( "3072", save.getErrorObj( ).getKey( ) );

        AcExecuteQueryAdapter run = adapter( new AcExecuteQueryAdapter( ) );
        run.setInputFileName( "/Home/administrator/orders.dov" );
        run.setQuery( query );
        // The output is not saved. The run must still finish as Done and hand back a connection
        // handle.
        run.setSaveOutputFile( false );
        run.execute( );
        assertEquals( "Done", run.getStatus( ) );
        // Matching ids show that the full path resolves to the same query file that was created.
        assertEquals( create.getQueryFile( ).getId( ), run.getExecutableFileId( ) );
        assertNotNull( run.getConnectionHandle( ) );

        AcSubmitQueryAdapter submit = adapter( new AcSubmitQueryAdapter( ) );
        submit.setInputFileName( "orders.dov" );
        submit.setQuery( query );
        submit.setLocale( new AcLocale( Locale.US ) );
        submit.setDatePattern( "MM/dd/yyyy" );
        // The once date and time must follow these patterns; "10:00 PM", for example, fits "h:mm
        // a".
        submit.setTimePattern( "h:mm a" );
        submit.setScheduleType( "once" );
        submit.setOnceDate( "12/31/2030" );
        submit.setOnceTime( "10:00 PM" );
        submit.execute( );
        assertNotNull( submit.getJobId( ) );
        AcUpdateScheduledQueryAdapter resubmit = adapter( new AcUpdateScheduledQueryAdapter( ) );
        resubmit.setInputFileName( "orders.dov" );
        resubmit.setJobId( submit.getJobId( ) );
        resubmit.execute( );
        // Updating the schedule keeps the job's id.
        assertEquals( submit.getJobId( ), resubmit.getJobId( ) );
        resubmit.setJobId( "999" );
        // The same adapter is reused with an unknown job id, so its error object now holds the
        // server's key.
        resubmit.execute( );
        assertEquals( "3072", resubmit.getErrorObj( ).getKey( ) );
        // a date that is not of the user's pattern
        submit.setOnceDate( "2030-12-31" );
        submit.execute( );
        assertEquals( "ERROR_UNKNOWNERROR_ADAPTER", submit.getErrorObj( ).getKey( ) );
    }
}
