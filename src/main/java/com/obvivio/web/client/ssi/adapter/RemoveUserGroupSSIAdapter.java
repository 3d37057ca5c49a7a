/*
 * Deletes a list of user groups by name in one administrate transaction. invokeService first
 * builds the delete request and turns any build failure into an ACException with code 70004. It
 * then sends the request through a pooled proxy. Failures to create the proxy are rethrown as
 * RemoteException, so they never surface as a null result.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.SecuredRequest;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DeleteUserGroup;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class RemoveUserGroupSSIAdapter extends BaseSSIAdapter
{
	/** List of user group names */
	private ArrayList<String> userGroups = null;

	/**
	 * The list is stored as given, and its contents are read only when invokeService runs.
	 */
	public RemoveUserGroupSSIAdapter(ArrayList<String> userGroups, Locale loc, SecuredRequest request)
	{
		super(loc, request);
		this.userGroups = userGroups;
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		Administrate administrate = null;
		AdministrateResponse administrateResponse = null;
		try
		{
			TransactionOperation deleteUserGroupOperation = new TransactionOperation();
			DeleteUserGroup deleteUserGroup = new DeleteUserGroup();
			ArrayOfString namesList = new ArrayOfString();
			// A null list throws a NullPointerException here, which the catch below turns into
			// ACException 70004; an empty list yields an empty name list.
			namesList.setString(userGroups.toArray(new String[userGroups.size()]));
			deleteUserGroup.setNameList(namesList);
			deleteUserGroupOperation.setDeleteUserGroup(deleteUserGroup);

			// Only one operation is sent, and it deletes every listed group together.
			TransactionOperation[] transactionOperationArray =
			{ deleteUserGroupOperation };
			Transaction transaction = new Transaction();
			transaction.setTransactionOperation(transactionOperationArray);

			AdminOperation adminOperation = new AdminOperation();
			adminOperation.setTransaction(transaction);
			administrate = new Administrate();
			administrate.setAdminOperation(new AdminOperation[]
			{ adminOperation });
		}
		catch (Exception ex)
		{
			throw new ACException(70004, locale);
		}

		try {
			// On a bad URL or service failure, the error is reported to the caller as a RemoteException.
			administrateResponse = getProxy().getProxyPort().administrate(administrate);
		} catch (MalformedURLException e) {
			throw new RemoteException("Unable to create service proxy", e);
		} catch (ServiceException e) {
			throw new RemoteException("Unable to create service proxy", e);
		}

		return administrateResponse;
	}
}
