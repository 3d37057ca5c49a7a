<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.obvivio.schemas.JobProperties, com.obvivio.activeportal.beans.LinkBean, com.obvivio.activeportal.forms.SelectJobsActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils" %>
<%-- The jobs of one state page, with the filter, the breadcrumbs and the outcome of a cancel or delete that led here. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	SelectJobsActionForm form = (SelectJobsActionForm) request.getAttribute(mapping.getAttribute());
	Vector crumbs = (Vector) request.getAttribute("breadcrumbs");
	String operation = (String) request.getAttribute("jobOperation");
	String cancelStatus = (String) request.getAttribute("cancelJobStatusString");
%>
<html>
<head><title>Jobs</title></head>
<body>
<p id="breadcrumbs"><% if (crumbs != null) for (Object o : crumbs) { LinkBean crumb = (LinkBean) o; %>/<span><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(crumb.getLabel())) %></span><% } %></p>
<% if (operation != null) { %><p id="operation" title="<%= operation %>"><%= cancelStatus == null ? "" : StringEscapeUtils.escapeHtml(cancelStatus) %></p><% } %>
<p id="filter" title="<%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getFilter())) %>">failed=<%= form.isCbFail() %> succeeded=<%= form.isCbSuccess() %></p>
<table id="jobs">
<tr><th>Name</th><th>State</th><th>Owner</th><th>Output</th><th>Id</th></tr>
<% if (form.getJobProperties() != null) for (JobProperties job : form.getJobProperties()) { %>
<tr class="job"><td class="name"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getJobName())) %></td><td class="state"><%= job.getState() == null ? "" : job.getState().getValue() %></td><td><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getOwner())) %></td><td><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getActualOutputFileName())) %></td><td class="id"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getJobId())) %></td></tr>
<% } %>
</table>
</body>
</html>
