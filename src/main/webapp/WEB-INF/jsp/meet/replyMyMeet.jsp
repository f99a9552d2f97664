<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.model.hr.HrCache, com.e3.orm.e3.MeetSendUsers" %>
<%
	String ctx = request.getContextPath();
	List<MeetSendUsers> sendUsers = (List<MeetSendUsers>) request.getAttribute("sendUsers");
%>
<html>
<head><title>回复会议</title></head>
<body>
<%@ include file="meetInfo.jspf" %>
<table border="1">
	<tr><th>人员</th><th>参加</th><th>回复</th></tr>
<%	if (sendUsers != null) for (MeetSendUsers one : sendUsers) { %>
	<tr>
		<td><%= h(HrCache.getInstance().getUser(one.getUserId()).getFname()) %></td>
		<td><%= one.getAnswerDate() == null ? "" : one.getIsAgree() ? "参加" : "不参加" %></td>
		<td><%= h(one.getAnswer()) %></td>
	</tr>
<%	} %>
</table>
<form method="post" action="<%= ctx %>/meet.do?op=answerMyMeet">
	<input type="hidden" name="meetId" value="<%= meetInfo == null ? "" : h(meetInfo.getFid()) %>">
<%	if (!"true".equals(request.getAttribute("onlyReturn"))) { %>
	<p><label><input type="radio" name="isAgree" value="1" checked>参加</label> <label><input type="radio" name="isAgree" value="0">不参加</label></p>
	<p>回复<br><textarea name="answercontent" rows="4" cols="60"></textarea></p>
<%	} %>
	<p>转发给（人员ID，逗号分隔） <input type="text" name="returnIds"> <label><input type="checkbox" name="isReturn" value="1">转发</label>
		说明 <input type="text" name="returnContent"></p>
	<p><label><input type="checkbox" name="isSendSms" value="true">短信提醒</label> <input type="submit" value="回复"></p>
</form>
</body>
</html>
