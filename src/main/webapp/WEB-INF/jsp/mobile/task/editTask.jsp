<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.TaskBase, com.e3.orm.e3.TaskType, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	TaskBase task = (TaskBase) request.getAttribute("taskBase");
	List<TaskType> taskTypes = (List<TaskType>) request.getAttribute("taskTypes");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
%>
<html>
<head><title>编辑任务</title></head>
<body>
<h1>编辑任务</h1>
<%	if (task != null) { %>
<form method="post" action="<%= ctx %>/mobile/task.do?op=updateTask">
	<input type="hidden" name="userId" value="<%= h(task.getSendUserId()) %>">
	<input type="hidden" name="fid" value="<%= h(task.getFid()) %>">
	<input type="hidden" name="pid" value="<%= h(task.getPfid()) %>">
	<input type="hidden" name="taskRadio" value="<%= task.getTaskUserIds() == null ? "unit" : "user" %>">
	<input type="hidden" name="showRadio" value="<%= task.getShowUserIds() == null ? "unit" : "user" %>">
	<input type="hidden" name="isCopyReciever" value="<%= h(request.getAttribute("isCopyReciever")) %>">
	<input type="hidden" name="hasAsscessory" value="<%= task.getHasAsscessory() %>">
	<p>标题 <input type="text" name="taskTitle" value="<%= h(task.getTaskTitle()) %>"> 编号 <input type="text" name="taskNo" value="<%= h(task.getTaskNo()) %>"></p>
	<p>类型 <select name="taskType">
<%	if (taskTypes != null) for (TaskType t : taskTypes) { %>
		<option value="<%= h(t.getFid()) %>"<%= t.getFid().equals(task.getTaskType()) ? " selected" : "" %>><%= h(t.getTname()) %></option>
<%	} %>
	</select> <select name="taskLevel"><option value="0">普通</option><option value="1"<%= task.getTaskLevel() != null && task.getTaskLevel() == 1 ? " selected" : "" %>>紧急</option></select></p>
	<p>待办(id，逗号分隔) <input type="text" name="recieverIds" value="<%= h(task.getTaskUserIds() == null ? task.getTaskUnitIds() : task.getTaskUserIds()) %>">
	名称 <input type="text" name="recieverNames" value="<%= h(task.getTaskUserNames() == null ? task.getTaskUnitNames() : task.getTaskUserNames()) %>"></p>
	<p>抄送(id) <input type="text" name="copyRecieverIds" value="<%= h(task.getShowUserIds() == null ? task.getShowUnitIds() : task.getShowUserIds()) %>">
	名称 <input type="text" name="copyRecieverNames" value="<%= h(task.getShowUserNames() == null ? task.getShowUnitNames() : task.getShowUserNames()) %>"></p>
	<p>从 <input type="text" name="startDate" value="<%= task.getStartDate() == null ? "" : df.format(task.getStartDate()) %>">
	到 <input type="text" name="endDate" value="<%= task.getEndDate() == null ? "" : df.format(task.getEndDate()) %>"></p>
	<p><textarea name="taskContent" rows="8" cols="40"><%= h(task.getTaskContent()) %></textarea></p>
	<p><input type="submit" value="保存"></p>
</form>
<%	if (attachList != null) for (AccessoryBase a : attachList) { %>
<p><a href="<%= ctx %>/mobile/attach.do?op=down&amp;attach_id=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a></p>
<%	} %>
<%	} %>
</body>
</html>
