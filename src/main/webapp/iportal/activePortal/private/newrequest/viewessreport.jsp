<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.iportal.utils.ESSViewerHandler, com.obvivio.reportcast.utils.beans.message.MessageItem, com.obvivio.schemas.ParameterValue, org.apache.commons.lang.StringEscapeUtils" %>
<%-- A plain stand-in for the spreadsheet viewer, which is not part of this program: what the run's
     ESSViewerHandler, kept in the session under the __essid it names, holds. --%>
<%!
	static String html(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString());
	}
%>
<%
	String essId = request.getParameter("__essid");
	ESSViewerHandler handler = essId == null ? null : (ESSViewerHandler) session.getAttribute(essId + "essObject");
	if (handler == null) {
		MessageItem error = new MessageItem("ERROR_ESS_VIEWER_NOT_FOUND");
		error.addArgument(essId == null ? "" : essId);
		request.setAttribute("__ERROR__MESSAGE", error);
%><jsp:forward page="/iportal/activePortal/private/common/errors/error.jsp" /><%
	}
	ParameterValue[] values = handler.getParameterValues();
%>
<html>
<head><title>Spreadsheet report</title></head>
<body>
<table id="output">
<tr><th>Name</th><td id="name"><%= html(handler.getFormatableFile()) %></td></tr>
<tr><th>Output</th><td id="outputName"><%= html(handler.getOutputName()) %></td></tr>
<tr><th>File</th><td id="fileid"><%= html(handler.getRequestInfo().get("fileid")) %></td></tr>
<tr><th>Connection</th><td id="connectionHandle"><%= html(handler.getRequestInfo().get("connectionHandle")) %></td></tr>
<tr><th>Saved</th><td id="saveOutput"><%= handler.isSaveOutput() %></td></tr>
</table>
<table id="parameters">
<% for (int i = 0; values != null && i < values.length; i++) { %>
<tr><th><%= html(values[i].getName()) %></th><td><%= html(values[i].getValue()) %></td></tr>
<% } %>
</table>
</body>
</html>
