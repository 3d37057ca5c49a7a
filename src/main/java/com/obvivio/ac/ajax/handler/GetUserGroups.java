/*
 * Lists user groups one page at a time. The request bean is built through getRequest, which takes
 * its filters from this class's getFilters, and the column list comes from the resultDef
 * parameter. If the volume properties report external security, the showAll filter is dropped
 * before groups are selected. Each returned group is copied into the schema UserGroup, and when
 * editUserGroup is set, one more user selection per group fills in the member names. The reply
 * carries the groups with the total count and the fetch handle for the next page.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.FilterableSecuredRequest;
import com.obvivio.ac.schema.GetUserGroupsRequest;
import com.obvivio.ac.schema.GetUserGroupsResult;
import com.obvivio.ac.schema.GetUsersRequest;
import com.obvivio.ac.util.Utility;
import com.obvivio.schemas.GetVolumePropertiesResponse;
import com.obvivio.schemas.SelectUserGroupsResponse;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.User;
import com.obvivio.schemas.UserGroup;
import com.obvivio.web.client.ssi.adapter.GetVolumePropertiesAdapter;
import com.obvivio.web.client.ssi.adapter.SelectUserGroupsSSIAdapter;
import com.obvivio.web.client.ssi.adapter.SelectUsersSSIAdapter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class GetUserGroups extends AbstractHandler {    
    
    /**
     * Data keys that getFilters recognises, upper-cased; a non-excluded key with a value that is
     * not named here makes valueOf throw IllegalArgumentException.
     */
    private enum ColumName {
        USERGROUPNAME, 
        DESCRIPTION,
        SHOWDEFAULTUSERGROUPALL, 
        EDITUSERGROUP, 
        USERNAME
    };
     
    @Override
    public JSON getResult() throws ACException, RemoteException {
        GetUserGroupsRequest request = null;         
        try {            
            
            request = getRequest(GetUserGroupsRequest.class);                 
            HashMap<String, Object> filters = request.getFilters();            
            String[] resultSetDef = getResultSetDef();
            String authToken = request.getAuthToken();
            
            //security integration option other than 0 means external security, where showAll does not apply
            JSONObject volumeProperties = (JSONObject) GetVolumeProperties(locale, request);
            // Expects the properties to hold a volumeProperties object whose
            // securityIntegrationOption is an Integer. Example: option 2 with filters showAll and
            // userGroupName leaves only userGroupName; option 0, or null filters, leaves the
            // filters as they were.
            if(!volumeProperties.isEmpty() && !volumeProperties.isNullObject()
                    && ((Integer)((JSONObject)volumeProperties.get("volumeProperties"))
                            .get("securityIntegrationOption")).intValue() > 0
                    && filters != null){
                filters.remove("showAll");                
            }
            
            SelectUserGroupsResponse response = 
                    (SelectUserGroupsResponse) new SelectUserGroupsSSIAdapter(
                            resultSetDef, filters, authToken, locale, request).execute();
            // A null group array gives an empty list, while the total and fetch handle are still
            // taken from the response.
            UserGroup[] rs = response.getUserGroups().getUserGroup();
            ArrayList<com.obvivio.ac.schema.UserGroup> temp = 
                    new ArrayList<com.obvivio.ac.schema.UserGroup>();
            if(rs != null){
                for(UserGroup g : rs){            
                   com.obvivio.ac.schema.UserGroup o = new com.obvivio.ac.schema.UserGroup();
                   o.setUserGroupID(g.getId());
                   o.setUserGroupName(g.getName());
                   o.setDescription(g.getDescription());
                   o.setEmail(g.getEmailAddress());
                   // Member lookup costs one extra user selection per group, so a page of 20
                   // groups makes 20 more SSI calls.
                   if(request.isEditUserGroup()){
                       ArrayList<String> userList = new ArrayList<String>();
                       // This writes into the shared filters map, so the userGroupName set for one
                       // group replaces the previous one. A map is created if filters is null.
                       if(filters == null){
                           filters = new HashMap<String, Object>();
                       }
                       filters.put("userGroupName", g.getName());                   
                       // The user request is rebuilt from the same data parameter and then set to
                       // fetch up to 2000 users from an empty handle, so each group's members come
                       // back in one fetch instead of following the caller's paging.
                       GetUsersRequest useRequest = getRequest(GetUsersRequest.class);                   
                       useRequest.setFetchSize(2000);
                       useRequest.setFetchHandle("");	
                       // The adapter is given the group-level filters map, which now carries this
                       // group's name, not the filters on useRequest.
                       SelectUsersResponse rs2 = 
                               (SelectUsersResponse) new SelectUsersSSIAdapter(
                                       resultSetDef, filters, locale, authToken, useRequest).execute();
                       User[] userRs = rs2.getUsers().getUser();
                       // When the user array is null, the group's users stay unset instead of
                       // becoming an empty list.
                       if(userRs != null){
                           for(User user : userRs){
                               // A user named Administrator, compared ignoring case, is left out
                               // of every member list.
                               if(!user.getName().equalsIgnoreCase("Administrator"))
                                   userList.add(user.getName());
                           }
                           o.setUsers(userList);
                       }
                   }
                   temp.add(o);
                }
            }
            
            String fetchHandle = response.getFetchHandle();
            GetUserGroupsResult result = new GetUserGroupsResult();
            result.setTotal(response.getTotalCount());
            result.setUserGroups(temp);
            result.setFetchHandle(fetchHandle);
            
            return JSONSerializer.toJSON(result);

        } catch(RemoteException e) {            
            throw e;
        } catch (Exception e) {
            // Every other failure, including IllegalArgumentException from an unknown data key in
            // getFilters, becomes error 70006.
            throw new ACException(70006, locale);
        } 
        
    }
    
    /**
     * Turns data keys into filter entries: excluded keys and empty values are skipped, and only
     * three columns produce entries. Example: authToken t, userGroupName sales, description d and
     * showDefaultUserGroupAll true give userGroupName sales and showAll true. An object with only
     * excluded or empty keys gives null.
     */
    @Override
    public HashMap<String, Object> getFilters(JSONObject params){         
        @SuppressWarnings("rawtypes")
        Iterator iterator = params.keys();
        HashMap<String, Object> map = new HashMap<String, Object>();
        String key = null;
        while(iterator.hasNext()) {
            key = (String)iterator.next(); 
            if(excludeFromFilter(key)) {
                continue;
            }

            // The value's string form is stored, so numbers and booleans reach the filters as
            // text.
            String value = params.get(key).toString();
            
            if(value.length() > 0)
            {
                switch(ColumName.valueOf(key.toUpperCase()))
                {
                    case USERGROUPNAME:                
                        map.put("userGroupName", value);
                        break;
                    case USERNAME:               
                        map.put("userName", value);
                        break;                        
                    case SHOWDEFAULTUSERGROUPALL: 
                        map.put("showAll", value);            
                        break;                            
                    default:break;
                }  
            }  
        }  
        return map.isEmpty()? null : map;     
    }

    /**
     * Returns the volume properties saved through Utility for this servlet request's context. It
     * fetches them from the server only when nothing, or an empty object, was saved, then saves
     * the result so later calls reuse it.
     */
    public JSON GetVolumeProperties(Locale locale, FilterableSecuredRequest request) 
                  throws ACException, RemoteException {
        HttpServletRequest req = getHttpServletRequest();
        JSON output = Utility.getSavedVolumeProperties(req);  
        if(output == null || output.isEmpty()){
       
            GetVolumePropertiesResponse response = (GetVolumePropertiesResponse)  
                      new GetVolumePropertiesAdapter(locale, request).execute();
            output = JSONSerializer.toJSON(response);
            Utility.saveVolumeProperties(req, output);
        }
        return output;
    }
}
