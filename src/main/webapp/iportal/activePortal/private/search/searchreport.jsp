<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The search of a report: the document and the search's fields (name:select, name:include or name:exclude with the value), or the script that restores a saved search. --%>
<html>
<head><title>Search</title></head>
<body>
<table id="search">
<% for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) { String name = (String) e.nextElement(); %>
<tr><th><%= StringEscapeUtils.escapeHtml(name) %></th><td><%= StringEscapeUtils.escapeHtml(request.getParameter(name)) %></td></tr>
<% } %>
</table>
<% if (request.getAttribute("searchJSCommand") != null) { %><script id="searchScript" title="<%= StringEscapeUtils.escapeHtml((String) request.getAttribute("rosfileid")) %>"><%= request.getAttribute("searchJSCommand") %></script><% } %>
</body>
</html>
