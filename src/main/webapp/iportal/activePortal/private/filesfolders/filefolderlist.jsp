<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.obvivio.schemas.File, com.obvivio.activeportal.beans.LinkBean, com.obvivio.activeportal.forms.FileListActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The items of a folder or of a search (the form of the action), in the asked order, with the filter and the breadcrumbs. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	FileListActionForm form = (FileListActionForm) request.getAttribute(mapping.getAttribute());
	Vector crumbs = (Vector) request.getAttribute("breadcrumbs");
%>
<html>
<head><title>Files and folders</title></head>
<body>
<p id="breadcrumbs"><% if (crumbs != null) for (Object o : crumbs) { LinkBean crumb = (LinkBean) o; %>/<span><%= StringEscapeUtils.escapeHtml(crumb.getLabel()) %></span><% } %></p>
<p id="folder"><%= form.getFolderName() == null ? "" : StringEscapeUtils.escapeHtml(form.getFolderName()) %></p>
<p id="filter" title="<%= StringEscapeUtils.escapeHtml(form.getFilter()) %>">documents=<%= form.isShowDocuments() %> executables=<%= form.isShowExecutables() %> folders=<%= form.isShowFolders() %> onlylatest=<%= form.isOnlyLatest() %> recursive=<%= form.isRecursive() %></p>
<table id="items">
<tr><th>Name</th><th>Type</th><th>Version</th><th>Owner</th><th>Id</th></tr>
<% for (File f : form.getAllItems()) { %>
<tr class="item"><td class="name"><%= StringEscapeUtils.escapeHtml(f.getName()) %></td><td class="type"><%= StringEscapeUtils.escapeHtml(f.getFileType()) %></td><td><%= f.getVersion() == null ? "" : f.getVersion() %></td><td><%= StringEscapeUtils.escapeHtml(f.getOwner()) %></td><td><%= StringEscapeUtils.escapeHtml(f.getId()) %></td></tr>
<% } %>
</table>
<% for (Map.Entry<String, Vector> e : new TreeMap<String, Vector>(form.getCategories()).entrySet()) { %>
<p class="category" title="<%= e.getKey() %>"><%= e.getKey() %>: <%= e.getValue().size() %></p>
<% } %>
</body>
</html>
