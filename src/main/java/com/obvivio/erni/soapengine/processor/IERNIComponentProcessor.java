package com.obvivio.erni.soapengine.processor;

import com.obvivio.erni.context.IERNIContext;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

import java.rmi.RemoteException;

/**
 * Carries out one designer operation, adding its updates to the response.
 */
public interface IERNIComponentProcessor
{
	/**
	 * Results go into response, and failures leave as RemoteException.
	 */
	void process( IERNIContext context, Operation operator, GetUpdatedObjectsResponse response )
			throws RemoteException;
}
