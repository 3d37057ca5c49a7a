/*
 * Answers the dashboard's internal queries. Each query method fills a portal adapter from the
 * request document, runs it through run() with the request bean, and turns the result into XML
 * items. createInternalSoapResponse then wraps those items. run() returns null whenever the
 * adapter reports an error, and the caller hands that case to failed(), which answers with a
 * Failed envelope. Every value passes through element(), which HTML-encodes it.
 * getBirt360PlusCandidateList is the one query without an adapter: it answers from the configured
 * server address and the best-matching user.
 */
package com.obvivio.mashboard.servlet;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.idapiadapter.AcGetFileACLAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectRolesAdapter;
import com.obvivio.activeportal.idapiadapter.AcSelectUsersAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalBaseAdapter;
import com.obvivio.activeportal.idapiadapter.IPortalGetFileDetailsAdapter2;
import com.obvivio.data.oda.birt360plus.util.Birt360PlusTokenEncoder;
import com.obvivio.mashboard.utility.DashboardParameterAccessor;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;
import com.obvivio.schemas.File;
import com.obvivio.schemas.Permission;
import com.obvivio.schemas.SelectUserGroupsResponse;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.User;
import com.obvivio.schemas.UserGroup;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The dashboard client's internal XML queries: the root element names the query, its children
 * the arguments (Name: a name filter; FileName: a repository path). Each answer is a SOAP
 * envelope holding "&lt;query&gt;Response" with the Result ("Success" or "Failed"), a Message and
 * the items found.
 */
public class DashboardInternalRequest
{
	/**
	 * Result of a query that ran; FAILED marks one whose adapter reported an error, found nothing
	 * or, for the BIRT query, lacked a server address or user.
	 */
	private static final String SUCCESS = "Success"; //$NON-NLS-1$

	private static final String FAILED = "Failed"; //$NON-NLS-1$

	/**
	 * Builds the reply in order: XML declaration, envelope, body, then one element named after the
	 * query, holding Result, Message and the items.
	 */
	public static StringBuffer createInternalSoapResponse( String message, String text,
			String result, Object[] items, String postedData )
	{
		// For example, "SelectUsers" gives "SelectUsersResponse" and null gives
		// "InternalResponse". The name is written unescaped, so it must be a valid element name.
		String name = ( message == null ? "Internal" : message ) + "Response"; //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer sb = new StringBuffer( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" ); //$NON-NLS-1$
		sb.append( "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>" ); //$NON-NLS-1$
		sb.append( '<' ).append( name ).append( '>' );
		element( sb, "Result", result ); //$NON-NLS-1$
		element( sb, "Message", text ); //$NON-NLS-1$
		if ( items != null )
		{
			for ( Object item : items )
			{
				// Items are appended through toString() without encoding, so each must already be
				// finished markup built with element().
				sb.append( item );
			}
		}
		sb.append( "</" ).append( name ).append( '>' ); //$NON-NLS-1$
		sb.append( "</soapenv:Body></soapenv:Envelope>" ); //$NON-NLS-1$
		return sb;
	}

	/**
	 * Uses the request's Name as the filter, or "*" without one. Each user becomes a User element
	 * with Id, Name and Description. A search that matches nobody is still a Success with no
	 * items.
	 */
	public static StringBuffer selectUsers( String message, Document doc, String postedData,
			AcRequestHandlerBean bean )
	{
		AcSelectUsersAdapter adapter = new AcSelectUsersAdapter( new String[]{
				"Id", "Name", "Description", "EmailAddress" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}, filter( doc ) );
		// The cast relies on this adapter's execute() returning a SelectUsersResponse.
		SelectUsersResponse resp = (SelectUsersResponse) run( adapter, bean );
		if ( resp == null )
		{
			return failed( message, adapter, postedData );
		}
		List<Object> items = new ArrayList<Object>( );
		// A missing wrapper or a missing array both count as no users, not as a failure.
		User[] users = resp.getUsers( ) == null ? null : resp.getUsers( ).getUser( );
		for ( int i = 0; users != null && i < users.length; i++ )
		{
			items.add( item( "User", users[i].getId( ), users[i].getName( ), users[i].getDescription( ) ) ); //$NON-NLS-1$
		}
		return createInternalSoapResponse( message, "", SUCCESS, items.toArray( ), postedData ); //$NON-NLS-1$
	}

	/**
	 * Works as selectUsers does, but over user groups, each written as a Role element.
	 */
	public static StringBuffer selectRoles( String message, Document doc, String postedData,
			AcRequestHandlerBean bean )
	{
		AcSelectRolesAdapter adapter = new AcSelectRolesAdapter( new String[]{
				"Id", "Name", "Description" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}, filter( doc ) );
		SelectUserGroupsResponse resp = (SelectUserGroupsResponse) run( adapter, bean );
		if ( resp == null )
		{
			return failed( message, adapter, postedData );
		}
		List<Object> items = new ArrayList<Object>( );
		UserGroup[] roles = resp.getUserGroups( ) == null ? null : resp.getUserGroups( ).getUserGroup( );
		for ( int i = 0; roles != null && i < roles.length; i++ )
		{
			items.add( item( "Role", roles[i].getId( ), roles[i].getName( ), roles[i].getDescription( ) ) ); //$NON-NLS-1$
		}
		return createInternalSoapResponse( message, "", SUCCESS, items.toArray( ), postedData ); //$NON-NLS-1$
	}

	/**
	 * Without a FileName element, the adapter gets a null file name. Each permission becomes a
	 * Permission element; a user or group name that is null is written as an empty element.
	 */
	public static StringBuffer getFileACL( String message, Document doc, String postedData,
			AcRequestHandlerBean bean )
	{
		AcGetFileACLAdapter adapter = new AcGetFileACLAdapter( );
		adapter.setFileName( text( doc, "FileName" ) ); //$NON-NLS-1$
		if ( run( adapter, bean ) == null )
		{
			return failed( message, adapter, postedData );
		}
		List<Object> items = new ArrayList<Object>( );
		// The list is read from adapter.getResponse(), not from the value run() returned, which
		// only served as the success check.
		Permission[] acl = adapter.getResponse( ).getACL( ) == null ? null : adapter.getResponse( ).getACL( ).getPermission( );
		for ( int i = 0; acl != null && i < acl.length; i++ )
		{
			StringBuffer sb = new StringBuffer( "<Permission>" ); //$NON-NLS-1$
			element( sb, "UserName", acl[i].getUserName( ) ); //$NON-NLS-1$
			element( sb, "RoleName", acl[i].getUserGroupName( ) ); //$NON-NLS-1$
			element( sb, "AccessRight", acl[i].getAccessRight( ) ); //$NON-NLS-1$
			items.add( sb.append( "</Permission>" ) ); //$NON-NLS-1$
		}
		return createInternalSoapResponse( message, "", SUCCESS, items.toArray( ), postedData ); //$NON-NLS-1$
	}

	/**
	 * Fails also when the adapter ran without error but returned no file. In that case failed()
	 * reports "Not found".
	 */
	public static StringBuffer getFileDetails( String message, Document doc, String postedData,
			AcRequestHandlerBean bean )
	{
		IPortalGetFileDetailsAdapter2 adapter = new IPortalGetFileDetailsAdapter2( );
		adapter.setFileName( text( doc, "FileName" ) ); //$NON-NLS-1$
		adapter.setResultDef( new String[]{
				"Id", "Name", "FileType", "Description", "Owner", "Version", "TimeStamp", "UserPermissions" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		} );
		// run() must come first, because getFile() is only meaningful after execute(); the ||
		// stops before getFile() when run() failed.
		if ( run( adapter, bean ) == null || adapter.getFile( ) == null )
		{
			return failed( message, adapter, postedData );
		}
		File file = adapter.getFile( );
		StringBuffer sb = new StringBuffer( "<File>" ); //$NON-NLS-1$
		element( sb, "Id", file.getId( ) ); //$NON-NLS-1$
		element( sb, "Name", file.getName( ) ); //$NON-NLS-1$
		element( sb, "FileType", file.getFileType( ) ); //$NON-NLS-1$
		element( sb, "Description", file.getDescription( ) ); //$NON-NLS-1$
		element( sb, "Owner", file.getOwner( ) ); //$NON-NLS-1$
		// A null version gives an empty Version element.
		element( sb, "Version", file.getVersion( ) == null ? null : file.getVersion( ).toString( ) ); //$NON-NLS-1$
		// Written as milliseconds since the epoch: a time one second after the epoch becomes
		// "1000".
		element( sb, "TimeStamp", file.getTimeStamp( ) == null ? null : String.valueOf( file.getTimeStamp( ).getTimeInMillis( ) ) ); //$NON-NLS-1$
		element( sb, "UserPermissions", file.getUserPermissions( ) ); //$NON-NLS-1$
		sb.append( "</File>" ); //$NON-NLS-1$
		// The whole File element is one item.
		return createInternalSoapResponse( message, "", SUCCESS, new Object[]{sb}, postedData ); //$NON-NLS-1$
	}

	/**
	 * What the client needs to ask the BIRT 360 Plus server for its candidate items: the server's
	 * address and the user's token for it; failed when no server is set.
	 */
	public static StringBuffer getBirt360PlusCandidateList( String message, Document doc,
			String postedData, AcRequestHandlerBean bean )
	{
		// A blank address and a missing user both give the same Failed reply with the same
		// message.
		String url = StaticFuncs.getBIRT360PlusURL( );
		UserInfoBean user = bean.findBestMatchUserInfoBean( );
		if ( url == null || url.length( ) == 0 || user == null )
		{
			return createInternalSoapResponse( message, "No BIRT 360 Plus server is set.", FAILED, null, postedData ); //$NON-NLS-1$
		}
		StringBuffer sb = new StringBuffer( );
		element( sb, "BaseURL", url ); //$NON-NLS-1$
		// The token is made from the user's volume and id, plus the user-agent string, or null
		// when the user has no agent object.
		element( sb, "Token", Birt360PlusTokenEncoder.create( user.getVolume( ), user.getUserid( ), //$NON-NLS-1$
				user.getUserAgent( ) == null ? null : user.getUserAgent( ).getUseragent( ) ) );
		return createInternalSoapResponse( message, "", SUCCESS, new Object[]{sb}, postedData ); //$NON-NLS-1$
	}

	/**
	 * Sets the request bean as parameter handler before execute(). Returns null whenever an error
	 * object is set, even if execute() returned a value. Callers treat null as failure.
	 */
	private static Object run( IPortalBaseAdapter adapter, AcRequestHandlerBean bean )
	{
		adapter.setParameterHandler( bean );
		Object resp = adapter.execute( );
		return adapter.getErrorObj( ) == null ? resp : null;
	}

	/**
	 * "Not found" covers the case where the adapter ran without error but yielded nothing, such as
	 * file details with no file.
	 */
	private static StringBuffer failed( String message, IPortalBaseAdapter adapter, String postedData )
	{
		return createInternalSoapResponse( message,
				adapter.getErrorObj( ) == null ? "Not found" : adapter.getErrorObj( ).getMessage( ), //$NON-NLS-1$
				FAILED, null, postedData );
	}

	/**
	 * The name is already trimmed, so "<Name> </Name>" gives "" and the filter becomes "*".
	 */
	private static String filter( Document doc )
	{
		String name = text( doc, "Name" ); //$NON-NLS-1$
		return name == null || name.length( ) == 0 ? "*" : name; //$NON-NLS-1$
	}

	/**
	 * Takes the first element of that tag at any depth in the document, trimmed; null when there
	 * is none.
	 */
	private static String text( Document doc, String tag )
	{
		NodeList nodes = doc.getElementsByTagName( tag );
		return nodes.getLength( ) == 0 ? null : nodes.item( 0 ).getTextContent( ).trim( );
	}

	/**
	 * Wraps Id, Name and Description in an element of the given tag; the tag itself is not
	 * encoded.
	 */
	private static StringBuffer item( String tag, String id, String name, String description )
	{
		StringBuffer sb = new StringBuffer( "<" ).append( tag ).append( '>' ); //$NON-NLS-1$
		element( sb, "Id", id ); //$NON-NLS-1$
		element( sb, "Name", name ); //$NON-NLS-1$
		element( sb, "Description", description ); //$NON-NLS-1$
		return sb.append( "</" ).append( tag ).append( '>' ); //$NON-NLS-1$
	}

	/**
	 * A null value writes an empty element: element(sb, "Id", null) adds "<Id></Id>".
	 */
	private static void element( StringBuffer sb, String tag, String value )
	{
		sb.append( '<' ).append( tag ).append( '>' );
		sb.append( value == null ? "" : DashboardParameterAccessor.htmlEncode( value ) ); //$NON-NLS-1$
		sb.append( "</" ).append( tag ).append( '>' ); //$NON-NLS-1$
	}
}
