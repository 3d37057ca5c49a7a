<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, com.obvivio.mobile.Subscription, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The user's mobile subscriptions: id, display name, report, bookmark, orientation. --%>
<%
	List subscriptions = (List) request.getAttribute("listOfSubscriptions");
%>
<html>
<head><title>Mobile subscriptions</title></head>
<body>
<table id="subscriptions">
<% if (subscriptions != null) for (Object o : subscriptions) { Subscription s = (Subscription) o; %>
<tr id="<%= StringEscapeUtils.escapeHtml(s.getSubID()) %>"><td class="name"><%= StringEscapeUtils.escapeHtml(s.getDispName()) %></td><td class="report"><%= StringEscapeUtils.escapeHtml(s.getQualifiedTarget()) %></td><td class="bookmark"><%= StringEscapeUtils.escapeHtml(s.getBookmark()) %></td><td class="orientation"><%= StringEscapeUtils.escapeHtml(s.getOrientation()) %></td></tr>
<% } %>
</table>
</body>
</html>
