<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.TableParamListActionForm, com.obvivio.schemas.FieldValue, com.obvivio.schemas.Record, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The rows of a table parameter, with the row editor and delete links. --%>
<% TableParamListActionForm form = (TableParamListActionForm) request.getAttribute("tableParamListForm"); %>
<html>
<head><title><%= StringEscapeUtils.escapeHtml(form.getTableDisplayName()) %></title></head>
<body>
<% if (request.getAttribute("javaScriptCommands") != null) { %><%= request.getAttribute("javaScriptCommands") %><% } %>
<table id="rows" title="<%= StringEscapeUtils.escapeHtml(form.getTableName()) %>">
<tr><% for (int i = 0; i < form.getColumnNames().size(); i++) if (!form.getIsHidden()[i]) { %><th><%= StringEscapeUtils.escapeHtml(String.valueOf(form.getColumnNames().get(i))) %></th><% } %></tr>
<% for (int r = 0; form.getRows() != null && r < form.getRows().size(); r++) { FieldValue[] fv = ((Record) form.getRows().get(r)).getFieldValue(); %>
<tr class="row"><% for (int i = 0; i < fv.length; i++) if (i >= form.getIsHidden().length || !form.getIsHidden()[i]) { %><td><%= StringEscapeUtils.escapeHtml(fv[i].getValue()) %></td><% } %>
<td><a href="<%= request.getContextPath() %>/tableRowEditor.do?rowIndex=<%= r %>">Edit</a> <a href="<%= request.getContextPath() %>/tableList.do?deleteRow=<%= r %>">Delete</a></td></tr>
<% } %>
</table>
<a href="<%= request.getContextPath() %>/tableRowEditor.do">Insert</a>
</body>
</html>
