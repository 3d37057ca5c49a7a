/*
 * Deletes a list of users by name in one administrate transaction; CreateUserSSIAdapter uses it to
 * remove a user whose preference call failed. invokeService builds the request and turns any build
 * failure into an ACException with code 70004. It then sends the request through a pooled proxy
 * and rethrows proxy creation failures as RemoteException.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.SecuredRequest;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.DeleteUser;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class RemoveUserSSIAdapter extends BaseSSIAdapter
{
	/** List of user names */
	private ArrayList<String> users = null;

	public RemoveUserSSIAdapter()
	{
		// With this constructor the list stays null, so invokeService always ends in ACException
		// 70004.
		users = null;
	}

	public RemoveUserSSIAdapter(ArrayList<String> users, Locale loc, SecuredRequest request)
	{
		super(loc, request);
		// The caller's list is kept by reference and read only when invokeService runs.
		this.users = users;
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		Administrate administrate = null;
		AdministrateResponse administrateResponse = null;
		try
		{
			TransactionOperation deleteUserOperation = new TransactionOperation();
			DeleteUser userNamesToDelete = new DeleteUser();
			ArrayOfString arrayOfString1 = new ArrayOfString();
			// A list holding one name, as CreateUserSSIAdapter passes for its rollback, becomes a
			// one-element name list.
			arrayOfString1.setString(users.toArray(new String[users.size()]));
			userNamesToDelete.setNameList(arrayOfString1);
			deleteUserOperation.setDeleteUser(userNamesToDelete);

			TransactionOperation[] transactionOperationArray =
			{ deleteUserOperation };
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
			// On a bad URL or service failure, a RemoteException is thrown to the caller.
			administrateResponse = getProxy().getProxyPort().administrate(administrate);
		} catch (MalformedURLException e) {
			throw new RemoteException("Service proxy could not be created", e);
		} catch (ServiceException e) {
			throw new RemoteException("Service proxy could not be created", e);
		}
		return administrateResponse;
	}
}
