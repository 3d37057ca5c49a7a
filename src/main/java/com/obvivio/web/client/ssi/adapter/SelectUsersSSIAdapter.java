package com.obvivio.web.client.ssi.adapter;

import com.obvivio.ac.schema.GetUsersRequest;
import com.obvivio.schemas.ActuateSoapPort;
import com.obvivio.schemas.ArrayOfString;
import com.obvivio.schemas.SelectUsers;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

/**
 * Lists one page of users, with the fields of the result definition (all when null), filtered by
 * the filters userName (a name or pattern), userGroupName (members of that group) and userid.
 */
public class SelectUsersSSIAdapter extends SelectSSIAdapter
{
	private SelectUsers selectUsers = new SelectUsers();

	public SelectUsersSSIAdapter(String[] resultDef, Map<String, ?> filters, Locale loc,
			String authToken, GetUsersRequest request)
	{
		super(loc, authToken, request);
		// When the result definition is null the field stays unset.
		if (resultDef != null)
			selectUsers.setResultDef(new ArrayOfString(resultDef));
		// The keys differ from the groups adapter: here userName is the user pattern and
		// userGroupName is membership.
		if (filters != null)
		{
			selectUsers.setName((String) filters.get("userName"));
			selectUsers.setUserGroupName((String) filters.get("userGroupName"));
			selectUsers.setId((String) filters.get("userid"));
		}
		// A handle from an earlier response continues that listing with the same filter.
		selectUsers.setFetchSize(fetchSize(request));
		selectUsers.setFetchHandle(request.getFetchHandle());
	}

	@Override
	Object select(ActuateSoapPort port) throws RemoteException
	{
		return port.selectUsers(selectUsers);
	}
}
