/*
 * Lists users one page at a time. A GetUsersRequest is built from the data parameter with filters
 * from this class's getFilters, and the select adapter returns one page of users, which are copied
 * into ViewUser beans. When editUser is set, each user is filled in through further SSI calls:
 * preferences for time zone, locale and dashboard, license options, and, if getUserGroups is also
 * set, the names of the user's groups. The reply holds the users, the total count and the fetch
 * handle for the next page.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.GetUserGroupsRequest;
import com.obvivio.ac.schema.GetUserLicenseOptionsRequest;
import com.obvivio.ac.schema.GetUserPreferenceRequest;
import com.obvivio.ac.schema.GetUsersRequest;
import com.obvivio.ac.schema.GetUsersResult;
import com.obvivio.ac.schema.ViewUser;
import com.obvivio.common.util.LocaleManager;
import com.obvivio.reportcast.utils.TimeZoneManager;
import com.obvivio.schemas.ArrayOfNameValuePair;
import com.obvivio.schemas.GetUserLicenseOptionsResponse;
import com.obvivio.schemas.GetUserPreferenceResponse;
import com.obvivio.schemas.NameValuePair;
import com.obvivio.schemas.SelectUserGroupsResponse;
import com.obvivio.schemas.SelectUsersResponse;
import com.obvivio.schemas.User;
import com.obvivio.schemas.UserGroup;
import com.obvivio.web.client.ssi.adapter.GetUserLicenseOptionsAdapter;
import com.obvivio.web.client.ssi.adapter.GetUserPreferenceSSIAdapter;
import com.obvivio.web.client.ssi.adapter.SelectUserGroupsSSIAdapter;
import com.obvivio.web.client.ssi.adapter.SelectUsersSSIAdapter;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.json.JSON;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

public class GetUsers extends AbstractHandler {
    /**
     * Recognised data keys, upper-cased; any other non-excluded key with a value makes valueOf
     * throw IllegalArgumentException inside getRequest.
     */
    private enum ColumName {USERID, USERNAME, USERGROUPNAME, EMAIL, DESCRIPTION, GETUSERGROUPS, EDITUSER};
    
    @Override
    public JSON getResult() throws ACException, RemoteException {
         
        // Built outside the try, so an ACException from getRequest reaches processRequest as it is
        // instead of being replaced by error 70003.
        GetUsersRequest request = getRequest(GetUsersRequest.class);        
        
        String[] resultSetDef = null;         
        try {           

            HashMap<String, Object> filters = request.getFilters();
            resultSetDef = getResultSetDef();              
            String authToken = request.getAuthToken();
            SelectUsersResponse response = (SelectUsersResponse) new SelectUsersSSIAdapter(
                    resultSetDef, filters, locale, authToken, request).execute();
            User[] rs = response.getUsers().getUser();
            
            ArrayList<ViewUser> temp = new ArrayList<ViewUser>();
            
            // Passed as the column list for every nested group selection; it is null here, and
            // nothing in this method assigns it.
            String[] nestResultSetDef = null;
            
            if(rs != null){
                for(User user : rs){  
                    ViewUser viewUser = new ViewUser();
                    viewUser.setUserID(user.getId());
                    viewUser.setUserName(user.getName());  
                    viewUser.setEmail(user.getEmailAddress());
                    viewUser.setDescription(user.getDescription());
                    viewUser.setHomeFolder(user.getHomeFolder());
                    // Every ViewUser gets this same constant as its password; nothing from the SSI
                    // user is copied into that field.
                    viewUser.setPassword("f@Ke^@!$p@55V0rD");
                    // Edit mode costs two or three extra SSI calls per user; for example, 10 users
                    // with editUser and getUserGroups mean 1 + 10 × 3 = 31 calls.
                    if(request.isEditUser()){
                        // Each nested request is rebuilt from the same data parameter through
                        // getRequest and then given this user's name.
                        GetUserPreferenceRequest getPreferenceRequest = 
                                getRequest(GetUserPreferenceRequest.class);
                        getPreferenceRequest.setUserName(user.getName());
                        GetUserPreferenceResponse preferenceResponse = (GetUserPreferenceResponse)
                                new GetUserPreferenceSSIAdapter(getPreferenceRequest, locale).execute();
                        ArrayOfNameValuePair preferencePair = preferenceResponse.getPreference();
                        if(preferencePair != null){
                            NameValuePair[] nameValuePair = preferencePair.getNameValuePair();
                            // Preference names are matched ignoring case; other names are ignored,
                            // and when a name repeats, the last value wins.
                            for(int i=0; i<nameValuePair.length; i++){
                                if("timezone".equalsIgnoreCase(nameValuePair[i].getName()))
                                    viewUser.setTimeZone(nameValuePair[i].getValue());
                                else if("locale".equalsIgnoreCase(nameValuePair[i].getName()))
                                    viewUser.setLocale(nameValuePair[i].getValue());
                                else if("dashboard".equalsIgnoreCase(nameValuePair[i].getName()))
                                    viewUser.setDashboard(nameValuePair[i].getValue());
                            }
                        }
                        
                        // A missing time zone or locale falls back to the server defaults, the
                        // same values GetSystemInfo reports; dashboard has no fallback.
                        if(viewUser.getTimeZone() == null)
                            viewUser.setTimeZone(TimeZoneManager.instance().getDefaultTimeZone().getName());
                        if(viewUser.getLocale() == null)
                            viewUser.setLocale(LocaleManager.instance().getDefaultLocale().getID());
                        
                        GetUserLicenseOptionsRequest getUserLicenseOptionsRequest = 
                                         this.getRequest(GetUserLicenseOptionsRequest.class);
                        getUserLicenseOptionsRequest.setUserName(user.getName());
                        GetUserLicenseOptionsResponse getUserLicenseOptionsResponse = (GetUserLicenseOptionsResponse)
                                new GetUserLicenseOptionsAdapter(getUserLicenseOptionsRequest, locale).execute();
                        String[] licenseOptions = getUserLicenseOptionsResponse.getLicenseOptions().getString();
                        // License terms are set only for a non-empty array, so an empty one leaves
                        // the field as ViewUser created it.
                        if(licenseOptions!=null && licenseOptions.length > 0)
                            viewUser.setLicenseTerms(licenseOptions);
                        
                        if(request.isGetUserGroups()) {                            
                            // The group lookup filters only by this user's name, not by the outer
                            // filters, and uses the outer request's authToken.
                            HashMap<String, Object> nestFilters = new HashMap<String, Object>();
                            nestFilters.put("userName", user.getName());
                            GetUserGroupsRequest nestUserGroupReq = 
                                    getRequest(GetUserGroupsRequest.class);
                            
                            // fetch all groups of the user in one page
                            nestUserGroupReq.setFetchSize(2000);
                            nestUserGroupReq.setFetchHandle("");
                            
                            SelectUserGroupsResponse response2 =  
                                    (SelectUserGroupsResponse) new SelectUserGroupsSSIAdapter(
                                            nestResultSetDef, nestFilters, authToken, locale, nestUserGroupReq).execute();
                            UserGroup[] userGoups = response2.getUserGroups().getUserGroup();
                            // A null group array leaves the user's groups unset instead of making
                            // an empty list.
                            if(userGoups != null){
                                ArrayList<String> userGroups = new ArrayList<String>();
                                for(UserGroup group : userGoups) {
                                    userGroups.add(group.getName());
                                }
                                viewUser.setUserGroups(userGroups);
                            }                                
                        }
                    }
                    temp.add(viewUser);
                }
            }
            
            String fetchHandle = response.getFetchHandle();
            GetUsersResult result = new GetUsersResult();
            result.setTotal(response.getTotalCount());
            result.setUsers(temp);
            result.setFetchHandle(fetchHandle);
            
             
            return JSONSerializer.toJSON(result);
           
        } catch(RemoteException e) {        
        	throw e;
        } catch (Exception e) {
            // Failures inside the try other than RemoteException become error 70003, unlike the
            // 70006 used by GetUserGroups.
            throw new ACException(70003, locale);
        } 
    }

    /**
     * Maps data keys to filters: userName and userGroupName keep camel case, but userId becomes
     * the lower-case key userid. Example: page 2, userName bob, email x and userId 7 give userName
     * bob and userid 7; page is excluded and email adds nothing.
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

            String value = params.get(key).toString();
            
            if(value.length() > 0)
            {

                switch(ColumName.valueOf(key.toUpperCase()))
                {
                    case USERNAME:               
                        map.put("userName", value);
                        break;
                    case USERGROUPNAME:                 
                        map.put("userGroupName", value);
                        break;    
                    case USERID: 
                        map.put("userid", value);            
                        break;                        
                    default:break;
                }  
            }  

        }  
          
        // An empty map is returned as null, so the adapter then receives null filters.
        return map.isEmpty()? null : map;
    }
}
