/*
 * Handles deletion of users: the data parameter becomes a DeleteUsersRequest, the remove adapter
 * runs on its user list, and a newly constructed RemoveUserResult is the reply; the adapter's
 * return value is not used.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;
import com.obvivio.ac.schema.DeleteUsersRequest;
import com.obvivio.ac.schema.RemoveUserResult;
import com.obvivio.web.client.ssi.adapter.RemoveUserSSIAdapter;

import java.rmi.RemoteException;

import net.sf.json.JSON;
import net.sf.json.JSONSerializer;

public class DeleteUsers extends AbstractHandler {

    @Override
    public JSON getResult() throws ACException, RemoteException {
        try {            
            DeleteUsersRequest request = getRequest(DeleteUsersRequest.class);            
            
            RemoveUserSSIAdapter operation = new RemoveUserSSIAdapter(
                    request.getUsers(), locale, request);
            operation.execute();
            
        } catch(RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Errors other than RemoteException, including an ACException from getRequest, become
            // error 70004, the same code DeleteUserGroups uses.
            throw new ACException(70004, locale);
        } 
       
        return JSONSerializer.toJSON(new RemoveUserResult());        
    }

}
