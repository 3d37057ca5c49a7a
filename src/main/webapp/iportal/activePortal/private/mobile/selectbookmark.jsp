<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.MobileSelectBookmarkActionForm, com.obvivio.schemas.BookMark, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The bookmarks of a design or document to pick from: value, display name, element type. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	MobileSelectBookmarkActionForm form = (MobileSelectBookmarkActionForm) request.getAttribute(mapping.getAttribute());
%>
<html>
<head><title>Bookmarks</title></head>
<body>
<ul id="bookmarks">
<% if (form.getBookMark() != null) for (Object o : form.getBookMark()) { BookMark b = (BookMark) o; %>
<li title="<%= StringEscapeUtils.escapeHtml(b.getBookMarkValue()) %>" class="<%= StringEscapeUtils.escapeHtml(b.getElementType()) %>"><%= StringEscapeUtils.escapeHtml(b.getDisplayName()) %></li>
<% } %>
</ul>
</body>
</html>
