/*
 * Updates one named user through an Administrate call. invokeService puts the attributes and the
 * channel changes into one UpdateUserOperation. updateUser wraps that operation in an UpdateUser
 * step naming the user, and administrate wraps the step in a one-step transaction. Both static
 * helpers are package-visible, and the channel and preference adapters call them to build their
 * own requests.
 */
package com.obvivio.activeportal.idapiadapter;

import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.UpdateUser;
import com.obvivio.schemas.UpdateUserOperation;
import com.obvivio.schemas.UpdateUserOperationGroup;
import com.obvivio.schemas.User;

import java.rmi.RemoteException;

/**
 * Updates one user in an Administrate transaction: the properties set in the attributes, and the
 * channels the user subscribes to or leaves.
 */
public class AcUpdateUserAdapter extends IPortalBaseAdapter
{
    private String username;
    /**
     * May be null; it goes into the operation as it is.
     */
    private User attributes;
    private String[] subscribe;
    private String[] unsubscribe;

    protected Object invokeService() throws RemoteException
    {
        UpdateUserOperation operation = new UpdateUserOperation();
        operation.setAttributes( attributes );
        // A null channel list adds no subscription field, while an empty array still sends an
        // empty list.
        if( subscribe != null )
            operation.setSubscribeToChannelsByName( new ArrayOfString( subscribe ) );
        if( unsubscribe != null )
            operation.setUnsubscribeFromChannelsByName( new ArrayOfString( unsubscribe ) );
        // The username is not checked here, so a null name goes into the name list as it is.
        return proxy.getProxyPort().administrate( administrate( updateUser( username, operation ) ) );
    }

    /** An UpdateUser step of one operation on the named user. */
    static TransactionOperation updateUser( String username, UpdateUserOperation operation )
    {
        UpdateUserOperationGroup group = new UpdateUserOperationGroup();
        group.setUpdateUserOperation( new UpdateUserOperation[]{ operation } );
        UpdateUser updateUser = new UpdateUser();
        // The name list always holds a single name, so each step changes exactly one user.
        updateUser.setNameList( new ArrayOfString( new String[]{ username } ) );
        updateUser.setUpdateUserOperationGroup( group );
        TransactionOperation step = new TransactionOperation();
        step.setUpdateUser( updateUser );
        return step;
    }

    /** The Administrate request running the steps as one transaction. */
    static Administrate administrate( TransactionOperation step )
    {
        Transaction transaction = new Transaction();
        // The transaction holds only the one step given, and the request holds only the one
        // transaction.
        transaction.setTransactionOperation( new TransactionOperation[]{ step } );
        AdminOperation operation = new AdminOperation();
        operation.setTransaction( transaction );
        Administrate administrate = new Administrate();
        administrate.setAdminOperation( new AdminOperation[]{ operation } );
        return administrate;
    }

    public void setUsername( String username )
    {
        this.username = username;
    }

    public void setAttributes( User attributes )
    {
        this.attributes = attributes;
    }

    public void setSubscribeToChannelsByName( String[] channels )
    {
        subscribe = channels;
    }

    /**
     * Stored as the list of channels the user leaves.
     */
    public void setChannelUnSubscriptionByName( String[] channels )
    {
        unsubscribe = channels;
    }
}
