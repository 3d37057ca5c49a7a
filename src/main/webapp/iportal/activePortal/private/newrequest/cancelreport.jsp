<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils" %>
<%-- The answer to a cancel: the run's status, or the error of the request. --%>
<% MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE"); %>
<html>
<head><title>Cancel</title></head>
<body>
<% if (error != null) { %><p id="error" title="<%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(error.getKey())) %>"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(error.getMessage() != null ? error.getMessage() : error.getKey())) %></p><% } %>
<p id="status"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString((String) request.getAttribute("status"))) %></p>
</body>
</html>
