<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.TableRowEditorActionForm, com.obvivio.reportcast.utils.beans.message.MessageItem, org.apache.commons.lang.StringEscapeUtils" %>
<%-- One row of a table parameter: its fields, posted back as fieldValues[i].value. --%>
<%
	TableRowEditorActionForm form = (TableRowEditorActionForm) session.getAttribute("tableRowEditorForm");
	MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE");
%>
<html>
<head><title><%= StringEscapeUtils.escapeHtml(form.getTitle()) %></title></head>
<body>
<% if (error != null) { %><p id="error" title="<%= StringEscapeUtils.escapeHtml(error.getKey()) %>"><%= StringEscapeUtils.escapeHtml(error.getMessage() != null ? error.getMessage() : error.getKey()) %></p><% } %>
<form id="row" method="post" action="<%= request.getContextPath() %>/tableRowEditor.do">
<table>
<% for (int i = 0; i < form.getFieldValues().length; i++) { %>
<tr><th><%= StringEscapeUtils.escapeHtml(form.getColumnNames()[i]) %></th>
<td><input type="text" name="fieldValues[<%= i %>].value" value="<%= form.getFieldValues()[i].getValue() == null ? "" : StringEscapeUtils.escapeHtml(form.getFieldValues()[i].getValue()) %>"> <%= StringEscapeUtils.escapeHtml(form.getColumnTypeDescription()[i]) %></td></tr>
<% } %>
</table>
<input type="submit" value="Save">
</form>
</body>
</html>
