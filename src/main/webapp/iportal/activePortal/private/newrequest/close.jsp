<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.commons.lang.StringEscapeUtils" %>
<%-- Closes a table parameter popup: its script, or the error that ends it. --%>
<% MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE"); %>
<html>
<head><title>Close</title></head>
<body>
<% if (error != null) { %><p id="error" title="<%= StringEscapeUtils.escapeHtml(error.getKey()) %>"><%= StringEscapeUtils.escapeHtml(error.getMessage() != null ? error.getMessage() : error.getKey()) %></p><% } else { %>
<%= request.getAttribute("javaScriptCommands") != null ? request.getAttribute("javaScriptCommands") : "<script>window.close();</script>" %><% } %>
</body>
</html>
