/*
 * Turns the profile into name-value pairs and sends them as the user's preferences for the "All"
 * product family. The locale comes first, followed by one pair per readable ProfileBean property.
 * Properties are found by bean introspection, so adding a getter to ProfileBean adds a preference
 * without changing this code.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.activeportal.beans.ProfileBean;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.SetUserPreference;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the portal profile of the session's user as its preferences: one per profile property,
 * named as the property, and the locale.
 */
public class AcSaveUserProfileAdapter extends IPortalBaseAdapter
{
    private final ProfileBean profile;
    private final String locale;

    /** The internal id names the session's user, whose profile this is. */
    public AcSaveUserProfileAdapter( String internalId, ProfileBean profile, String locale )
    {
        this.profile = profile;
        this.locale = locale;
    }

    protected Object invokeService() throws RemoteException
    {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add( pair( "locale", locale ) );
        try
        {
            // Stopping introspection at Object.class leaves out getClass, so no "class" preference
            // is sent.
            for( PropertyDescriptor property : Introspector.getBeanInfo( ProfileBean.class, Object.class ).getPropertyDescriptors() )
            {
                if( property.getReadMethod() != null )
                {
                    Object value = property.getReadMethod().invoke( profile );
                    // A null property value is sent as a pair with a null value, not skipped.
                    // Other values become their toString text; for example, Boolean true becomes
                    // "true".
                    pairs.add( pair( property.getName(), value == null ? null : String.valueOf( value ) ) );
                }
            }
        }
        catch( IntrospectionException | ReflectiveOperationException e )
        {
            // Reflection failures are rethrown unchecked, so they escape as IllegalStateException
            // rather than RemoteException.
            throw new IllegalStateException( e );
        }
        SetUserPreference request = new SetUserPreference();
        request.setProductFamily( "All" );
        request.setPreference( new ArrayOfNameValuePair( pairs.toArray( new NameValuePair[pairs.size()] ) ) );
        return proxy.getProxyPort().setUserPreference( request );
    }

    private static NameValuePair pair( String name, String value )
    {
        NameValuePair pair = new NameValuePair();
        pair.setName( name );
        pair.setValue( value );
        return pair;
    }
}
