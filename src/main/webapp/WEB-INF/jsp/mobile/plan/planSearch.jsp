<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String createUserId = null;
	String receiveIds = null;
%>
<html>
<head><title>计划查询</title></head>
<body>
<h1>计划查询</h1>
<%@ include file="planForm.jspf" %>
</body>
</html>
