<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.obvivio.schemas.File, com.obvivio.activeportal.beans.LinkBean, com.obvivio.activeportal.forms.BrowseFileActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The file and folder picker: the working folder's folders and files, with the breadcrumbs. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	BrowseFileActionForm form = (BrowseFileActionForm) request.getAttribute(mapping.getAttribute());
	Vector crumbs = (Vector) request.getAttribute("breadcrumbs");
%>
<html>
<head><title>Browse</title></head>
<body>
<p id="breadcrumbs"><% if (crumbs != null) for (Object o : crumbs) { LinkBean crumb = (LinkBean) o; %>/<a href="<%= StringEscapeUtils.escapeHtml(crumb.getLink()) %>"><%= StringEscapeUtils.escapeHtml(crumb.getLabel()) %></a><% } %></p>
<form name="browseForm" method="post" action="browsefile.do">
<input type="hidden" name="workingFolder" value="<%= StringEscapeUtils.escapeHtml(form.getWorkingFolder()) %>">
<input type="hidden" name="searchTypeOfFile" value="<%= StringEscapeUtils.escapeHtml(form.getSearchTypeOfFile()) %>">
<input type="hidden" name="targetFormName" value="<%= StringEscapeUtils.escapeHtml(form.getTargetFormName()) %>">
<p id="selected"><%= StringEscapeUtils.escapeHtml(form.getfileName()) %></p>
<ul id="folders">
<% for (Object o : (Vector) request.getAttribute("listOfFolders")) { File f = (File) o; %>
<li class="folder"><%= StringEscapeUtils.escapeHtml(f.getName()) %></li>
<% } %>
</ul>
<ul id="files">
<% for (Object o : (Vector) request.getAttribute("listOfFiles")) { File f = (File) o; %>
<li class="file"><%= StringEscapeUtils.escapeHtml(f.getName()) %></li>
<% } %>
</ul>
</form>
</body>
</html>
