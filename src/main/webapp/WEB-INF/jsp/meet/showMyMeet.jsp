<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean" %>
<%
	String ctx = request.getContextPath();
	String op = "showMyMeet";
	String searchName = request.getParameter("___searchName");
	String startTime = request.getParameter("___startTime");
	String endTime = request.getParameter("___endTime");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
	String query = h("&___searchName=" + u(searchName) + "&___startTime=" + u(startTime) + "&___endTime=" + u(endTime));
	String[] states = { "已结束", "进行中", "未开始" };
	List<DynaBean> meets = (List<DynaBean>) request.getAttribute("meets");
%>
<html>
<head><title>我参加的会议</title></head>
<body>
<h1>我参加的会议</h1>
<form method="post" action="<%= ctx %>/meet.do?op=<%= op %>">
	名称 <input type="text" name="___searchName" value="<%= h(searchName) %>">
	时间 <input type="text" name="___startTime" value="<%= h(startTime) %>"> 至 <input type="text" name="___endTime" value="<%= h(endTime) %>"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr><th>会议</th><th>会议室</th><th>主持人</th><th>开始</th><th>结束</th><th>状态</th><th>回复</th><th></th></tr>
<%	if (meets != null) for (DynaBean m : meets) {
		String id = h(u((String) m.get("fid")));
		String state = (String) m.get("state"); %>
	<tr>
		<td><a href="<%= ctx %>/meet.do?op=lookMeetDetail&amp;meetId=<%= id %>"><%= h(m.get("fname")) %></a></td>
		<td><%= h(m.get("roomName")) %></td>
		<td><%= h(m.get("masterName")) %></td>
		<td><%= h(m.get("startDate")) %></td>
		<td><%= h(m.get("endDate")) %></td>
		<td><%= "4".equals(m.get("ftype")) ? "已终止" : state == null ? "" : states[Integer.parseInt(state)] %></td>
		<td><%= "true".equals(m.get("hasReturn")) ? "已回复" : "未回复" %></td>
		<td><a href="<%= ctx %>/meet.do?op=replyMyMeet&amp;meetId=<%= id %>">回复</a></td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/meet.do?op=<%= op %>&amp;page=<%= pageNo - 1 %><%= query %>">上一页</a><% } %>
<%	if (meets != null && meets.size() >= 20) { %><a href="<%= ctx %>/meet.do?op=<%= op %>&amp;page=<%= pageNo + 1 %><%= query %>">下一页</a><% } %>
</p>
<p><a href="<%= ctx %>/meet.do?op=newMeetFirst">发起会议</a></p>
</body>
</html>
