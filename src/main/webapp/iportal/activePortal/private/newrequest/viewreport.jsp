<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils" %>
<%-- The output of a run: its object id (from the run's redirect, or from a finished wait), its design and its type. --%>
<%
	String output = request.getAttribute("objectId") != null ? (String) request.getAttribute("objectId") : request.getParameter("__report");
	String type = request.getAttribute("outputFileType") != null ? (String) request.getAttribute("outputFileType") : request.getParameter("outputType");
%>
<html>
<head><title>Report</title></head>
<body>
<table id="output">
<tr><th>Output</th><td id="objectId"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(output)) %></td></tr>
<tr><th>Type</th><td id="type"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(type)) %></td></tr>
<tr><th>Design</th><td id="design"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(request.getParameter("__design"))) %></td></tr>
<tr><th>Connection</th><td id="connectionHandle"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(request.getAttribute("connectionHandle") != null ? (String) request.getAttribute("connectionHandle") : request.getParameter("connectionHandle"))) %></td></tr>
</table>
</body>
</html>
