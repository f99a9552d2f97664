<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%-- The IM client's error page: the handler's errorMessage, else a general text --%>
<html>
<head><title>错误</title></head>
<body>
<p class="error"><%= request.getAttribute("errorMessage") != null ? h(request.getAttribute("errorMessage")) : "操作发生错误" %></p>
</body>
</html>
