package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.FilterableSecuredRequest;
import com.obvivio.schemas.ActuateSoapPort;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

/**
 * Base for adapters that list one page of users or groups, with the session of the auth token
 * given (else the request's).
 */
abstract class SelectSSIAdapter extends BaseSSIAdapter
{
	private String authToken;

	SelectSSIAdapter(Locale loc, String authToken, FilterableSecuredRequest request)
	{
		super(loc, request);
		this.authToken = authToken;
	}

	/** Sends the select request on the port. */
	abstract Object select(ActuateSoapPort port) throws RemoteException;

	/** The page size of the request; null for all. */
	static Integer fetchSize(FilterableSecuredRequest request)
	{
		// A size of zero or less sends no size. For example, 25 gives Integer 25 and 0 gives null.
		return request.getFetchSize() > 0 ? Integer.valueOf(request.getFetchSize()) : null;
	}

	/**
	 * Returns the select response, or null when the proxy could not be made.
	 */
	@Override
	protected Object invokeService() throws RemoteException, ACException
	{
		Object response = null;
		try
		{
			// getProxy fills the proxy field. The auth header has to be set before select, because
			// the port sends the service's headers with each call.
			getProxy();
			if (authToken != null)
				proxy.getActuateAPI().setAuthId(authToken);
			response = select(proxy.getProxyPort());
		}
		catch (MalformedURLException e)
		{
			// On a bad URL or service failure, the error is only printed and null is returned.
			e.printStackTrace();
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
		}
		return response;
	}
}
