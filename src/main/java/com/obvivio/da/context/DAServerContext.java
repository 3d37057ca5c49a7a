package com.obvivio.da.context;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.birt.report.service.api.ReportServiceException;

/**
 * The analyzer's context for a user of the report server (an enterprise session).
 */
public class DAServerContext extends DAContext
{
	public DAServerContext( HttpServletRequest request, HttpServletResponse response )
			throws ReportServiceException
	{
		// Behaves the same as DAContext. The type alone marks a user of an enterprise repository.
		super( request, response );
	}
}
