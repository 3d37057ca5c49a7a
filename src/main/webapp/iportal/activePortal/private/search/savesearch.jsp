<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.SaveSearchActionForm, org.apache.commons.lang.StringEscapeUtils" %>
<%-- Saving a search: the suggested name and folder, and the overwrite question when the file exists. --%>
<% SaveSearchActionForm form = (SaveSearchActionForm) session.getAttribute("saveSearchForm"); %>
<html>
<head><title>Save search</title></head>
<body>
<% if (request.getAttribute("fileExistJSCommand") != null) { %><script id="fileExist"><%= request.getAttribute("fileExistJSCommand") %></script><% } %>
<form method="post" action="<%= request.getContextPath() %>/savesearch.do">
<input type="text" name="searchFileName" value="<%= StringEscapeUtils.escapeHtml(form.getSearchFileName()) %>">
<input type="text" name="searchFileLocation" value="<%= StringEscapeUtils.escapeHtml(form.getSearchFileLocation()) %>">
<input type="text" name="searchFileDescription" value="<%= form.getSearchFileDescription() == null ? "" : StringEscapeUtils.escapeHtml(form.getSearchFileDescription()) %>">
<input type="hidden" name="overwriteSearchFile" value="">
<input type="submit" name="saveSearch" value="Save"> <input type="submit" name="cancelSaveSearch" value="Cancel">
</form>
</body>
</html>
