package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.SetUserPreference;
import com.obvivio.schemas.UpdateUserOperation;
import com.obvivio.schemas.User;

import java.rmi.RemoteException;

/**
 * Saves a user's preferences; with a user and a name, first updates the properties set in that
 * user (description, e-mail, home folder, password).
 */
public class AcUpdateUserPrefAdapter extends IPortalBaseAdapter
{
    private final User user;
    private final SetUserPreference preference;
    private final String username;

    public AcUpdateUserPrefAdapter( User user, SetUserPreference preference, String username )
    {
        this.user = user;
        this.preference = preference;
        this.username = username;
    }

    protected Object invokeService() throws RemoteException
    {
        // Without both a user and a name, only the preferences are saved.
        if( user != null && username != null )
        {
            UpdateUserOperation operation = new UpdateUserOperation();
            operation.setAttributes( user );
            // The user is updated first and its answer dropped; if this call throws, the
            // preferences are not saved.
            proxy.getProxyPort().administrate(
                AcUpdateUserAdapter.administrate( AcUpdateUserAdapter.updateUser( username, operation ) ) );
        }
        return proxy.getProxyPort().setUserPreference( preference );
    }
}
