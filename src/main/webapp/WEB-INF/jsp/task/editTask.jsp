<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.TaskBase" %>
<%
	String ctx = request.getContextPath();
	TaskBase task = (TaskBase) request.getAttribute("taskBase");
%>
<html>
<head><title>修改任务</title></head>
<body>
<h1>修改任务</h1>
<form method="post" action="<%= ctx %>/task.do?op=updateTask">
	<input type="hidden" name="fid" value="<%= h(task.getFid()) %>">
	<input type="hidden" name="pid" value="<%= h(task.getPfid()) %>">
	<%@ include file="taskFields.jspf" %>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
