<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- The output of a query run (the run's redirect): its object id, name, format and type, and the query it comes from. --%>
<%!
	static String h(String value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(value);
	}
%>
<html>
<head><title><%= h(request.getParameter("outputname")) %></title></head>
<body>
<table id="output">
<tr><th>Output</th><td id="objectId"><%= h(request.getParameter("id")) %></td></tr>
<tr><th>Name</th><td id="outputName"><%= h(request.getParameter("outputname")) %></td></tr>
<tr><th>Format</th><td id="format"><%= h(request.getParameter("format")) %></td></tr>
<tr><th>Type</th><td id="type"><%= h(request.getParameter("fileType")) %></td></tr>
<tr><th>Saved</th><td id="saveOutput"><%= h(request.getParameter("saveOutput")) %></td></tr>
<tr><th>Query</th><td id="executable"><%= h(request.getParameter("__executablename")) %></td></tr>
<tr><th>Connection</th><td id="connectionHandle"><%= h(request.getParameter("connectionHandle")) %></td></tr>
</table>
</body>
</html>
