<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.MeetRoomBase" %>
<%
	String ctx = request.getContextPath();
	List<MeetRoomBase> rooms = (List<MeetRoomBase>) request.getAttribute("meetroombases");
%>
<html>
<head><title>会议室</title></head>
<body>
<h1>会议室</h1>
<table border="1">
	<tr><th>序号</th><th>名称</th><th>地点</th><th>座位</th><th>说明</th><th></th></tr>
<%	if (rooms != null) for (MeetRoomBase room : rooms) { %>
	<tr>
		<td><%= h(room.getFindex()) %></td>
		<td><%= h(room.getFname()) %></td>
		<td><%= h(room.getAddress()) %></td>
		<td><%= room.getSeats() %></td>
		<td><%= h(room.getMemo()) %></td>
		<td>
			<form method="post" action="<%= ctx %>/meet.do?op=meetRoomOperate">
				<input type="hidden" name="fid" value="<%= h(room.getFid()) %>">
				<input type="text" name="findex" value="<%= h(room.getFindex()) %>" size="3">
				<input type="text" name="fname" value="<%= h(room.getFname()) %>">
				<input type="text" name="address" value="<%= h(room.getAddress()) %>">
				<input type="text" name="seats" value="<%= room.getSeats() %>" size="4">
				<input type="text" name="memo" value="<%= h(room.getMemo()) %>">
				<input type="submit" value="修改">
			</form>
			<a href="<%= ctx %>/meet.do?op=checkRoom&amp;roomId=<%= h(u(room.getFid())) %>">能否删除</a>
			<form method="post" action="<%= ctx %>/meet.do?op=deleteMeetRoomBase">
				<input type="hidden" name="fid" value="<%= h(room.getFid()) %>"><input type="submit" value="删除">
			</form>
		</td>
	</tr>
<%	} %>
</table>
<h2>新建会议室</h2>
<form method="post" action="<%= ctx %>/meet.do?op=meetRoomOperate">
	<input type="hidden" name="state" value="new">
	序号 <input type="text" name="findex" size="3">
	名称 <input type="text" name="fname">
	地点 <input type="text" name="address">
	座位 <input type="text" name="seats" size="4">
	说明 <input type="text" name="memo">
	<input type="submit" value="新建">
</form>
<p><a href="<%= ctx %>/meet.do?op=newMeetFirst">发起会议</a></p>
</body>
</html>
