<%@ page contentType="text/html; charset=UTF-8" import="com.obvivio.activeportal.forms.FileUploadActionForm, org.apache.commons.lang.StringEscapeUtils" %>
<% FileUploadActionForm form = (FileUploadActionForm) request.getAttribute("fileUploadActionForm"); %>
<html>
<head><title>Upload</title></head>
<body>
<% if (form != null && form.isUploaded()) { %>
<p id="uploaded">The file is saved as <%= StringEscapeUtils.escapeHtml(form.getFilePath()) %>.</p>
<% } else { %>
<p id="error">No file was uploaded.</p>
<% } %>
</body>
</html>
