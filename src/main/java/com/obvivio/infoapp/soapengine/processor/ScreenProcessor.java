/*
 * Maps the two screen operator names, GetScreen and GetResource, to their action handlers. Each
 * handle method builds its handler from the incoming context, operation, request and response. It
 * then passes that handler, with the same four arguments, to the inherited executeAction.
 */
package com.obvivio.infoapp.soapengine.processor;

import com.obvivio.infoapp.InfoAppException;
import com.obvivio.infoapp.context.IContext;
import com.obvivio.infoapp.soapengine.actionhandler.GetResourceActionHandler;
import com.obvivio.infoapp.soapengine.actionhandler.GetScreenActionHandler;
import com.obvivio.schemas.GetUpdatedObjects;
import com.obvivio.schemas.GetUpdatedObjectsResponse;
import com.obvivio.schemas.Operation;

public class ScreenProcessor extends Processor {
	
	public static final String		Operator_GetScreen_Literal		= "GetScreen";
	public static final String		Operator_GetResoruce_Literal	= "GetResource";
	
	/**
	 * A static array shared by every instance. getOperatorList returns it without copying, so a
	 * caller that changes its entries changes them for all processors.
	 */
	protected static String[]			opList							= new String[]{
	Operator_GetScreen_Literal,
	Operator_GetResoruce_Literal,
	};
	
	protected String[] getOperatorList(){
		return opList;
	}
	
	public void handleGetScreen(IContext context, Operation operation,
								GetUpdatedObjects request, GetUpdatedObjectsResponse response)
												throws InfoAppException {
		executeAction( new GetScreenActionHandler(context, operation, request, response), context, operation, request, response);
	}
	public void handleGetResource(IContext context,	Operation operation,
								GetUpdatedObjects request, GetUpdatedObjectsResponse response)
												throws InfoAppException {
		executeAction( new GetResourceActionHandler(context, operation, request, response), context, operation, request, response);
	}
}
