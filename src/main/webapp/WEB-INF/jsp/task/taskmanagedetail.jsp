<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.model.hr.HrCache, com.e3.orm.e3.TaskReport" %>
<%
	String ctx = request.getContextPath();
%>
<html>
<head><title>任务</title></head>
<body>
<%@ include file="taskInfo.jspf" %>
<%	if (taskInfo != null) {
		String taskId = h(taskInfo.getFid());
		if (reportInfos != null) for (TaskReport r : reportInfos) { %>
<div>
	<p><%= h(HrCache.getInstance().getUser(r.getUserId()).getFname()) %>（<%= r.getCreateDate() == null ? "" : taskFmt.format(r.getCreateDate()) %>）：<%= h(r.getReportContent()) %></p>
	<p><a href="<%= ctx %>/task.do?op=loadTaskSummary&amp;manage=true&amp;taskid=<%= h(u(taskInfo.getFid())) %>&amp;reportid=<%= h(u(r.getFid())) %>">评价</a></p>
	<form method="post" action="<%= ctx %>/task.do?op=addTaskSummary">
		<input type="hidden" name="taskId" value="<%= taskId %>"><input type="hidden" name="reportId" value="<%= h(r.getFid()) %>">
		<input type="text" name="summaryContent" size="50"> <input type="submit" value="评价">
	</form>
	<form method="post" action="<%= ctx %>/task.do?op=delTaskReport"><input type="hidden" name="fid" value="<%= h(r.getFid()) %>"><input type="submit" value="删除汇报"></form>
</div>
<%		} %>
<h2>评分与结束</h2>
<form method="post" action="<%= ctx %>/task.do?op=scoreTask">
	<input type="hidden" name="fid" value="<%= taskId %>"><input type="hidden" name="isScore" value="true">
	评分 <input type="text" name="score" size="4"> <input type="submit" value="评分">
</form>
<form method="post" action="<%= ctx %>/task.do?op=endTask"><input type="hidden" name="fid" value="<%= taskId %>"><input type="submit" value="结束任务"></form>
<p><a href="<%= ctx %>/task.do?op=toEditTask&amp;fid=<%= h(u(taskInfo.getFid())) %>">修改</a></p>
<form method="post" action="<%= ctx %>/task.do?op=delTask"><input type="hidden" name="fid" value="<%= taskId %>"><input type="submit" value="删除任务"></form>
<%	} %>
</body>
</html>
