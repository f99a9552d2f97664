<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean" %>
<%
	String ctx = request.getContextPath();
	String op = "showReplyMeetReport";
	String searchName = request.getParameter("___searchName");
	String startTime = request.getParameter("___startTime");
	String endTime = request.getParameter("___endTime");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
	String query = h("&___searchName=" + u(searchName) + "&___startTime=" + u(startTime) + "&___endTime=" + u(endTime));
	List<DynaBean> reports = (List<DynaBean>) request.getAttribute("reports");
%>
<html>
<head><title>收到的会议纪要</title></head>
<body>
<h1>收到的会议纪要</h1>
<form method="post" action="<%= ctx %>/meet.do?op=<%= op %>">
	会议 <input type="text" name="___searchName" value="<%= h(searchName) %>">
	时间 <input type="text" name="___startTime" value="<%= h(startTime) %>"> 至 <input type="text" name="___endTime" value="<%= h(endTime) %>"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr><th>会议</th><th>拟稿人</th><th>日期</th><th>纪要</th><th></th></tr>
<%	if (reports != null) for (DynaBean r : reports) {
		String meetId = h(u((String) r.get("meetId")));
		String reportId = h(u((String) r.get("fid"))); %>
	<tr>
		<td><a href="<%= ctx %>/meet.do?op=lookMeetDetail&amp;meetId=<%= meetId %>"><%= h(r.get("meetName")) %></a></td>
		<td><%= h(r.get("userName")) %></td>
		<td><%= h(r.get("sendDate")) %></td>
		<td><%= h(r.get("content")) %></td>
		<td><%= "true".equals(r.get("hasReply")) ? "已回复" : "" %> <a href="<%= ctx %>/meet.do?op=replyMeetReport&amp;reportId=<%= reportId %>&amp;meetId=<%= meetId %>">回复</a></td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/meet.do?op=<%= op %>&amp;page=<%= pageNo - 1 %><%= query %>">上一页</a><% } %>
<%	if (reports != null && reports.size() >= 20) { %><a href="<%= ctx %>/meet.do?op=<%= op %>&amp;page=<%= pageNo + 1 %><%= query %>">下一页</a><% } %>
</p>
</body>
</html>
