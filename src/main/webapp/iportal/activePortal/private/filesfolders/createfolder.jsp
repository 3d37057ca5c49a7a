<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.obvivio.activeportal.beans.LinkBean, com.obvivio.activeportal.forms.CreateFolderActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The create-folder form in its working folder, with the breadcrumbs. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	CreateFolderActionForm form = (CreateFolderActionForm) request.getAttribute(mapping.getAttribute());
	Vector crumbs = (Vector) request.getAttribute("breadcrumbs");
	String folder = StringEscapeUtils.escapeHtml(form.getWorkingFolderName());
%>
<html>
<head><title>Create folder</title></head>
<body>
<p id="breadcrumbs"><% if (crumbs != null) for (Object o : crumbs) { LinkBean crumb = (LinkBean) o; %>/<span><%= StringEscapeUtils.escapeHtml(crumb.getLabel()) %></span><% } %></p>
<form method="post" action="<%= request.getContextPath() %>/createfolder.do">
<input type="hidden" name="command" value="createFolder">
<input type="hidden" name="workingFolderName" value="<%= folder %>">
<p id="folder"><%= folder %></p>
<input type="text" name="name"> <input type="text" name="description"> <input type="submit">
</form>
</body>
</html>
