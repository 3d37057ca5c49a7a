<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.LoginForm, com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.commons.lang.StringEscapeUtils" %>
<%!
	static String h(String s) {
		return s == null ? "" : StringEscapeUtils.escapeHtml(s);
	}

	static String hidden(String name, String value) {
		return value == null || value.length() == 0 ? "" : "<input type=\"hidden\" name=\"" + name + "\" value=\"" + h(value) + "\">";
	}
%>
<%
	LoginForm form = request.getAttribute("loginForm") != null ? (LoginForm) request.getAttribute("loginForm") : new LoginForm();
	MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE");
	String repositoryType = form.getRepositorytype() == null ? "" : form.getRepositorytype();
%>
<html>
<head><title>Log in</title></head>
<body>
<h1>Log in</h1>
<% if (error != null) { %>
<p id="error" title="<%= h(error.getKey()) %>"><%= h(error.getMessage() != null ? error.getMessage() : error.getKey()) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/login.do">
	<input type="hidden" name="loginpostback" value="true">
	<%= hidden("serverurl", form.getServerurl()) %>
	<%= hidden("volume", form.getVolume()) %>
	<%= hidden("targetPage", form.getTargetpage()) %>
	<p>User name <input type="text" name="userid" value="<%= h(form.getUserid()) %>"></p>
	<p>Password <input type="password" name="password" value=""></p>
	<p>Repository <select name="repositorytype">
		<option value="Enterprise"<%= "Enterprise".equalsIgnoreCase(repositoryType) ? " selected" : "" %>>Report server</option>
		<option value="Workgroup"<%= "Workgroup".equalsIgnoreCase(repositoryType) ? " selected" : "" %>>Local repository</option>
	</select></p>
	<p><input type="submit" value="Log in"></p>
</form>
</body>
</html>
