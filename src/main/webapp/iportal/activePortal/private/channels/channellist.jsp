<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.schemas.Channel, com.obvivio.activeportal.forms.ChannelListActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The channels (or the subscribed ones), with the filter and the channel operation that led here. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	ChannelListActionForm form = (ChannelListActionForm) request.getAttribute(mapping.getAttribute());
	String operation = (String) request.getAttribute("channelOperation");
%>
<html>
<head><title>Channels</title></head>
<body>
<% if (operation != null) { %><p id="operation" title="<%= operation %>"></p><% } %>
<p id="filter" title="<%= StringEscapeUtils.escapeHtml(form.getFilter()) %>"></p>
<table id="channels">
<tr><th>Name</th><th>Description</th></tr>
<% if (form.getChannelList() != null) for (Channel channel : form.getChannelList()) { %>
<tr class="channel"><td class="name"><%= StringEscapeUtils.escapeHtml(channel.getName()) %></td><td class="description"><%= StringEscapeUtils.escapeHtml(channel.getDescription()) %></td></tr>
<% } %>
</table>
</body>
</html>
