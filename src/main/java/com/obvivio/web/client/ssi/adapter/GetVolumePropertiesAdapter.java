/*
 * Fetches volume properties for the request's volume, asking for the names in resultDef, which
 * defaults to one entry and can be replaced before execute runs. The last response is also kept in
 * a field.
 */
package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.FilterableSecuredRequest;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.GetVolumeProperties;
import com.obvivio.schemas.GetVolumePropertiesResponse;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.xml.rpc.ServiceException;

public class GetVolumePropertiesAdapter extends BaseSSIAdapter
{
	/*
	 * The ResultDef default value is "VolumeProperties"
	 */
	private String[] resultDef =
	{ "VolumeProperties" };

	private GetVolumePropertiesResponse response = null;

	public GetVolumePropertiesAdapter(Locale loc, FilterableSecuredRequest req)
	{
		super(loc, req);
	}

	@Override
	protected Object invokeService() throws RemoteException,
			ACException
	{
		GetVolumeProperties getVolumeProperties = new GetVolumeProperties();
		// resultDef is read when the call runs, so setResultDef must come before execute to take
		// effect.
		ArrayOfString arrayOfString = new ArrayOfString(resultDef);
		getVolumeProperties.setResultDef(arrayOfString);

		try {
			response = getProxy()
					.getProxyPort().getVolumeProperties(getVolumeProperties);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		}
		return response;
	}

	public void setResultDef(String[] resultDef)
	{
		// The array is stored as given, not copied, so later changes the caller makes to it affect
		// the next request.
		this.resultDef = resultDef;
	}

	public String[] getResultDef()
	{
		return resultDef;
	}

}
