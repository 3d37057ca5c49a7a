/*
 * Creates a user and then stores that user's locale, time zone and dashboard preferences.
 * invokeService first builds every request object from the AddUserRequest and turns any build
 * failure into an ACException with code 70002. It then sends a transaction holding the create and,
 * when groups or licenses are given, an update. Only a non-null response leads to the preference
 * call; if that call fails remotely, the user is looked up and, if found, deleted before the error
 * is rethrown.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.AddUserRequest;
import com.obvivio.ac.schema.GetUsersRequest;
import com.obvivio.schemas.AdminOperation;
import com.obvivio.schemas.Administrate;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.CreateUser;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.SetUserPreference;
import com.obvivio.schemas.Transaction;
import com.obvivio.schemas.TransactionOperation;
import com.obvivio.schemas.UpdateUser;
import com.obvivio.schemas.UpdateUserOperation;
import com.obvivio.schemas.UpdateUserOperationGroup;
import com.obvivio.schemas.User;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class CreateUserSSIAdapter extends BaseSSIAdapter
{
	/**
	 * Holds the whole request because user details, group and license lists, preferences and the
	 * auth token are all read from it during invokeService.
	 */
	private AddUserRequest request = null;

	public CreateUserSSIAdapter()
	{
		request = null;
	}

	public CreateUserSSIAdapter(AddUserRequest addUserRequest, Locale loc)
	{
		super(loc, addUserRequest);
		request = addUserRequest;
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		Administrate administrate = null;
		SetUserPreference setUserPreference = null;

		try
		{
			TransactionOperation createUserOperation = new TransactionOperation();
			CreateUser createUser = new CreateUser();
			User user = new User();
			user.setName(request.getUserName());
			user.setPassword(request.getPassword());
			user.setDescription(request.getDescription());
			user.setEmailAddress(request.getEmail());
			user.setHomeFolder(request.getHomeFolder());
			createUser.setUser(user);
			createUserOperation.setCreateUser(createUser);

			TransactionOperation updateUserOperation = new TransactionOperation();
			UpdateUser updateUser = new UpdateUser();
			ArrayOfString arrayOfString2 = new ArrayOfString();
			arrayOfString2.setString(new String[]
			{ request.getUserName() });
			updateUser.setNameList(arrayOfString2);
			UpdateUserOperation updateUserOperationItem = new UpdateUserOperation();

			// add user to groups
			boolean updateUserRequestNeeded = false;
			String[] userGroups = request.getListOfUserGroupsToAdd();
			// Groups count only when the array is non-empty, while the license lists below trigger
			// the update whenever they are non-null, even if empty.
			if (userGroups != null && userGroups.length > 0)
			{
				updateUserRequestNeeded = true;
				ArrayOfString arrayOfString = new ArrayOfString();
				arrayOfString.setString(userGroups);
				updateUserOperationItem.setAssignUserGroupsByName(arrayOfString);
			}

			String[] licensesToAdd = request.getListOfLicensesToAdd();
			if (licensesToAdd != null)
			{
				updateUserRequestNeeded = true;
				updateUserOperationItem
						.setAddLicenseOptions(new ArrayOfString(licensesToAdd));
			}

			if (request.getListOfLicensesToDrop() != null)
			{
				updateUserRequestNeeded = true;
				updateUserOperationItem
						.setRemoveLicenseOptions(new ArrayOfString(
								request.getListOfLicensesToDrop()));
			}

			AdminOperation adminOperation = new AdminOperation();
			Transaction transaction = new Transaction();
			// A list is used because the transaction holds one or two operations, with the create
			// always first.
			List<TransactionOperation> transactionOperationList = new ArrayList<TransactionOperation>();
			transactionOperationList.add(createUserOperation);

			// only if we updated user groups or licenses
			if (updateUserRequestNeeded)
			{
				UpdateUserOperationGroup updateUserOperationGroup = new UpdateUserOperationGroup();
				UpdateUserOperation[] updateUserOperations = new UpdateUserOperation[]
				{ updateUserOperationItem };
				updateUserOperationGroup
						.setUpdateUserOperation(updateUserOperations);
				updateUser.setUpdateUserOperationGroup(updateUserOperationGroup);
				updateUserOperation.setUpdateUser(updateUser);
				transactionOperationList.add(updateUserOperation);
			}

			// With groups given, the list holds create and update, so the array has length 2; with
			// no groups or licenses it has length 1.
			TransactionOperation[] transactionOperationArray = new TransactionOperation[transactionOperationList
					.size()];
			transactionOperationArray = transactionOperationList
					.toArray(transactionOperationArray);
			transaction.setTransactionOperation(transactionOperationArray);

			adminOperation.setTransaction(transaction);
			administrate = new Administrate();
			administrate.setAdminOperation(new AdminOperation[]
			{ adminOperation });

			// Create the set user preference
			setUserPreference = new SetUserPreference();
			// The three preferences are sent as name-value pairs named locale, timezone and
			// dashboard, with values read from the request's language, time zone and dashboard.
			setUserPreference.setUserName(request.getUserName());
			ArrayOfNameValuePair preference = new ArrayOfNameValuePair();
			NameValuePair localeNameValuePair = new NameValuePair();
			localeNameValuePair.setName("locale");
			localeNameValuePair.setValue(request.getLanguage());
			NameValuePair timezoneNameValuePair = new NameValuePair();
			timezoneNameValuePair.setName("timezone");
			timezoneNameValuePair.setValue(request.getTimeZone());
			NameValuePair dashBoardNameValuePair = new NameValuePair();
			dashBoardNameValuePair.setName("dashboard");
			dashBoardNameValuePair.setValue(request.getDashboard());
			NameValuePair[] nameValuePairArray = new NameValuePair[]
			{ localeNameValuePair, timezoneNameValuePair,
					dashBoardNameValuePair };
			preference.setNameValuePair(nameValuePairArray);
			setUserPreference.setPreference(preference);
			setUserPreference.setProductFamily("All");
		}
		catch (Exception ex)
		{
			// Any exception thrown while building, including a NullPointerException when request
			// is null, becomes this ACException with code 70002 and the adapter's locale.
			throw new ACException(70002, locale);
		}
		Object response = null;
		try
		{
			response = getProxy().getProxyPort().administrate(administrate);
			if (response != null)
			{
				try
				{
					// Reuses the proxy field set by the getProxy call above instead of borrowing
					// another, so one pooled proxy serves both calls and execute releases it once.
					response = proxy.getProxyPort().setUserPreference(
							setUserPreference);
				}
				catch (RemoteException re)
				{
					// Remove the user if it has been added to the actuate user
					// list due to a previous create user RPC call

					String[] resultDef =
					{ "Name" };
					// Looks the user up by name so that deletion is attempted only when the create
					// actually took effect.
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("userName", request.getUserName());

					// Each nested adapter runs its own execute, which releases whatever proxy that
					// adapter borrowed.
					SelectUsersSSIAdapter selectUserAdapter = new SelectUsersSSIAdapter(
							resultDef, paramMap, locale, request
									.getAuthToken(),
							new GetUsersRequest());
					SelectUsersResponse selectUsersResponse = (SelectUsersResponse) selectUserAdapter
							.execute();
					// A non-null user array means the lookup found the user, so it is removed; in
					// either case the original RemoteException is rethrown.
					if (selectUsersResponse.getUsers().getUser() != null)
					{
						ArrayList<String> userList = new ArrayList<String>();
						userList.add(request.getUserName());
						new RemoveUserSSIAdapter(userList, locale, request)
								.execute();
					}
					throw re;
				}
			}
		}
		catch (RemoteException re)
		{
			throw re;
		}
		catch (MalformedURLException e)
		{
			// Proxy construction failures are printed and leave response null, which is what the
			// caller receives.
			e.printStackTrace();
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
		}

		return response;
	}
}
