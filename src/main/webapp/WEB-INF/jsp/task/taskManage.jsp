<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.TaskType" %>
<%
	String ctx = request.getContextPath();
	List<TaskType> taskTypes = (List<TaskType>) request.getAttribute("taskTypes");
%>
<html>
<head><title>任务管理</title></head>
<body>
<h1>任务管理</h1>
<p><a href="<%= ctx %>/task.do?op=toNewTask">新建任务</a> <a href="<%= ctx %>/task.do?op=toTaskList">我接收的任务</a></p>
<h2>我下发的任务</h2>
<form method="get" action="<%= ctx %>/task.do">
	<input type="hidden" name="op" value="loadTaskManageList">
	<%@ include file="taskListForm.jspf" %>
	<input type="submit" value="查询">
</form>
<p>任务：task.do?op=toTaskManageDetail&amp;fid=…</p>
<h2>任务类型</h2>
<ul>
<%	if (taskTypes != null) for (TaskType type : taskTypes) { %>
	<li><%= h(type.getTname()) %> <%= h(type.getSmemo()) %>
		<form method="post" action="<%= ctx %>/task.do?op=delTaskType"><input type="hidden" name="fid" value="<%= h(type.getFid()) %>"><input type="submit" value="删除"></form></li>
<%	} %>
</ul>
<form method="post" action="<%= ctx %>/task.do?op=addTaskType">
	名称 <input type="text" name="tname"> 说明 <input type="text" name="smemo"> <input type="submit" value="添加类型">
</form>
</body>
</html>
