package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.SelectUsers;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.User;

import java.rmi.RemoteException;

/**
 * Lists the users whose name matches a filter, with the fields of the result definition (all for
 * none); or, by setName, reads one user.
 */
public class AcSelectUsersAdapter extends IPortalBaseAdapter
{
    private final SelectUsers request = new SelectUsers();
    /**
     * Kept for getUser; each call replaces it.
     */
    private SelectUsersResponse response;

    /**
     * Leaves the result definition unset, which selects all fields; setName picks the user.
     */
    public AcSelectUsersAdapter()
    {
    }

    public AcSelectUsersAdapter( String[] resultDef, String filter )
    {
        request.setResultDef( new ArrayOfString( resultDef ) );
        request.setName( filter );
    }

    protected Object invokeService() throws RemoteException
    {
        response = proxy.getProxyPort().selectUsers( request );
        return response;
    }

    public void setName( String name )
    {
        request.setName( name );
    }

    /** The first user found; null when none was, or before execute. */
    public User getUser()
    {
        User[] users = response == null || response.getUsers() == null ? null : response.getUsers().getUser();
        // Only the first user counts; any others are ignored.
        return users == null || users.length == 0 ? null : users[0];
    }
}
