<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String createUserId = null;
	String receiveIds = request.getParameter("userId");
%>
<html>
<head><title>计划批阅</title></head>
<body>
<h1>计划批阅</h1>
<%@ include file="planForm.jspf" %>
</body>
</html>
