<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.LogUserIo" %>
<%
	String ctx = request.getContextPath();
	String searchName = request.getParameter("___searchName");
	String startTime = (String) request.getAttribute("startTime");
	String endTime = (String) request.getAttribute("endTime");
	String sortName = request.getParameter("sortName");
	String sortType = request.getParameter("sortType");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
	// the search, kept in the sort and page links
	String query = h("&___searchName=" + u(searchName) + "&___startTime=" + u(startTime) + "&___endTime=" + u(endTime));
	// LogUserIo.outReason as set by its writers
	String[] reasons = { "注销", "超时", "锁屏后退出", "超出授权数", "账号或密码错误" };
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	List<LogUserIo> userLogs = (List<LogUserIo>) request.getAttribute("userLogs");
%>
<html>
<head><title>登录日志</title></head>
<body>
<h1>登录日志</h1>
<form method="post" action="<%= ctx %>/logon.do?op=showVisitLog">
	用户 <input type="text" name="___searchName" value="<%= h(searchName) %>">
	时间 <input type="text" name="___startTime" value="<%= h(startTime) %>"> 至 <input type="text" name="___endTime" value="<%= h(endTime) %>"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr>
		<th>用户</th>
		<th>账号</th>
		<th>IP</th>
		<th><a href="<%= ctx %>/logon.do?op=showVisitLog&amp;sortName=inTime&amp;sortType=<%= "inTime".equals(sortName) && "desc".equals(sortType) ? "asc" : "desc" %><%= query %>">登录时间</a></th>
		<th>退出时间</th>
		<th>结果</th>
		<th>退出原因</th>
	</tr>
<%	if (userLogs != null) for (LogUserIo one : userLogs) { %>
	<tr>
		<td><%= h(one.getUserId()) %></td>
		<td><%= h(one.getAccount()) %></td>
		<td><%= h(one.getIp()) %></td>
		<td><%= one.getInTime() == null ? "" : fmt.format(one.getInTime()) %></td>
		<td><%= one.getOutTime() == null ? "" : fmt.format(one.getOutTime()) %></td>
		<td><%= one.getIoState() ? "成功" : "失败" %></td>
		<td><%= one.getOutTime() == null ? "" : one.getOutReason() >= 0 && one.getOutReason() < reasons.length ? reasons[one.getOutReason()] : String.valueOf(one.getOutReason()) %></td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/logon.do?op=showVisitLog&amp;page=<%= pageNo - 1 %>&amp;sortName=<%= h(u(sortName)) %>&amp;sortType=<%= h(u(sortType)) %><%= query %>">上一页</a><% } %>
<%	if (userLogs != null && userLogs.size() >= 20) { %><a href="<%= ctx %>/logon.do?op=showVisitLog&amp;page=<%= pageNo + 1 %>&amp;sortName=<%= h(u(sortName)) %>&amp;sortType=<%= h(u(sortType)) %><%= query %>">下一页</a><% } %>
</p>
<form method="post" action="<%= ctx %>/logon.do?op=delteVisitLog">
	删除登录日志，<select name="delSelect">
		<option value="keep30">保留最近30天</option>
		<option value="keep90">保留最近90天</option>
		<option value="keepHY">保留最近540天</option>
		<option value="all">全部删除</option>
	</select>
	<input type="submit" value="删除">
</form>
</body>
</html>
