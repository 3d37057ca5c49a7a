/*
 * Collects a SaveSearch request through setters and sends it when the base adapter invokes the
 * service, answering the server's response as is. The two list setters wrap their arrays in the
 * schema's array types before storing them. Each setter replaces whatever an earlier call to it
 * stored.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.ArrayOfComponentIdentifier;
import com.obvivio.schemas.ArrayOfComponentType;
import com.obvivio.schemas.ComponentIdentifier;
import com.obvivio.schemas.ComponentType;
import com.obvivio.schemas.NewFile;
import com.obvivio.schemas.ObjectIdentifier;
import com.obvivio.schemas.SaveSearch;

import java.rmi.RemoteException;

/**
 * Saves a search of a document as a search file: the fields it selects and the values it searches
 * for.
 */
public class AcSaveSearchAdapter extends IPortalBaseAdapter
{
    private final SaveSearch request = new SaveSearch();

    protected Object invokeService() throws RemoteException
    {
        return proxy.getProxyPort().saveSearch( request );
    }

    public void setSearchFile( NewFile searchFile )
    {
        request.setSearchFile( searchFile );
    }

    public void setBasedOnFile( ObjectIdentifier basedOnFile )
    {
        request.setBasedOnFile( basedOnFile );
    }

    /**
     * Each call builds a new wrapper, replacing the select list set before.
     */
    public void setSelectList( ComponentIdentifier[] selectList )
    {
        ArrayOfComponentIdentifier array = new ArrayOfComponentIdentifier();
        array.setComponentIdentifier( selectList );
        request.setSelectList( array );
    }

    /**
     * Like the select list, the search list is wrapped anew on each call.
     */
    public void setSearchList( ComponentType[] searchList )
    {
        ArrayOfComponentType array = new ArrayOfComponentType();
        array.setComponent( searchList );
        request.setSearchList( array );
    }
}
