<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.SubmitJobActionForm, com.obvivio.reportcast.utils.beans.message.MessageItem, com.obvivio.schemas.ParameterDefinition, com.obvivio.schemas.ParameterValue, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The parameter page of a run or a schedule: the form's parameters, posted back (postback=true) as parameters[i].value with invokeSubmit=true. --%>
<%
	SubmitJobActionForm form = (SubmitJobActionForm) session.getAttribute("AcSubmitJobActionForm");
	MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE");
	ParameterDefinition[] defs = form == null ? null : form.getParameterDefinitions();
	ParameterValue[] values = form == null ? null : form.getParameters();
%>
<html>
<head><title><%= StringEscapeUtils.escapeHtml(String.valueOf(request.getAttribute("TITLE"))) %></title></head>
<body>
<% if (error != null) { %><p id="error" title="<%= StringEscapeUtils.escapeHtml(error.getKey()) %>"><%= StringEscapeUtils.escapeHtml(error.getMessage() != null ? error.getMessage() : error.getKey()) %></p><% } %>
<% if (request.getAttribute("javaScriptCommands") != null) { %><%= request.getAttribute("javaScriptCommands") %><% } %>
<form id="submit" method="post" action="<%= request.getContextPath() %>/submitjob.do">
<input type="hidden" name="postback" value="true">
<input type="hidden" name="invokeSubmit" value="true">
<input type="hidden" name="inputfile" value="<%= form == null ? "" : StringEscapeUtils.escapeHtml(form.getInputfile()) %>">
<input type="hidden" name="jobType" value="<%= form == null ? "" : StringEscapeUtils.escapeHtml(form.getJobType()) %>">
<p id="input"><%= form == null ? "" : StringEscapeUtils.escapeHtml(form.getInputfile()) %></p>
<table id="parameters">
<% for (int i = 0; defs != null && values != null && i < defs.length && i < values.length; i++) { if (Boolean.TRUE.equals(defs[i].getIsHidden())) continue; %>
<tr><th><%= StringEscapeUtils.escapeHtml(defs[i].getDisplayName() != null ? defs[i].getDisplayName() : defs[i].getName()) %><%= Boolean.TRUE.equals(defs[i].getIsRequired()) ? " *" : "" %></th>
<td><input type="hidden" name="parameters[<%= i %>].name" value="<%= StringEscapeUtils.escapeHtml(values[i].getName()) %>"><input type="hidden" name="parameters[<%= i %>].valueIsNull" value="false">
<input type="text" class="parameter" name="parameters[<%= i %>].value" value="<%= values[i].getValue() == null ? "" : StringEscapeUtils.escapeHtml(values[i].getValue()) %>"></td></tr>
<% } %>
</table>
<input type="submit" value="Run">
</form>
</body>
</html>
