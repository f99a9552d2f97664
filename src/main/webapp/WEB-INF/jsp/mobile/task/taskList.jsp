<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.TaskType" %>
<%
	String ctx = request.getContextPath();
	List<TaskType> taskTypes = (List<TaskType>) request.getAttribute("taskTypes");
	boolean manage = "toTaskManage".equals(request.getParameter("op"));
%>
<html>
<head><title><%= manage ? "我下发的任务" : "我的任务" %></title></head>
<body>
<h1><%= manage ? "我下发的任务" : "我的任务" %></h1>
<form method="post" action="<%= ctx %>/mobile/task.do?op=<%= manage ? "loadTaskManageList" : "loadReceiveTaskList" %>">
	<input type="hidden" name="userId" value="<%= h(request.getParameter("userId")) %>">
	<p>标题 <input type="text" name="taskTitle"> 类型 <select name="taskType"><option value="">全部</option>
<%	if (taskTypes != null) for (TaskType t : taskTypes) { %>
		<option value="<%= h(t.getFid()) %>"><%= h(t.getTname()) %></option>
<%	} %>
	</select></p>
	<p>从 <input type="text" name="startDate"> 到 <input type="text" name="endDate"> (yyyy-MM-dd)</p>
	<p><input type="submit" value="查询"></p>
</form>
</body>
</html>
