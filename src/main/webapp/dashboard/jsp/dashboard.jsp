<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.beans.UserInfoBean, com.obvivio.iv.utility.IVParameterAccessor, com.obvivio.mashboard.DashboardUtil, com.obvivio.mashboard.context.DashboardContext, com.obvivio.mashboard.exception.DashboardExecutionException, com.obvivio.mashboard.service.DashboardService, com.obvivio.mashboard.service.tab.DashboardTab, com.obvivio.birt.report.model.api.dashboard.DashboardElementFactory, com.obvivio.birt.report.model.api.dashboard.IDashboardHandle, org.apache.commons.lang.StringEscapeUtils" %>
<%
	// The dashboard opened: the one named, else the personal one, the volume default or template, or the new transient one.
	UserInfoBean user = IVParameterAccessor.getUserInfoBean(request);
	String path = request.getParameter("__design");
	if (path == null && Boolean.TRUE.equals(request.getAttribute("usePersonalDashboard")))
		path = user.getPersonalDashboardPath();
	if (path == null)
		path = (String) (request.getAttribute("_volDefault") != null ? request.getAttribute("_volDefault") : request.getAttribute("_transient"));
	String json = null, error = null;
	if (path != null) {
		DashboardContext context = new DashboardContext(request, response);
		try {
			IDashboardHandle dashboard = new DashboardElementFactory(DashboardTab.openDesign(path, context.getLocale(), request)).getDashboard();
			json = DashboardUtil.getDashboard(dashboard, context, DashboardService.getReferencedDesigns(dashboard, context),
					new DashboardUtil.BooleanValue(false), false).toString();
		} catch (Exception e) {
			error = new DashboardExecutionException(e, 24014, context.getLocale()).getMessage();
		}
	}
%>
<html>
<head><title>Dashboard</title></head>
<body>
<p id="dashboard"><%= StringEscapeUtils.escapeHtml(String.valueOf(path)) %></p>
<% if (request.getAttribute("draftpath") != null) { %><p id="draftpath"><%= StringEscapeUtils.escapeHtml((String) request.getAttribute("draftpath")) %></p><% } %>
<% if (json != null) { %><pre id="json"><%= StringEscapeUtils.escapeHtml(json) %></pre><% } %>
<% if (error != null) { %><p id="error"><%= StringEscapeUtils.escapeHtml(error) %></p><% } %>
</body>
</html>
