<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.schemas.Channel, com.obvivio.activeportal.forms.SubscribeChannelActionForm, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The channels to subscribe to, each with "yes" or "no" and a checkbox; posted back as checkboxlist (the ticks as yes/no in list order) with submitState done or cancel. --%>
<% SubscribeChannelActionForm form = (SubscribeChannelActionForm) session.getAttribute("subscribeChannelForm"); %>
<html>
<head><title>Subscribe to channels</title></head>
<body>
<form method="post" action="<%= request.getContextPath() %>/subscribechannel.do"
	onsubmit="var flags = []; for (var i = 0, boxes = this.querySelectorAll('input.subscribe'); i &lt; boxes.length; i++) flags.push(boxes[i].checked ? 'yes' : 'no'); this.checkboxlist.value = flags.join(' ');">
<table id="channels">
<% if (form.getAvailableChannels() != null) for (Object item : form.getAvailableChannels()) { Channel channel = (Channel) item; %>
<tr class="channel"><td class="name"><%= StringEscapeUtils.escapeHtml(channel.getName()) %></td><td class="subscribed"><%= channel.getLargeImageURL() %></td><td><input type="checkbox" class="subscribe"<%= "yes".equals(channel.getLargeImageURL()) ? " checked" : "" %>></td></tr>
<% } %>
</table>
<input type="hidden" name="checkboxlist" value="">
<input type="submit" name="submitState" value="done"> <input type="submit" name="submitState" value="cancel">
</form>
</body>
</html>
