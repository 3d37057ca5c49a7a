/*
 * Reads the locale, timezone and dashboard preferences of the user named in the request, the same
 * three names CreateUserSSIAdapter writes, and returns the server's response.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.GetUserPreferenceRequest;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetUserPreference;
import com.obvivio.schemas.GetUserPreferenceResponse;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class GetUserPreferenceSSIAdapter extends BaseSSIAdapter
{
	/**
	 * Kept for invokeService, which reads the user name from it.
	 */
	GetUserPreferenceRequest request = null;

	/**
	 * Passes the request to the base for its auth token, server URL and volume, and also keeps it
	 * for the user name.
	 */
	public GetUserPreferenceSSIAdapter(GetUserPreferenceRequest request, Locale loc)
	{
		super(loc, request);
		this.request = request;
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		GetUserPreferenceResponse response = null;
		try
		{
			GetUserPreference getUserPreference = new GetUserPreference();
			getUserPreference.setUserName(request.getUserName());
			getUserPreference.setProductFamily("0");
			ArrayOfString arrayOfString = new ArrayOfString();
			arrayOfString.setString(new String[]
			{ "locale", "timezone", "dashboard" });
			getUserPreference.setPreferenceNameList(arrayOfString);

			response = getProxy().getProxyPort().getUserPreference(
					getUserPreference);
		}
		catch (MalformedURLException e)
		{
			// Proxy construction errors are printed and the method returns null.
			e.printStackTrace();
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
		}
		return response;
	}
}
