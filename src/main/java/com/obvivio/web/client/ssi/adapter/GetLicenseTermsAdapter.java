/*
 * Fetches license terms from the server through a pooled proxy. The constructor only passes locale
 * and credentials to the base, and invokeService sends the request with a null argument.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.GetUserLicenseOptionsRequest;
import com.obvivio.schemas.GetLicenseTermsResponse;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class GetLicenseTermsAdapter extends BaseSSIAdapter
{

	public GetLicenseTermsAdapter()
	{
	}

	public GetLicenseTermsAdapter(GetUserLicenseOptionsRequest request, Locale loc)
	{
		super(loc, request);
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		GetLicenseTermsResponse response = null;
		try {
			response = getProxy().getProxyPort().getLicenseTerms(null);
		} catch (MalformedURLException e) {
			// On a proxy construction failure the error is printed and null is returned.
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return response;
	}
}
