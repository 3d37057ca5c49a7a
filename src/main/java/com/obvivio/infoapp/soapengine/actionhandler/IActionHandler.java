package com.obvivio.infoapp.soapengine.actionhandler;

import com.obvivio.infoapp.InfoAppException;

/**
 * A handler of one info-app operation; executing it runs the handler it hands over to as well.
 */
public interface IActionHandler
{
	/**
	 * Throws when this handler, or any handler it hands over to, fails.
	 */
	void execute( ) throws InfoAppException;
}
