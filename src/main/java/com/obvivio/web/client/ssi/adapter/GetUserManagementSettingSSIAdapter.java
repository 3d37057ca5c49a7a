/*
 * Builds an adapter from a user-management-settings request, passing locale and credentials to the
 * base; its service step makes no server call and returns null, so execute on it returns null.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.GetUserManagementSettingsRequest;

import java.rmi.RemoteException;
import java.util.Locale;

public class GetUserManagementSettingSSIAdapter extends BaseSSIAdapter
{

	public GetUserManagementSettingSSIAdapter()
	{
	}

	public GetUserManagementSettingSSIAdapter(GetUserManagementSettingsRequest request, Locale loc)
	{
		super(loc, request);
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		return null;
	}

}
