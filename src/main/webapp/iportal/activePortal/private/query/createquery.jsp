<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map, com.obvivio.activeportal.beans.CreateQueryBean, com.obvivio.activeportal.forms.QueryActionForm, com.obvivio.reportcast.utils.beans.message.MessageItem, com.obvivio.schemas.ColumnDefinition, com.obvivio.schemas.FilterCriteria, org.apache.struts.Globals, org.apache.commons.lang.StringEscapeUtils" %>
<%-- A tab of the query wizard (loadTab): the data source's columns, the selected columns, sort columns and
     filters of the query, and the script of a run or a popup; posted back with saveTab, the transaction
     token, the tab's fields (content: selectedColumns; sorting: name and sortOrder of each sort column,
     sortNewColumn, sortNewSortOrder; filters: filterNewColumn, filterNewOperator, filterNewValue), the tab
     to show next (loadTab) and a button (back, next, finish, save, run, cancel). --%>
<%!
	static String h(Object value) {
		return value == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(value));
	}
%>
<%
	QueryActionForm form = (QueryActionForm) request.getAttribute("queryForm");
	CreateQueryBean bean = (CreateQueryBean) session.getAttribute("createQueryBean");
	MessageItem error = (MessageItem) request.getAttribute("__ERROR__MESSAGE");
	ColumnDefinition[] columns = (ColumnDefinition[]) request.getAttribute("columnFilters");
	Map sortColumns = (Map) request.getAttribute("sortColumns");
	// the first tab when the request names none
	String tab = form.getLoadTab() != null || bean == null ? form.getLoadTab() : bean.getDisplayedTabs()[0];
%>
<html>
<head><title><%= h(request.getAttribute("TITLE")) %></title></head>
<body>
<% if (error != null) { %><p id="error" title="<%= h(error.getKey()) %>"><%= h(error.getMessage() != null ? error.getMessage() : error.getKey()) %></p><% } %>
<% if (request.getAttribute("javaScriptCommands") != null) { %><%= request.getAttribute("javaScriptCommands") %><% } %>
<p id="tab"><%= h(tab) %></p>
<p id="schedule"><%= bean == null ? "" : h(bean.getScheduleType()) + " " + h(bean.getRecurringDay()) %></p>
<p id="selected"><%= bean == null ? "" : h(bean.getSelectedColumnsAsString()) %></p>
<table id="columns">
<% for (int i = 0; columns != null && i < columns.length; i++) { %>
<tr class="column"><td class="name"><%= h(columns[i].getName()) %></td><td><%= columns[i].getDataType() %></td></tr>
<% } %>
</table>
<table id="sort">
<% if (sortColumns != null) for (Object entry : sortColumns.entrySet()) { Map.Entry e = (Map.Entry) entry; %>
<tr class="sort"><td class="name"><%= h((String) e.getKey()) %></td><td><%= e.getValue() %></td></tr>
<% } %>
</table>
<table id="filters">
<% if (bean != null) for (FilterCriteria filter : bean.getFilters()) { %>
<tr class="filter"><td class="name"><%= h(filter.getName()) %></td><td><%= h(filter.getOperation()) %></td><td><%= h(filter.getValue()) %></td></tr>
<% } %>
</table>
<form method="post" action="<%= request.getContextPath() %><%= ((org.apache.struts.action.ActionMapping) request.getAttribute(Globals.MAPPING_KEY)).getPath() %>.do">
<input type="hidden" name="<%= org.apache.struts.taglib.html.Constants.TOKEN_KEY %>" value="<%= session.getAttribute(Globals.TRANSACTION_TOKEN_KEY) %>">
<% if (bean == null) { %><input type="hidden" name="loadTab" value="<%= h(tab) %>"><% } else { %>
<select name="loadTab"><% for (String t : bean.getDisplayedTabs()) { %><option<%= t.equals(tab) ? " selected" : "" %>><%= h(t) %></option><% } %></select> <input type="submit" value="Show"><% } %>
<input type="hidden" name="saveTab" value="<%= h(tab) %>">
<% if ("content".equals(tab) && bean != null) { %><input type="text" name="selectedColumns" value="<%= h(bean.getSelectedColumnsAsString()) %>"><% } %>
<% if ("sorting".equals(tab) && bean != null) { %>
<% for (Object entry : bean.getSortColumns().entrySet()) { Map.Entry e = (Map.Entry) entry; %>
<input type="hidden" name="name" value="<%= h(e.getKey()) %>"><select name="sortOrder"><option<%= "asc".equals(e.getValue()) ? " selected" : "" %>>asc</option><option<%= "desc".equals(e.getValue()) ? " selected" : "" %>>desc</option></select>
<% } %>
<select name="sortNewColumn"><option value=""></option><% for (Object c : bean.getSelectedColumns()) { %><option><%= h(c) %></option><% } %></select>
<select name="sortNewSortOrder"><option>asc</option><option>desc</option></select>
<% } %>
<% if ("filters".equals(tab) && bean != null) { %>
<select name="filterNewColumn"><option value=""></option><% for (ColumnDefinition c : bean.getColumnFilters()) { %><option><%= h(c.getName()) %></option><% } %></select>
<select name="filterNewOperator"><% for (String op : bean.getFilterOperators()) { %><option><%= h(op) %></option><% } %></select>
<input type="text" name="filterNewValue" value="">
<% } %>
<input type="hidden" name="continueExecute" value="">
<input type="text" name="queryName" value="<%= h(form.getQueryName()) %>">
<input type="submit" name="back" value="Back"> <input type="submit" name="next" value="Next"> <input type="submit" name="finish" value="Finish">
<input type="submit" name="save" value="Save"> <input type="submit" name="run" value="Run"> <input type="submit" name="cancel" value="Cancel">
</form>
</body>
</html>
