<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.TaskBase" %>
<%
	String ctx = request.getContextPath();
	TaskBase task = null;
%>
<html>
<head><title>新建任务</title></head>
<body>
<h1>新建任务</h1>
<form method="post" action="<%= ctx %>/task.do?op=saveTask">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<%@ include file="taskFields.jspf" %>
	<p><input type="submit" value="下发"></p>
</form>
</body>
</html>
