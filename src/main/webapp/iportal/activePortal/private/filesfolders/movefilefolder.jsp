<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.MoveFileFolderActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The move or copy form: the item(s), the new name and the destination folder. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	MoveFileFolderActionForm form = (MoveFileFolderActionForm) request.getAttribute(mapping.getAttribute());
%>
<html>
<head><title>Move or copy</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/movefilefolder.do">
<input type="hidden" name="action" value="Submit">
<input type="hidden" name="command" value="<%= StringEscapeUtils.escapeHtml(form.getCommand()) %>">
<input type="hidden" name="fromPath" value="<%= StringEscapeUtils.escapeHtml(form.getFromPath()) %>">
<% if (form.getFileFolderIdList() != null) for (String id : form.getFileFolderIdList()) { %>
<input type="hidden" name="fileFolderIdList" value="<%= StringEscapeUtils.escapeHtml(id) %>">
<% } else { %>
<input type="hidden" name="fileFolderId" value="<%= StringEscapeUtils.escapeHtml(form.getFileFolderId()) %>">
<input type="hidden" name="name" value="<%= StringEscapeUtils.escapeHtml(form.getName()) %>">
<input type="hidden" name="file" value="<%= form.isFile() %>">
<input type="hidden" name="fileExtenstion" value="<%= StringEscapeUtils.escapeHtml(form.getFileExtenstion()) %>">
<input type="text" name="newName" value="<%= StringEscapeUtils.escapeHtml(form.getNewName()) %>">
<% } %>
<input type="text" name="destinationFolder" value="<%= StringEscapeUtils.escapeHtml(form.getDestinationFolder()) %>">
<input type="checkbox" name="replacementPolicy" value="true"> <input type="checkbox" name="keepLatest" value="ON"> <input type="text" name="versions">
<input type="submit">
</form>
</body>
</html>
