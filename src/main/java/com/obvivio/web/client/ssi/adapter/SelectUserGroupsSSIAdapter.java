package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.schema.GetUserGroupsRequest;
import com.obvivio.schemas.ActuateSoapPort;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.SelectUserGroups;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

/**
 * Lists one page of user groups, with the fields of the result definition (all when null),
 * filtered by the filters userGroupName (a name or pattern) and userName (the groups of that
 * user).
 */
public class SelectUserGroupsSSIAdapter extends SelectSSIAdapter
{
	private SelectUserGroups selectUserGroups = new SelectUserGroups();

	public SelectUserGroupsSSIAdapter(String[] resultDef, Map<String, ?> filters, String authToken,
			Locale loc, GetUserGroupsRequest request)
	{
		super(loc, authToken, request);
		// When the result definition is null the field stays unset.
		if (resultDef != null)
			selectUserGroups.setResultDef(new ArrayOfString(resultDef));
		if (filters != null)
		{
			// A filter value that is not a String fails with ClassCastException. A missing key
			// sets null.
			selectUserGroups.setName((String) filters.get("userGroupName"));
			selectUserGroups.setUserName((String) filters.get("userName"));
		}
		// A handle from an earlier response continues that listing, as AdminApiTest does to fetch
		// its second page.
		selectUserGroups.setFetchSize(fetchSize(request));
		selectUserGroups.setFetchHandle(request.getFetchHandle());
	}

	@Override
	Object select(ActuateSoapPort port) throws RemoteException
	{
		return port.selectUserGroups(selectUserGroups);
	}
}
