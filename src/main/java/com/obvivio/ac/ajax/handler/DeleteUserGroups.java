/*
 * Handles deletion of user groups: it builds an AddUserGroupRequest from the data parameter, runs
 * the remove adapter on the request's user groups, and replies with a newly constructed
 * RemoveUserResult.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.AddUserGroupRequest;
import com.obvivio.ac.schema.RemoveUserResult;
import com.obvivio.web.client.ssi.adapter.RemoveUserGroupSSIAdapter;

import java.rmi.RemoteException;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;

public class DeleteUserGroups extends AbstractHandler {

    @Override
    public JSON getResult() throws ACException, RemoteException {
        try {            
            AddUserGroupRequest request = getRequest(AddUserGroupRequest.class);            
            
            RemoveUserGroupSSIAdapter operation = new RemoveUserGroupSSIAdapter(        
                    request.getUserGroups(), locale, request);
            operation.execute();      
        
        } catch(RemoteException e) {  
            throw e;
        } catch (Exception e) {
            // Any other failure, including an ACException from getRequest, becomes error 70004 in
            // the handler's locale; a RemoteException is rethrown above so processRequest can
            // parse its fault.
            throw new ACException(70004, locale);
        }
        
        return JSONSerializer.toJSON(new RemoveUserResult());        
    }
}
