<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.schemas.Channel, com.obvivio.activeportal.forms.SubscribeChannelActionForm, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The channels to subscribe to, each with "yes" or "no"; posted back as checkboxlist (the flags in list order) with submitState done or cancel. --%>
<% SubscribeChannelActionForm form = (SubscribeChannelActionForm) session.getAttribute("subscribeChannelForm"); %>
<html>
<head><title>Subscribe to channels</title></head>
<body>
<table id="channels">
<% if (form.getAvailableChannels() != null) for (Object item : form.getAvailableChannels()) { Channel channel = (Channel) item; %>
<tr class="channel"><td class="name"><%= StringEscapeUtils.escapeHtml(channel.getName()) %></td><td class="subscribed"><%= channel.getLargeImageURL() %></td></tr>
<% } %>
</table>
<form method="post" action="<%= request.getContextPath() %>/subscribechannel.do">
<input type="hidden" name="checkboxlist" value="">
<input type="submit" name="submitState" value="done"> <input type="submit" name="submitState" value="cancel">
</form>
</body>
</html>
