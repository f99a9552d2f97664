<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean, com.e3.model.hr.HrCache, com.e3.orm.e3.MeetReportBase, com.e3.orm.e3.MeetReportSendUsers" %>
<%
	String ctx = request.getContextPath();
	MeetReportBase report = (MeetReportBase) request.getAttribute("meetReportBase");
	List<DynaBean> tasks = (List<DynaBean>) request.getAttribute("tasklist");
%>
<html>
<head><title>回复会议纪要</title></head>
<body>
<%@ include file="meetInfo.jspf" %>
<%	if (report != null) { %>
<h2>会议纪要</h2>
<p><%= h(report.getContent()) %></p>
<%		if (tasks != null) for (DynaBean t : tasks) { %>
<p>任务：<%= h(t.get("fname")) %>，<%= h(t.get("startDate")) %> 至 <%= h(t.get("endDate")) %>，<%= h(t.get("taskUserName")) %>，<%= h(t.get("memo")) %></p>
<%		} %>
<h2>回复</h2>
<%		if (report.getMeetReportsendUsers() != null) for (MeetReportSendUsers one : report.getMeetReportsendUsers()) {
			if (one.getAnswerDate() != null) { %>
<p><%= h(HrCache.getInstance().getUser(one.getUserId()).getFname()) %>：<%= h(one.getAnswer()) %></p>
<%			}
		} %>
<form method="post" action="<%= ctx %>/meet.do?op=saveAnswerReport">
	<input type="hidden" name="reportId" value="<%= h(report.getFid()) %>">
	<input type="hidden" name="meetId" value="<%= h(report.getMeetId()) %>">
	<textarea name="answercontent" rows="4" cols="60"></textarea>
	<label><input type="checkbox" name="isSendSms" value="true">短信提醒</label>
	<input type="submit" value="回复">
</form>
<%	} %>
</body>
</html>
