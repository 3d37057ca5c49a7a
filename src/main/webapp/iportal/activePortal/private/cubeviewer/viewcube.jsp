<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.obvivio.activeportal.beans.CubeParam, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The cube viewer applet with the parameters that AcHTMLCubeGenerator put in the request. --%>
<html>
<head><title>Cube</title></head>
<body>
<p id="browse"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("browseFolderURL")) %></p>
<p id="savefolder"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("defaultSaveViewFolder")) %></p>
<object id="cube" width="<%= StringEscapeUtils.escapeHtml((String) request.getAttribute("appletWidth")) %>" height="<%= StringEscapeUtils.escapeHtml((String) request.getAttribute("appletHeight")) %>">
<% for (Object o : (Vector) request.getAttribute("listOfCubeParam")) { CubeParam p = (CubeParam) o; %>
<param name="<%= StringEscapeUtils.escapeHtml(p.getName()) %>" value="<%= StringEscapeUtils.escapeHtml(p.getValue()) %>" />
<% } %>
</object>
</body>
</html>
