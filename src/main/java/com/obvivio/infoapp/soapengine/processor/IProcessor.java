package com.obvivio.infoapp.soapengine.processor;

import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.IContext;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

/**
 * Runs one operation of an info-app request, adding its updates to the response.
 */
public interface IProcessor
{
	/**
	 * Adds to response in place rather than returning a result. Failures come as InfoAppException.
	 */
	void process( IContext context, Operation operation, GetUpdatedObjects request,
			GetUpdatedObjectsResponse response ) throws InfoAppException;
}
