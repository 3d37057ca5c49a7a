<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.beans.CreateQueryBean, org.apache.commons.lang.StringEscapeUtils" %>
<%-- Confirms a saved query file, or a submitted query job (jobId). --%>
<% CreateQueryBean bean = (CreateQueryBean) session.getAttribute("createQueryBean"); %>
<html>
<head><title>Confirmation</title></head>
<body>
<% if (request.getParameter("jobId") != null) { %><p id="jobId"><%= StringEscapeUtils.escapeHtml(request.getParameter("jobId")) %></p>
<% } else { %><p id="file"><%= bean == null ? "" : StringEscapeUtils.escapeHtml(bean.getSaveName()) %></p><% } %>
</body>
</html>
