<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.SkinManagerActionForm, com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The skins: name, description, default, public, the name offered for a copy; and the error of the last operation. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	SkinManagerActionForm form = (SkinManagerActionForm) request.getAttribute(mapping.getAttribute());
	MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE");
%>
<html>
<head><title>Skins</title></head>
<body>
<% if (error != null) { %><p id="error" title="<%= StringEscapeUtils.escapeHtml(error.getKey()) %>"><%= StringEscapeUtils.escapeHtml(error.getMessage() != null ? error.getMessage() : error.getKey()) %></p><% } %>
<p id="reload"><%= form.isDoReload() %></p>
<table id="skins">
<% for (SkinManagerActionForm.SkinItem skin : form.getSkins()) { %>
<tr id="skin-<%= StringEscapeUtils.escapeHtml(skin.getName()) %>"><td class="name"><%= StringEscapeUtils.escapeHtml(skin.getName()) %></td><td class="description"><%= StringEscapeUtils.escapeHtml(skin.getDescription()) %></td><td class="default"><%= skin.isDefault() %></td><td class="public"><%= skin.isPublic() %></td><td class="clonename"><%= StringEscapeUtils.escapeHtml(skin.getCloneName()) %></td></tr>
<% } %>
</table>
</body>
</html>
