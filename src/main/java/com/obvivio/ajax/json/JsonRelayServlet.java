package com.obvivio.ajax.json;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Relays a serialized HTTP request to this server and answers its response as JSON: one
 * JsonRequest per request, made from the parameters id and request (the Base64-encoded request,
 * see JsonRequest). The cookies that the relayed response sets are set on this response; a request
 * that cannot be relayed is answered as a JSON error of its id.
 */
public class JsonRelayServlet extends HttpServlet
{

  private static final long serialVersionUID = 1L;

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    // GET is relayed just like POST.
    doPost(request, response);
  }

  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
    IOException
  {
    String id = request.getParameter("id");
    // The content type is set before the stream is taken, so the error answer is also sent as
    // UTF-8 JSON.
    response.setContentType("application/json;charset=UTF-8");
    OutputStream out = response.getOutputStream();
    JsonRequest relay = null;
    try {
      relay = new JsonRequest(id, request.getParameter("request"), request);
      Collection cookies = relay.getResponseCookieStrings();
      // A null cookie collection sets no cookies.
      for (Iterator it = cookies == null ? null : cookies.iterator(); it != null && it.hasNext();) {
        // addHeader, not setHeader, so every relayed cookie gets its own Set-Cookie header.
        response.addHeader("Set-Cookie", (String) it.next());
      }
      relay.writeResponse(out);
    }
    catch (Exception e) {
      // Failures are answered in the body under the default status, not as an HTTP error.
      JsonTools.writeJsonError(out, id, e);
    }
    finally {
      // relay stays null when the constructor threw, so only a built relay is closed.
      if (relay != null) {
        relay.close();
      }
    }
  }
}
