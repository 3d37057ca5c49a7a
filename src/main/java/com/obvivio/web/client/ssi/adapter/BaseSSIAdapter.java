/*
 * Base for adapters that send one request to the report server through a pooled proxy. A subclass
 * implements invokeService, which calls getProxy to borrow a proxy from IdapiProxyPool and
 * configure it with the request's auth token, locale and volume. execute runs invokeService and
 * then, whether it returned or threw, hands the borrowed proxy back to the pool through the shared
 * proxy field.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.common.EndPointInfo;
import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.SecuredRequest;
import com.obvivio.web.proxy.idapi.ActuateAPIEx;
import com.obvivio.web.proxy.idapi.IdapiProxy;
import com.obvivio.web.proxy.idapi.IdapiProxyPool;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public abstract class BaseSSIAdapter
{

	public ActuateAPIEx actuateAPI = null;

	public String actuateServerURL = "http://localhost:8000";

	public Locale locale;

	private String authToken; // the authorization token

	private String volume;

	protected EndPointInfo endPointInfo = null;

	protected IdapiProxy proxy;

	/**
	 * empty constructor
	 */
	public BaseSSIAdapter()
	{
	}

	public BaseSSIAdapter(Locale loc, SecuredRequest req)
	{
		locale = loc;
		authToken = req.getAuthToken();
		actuateServerURL = req.getServerURL();
		volume = req.getVolume();
	}

	public IdapiProxy getProxy() throws MalformedURLException,
			ServiceException
	{
		return getProxy(this.actuateServerURL);
	}

	public IdapiProxy getProxy(String actuateServerURL) throws MalformedURLException,
			ServiceException
	{
		// Kept in the field so that the finally block in execute can hand it back to the pool.
		proxy = (IdapiProxy) IdapiProxyPool.getInstance().getProxyObject(
				actuateServerURL);
		ActuateAPIEx actuateAPI = proxy.getActuateAPI();
		actuateAPI.setAuthId(this.authToken);

		// Locale and volume are set only when present, while the auth token is always set, even
		// when it is null.
		if (locale != null)
			actuateAPI.setLocale(locale.toString());

		if (volume != null)
			actuateAPI.setTargetVolume(volume);

		return proxy;
	}

	protected abstract Object invokeService() throws RemoteException,
			ACException;

	/**
	 * Executes the client side API to access the actuate servers
	 * 
	 * @return response
	 */
	public Object execute() throws ACException, RemoteException
	{
		Object response = null;
		try
		{
			response = invokeService();
		}
		catch (RemoteException e)
		{
			throw e;
		}
		finally
		{
			if (proxy != null)
			{
				IdapiProxyPool.getInstance().releaseProxyObject(proxy);
				proxy = null;
			}
		}
		return response;
	}

}
