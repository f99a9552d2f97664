<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean, com.e3.orm.e3.MeetJoinUsers, com.e3.orm.e3.MeetReportBase, com.e3.orm.e3.FileBase" %>
<%
	String ctx = request.getContextPath();
	MeetReportBase report = (MeetReportBase) request.getAttribute("reportbase");
	List<MeetJoinUsers> sendUsers = (List<MeetJoinUsers>) request.getAttribute("sendUsers");
	List<DynaBean> tasks = (List<DynaBean>) request.getAttribute("tasklist");
	String joined = "", notJoined = "", taskValue = "";
	if (sendUsers != null) for (MeetJoinUsers one : sendUsers) {
		if (one.getIsJoined()) {
			joined += (joined.length() == 0 ? "" : ",") + one.getUserId();
		} else {
			notJoined += (notJoined.length() == 0 ? "" : ",") + one.getUserId();
		}
	}
	// the tasks in the form saveMeetReport reads: fields joined by /0, tasks by /1
	if (tasks != null) for (DynaBean t : tasks) {
		taskValue += (taskValue.length() == 0 ? "" : "/1") + t.get("fname") + "/0" + t.get("startDate") + "/0" + t.get("endDate")
				+ "/0" + (t.get("taskUserId") == null ? "" : t.get("taskUserId")) + "/0" + (t.get("memo") == null ? "" : t.get("memo"));
	}
	String others = (String) request.getAttribute("otherUserIds");
	String apprUserIds = (String) request.getAttribute("apprUserIds");
	String reportContent = report.getContent();
	// the report's files, posted back as saveMeetReport reads them
	String fileIds = "", fileNames = "", fileTypes = "";
	if (report.isHasFile() && report.getFileSet() != null) for (FileBase f : report.getFileSet()) {
		String sep = fileIds.length() == 0 ? "" : ",";
		fileIds += sep + f.getFileId();
		fileNames += sep + f.getFileName();
		fileTypes += sep + f.getFileType();
	}
%>
<html>
<head><title>编辑会议纪要</title></head>
<body>
<%@ include file="meetInfo.jspf" %>
<h2>编辑会议纪要</h2>
<form method="post" action="<%= ctx %>/meet.do?op=saveMeetReport">
	<input type="hidden" name="reportId" value="<%= h(report.getFid()) %>">
	<input type="hidden" name="meetId" value="<%= h(report.getMeetId()) %>">
	<input type="hidden" name="hasAccessory" value="<%= report.isHasAccessory() %>">
	<input type="hidden" name="hasFile" value="<%= fileIds.length() > 0 %>">
	<input type="hidden" name="fileIds" value="<%= h(fileIds) %>">
	<input type="hidden" name="fileNames" value="<%= h(fileNames) %>">
	<input type="hidden" name="fileTypes" value="<%= h(fileTypes) %>">
	<% if (fileNames.length() > 0) { %><p>文件：<%= h(fileNames) %></p><% } %>
	<%@ include file="reportFields.jspf" %>
</form>
<form method="post" action="<%= ctx %>/meet.do?op=deleteReport">
	<input type="hidden" name="reportId" value="<%= h(report.getFid()) %>"><input type="submit" value="删除纪要">
</form>
</body>
</html>
