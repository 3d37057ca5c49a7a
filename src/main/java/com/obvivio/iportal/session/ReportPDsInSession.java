/*
 * Keeps a single HashMap as a session attribute, from report name to its definition array. Writers
 * create the session and the map on demand, while readers never create either and get null
 * instead. Both lock on the session object while they touch the map.
 */
package com.obvivio.iportal.session;

import com.obvivio.schemas.ParameterDefinition;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The parameter definitions of a report, kept in the HTTP session by report file name so that
 * later pick-list requests update the same definitions.
 */
public class ReportPDsInSession {

	private static final String SESSION_KEY = "reportPDsInSession";

	private final String reportName;
	private final ParameterDefinition[] definitions;

	public ReportPDsInSession(String reportName, ParameterDefinition[] definitions) {
		this.reportName = reportName;
		this.definitions = definitions;
	}

	public void addReportPDsToSession(HttpServletRequest request) {
		HttpSession session = request.getSession();
		// The lock keeps two requests of one session from both creating the map, or from writing
		// the unsynchronized HashMap at once.
		synchronized (session) {
			// Storing definitions again under the same report name replaces the earlier array.
			getMap(session, true).put(reportName, definitions);
		}
	}

	public static ParameterDefinition[] getReportPDsFromSession(HttpServletRequest request, String reportName) {
		// A lookup must not open a session, so it passes false and answers null when there is
		// none.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return null;
		}
		synchronized (session) {
			Map<String, ParameterDefinition[]> map = getMap(session, false);
			return map == null ? null : map.get(reportName);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, ParameterDefinition[]> getMap(HttpSession session, boolean create) {
		Map<String, ParameterDefinition[]> map = (Map<String, ParameterDefinition[]>) session.getAttribute(SESSION_KEY);
		if (map == null && create) {
			map = new HashMap<String, ParameterDefinition[]>();
			session.setAttribute(SESSION_KEY, map);
		}
		return map;
	}
}
