<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.Date, java.text.SimpleDateFormat, com.e3.model.hr.HrCache" %>
<%
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
	Date start = (Date) request.getAttribute("startDate");
	Date end = (Date) request.getAttribute("endDate");
%>
<html>
<head><title>周计划</title></head>
<body>
<h1>周计划 <%= start == null ? "" : fmt.format(start) %> 至 <%= end == null ? "" : fmt.format(end) %></h1>
<p>计划编号：<%= h(request.getAttribute("planId")) %> 查看人：<%= h(HrCache.getInstance().getUser((String) request.getAttribute("userId")).getFname()) %></p>
</body>
</html>
