<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<% String code = StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("activationCode"))); %>
<html>
<head><title>Activation</title></head>
<body>
<h1>Activation</h1>
<p id="code">The activation code <%= code %> is accepted by the activation service. Activate the server with it?</p>
<form method="post" action="<%= request.getContextPath() %>/checkactivatestatus.do">
	<input type="hidden" name="activationCode" value="<%= code %>">
	<p><input type="submit" value="Activate"></p>
</form>
</body>
</html>
