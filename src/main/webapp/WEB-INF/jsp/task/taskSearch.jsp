<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
%>
<html>
<head><title>任务查询</title></head>
<body>
<h1>任务查询</h1>
<form method="get" action="<%= ctx %>/task.do">
	<input type="hidden" name="op" value="loadReceiveTaskList">
	<%@ include file="taskListForm.jspf" %>
	下发人ID <input type="text" name="sendUser">
	<select name="receiveType"><option value="-1">全部</option><option value="0">接收</option><option value="1">抄送</option></select>
	<input type="submit" value="查询">
</form>
<p>任务：task.do?op=toTaskDetail&amp;fid=…</p>
</body>
</html>
