package com.obvivio.iv.soapengine.actionhandler;

import com.obvivio.iv.exception.IVExecutionException;

/**
 * A handler of one viewer operation; executing it runs the handlers it hands over to as well.
 */
public interface IActionHandler
{
	/**
	 * A failure arrives as IVExecutionException, and the servlet answers it as a SOAP fault.
	 */
	void execute( ) throws IVExecutionException;
}
