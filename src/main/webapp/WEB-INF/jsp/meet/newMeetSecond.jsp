<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.MeetRoomBase" %>
<%
	String ctx = request.getContextPath();
	MeetRoomBase room = (MeetRoomBase) request.getAttribute("roomBase");
	String day = (String) request.getAttribute("startTime");
	day = day == null ? "" : day;
%>
<html>
<head><title>发起会议</title></head>
<body>
<h1>发起会议：<%= room == null ? "" : h(room.getFname()) %></h1>
<form method="post" action="<%= ctx %>/meet.do?op=saveMeet">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("meetId")) %>">
	<input type="hidden" name="roomId" value="<%= room == null ? "" : h(room.getFid()) %>">
	<input type="hidden" name="hasAccessory" value="false">
	<input type="hidden" name="hasOtherFile" value="false">
	<p>会议名称 <input type="text" name="fname"></p>
	<p>开始 <input type="text" name="startTime" value="<%= h(day) %> 09:00:00"> 结束 <input type="text" name="endTime" value="<%= h(day) %> 10:00:00"> (yyyy-MM-dd HH:mm:ss，与本会议室已有会议时间重叠时不能保存)</p>
	<p>主持人ID <input type="text" name="masterId"> 参加人员ID <input type="text" name="userIds">（逗号分隔）</p>
	<p>内容<br><textarea name="memo" rows="6" cols="60"></textarea></p>
	<p><label><input type="checkbox" name="isSendSms" value="true">短信提醒</label></p>
	<p><button type="submit" name="ftype" value="3">发布</button> <button type="submit" name="ftype" value="2">保存草稿</button></p>
</form>
</body>
</html>
