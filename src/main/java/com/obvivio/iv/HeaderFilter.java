/*
 * Adds a Cache-Control header chosen from the filter's init parameters to HTTP responses. For the
 * /jsapi and /acadmin paths it also answers conditional requests with 304 Not Modified.
 */
package com.obvivio.iv;

import com.obvivio.iv.utility.IVParameterAccessor;

import java.io.IOException;
import java.util.Date;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HeaderFilter implements Filter
{
	FilterConfig filterConfig = null;

	public void destroy()
	{
		filterConfig = null;
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		if (request instanceof HttpServletRequest)
		{
			String cacheControl = null;
			HttpServletRequest req = (HttpServletRequest) request;
			// Requests to /ivresource without a __localizedstrings parameter use the "HTML
			// resources" setting, and all others use "cache". If the chosen parameter is unset, no
			// header is added and the chain simply continues.
			if ("/ivresource".equals(req.getServletPath()) && IVParameterAccessor.getParameter(req, "__localizedstrings") == null)
			{
				cacheControl = filterConfig.getInitParameter("HTML resources");
			} else
			{
				cacheControl = filterConfig.getInitParameter("cache");
			}
			if (cacheControl != null)
			{
				HttpServletResponse resp = (HttpServletResponse) response;
				String servletPath = req.getServletPath();
				
				if (servletPath.equals("/jsapi") || servletPath.equals("/acadmin"))
				{
					long now = new Date().getTime();
					long ims = req.getDateHeader("If-Modified-Since");
					// getDateHeader gives -1 when the header is absent. A missing or future date
					// sets Last-Modified to now and continues. Any past date, such as one second
					// ago, ends with 304 without setting Cache-Control or calling the chain.
					if (ims == -1 || ims >= now)
					{
						resp.setDateHeader("Last-Modified", now);
					} else
					{
						resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
						return;
					}
				}
				resp.setHeader("Cache-Control", cacheControl);
			}
			chain.doFilter(request, response);
		}
	}

	public void init(FilterConfig filterConfig)
	{
		this.filterConfig = filterConfig;
	}
}
