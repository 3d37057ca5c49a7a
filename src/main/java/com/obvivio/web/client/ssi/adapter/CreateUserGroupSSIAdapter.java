/*
 * Creates a user group and assigns users to it in one administrate call. The constructor copies
 * the group name, description, email and user list out of the request. invokeService builds a
 * transaction of two operations, a create followed by an update that names the new group and
 * assigns the users, and sends it through a proxy borrowed via getProxy.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.schema.AddUserGroupRequest;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.AdministrateResponse;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.CreateUserGroup;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.UpdateUserGroup;
import com.obvivio.schemas.UpdateUserGroupOperation;
import com.obvivio.schemas.UpdateUserGroupOperationGroup;
import com.obvivio.schemas.UserGroup;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class CreateUserGroupSSIAdapter extends BaseSSIAdapter
{
	private String name = null;

	private String description = null;

	private String email = null;

	private String[] users = null;

	/**
	 * Constructs a user group service adapter
	 * 
	 * @param request
	 *            the user group to create and its users
	 * @param loc
	 *            locale of the request
	 */
	public CreateUserGroupSSIAdapter(AddUserGroupRequest request, Locale loc)
	{
		super(loc, request);
		this.name = request.getUserGroupName();
		this.description = request.getDescription();
		this.email = request.getEmail();
		this.users = request.getListOfUsersToAdd();
	}

	@Override
	protected Object invokeService() throws RemoteException
	{
		TransactionOperation createUserGroupOperation = new TransactionOperation();
		CreateUserGroup createUserGroup = new CreateUserGroup();
		UserGroup userGroup = new UserGroup();
		userGroup.setName(this.name);
		userGroup.setDescription(this.description);
		userGroup.setEmailAddress(this.email);
		createUserGroup.setUserGroup(userGroup);
		createUserGroupOperation.setCreateUserGroup(createUserGroup);

		// The update targets the group by the name just created, which is why it is placed second
		// in the transaction below.
		TransactionOperation updateUserGroupOperation = new TransactionOperation();
		UpdateUserGroup updateUserGroup = new UpdateUserGroup();
		ArrayOfString arrayOfString2 = new ArrayOfString();
		arrayOfString2.setString(new String[]
		{ this.name });
		updateUserGroup.setNameList(arrayOfString2);
		UpdateUserGroupOperationGroup updateUserGroupOperationGroup = new UpdateUserGroupOperationGroup();
		UpdateUserGroupOperation[] updateUserGroupOperations = new UpdateUserGroupOperation[1];
		UpdateUserGroupOperation updateUserGroupOperationItem = new UpdateUserGroupOperation();
		ArrayOfString arrayOfString3 = new ArrayOfString();
		// The users array is passed as given; a null or empty list still produces the update
		// operation.
		arrayOfString3.setString(users);
		updateUserGroupOperationItem.setAssignedToUsersByName(arrayOfString3);
		updateUserGroupOperations[0] = updateUserGroupOperationItem;
		updateUserGroupOperationGroup.setUpdateUserGroupOperation(updateUserGroupOperations);
		updateUserGroup.setUpdateUserGroupOperationGroup(updateUserGroupOperationGroup);
		updateUserGroupOperation.setUpdateUserGroup(updateUserGroup);

		AdminOperation adminOperation = new AdminOperation();
		Transaction transaction = new Transaction();
		// Both operations go into one Transaction, so the server receives them as a single admin
		// operation.
		transaction.setTransactionOperation(new TransactionOperation[]
		{ createUserGroupOperation, updateUserGroupOperation });
		adminOperation.setTransaction(transaction);
		Administrate administrate = new Administrate();
		administrate.setAdminOperation(new AdminOperation[]
		{ adminOperation });

		AdministrateResponse response = null;
		try {
			// If the proxy cannot be built because of a bad URL or service error, the exception is
			// printed and null is returned; a RemoteException from the call itself propagates to
			// execute.
			response = getProxy().getProxyPort().administrate(administrate);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return response;
	}
}
