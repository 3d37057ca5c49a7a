<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.RenameFolderActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The rename form of a file or folder: its name (without the extension) and description, to change. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	RenameFolderActionForm form = (RenameFolderActionForm) request.getAttribute(mapping.getAttribute());
%>
<html>
<head><title>Rename</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/renamefolder.do">
<input type="hidden" name="action" value="Submit">
<input type="hidden" name="folderId" value="<%= StringEscapeUtils.escapeHtml(form.getFolderId()) %>">
<input type="hidden" name="name" value="<%= StringEscapeUtils.escapeHtml(form.getName()) %>">
<input type="hidden" name="description" value="<%= StringEscapeUtils.escapeHtml(form.getDescription()) %>">
<% if (form.getFileExtenstion() != null) { %><input type="hidden" name="fileExtenstion" value="<%= StringEscapeUtils.escapeHtml(form.getFileExtenstion()) %>"><% } %>
<input type="text" name="newName" value="<%= StringEscapeUtils.escapeHtml(form.getNewName()) %>">
<input type="text" name="newDescription" value="<%= StringEscapeUtils.escapeHtml(form.getNewDescription()) %>">
<input type="submit">
</form>
</body>
</html>
