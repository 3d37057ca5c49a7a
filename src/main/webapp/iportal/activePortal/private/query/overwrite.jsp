<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.beans.CreateQueryBean, org.apache.commons.lang.StringEscapeUtils" %>
<%-- Asks whether to overwrite the existing query file; the answer posts queryOverwrite=true to the wizard. --%>
<% CreateQueryBean bean = (CreateQueryBean) session.getAttribute("createQueryBean"); %>
<html>
<head><title>Overwrite</title></head>
<body>
<p id="file"><%= bean == null ? "" : StringEscapeUtils.escapeHtml(bean.getSaveName()) %></p>
<p id="writable"><%= bean != null && bean.isWritable() %></p>
</body>
</html>
