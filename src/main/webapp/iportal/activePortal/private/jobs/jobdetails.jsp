<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.obvivio.schemas.JobProperties, com.obvivio.schemas.ParameterValue, com.obvivio.activeportal.beans.LinkBean, com.obvivio.activeportal.forms.GetJobDetailsActionForm, org.apache.struts.Globals, org.apache.struts.action.ActionMapping, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils" %>
<%-- The details of a job (or of a notice's job): its properties, file types, schedule, awaited event and parameters by group. --%>
<%
	ActionMapping mapping = (ActionMapping) request.getAttribute(Globals.MAPPING_KEY);
	GetJobDetailsActionForm form = (GetJobDetailsActionForm) request.getAttribute(mapping.getAttribute());
	JobProperties job = form.getJobAttributes();
	Vector crumbs = (Vector) request.getAttribute("breadcrumbs");
%>
<html>
<head><title>Job details</title></head>
<body>
<p id="breadcrumbs"><% if (crumbs != null) for (Object o : crumbs) { LinkBean crumb = (LinkBean) o; %>/<span><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(crumb.getLabel())) %></span><% } %></p>
<table id="details">
<tr><th>Name</th><td id="name"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getJobName())) %></td></tr>
<tr><th>State</th><td id="state"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getStatus())) %></td></tr>
<tr><th>Completed</th><td id="completed"><%= form.isCompleted() %></td></tr>
<tr><th>Owner</th><td id="owner"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getOwner())) %></td></tr>
<tr><th>Input</th><td id="input" title="<%= form.getInputFileType() == null ? "" : StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getInputFileType().getName())) %>"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getInputFileName())) %></td></tr>
<tr><th>Output</th><td id="output"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(job.getActualOutputFileName() != null ? job.getActualOutputFileName() : job.getRequestedOutputFileName())) %></td></tr>
<tr><th>Schedule</th><td id="schedule"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getScheduleString())) %></td></tr>
<tr><th>Event</th><td id="event"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(form.getEventParameter())) %></td></tr>
</table>
<ul id="parameters">
<% if (form.getListOfGroupNames() != null) for (Object group : form.getListOfGroupNames()) for (Object o : (Vector) form.getListOfParameterGrps().get(group)) { ParameterValue p = (ParameterValue) o; %>
<li class="parameter" title="<%= StringEscapeUtils.escapeHtml(String.valueOf(group)) %>"><%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(p.getName())) %>=<%= StringEscapeUtils.escapeHtml(StringUtils.defaultString(p.getValue())) %></li>
<% } %>
</ul>
</body>
</html>
