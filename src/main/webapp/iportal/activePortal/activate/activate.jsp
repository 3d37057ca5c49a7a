<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.ActivateActionForm, org.apache.commons.lang.StringEscapeUtils" %>
<%
	ActivateActionForm form = request.getAttribute("activateActionForm") != null ? (ActivateActionForm) request.getAttribute("activateActionForm") : new ActivateActionForm();
	boolean reactivate = form.isReactivate() || request.getAttribute("reactivationError") != null;
%>
<html>
<head><title>Activation</title></head>
<body>
<h1>Activation</h1>
<% if (request.getAttribute("reactivationError") != null) { %>
<p id="reactivationError">The reactivation failed.</p>
<% } %>
<% if (form.getErrorMsg() != null) { %>
<p id="error"><%= StringEscapeUtils.escapeHtml(form.getErrorMsg()) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/<%= reactivate ? "checkactivatestatus.do?reactivate=true" : "activate.do" %>">
	<p>Activation code <input type="text" name="activationCode" value="<%= form.getActivationCode() == null ? "" : StringEscapeUtils.escapeHtml(form.getActivationCode()) %>"></p>
	<p><input type="submit" value="Activate"></p>
</form>
</body>
</html>
