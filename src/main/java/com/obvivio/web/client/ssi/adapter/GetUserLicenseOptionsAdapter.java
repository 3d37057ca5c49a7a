/*
 * Asks the server for the license options of one user, named by the request given to the
 * constructor, and returns the server's response object.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.GetUserLicenseOptionsRequest;
import com.obvivio.schemas.GetUserLicenseOptions;
import com.obvivio.schemas.GetUserLicenseOptionsResponse;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class GetUserLicenseOptionsAdapter extends BaseSSIAdapter
{

	private String userName;

	public GetUserLicenseOptionsAdapter()
	{
		// With this constructor the user name stays null and the base has no auth token, locale or
		// volume set.
		userName = null;
	}

	public GetUserLicenseOptionsAdapter(GetUserLicenseOptionsRequest request, Locale loc)
	{
		super(loc, request);
		userName = request.getUserName();
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		GetUserLicenseOptionsResponse response = null;
		try
		{
			GetUserLicenseOptions getUserLicenseOptionRequest = new GetUserLicenseOptions();
			getUserLicenseOptionRequest.setUserName(userName);
			response = getProxy().getProxyPort().getUserLicenseOptions(
					getUserLicenseOptionRequest);
		}
		catch (MalformedURLException e)
		{
			// Proxy construction errors are printed and result in a null return.
			e.printStackTrace();
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
		}
		return response;
	}
}
