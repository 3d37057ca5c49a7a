<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Ping</title></head>
<body>
<%-- "msg" is the portal's reply, or the server's reply with its lines already marked up. --%>
<p id="reply"><%= request.getAttribute("msg") %></p>
</body>
</html>
