<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String createUserId = request.getParameter("userId");
	String receiveIds = null;
%>
<html>
<head><title>我的计划</title></head>
<body>
<h1>我的计划</h1>
<%@ include file="planForm.jspf" %>
</body>
</html>
