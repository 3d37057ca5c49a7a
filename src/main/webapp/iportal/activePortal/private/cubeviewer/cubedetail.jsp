<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- The detail rows of a cube cell: the transient output that the drill to detail run made, as it is (csv or tab-separated). --%>
<html>
<head><title>Cube detail</title></head>
<body>
<p id="fileid"><%= StringEscapeUtils.escapeHtml(request.getParameter("fileid")) %></p>
<p id="outputType"><%= StringEscapeUtils.escapeHtml(request.getParameter("outputType")) %></p>
<p id="connectionHandle"><%= StringEscapeUtils.escapeHtml(request.getParameter("connectionHandle")) %></p>
<pre id="detail"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("detail")) %></pre>
</body>
</html>
