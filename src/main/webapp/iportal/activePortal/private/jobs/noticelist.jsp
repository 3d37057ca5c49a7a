<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.schemas.JobNotice, com.obvivio.activeportal.forms.SelectJobNoticesActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils" %>
<%-- The job notices of a channel or the user's personal ones, with the filter and the outcome of a delete that led here. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	SelectJobNoticesActionForm form = (SelectJobNoticesActionForm) request.getAttribute(mapping.getAttribute());
	String operation = (String) request.getAttribute("jobOperation");
%>
<html>
<head><title>Notices</title></head>
<body>
<p id="channel" title="<%= StringEscapeUtils.escapeHtml(form.getChannelName()) %>"><%= StringEscapeUtils.escapeHtml(form.getChannelDisplayName()) %></p>
<% if (operation != null) { %><p id="operation" title="<%= operation %>"></p><% } %>
<p id="filter" title="<%= StringEscapeUtils.escapeHtml(form.getFilter()) %>"></p>
<table id="notices">
<tr><th>Job</th><th>Output</th><th>Completed</th><th>Id</th></tr>
<% if (form.getJobNotices() != null) for (JobNotice notice : form.getJobNotices()) { %>
<tr class="notice"><td class="name"><%= StringEscapeUtils.escapeHtml(notice.getJobName()) %></td><td><%= StringEscapeUtils.escapeHtml(notice.getOutputFileName()) %></td><td><%= notice.getCompletionTime() == null ? "" : notice.getCompletionTime().getTime() %></td><td class="id"><%= StringEscapeUtils.escapeHtml(notice.getJobId()) %></td></tr>
<% } %>
</table>
</body>
</html>
