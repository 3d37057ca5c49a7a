/*
 * Reads volume properties from the server, asking for the result definition volumeproperties, and
 * returns the raw response. The constructor passes locale, auth token, server URL and volume to
 * the base so that getProxy can configure the pooled proxy.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.GetUserManagementSettingsRequest;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetVolumeProperties;
import com.obvivio.schemas.GetVolumePropertiesResponse;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class GetSecurityTypeAdapter extends BaseSSIAdapter
{

	public GetSecurityTypeAdapter()
	{
	}

	public GetSecurityTypeAdapter(GetUserManagementSettingsRequest request, Locale loc)
	{
		super(loc, request);
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		GetVolumePropertiesResponse response = null;
		try
		{
			GetVolumeProperties getVolumeProperties = new GetVolumeProperties();
			ArrayOfString resultDef = new ArrayOfString();
			resultDef.setString(new String[] {"volumeproperties"});
			getVolumeProperties.setResultDef(resultDef);
			response = getProxy().getProxyPort().getVolumeProperties(
					getVolumeProperties);
		}
		catch (MalformedURLException e)
		{
			// A bad URL or service error is printed and the method returns null; a RemoteException
			// still propagates.
			e.printStackTrace();
		}
		catch (ServiceException e)
		{
			e.printStackTrace();
		}
		return response;
	}
}
