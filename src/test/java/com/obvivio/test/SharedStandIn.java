package com.obvivio.test;

import java.io.IOException;

import stubs.reportserver.ReportServerStandIn;

/**
 * The report server stand-in that the webapp tests of one JVM share: the portal keeps the
 * provisioning port that it first builds (ActivationAPI), so every webapp test points at the same
 * stand-in, which runs until the JVM ends.
 */
public class SharedStandIn {

	private static ReportServerStandIn standIn;

	public static synchronized ReportServerStandIn get() throws IOException {
		if (standIn == null) {
			standIn = new ReportServerStandIn();
			// Port 0 picks a free port. The server is started once and never stopped.
			standIn.start(0);
		}
		return standIn;
	}
}
