<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The folder tree that the action wrote. --%>
<html>
<head><title>Tree</title></head>
<body>
<%= request.getAttribute("htmlTreeCode") %>
</body>
</html>
