package com.obvivio.mashboard.utility;

import com.obvivio.iv.utility.IVParameterAccessor;

/**
 * Request and text helpers of the dashboard servlets.
 */
public class DashboardParameterAccessor
{
	/** The text with HTML's special characters escaped, as the viewer escapes them. */
	public static String htmlEncode( String s )
	{
		// Delegates rather than escaping here, so dashboard and viewer output always match.
		return IVParameterAccessor.htmlEncode( s );
	}
}
