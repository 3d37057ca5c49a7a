package com.obvivio.activeportal.actions;

import com.obvivio.activeportal.beans.UserInfoBean;
import com.obvivio.activeportal.forms.PingActionForm;
import com.obvivio.activeportal.idapiadapter.IPortalPingAdapter;
import com.obvivio.reportcast.utils.AcRequestHandlerBean;
import com.obvivio.reportcast.utils.beans.message.MessageItem;
import com.obvivio.schemas.PingResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * User defined Struts action handler that deals with ping requests by
 * calling appropriate iPortal API
 */
public class AcPingAction extends AcBaseAction
{
	
  /**
   * Entrance into the ping Action handler. 
   * Without a destination, replies that the portal is alive.
   * Otherwise checks if user has logged-in (unless pinging MDS with a server URL)
   * and sends the ping request.
   */
  public ActionForward execute(ActionMapping mapping, 
                               ActionForm form,
                               HttpServletRequest request, 
                               HttpServletResponse response)
  {
    ActionForward fwd = null;
    AcRequestHandlerBean requestHandleBean = new AcRequestHandlerBean();
    requestHandleBean.setRequest(request);

    PingActionForm actionForm = new PingActionForm();
    // Only a recognised destination survives readParameters, so a missing or unknown destination
    // takes the alive-reply branch below instead of pinging.
    readParameters(requestHandleBean, actionForm);
    if (actionForm.getDestination() == null)
    {
      // No ping request was made (just tell user we're alive as a servlet)
      HttpServletRequest req = request;
      StringBuffer msg = new StringBuffer();
      msg.append("Reply from Active Portal (");
      msg.append(req.getServerName());
      msg.append("): ");
      // The US locale and GMT zone make the timestamp read the same whatever the server's locale
      // or zone.
      DateFormat dfm = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US);
      dfm.setTimeZone(TimeZone.getTimeZone("GMT"));
      msg.append(dfm.format(new Date()));
      req.setAttribute("msg", msg.toString());
    }
    else
    {
      // Login checks are skipped only for an MDS ping with a non-empty server URL. That URL is the
      // parsed default unless a serverURL parameter replaced it.
      if (!"MDS".equalsIgnoreCase(actionForm.getDestination()) ||
          actionForm.getServerURL() == null || 
          actionForm.getServerURL().length() <= 0)
      {
        String commActResult = commonActionOperations(requestHandleBean, response);
        // A committed response means the reply has already been written or redirected, so
        // processing stops even when commonActionOperations returned null.
        if(commActResult != null || response.isCommitted())
        {
          requestHandleBean.release();
          return mapping.findForward(commActResult);
        }
      }
      MessageItem mi = sendPing(requestHandleBean, request, actionForm);
      if (mi != null)
      {
        requestHandleBean.release();
        String strErrorForward = resolveErrorForward(request, mi);
        return mapping.findForward(strErrorForward);
      }
    }

    // Forward to the success HTML results page
    fwd = mapping.findForward("success");

    requestHandleBean.release();
    return fwd;
  }


  /**
   * Execute the ping request through the iPortal ping adapter
   */
  private static MessageItem sendPing(AcRequestHandlerBean requestHandleBean, HttpServletRequest request, PingActionForm actionForm)
  {
    IPortalPingAdapter adapter = new IPortalPingAdapter();
    adapter.setParameterHandler(requestHandleBean);
    adapter.setDestination(actionForm.getDestination());
    adapter.setMode(actionForm.getMode());
    adapter.setAction(actionForm.getAction());
    adapter.setFileName(actionForm.getFileName());
    adapter.setNumBytes(actionForm.getNumBytes());
    adapter.setPartitionName(actionForm.getPartitionName());
    adapter.setConnectionProperties(actionForm.getConnectionProperties());
    adapter.setServer(actionForm.getServer());
    adapter.setProcessId(actionForm.getProcessId());
    adapter.setPayload(actionForm.getPayload());
    // A null response means the ping failed, and the adapter's error object is handed back so
    // execute can pick the error forward.
    PingResponse response = (PingResponse) adapter.execute();
    if (response == null)
    {
      MessageItem mi = adapter.getErrorObj();
      return mi;
    }

    StringBuffer sb = new StringBuffer();
    // StringTokenizer never returns empty tokens, so blank reply lines are dropped and charAt(0)
    // below always has a character.
    StringTokenizer st = new StringTokenizer(response.getReply(), "\n");
    while (st.hasMoreTokens())
    {
      String t = st.nextToken();
      // Mode is compared case-insensitively because it stays as the form default when no mode
      // parameter was sent.
      if ("normal".equalsIgnoreCase(actionForm.getMode()))
      {
        if (t.charAt(0) == ' ')
        {
          // Indent lines starting with a space in normal Mode
          sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        }
      }
      // Each reply line becomes one HTML line for the results page.
      sb.append(t);
      sb.append("<br>");
    }
    request.setAttribute("msg", sb.toString());

    return null;
  }


  /**
   * Reads information from request, puts them into ActionForm
   */
  private static void readParameters(AcRequestHandlerBean requestHandleBean, PingActionForm actionForm)
  {
    // The default server URL is kept only if it parses as a URL. Otherwise it becomes empty, and
    // an MDS ping then needs either a serverURL parameter or a login.
    String defServURL = UserInfoBean.getDefaultServerURL();
    try
    {
      new URL(defServURL);
    }
    catch (MalformedURLException mux)
    {
      defServURL = "";
    }
    actionForm.setServerURL(defServURL);
    String[] paramNames = requestHandleBean.getParameterNames();
    if (paramNames == null)
      return;

    // Names match case-insensitively, so if "mode" and "MODE" both arrive, whichever comes later
    // in the name list wins.
    for (int i=0; i < paramNames.length; i++)
    {
      String paramName = paramNames[i];
      String value = requestHandleBean.getParameter(paramName);
      // Values are trimmed before matching, so " mds " still selects MDS.
      if (value != null)
        value = value.trim();

      // Save the indicated ping destination
      if (paramName.equalsIgnoreCase("destination"))
      {
        if ("MDS".equalsIgnoreCase(value))
          actionForm.setDestination("MDS");
        else if ("EE".equalsIgnoreCase(value))
          actionForm.setDestination("EE");
        else if ("FS".equalsIgnoreCase(value))
          actionForm.setDestination("FS");
        else if ("VS".equalsIgnoreCase(value))
          actionForm.setDestination("VS");
        else if ("OSD".equalsIgnoreCase(value))
          actionForm.setDestination("OSD");
        else if ("ACS".equalsIgnoreCase(value))
          actionForm.setDestination("ACS");
        else if ("AIS".equalsIgnoreCase(value))
          actionForm.setDestination("AIS");
        else
          actionForm.setDestination(null);
      }
      // Save the indicated ping mode
      else if (paramName.equalsIgnoreCase("mode"))
      {
        if ("Concise".equalsIgnoreCase(value))
          actionForm.setMode("Concise");
        else if ("Normal".equalsIgnoreCase(value))
          actionForm.setMode("Normal");
        else if ("Trace".equalsIgnoreCase(value))
          actionForm.setMode("Trace");
        else
          actionForm.setMode("Normal");
      }
      // Save the indicated ping action
      else if (paramName.equalsIgnoreCase("action"))
      {
        if ("Echo".equalsIgnoreCase(value))
          actionForm.setAction("Echo");
        else if ("ReadFile".equalsIgnoreCase(value))
          actionForm.setAction("ReadFile");
        else if ("WriteFile".equalsIgnoreCase(value))
          actionForm.setAction("WriteFile");
        else if ("Connect".equalsIgnoreCase(value))
          actionForm.setAction("Connect");
        else
          actionForm.setAction("Echo");
      }
      // Save the indicated file name
      else if (paramName.equalsIgnoreCase("fileName"))
        actionForm.setFileName(value);
      // Save the indicated payload size in bytes
      else if (paramName.equalsIgnoreCase("numbytes"))
      {
        // The default of -1 stays when the value is missing or not an integer. Values above 1024 *
        // 1000 = 1,024,000 are capped, and negative values pass through unchanged.
        int numBytes = -1;
        try
        {
          numBytes = Integer.parseInt(value);
        }
        catch (Exception ex)
        {
          // Keep the default
        }
        if (numBytes > (1024 * 1000))
          numBytes = 1024 * 1000;
        actionForm.setNumBytes(numBytes);
      }
      // Save the user's partition name
      else if (paramName.equalsIgnoreCase("partitionName"))
        actionForm.setPartitionName(value);
      // Save the size of a test payload to be included in the ping request
      else if (paramName.equalsIgnoreCase("payloadSize"))
      {
        int payloadSize = 0;
        try
        {
          payloadSize = Integer.parseInt(value);
        }
        catch (Exception ex)
        {
          // Keep the default
        }
        // The payload is that many '*' characters under the same 1,024,000 cap. For example, 5
        // gives "*****". Zero, negative or unparsable sizes clear the payload.
        if (payloadSize > (1024 * 1000))
          payloadSize = 1024 * 1000;
        if (payloadSize > 0)
        {
          byte[] payload = new byte[payloadSize];
          Arrays.fill(payload, (byte) '*');
          actionForm.setPayload(new String(payload));
        }
        else
        {
          actionForm.setPayload(null);
        }
      }
      // Save the indicated connectionProperties (for Connect only)
      else if (paramName.equalsIgnoreCase("connectionProperties"))
        actionForm.setConnectionProperties(value);
      // Save the indicated server (for Connect only)
      else if (paramName.equalsIgnoreCase("server"))
        actionForm.setServer(value);
      // Save the indicated processId (for Connect only)
      else if (paramName.equalsIgnoreCase("processId"))
      {
        int pid = -1;
        try
        {
          pid = Integer.parseInt(value);
        }
        catch (Exception ex)
        {
          // Keep the default
        }
        // A processId of -1 is treated like a missing or unparsable one and stored as null.
        actionForm.setProcessId((pid == -1) ? null : Integer.toString(pid));
      }
      // Save the indicated MDS web service URL
      else if (paramName.equalsIgnoreCase("serverURL"))
        actionForm.setServerURL(value);
    }
  }

}
