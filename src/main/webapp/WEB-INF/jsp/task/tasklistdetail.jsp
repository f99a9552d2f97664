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
		if (reportInfos != null) for (TaskReport r : reportInfos) { %>
<p><%= h(HrCache.getInstance().getUser(r.getUserId()).getFname()) %>（<%= r.getCreateDate() == null ? "" : taskFmt.format(r.getCreateDate()) %>）：<%= h(r.getReportContent()) %>
	<a href="<%= ctx %>/task.do?op=loadTaskSummary&amp;taskid=<%= h(u(taskInfo.getFid())) %>&amp;reportid=<%= h(u(r.getFid())) %>">评价</a></p>
<%		} %>
<%		if (Integer.valueOf(0).equals(request.getAttribute("taskReceiveType")) && !Integer.valueOf(4).equals(taskInfo.getTaskState())) { %>
<form method="post" action="<%= ctx %>/task.do?op=addTaskReport">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("reportid")) %>">
	<input type="hidden" name="taskid" value="<%= h(taskInfo.getFid()) %>">
	<input type="hidden" name="hasasscessory" value="false">
	<textarea name="reportContent" rows="6" cols="70"></textarea>
	<p><input type="submit" value="汇报"></p>
</form>
<%		} %>
<%	} %>
</body>
</html>
