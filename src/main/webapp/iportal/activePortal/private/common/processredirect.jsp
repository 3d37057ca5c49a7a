<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The page to go to: an action's "targeturl", or the "redirectPath" (and "redirectParams") of a client-side redirect.
	String target = (String) request.getAttribute("targeturl");
	if (target == null) {
		target = (String) request.getAttribute("redirectPath");
		String params = (String) request.getAttribute("redirectParams");
		if (target != null && params != null) {
			target = target + (target.indexOf('?') >= 0 ? "&" : "?") + params;
		}
	}
	String href = StringEscapeUtils.escapeHtml(target == null ? request.getContextPath() + "/" : target);
%>
<html>
<head><meta http-equiv="refresh" content="0;url=<%= href %>"><title>Redirect</title></head>
<body><a id="target" href="<%= href %>"><%= href %></a></body>
</html>
