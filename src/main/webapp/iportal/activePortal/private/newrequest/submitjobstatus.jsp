<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%-- A job submitted to the report server: its id, name, input and schedule. --%>
<html>
<head><title>Job submitted</title></head>
<body>
<table id="job">
<tr><th>Job</th><td id="jobId"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("jobId")) %></td></tr>
<tr><th>Name</th><td id="jobName"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("jobName")) %></td></tr>
<tr><th>Report</th><td id="inputFile"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("inputFile")) %></td></tr>
<tr><th>Schedule</th><td id="scheduleType"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("scheduleType")) %></td></tr>
</table>
</body>
</html>
