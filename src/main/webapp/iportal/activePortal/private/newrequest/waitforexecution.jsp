<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils, org.apache.commons.lang.ObjectUtils" %>
<%-- A run that is not done yet, or whose wait failed: the wait and cancel links of the run. --%>
<%
	MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE");
	String id = request.getParameter("id");
	String handle = request.getParameter("connectionHandle");
	String query = "id=" + java.net.URLEncoder.encode(id == null ? "" : id, "UTF-8") + "&connectionHandle=" + java.net.URLEncoder.encode(handle == null ? "" : handle, "UTF-8");
%>
<html>
<head><title>Waiting for the report</title></head>
<body>
<% if (error != null) { %><p id="error" title="<%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(error.getKey())) %>"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(error.getMessage() != null ? error.getMessage() : error.getKey())) %></p><% } %>
<p id="status"><%= StringEscapeUtils.escapeHtml(ObjectUtils.toString(request.getAttribute("status"))) %></p>
<p id="report"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(request.getParameter("__report"))) %></p>
<a id="wait" href="<%= request.getContextPath() %>/waitforreportexecution.do?<%= StringEscapeUtils.escapeHtml(query) %>">Wait</a>
<a id="cancel" href="<%= request.getContextPath() %>/cancelreport.do?<%= StringEscapeUtils.escapeHtml(query) %>">Cancel</a>
</body>
</html>
