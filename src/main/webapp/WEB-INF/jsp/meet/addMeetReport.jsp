<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.MeetSendUsers" %>
<%
	String ctx = request.getContextPath();
	List<MeetSendUsers> sendUsers = (List<MeetSendUsers>) request.getAttribute("sendUsers");
	String joined = "";
	if (sendUsers != null) for (MeetSendUsers one : sendUsers) {
		joined += (joined.length() == 0 ? "" : ",") + one.getUserId();
	}
	String notJoined = "", others = "", taskValue = "", apprUserIds = "", reportContent = "";
%>
<html>
<head><title>会议纪要</title></head>
<body>
<%@ include file="meetInfo.jspf" %>
<h2>写会议纪要</h2>
<form method="post" action="<%= ctx %>/meet.do?op=saveMeetReport">
	<input type="hidden" name="reportId" value="<%= h(request.getAttribute("reportId")) %>">
	<input type="hidden" name="meetId" value="<%= meetInfo == null ? "" : h(meetInfo.getFid()) %>">
	<input type="hidden" name="hasAccessory" value="false">
	<input type="hidden" name="hasFile" value="false">
	<%@ include file="reportFields.jspf" %>
</form>
</body>
</html>
