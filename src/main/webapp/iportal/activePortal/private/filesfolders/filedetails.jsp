<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.obvivio.schemas.File, com.obvivio.schemas.Permission, com.obvivio.activeportal.forms.GetFileDetailsActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils" %>
<%-- The details of a file or folder, its permissions and the operations offered on it. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	GetFileDetailsActionForm form = (GetFileDetailsActionForm) request.getAttribute(mapping.getAttribute());
	File file = form.getFileDetails();
%>
<html>
<head><title>Details</title></head>
<body>
<table id="details">
<tr><th>Name</th><td id="name"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getFullFileName())) %></td></tr>
<tr><th>Type</th><td id="type"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(file.getFileType())) %></td></tr>
<tr><th>Owner</th><td id="owner"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(file.getOwner())) %></td></tr>
<tr><th>Version</th><td id="version"><%= file.getVersion() == null ? "" : file.getVersion() %></td></tr>
<tr><th>Description</th><td id="description"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(file.getDescription())) %></td></tr>
</table>
<ul id="permissions">
<% if (form.getPermissions() != null) for (Permission p : form.getPermissions()) { %>
<li><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(p.getUserGroupName() != null ? p.getUserGroupName() : p.getUserName())) %>: <%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(p.getAccessRight())) %></li>
<% } %>
</ul>
<ul id="operations">
<% for (int i = 0; i < form.getOperations().size(); i++) { %>
<li title="<%= form.getOperations().get(i) %>"><%= StringEscapeUtils.escapeHtml(String.valueOf(form.getOperationLabels().get(i))) %></li>
<% } %>
</ul>
</body>
</html>
