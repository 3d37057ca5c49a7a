<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, org.apache.commons.beanutils.PropertyUtils, com.obvivio.schemas.User, com.obvivio.schemas.UserGroup, com.obvivio.activeportal.forms.FileFoldersPrivilegeActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The sharing of a file or folder: the users or roles to choose from, the chosen ones with their rights. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	FileFoldersPrivilegeActionForm form = (FileFoldersPrivilegeActionForm) session.getAttribute(mapping.getAttribute());
	Vector available = (Vector) request.getAttribute("availableColumns");
	Vector selected = (Vector) request.getAttribute("selectedColumns");
%>
<html>
<head><title>Share</title></head>
<body>
<p id="name"><%= StringEscapeUtils.escapeHtml(form.getName()) %></p>
<p id="shared">shared=<%= form.getAllowShare() %> mayshare=<%= form.getAllowSharePrivilege() %></p>
<ul id="available">
<% if (available != null) for (Object o : available) { %>
<li><%= StringEscapeUtils.escapeHtml(o instanceof User ? ((User) o).getName() : ((UserGroup) o).getName()) %></li>
<% } %>
</ul>
<ul id="selected">
<% if (selected != null) for (Object item : selected) { %>
<li class="<%= Boolean.TRUE.equals(PropertyUtils.getProperty(item, "role")) ? "role" : "user" %>"><%= StringEscapeUtils.escapeHtml(String.valueOf(PropertyUtils.getProperty(item, "name"))) %>:<%= StringEscapeUtils.escapeHtml(String.valueOf(PropertyUtils.getProperty(item, "accessRight"))) %></li>
<% } %>
</ul>
<form method="post" action="<%= request.getContextPath() %>/filefoldersprivilege.do">
<input type="hidden" name="submitState" value="done">
<input type="checkbox" name="applyPrivilegesToContents" value="on"> <input type="checkbox" name="applyPrivilegesRecursively" value="on"> <input type="checkbox" name="replaceExistingPrivileges" value="on">
<input type="submit">
</form>
</body>
</html>
