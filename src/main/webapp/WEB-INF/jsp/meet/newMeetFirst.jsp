<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.MeetRoomBase" %>
<%
	String ctx = request.getContextPath();
	List<MeetRoomBase> rooms = (List<MeetRoomBase>) request.getAttribute("roomList");
%>
<html>
<head><title>发起会议：选择会议室</title></head>
<body>
<h1>发起会议：选择会议室和日期</h1>
<p>当天已有的会议：<a href="<%= ctx %>/meet.do?op=checkDateMeet">今天</a>（按日期：meet.do?op=checkDateMeet&amp;startDate=yyyy-MM-dd）</p>
<form method="get" action="<%= ctx %>/meet.do">
	<input type="hidden" name="op" value="newMeetSecond">
	会议室 <select name="roomId">
<%	if (rooms != null) for (MeetRoomBase room : rooms) { %>
		<option value="<%= h(room.getFid()) %>"><%= h(room.getFname()) %>（<%= h(room.getAddress()) %>，<%= room.getSeats() %>座）</option>
<%	} %>
	</select>
	日期 <input type="text" name="startTime"> (yyyy-MM-dd)
	<input type="submit" value="下一步">
</form>
</body>
</html>
