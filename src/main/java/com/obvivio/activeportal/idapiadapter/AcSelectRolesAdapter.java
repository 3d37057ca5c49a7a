package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.SelectUserGroups;

import java.rmi.RemoteException;

/**
 * Lists the roles (user groups) whose name matches a filter, with the fields of the result
 * definition.
 */
public class AcSelectRolesAdapter extends IPortalBaseAdapter
{
    private final SelectUserGroups request = new SelectUserGroups();

    /**
     * Result definition and filter are set once here; each call sends the same request.
     */
    public AcSelectRolesAdapter( String[] resultDef, String filter )
    {
        request.setResultDef( new ArrayOfString( resultDef ) );
        request.setName( filter );
    }

    protected Object invokeService() throws RemoteException
    {
        return proxy.getProxyPort().selectUserGroups( request );
    }
}
