<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean, com.e3.model.hr.HrCache, com.e3.orm.e3.MeetSendUsers, com.e3.orm.e3.MeetReportBase, com.e3.orm.e3.MeetReportSendUsers" %>
<%
	String ctx = request.getContextPath();
	MeetReportBase report = (MeetReportBase) request.getAttribute("meetReportBase");
	List<DynaBean> tasks = (List<DynaBean>) request.getAttribute("tasklist");
%>
<html>
<head><title>会议详情</title></head>
<body>
<%@ include file="meetInfo.jspf" %>
<%	if (meetInfo != null && meetInfo.getMeetsendUsers() != null) { %>
<h2>回复</h2>
<table border="1">
	<tr><th>人员</th><th>已读</th><th>参加</th><th>回复</th><th>时间</th></tr>
<%		for (MeetSendUsers one : meetInfo.getMeetsendUsers()) { %>
	<tr>
		<td><%= h(HrCache.getInstance().getUser(one.getUserId()).getFname()) %></td>
		<td><%= one.getIsOpen() ? "是" : "否" %></td>
		<td><%= one.getAnswerDate() == null ? "" : one.getIsAgree() ? "参加" : "不参加" %></td>
		<td><%= h(one.getAnswer()) %></td>
		<td><%= one.getAnswerDate() == null ? "" : h(meetFmt.format(one.getAnswerDate())) %></td>
	</tr>
<%		} %>
</table>
<%	} %>
<%	if (report != null) { %>
<h2>会议纪要<%= report.getFtype() == 4 ? "（待审批）" : report.getFtype() == 5 ? "（审批未通过）" : report.getFtype() == 3 ? "" : "（草稿）" %></h2>
<p><%= h(report.getContent()) %></p>
<%		if (request.getAttribute("reportfileNames") != null) { %><p>文件：<%= h(request.getAttribute("reportfileNames")) %></p><% } %>
<%		if (tasks != null && tasks.size() > 0) { %>
<table border="1">
	<tr><th>任务</th><th>开始</th><th>结束</th><th>负责人</th><th>说明</th></tr>
<%			for (DynaBean t : tasks) { %>
	<tr><td><%= h(t.get("fname")) %></td><td><%= h(t.get("startDate")) %></td><td><%= h(t.get("endDate")) %></td><td><%= h(t.get("taskUserName")) %></td><td><%= h(t.get("memo")) %></td></tr>
<%			} %>
</table>
<%		} %>
<%		if (report.getMeetReportsendUsers() != null) for (MeetReportSendUsers one : report.getMeetReportsendUsers()) {
			if (one.getAnswerDate() != null) { %>
<p><%= h(HrCache.getInstance().getUser(one.getUserId()).getFname()) %>：<%= h(one.getAnswer()) %></p>
<%			}
		} %>
<%		if (request.getAttribute("isAppr") != null && report.getFtype() == 4) { %>
<form method="post" action="<%= ctx %>/meet.do?op=apprMeetReport">
	<input type="hidden" name="reportId" value="<%= h(report.getFid()) %>">
	<label><input type="checkbox" name="isSendSms" value="true">短信提醒</label>
	<button type="submit" name="ftype" value="3">审批通过</button> <button type="submit" name="ftype" value="5">不通过</button>
</form>
<%		} %>
<%	} %>
</body>
</html>
