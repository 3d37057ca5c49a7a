/*
 * Redirects to a management-console URL given in the externalUrl parameter, but only when that URL
 * points at the console context. A locked-out request gets an error page instead. A rejected or
 * missing URL gets no reply body.
 */
package com.obvivio.iportal.servlet;

import com.obvivio.activeportal.utils.Utility;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.StaticFuncs;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class MCServlet
 */
public class MCServlet extends HttpServlet 
{
	private static final long serialVersionUID = 1L;
	private static transient Logger logger = Logger.getLogger(MCServlet.class.getName());
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res) 
											throws ServletException, IOException 
	{
		doPost(req,res);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse res) 
											throws ServletException, IOException 
	{
		AcRequestHandlerBean reqBean =  new AcRequestHandlerBean();
		reqBean.setRequest(req);
		String url =  reqBean.getParameter("externalUrl");				
		// The lockout check comes first, and the request bean is released on both paths.
		if(Utility.isLockout( req, res)){
			try{
				Utility.loadErrorPage("3543", null, req , res, false, null, null, false);
			}catch(Exception e){
				e.printStackTrace();
			}
			reqBean.release();
			return;
		}
		reqBean.release();
		String mcContext = StaticFuncs.getMCContext();
		// No redirect happens when the console context is not configured.
		if(mcContext != null && url != null && isMCUrl(url, mcContext, req)){					
			res.sendRedirect(url);
		}
	}

	private static boolean isMCUrl(String url, String mcContext, HttpServletRequest req)
	{
		if(url.startsWith(mcContext)){
			return true;
		}
		try{
			// the console runs on the portal's host or on the report server's
			URI uri = new URI(url);
			String host = uri.getHost();
			return host != null && (host.equalsIgnoreCase(req.getServerName())
					|| host.equalsIgnoreCase(new URI(StaticFuncs.getDefaultServerUrl()).getHost()))
					&& uri.getPath() != null && uri.getPath().startsWith(mcContext);
		}catch(URISyntaxException e){
			return false;
		}
	}

}
