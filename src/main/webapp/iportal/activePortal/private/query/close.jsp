<%@ page contentType="text/html; charset=UTF-8" %>
<%-- Closes the query wizard's window after an error that ends it. --%>
<html>
<head><title>Close</title></head>
<body>
<script>window.close();</script>
</body>
</html>
