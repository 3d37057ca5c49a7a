package com.obvivio.reportcast.utils.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs a message with its exception at a level, when the logger takes that level.
 */
public class JulUtil {

	public static void logMsg(Logger logger, Throwable e, Level level, String msg) {
		// The check avoids creating a log record for a level the logger drops. The message text is
		// already built by the caller.
		if (logger.isLoggable(level)) {
			logger.log(level, msg, e);
		}
	}
}
