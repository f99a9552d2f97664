<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.MeetBase, com.e3.orm.e3.MeetRoomBase, com.e3.orm.e3.FileBase" %>
<%
	String ctx = request.getContextPath();
	MeetBase meet = (MeetBase) request.getAttribute("meetBase");
	MeetRoomBase room = (MeetRoomBase) request.getAttribute("roomBase");
	// the meeting's files, posted back as saveMeet reads them
	String fileIds = "", fileNames = "", fileTypes = "";
	if (meet.isHasOtherFile() && meet.getFileSet() != null) for (FileBase f : meet.getFileSet()) {
		String sep = fileIds.length() == 0 ? "" : ",";
		fileIds += sep + f.getFileId();
		fileNames += sep + f.getFileName();
		fileTypes += sep + f.getFileType();
	}
%>
<html>
<head><title>编辑会议</title></head>
<body>
<h1>编辑会议：<%= h(meet.getFname()) %></h1>
<p>会议室：<%= room == null ? "" : h(room.getFname()) %>　主持人：<%= h(request.getAttribute("masterName")) %>　参加人员：<%= h(request.getAttribute("userNames")) %></p>
<form method="post" action="<%= ctx %>/meet.do?op=saveMeet">
	<input type="hidden" name="fid" value="<%= h(meet.getFid()) %>">
	<input type="hidden" name="roomId" value="<%= h(meet.getRoomId()) %>">
	<input type="hidden" name="hasAccessory" value="<%= meet.isHasAccessory() %>">
	<input type="hidden" name="hasOtherFile" value="<%= meet.isHasOtherFile() %>">
	<input type="hidden" name="fileIds" value="<%= h(fileIds) %>">
	<input type="hidden" name="fileNames" value="<%= h(fileNames) %>">
	<input type="hidden" name="fileTypes" value="<%= h(fileTypes) %>">
	<% if (fileNames.length() > 0) { %><p>文件：<%= h(fileNames) %></p><% } %>
	<p>会议名称 <input type="text" name="fname" value="<%= h(meet.getFname()) %>"></p>
	<p>开始 <input type="text" name="startTime" value="<%= h(request.getAttribute("startMeetDay")) %>:00"> 结束 <input type="text" name="endTime" value="<%= h(request.getAttribute("endMeetDay")) %>:00"> (yyyy-MM-dd HH:mm:ss)</p>
	<p>主持人ID <input type="text" name="masterId" value="<%= h(meet.getMasterId()) %>"> 参加人员ID <input type="text" name="userIds" value="<%= h(meet.getUserIds()) %>">（逗号分隔）</p>
	<p>内容<br><textarea name="memo" rows="6" cols="60"><%= h(meet.getMemo()) %></textarea></p>
	<p><label><input type="checkbox" name="isSendSms" value="true">短信提醒</label></p>
	<p><button type="submit" name="ftype" value="3">发布</button> <button type="submit" name="ftype" value="2">保存草稿</button></p>
</form>
<form method="post" action="<%= ctx %>/meet.do?op=deleteMeet">
	<input type="hidden" name="meetId" value="<%= h(meet.getFid()) %>"><input type="submit" value="删除">
</form>
</body>
</html>
