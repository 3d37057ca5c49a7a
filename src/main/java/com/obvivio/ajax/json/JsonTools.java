package com.obvivio.ajax.json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Writes the JSON answers of the relayed HTTP requests: a response as
 * {"id", "status", "statusText", "headers": {name: [values]}, "responseText"},
 * an error as {"id", "error"}.
 */
public class JsonTools
{

  /**
   * Writes an error answer for the request id.
   */
  public static void writeJsonError(OutputStream out, String id, String message) throws IOException
  {
    JSONObject error = new JSONObject();
    error.put("id", id);
    error.put("error", message);
    write(out, error);
  }

  /**
   * Writes an error answer for the request id with the message of the throwable.
   */
  public static void writeJsonError(OutputStream out, String id, Throwable t) throws IOException
  {
    // Some throwables have no message; toString then names at least their class.
    writeJsonError(out, id, t.getMessage() != null ? t.getMessage() : t.toString());
  }

  /**
   * Writes the answer of a relayed request: its status, status text, headers and the body read
   * from the input in the given charset (an empty body when there is no input).
   */
  public static void writeJsonResponse(String id, int status, String statusText, InputStream in,
    String charset, OutputStream out, Map headers) throws IOException
  {
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    if (in != null) {
      byte buffer[] = new byte[4096];
      // read returns -1 at the end of the stream, which stops the loop.
      for (int n; (n = in.read(buffer)) > 0;) {
        body.write(buffer, 0, n);
      }
    }
    JSONObject headerObject = new JSONObject();
    if (headers != null) {
      for (Iterator it = headers.entrySet().iterator(); it.hasNext();) {
        Map.Entry header = (Map.Entry) it.next();
        // the status line comes with a null name
        if (header.getKey() != null) {
          // Each value must be a List of strings, as HttpURLConnection.getHeaderFields gives; any
          // other type throws ClassCastException.
          headerObject.put(header.getKey(), JSONArray.fromObject((List) header.getValue()));
        }
      }
    }
    JSONObject response = new JSONObject();
    response.put("id", id);
    response.put("status", new Integer(status));
    response.put("statusText", statusText);
    response.put("headers", headerObject);
    // charset must name a supported charset; the body is decoded with it.
    response.put("responseText", body.toString(charset));
    write(out, response);
  }

  private static void write(OutputStream out, JSONObject json) throws IOException
  {
    // Always UTF-8, which matches the content type that JsonRelayServlet sets.
    out.write(json.toString().getBytes("UTF-8"));
    out.flush();
  }
}
