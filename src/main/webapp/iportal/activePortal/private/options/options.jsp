<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.UserOptionsActionForm, com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils" %>
<% UserOptionsActionForm form = (UserOptionsActionForm) session.getAttribute("userOptionsForm");
   MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE"); %>
<html>
<head><title>Options</title></head>
<body>
<% if (error != null) { %><p id="error"><%= StringEscapeUtils.escapeHtml(error.getMessage()) %></p><% } %>
<% if (form != null) { %>
<p id="email"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getEmail())) %></p>
<p id="skin"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getCurrentSkin())) %></p>
<p id="view"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getCurrentView())) %></p>
<p id="dashboardTemplatePath"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getDashboardTemplatePath())) %></p>
<% } %>
</body>
</html>
