package com.obvivio.da.actionhandler;

import com.obvivio.da.exception.DAExecutionException;

/**
 * A handler of one analyzer operation; executing it runs the handlers it hands over to as well.
 * It is a viewer handler too, so the viewer's dispatch runs it.
 */
public interface IActionHandler extends com.obvivio.iv.soapengine.actionhandler.IActionHandler
{
	/**
	 * Runs the handlers it hands over to before returning. Their errors surface here as
	 * DAExecutionException.
	 */
	void execute( ) throws DAExecutionException;
}
