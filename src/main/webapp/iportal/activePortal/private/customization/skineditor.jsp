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
<% for (int g = 0; g < form.getGroups().length; g++) { GroupBean group = form.getGroups()[g]; %>
<fieldset><legend><%= StringEscapeUtils.escapeHtml(group.getDescription()) %></legend>
<% for (SkinBean image : group.getImages()) { %><img class="image" title="<%= StringEscapeUtils.escapeHtml(image.getImage().getName()) %>" src="<%= request.getContextPath() + image.getImageURL() %>"/>
<% } String[] lists = { "colors", "fonts", "styles" }; SkinBean[][] styles = { group.getColors(), group.getFonts(), group.getStyles() };
for (int l = 0; l < lists.length; l++) for (int s = 0; s < styles[l].length; s++) { %><label><%= StringEscapeUtils.escapeHtml(styles[l][s].getStyle().getName()) %> <input class="style" name="groups[<%= g %>].<%= lists[l] %>[<%= s %>].style.value" value="<%= StringEscapeUtils.escapeHtml(styles[l][s].getStyle().getValue()) %>"/></label>
<% } %></fieldset>
<% } %>
<button name="command" value="apply">Apply</button><button name="command" value="ok">OK</button><button name="command" value="cancel">Cancel</button>
</form>
</body>
</html>
