<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.beans.GroupBean, com.obvivio.activeportal.beans.SkinBean, com.obvivio.activeportal.forms.SkinEditorActionForm, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The skin being edited: its name, description, and its groups with their images and styles. --%>
<%
	SkinEditorActionForm form = (SkinEditorActionForm) session.getAttribute("skinEditorForm");
%>
<html>
<head><title>Skin editor</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/skineditor.do">
<p id="name"><%= StringEscapeUtils.escapeHtml(form.getSkinConfig().getName()) %></p>
<input id="description" name="description" value="<%= StringEscapeUtils.escapeHtml(form.getDescription()) %>"/>
<p id="reload"><%= form.isDoReload() %></p>
<% for (GroupBean group : form.getGroups()) { %>
<fieldset><legend><%= StringEscapeUtils.escapeHtml(group.getDescription()) %></legend>
<% for (SkinBean image : group.getImages()) { %><img class="image" title="<%= StringEscapeUtils.escapeHtml(image.getImage().getName()) %>" src="<%= request.getContextPath() + image.getImageURL() %>"/>
<% } for (SkinBean[] styles : new SkinBean[][] { group.getColors(), group.getFonts(), group.getStyles() }) for (SkinBean style : styles) { %><span class="style" title="<%= StringEscapeUtils.escapeHtml(style.getStyle().getName()) %>"><%= StringEscapeUtils.escapeHtml(style.getStyle().getValue()) %></span>
<% } %></fieldset>
<% } %>
<button name="command" value="apply">Apply</button><button name="command" value="ok">OK</button><button name="command" value="cancel">Cancel</button>
</form>
</body>
</html>
