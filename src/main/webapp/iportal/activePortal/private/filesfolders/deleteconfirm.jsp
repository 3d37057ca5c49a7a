<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- Asks to confirm the delete of the named or given item(s). --%>
<%
	String[] keys = { "name", "id", "fileIDs" };
%>
<html>
<head><title>Delete</title></head>
<body>
<form id="confirm" method="post" action="<%= request.getContextPath() %>/deletefile.do">
<input type="hidden" name="ignoredependents" value="true">
<% for (String key : keys) if (request.getParameter(key) != null) { %>
<input type="hidden" name="<%= key %>" value="<%= StringEscapeUtils.escapeHtml(request.getParameter(key)) %>">
<% } %>
<p>Delete <%= StringEscapeUtils.escapeHtml(request.getParameter("name") != null ? request.getParameter("name") : "the selected items") %>?</p>
<input type="submit">
</form>
</body>
</html>
