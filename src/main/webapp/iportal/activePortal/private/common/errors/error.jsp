<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.commons.lang.StringEscapeUtils" %>
<%
	MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE");
	String text = error == null ? "" : (error.getMessage() != null ? error.getMessage() : error.getKey());
%>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<p id="error" title="<%= error == null ? "" : StringEscapeUtils.escapeHtml(error.getKey()) %>"><%= StringEscapeUtils.escapeHtml(text) %></p>
</body>
</html>
