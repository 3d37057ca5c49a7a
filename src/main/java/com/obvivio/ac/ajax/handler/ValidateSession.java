/*
 * Always answers with an empty JSON object, so the reply carries no data beyond having reached
 * this handler.
 */
package com.obvivio.ac.ajax.handler;

import com.obvivio.ac.exception.ACException;

import java.rmi.RemoteException;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class ValidateSession extends AbstractHandler {


    @Override
    public JSON getResult() throws ACException, RemoteException {

        return new JSONObject();
    }
}
