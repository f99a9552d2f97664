<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.model.hr.HrCache, com.e3.orm.e3.TaskBase, com.e3.orm.e3.TaskReport, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	TaskBase task = (TaskBase) request.getAttribute("TaskBase");
	List<TaskReport> reportList = (List<TaskReport>) request.getAttribute("reportList");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
%>
<html>
<head><title>任务</title></head>
<body>
<%	if (task == null) { %>
<p>任务不存在</p>
<%	} else { %>
<h1><%= h(task.getTaskTitle()) %></h1>
<p>编号 <%= h(task.getTaskNo()) %>，类型 <%= h(task.getTaskType()) %>，<%= task.getTaskLevel() != null && task.getTaskLevel() == 1 ? "紧急" : "普通" %>，
下发人 <%= h(task.getSendUserName()) %>，待办 <%= h(task.getTaskUserNames() == null ? task.getTaskUnitNames() : task.getTaskUserNames()) %>，
<%= task.getStartDate() == null ? "" : df.format(task.getStartDate()) %> 至 <%= task.getEndDate() == null ? "" : df.format(task.getEndDate()) %>，评分 <%= h(request.getAttribute("taskScore")) %></p>
<div><%= h(task.getTaskContent()) %></div>
<%	if (attachList != null) for (AccessoryBase a : attachList) { %>
<p><a href="<%= ctx %>/mobile/attach.do?op=down&amp;attach_id=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a></p>
<%	} %>
<h2>汇报</h2>
<ul>
<%	if (reportList != null) for (TaskReport r : reportList) { %>
	<li><%= h(HrCache.getInstance().getUser(r.getUserId()).getFname()) %>（<%= r.getCreateDate() == null ? "" : df.format(r.getCreateDate()) %>）：<%= h(r.getReportContent()) %></li>
<%	} %>
</ul>
<form method="post" action="<%= ctx %>/mobile/task.do?op=addTaskReport">
	<input type="hidden" name="userId" value="<%= h(request.getParameter("userId")) %>">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("reportid")) %>">
	<input type="hidden" name="taskid" value="<%= h(task.getFid()) %>">
	<p><textarea name="reportContent" rows="4" cols="40"></textarea></p>
	<p><input type="submit" value="汇报"></p>
</form>
<%	} %>
</body>
</html>
