<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>错误</title></head>
<body>
<p class="error"><%= request.getAttribute("error") != null ? h(request.getAttribute("error")) : "操作发生错误" %></p>
<p><a href="javascript:history.back()">返回</a></p>
</body>
</html>
