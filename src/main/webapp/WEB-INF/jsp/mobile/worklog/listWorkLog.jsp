<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.WorkLogBase" %>
<%
	String ctx = request.getContextPath();
	String userId = request.getParameter("userId");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	List<WorkLogBase> mine = (List<WorkLogBase>) request.getAttribute("myWorkLogBases");
	List<WorkLogBase> shared = (List<WorkLogBase>) request.getAttribute("shareWorkLogBases");
	List<WorkLogBase> logs = mine != null ? mine : shared;
%>
<html>
<head><title>工作日志</title></head>
<body>
<h1><%= mine != null ? "我的日志" : "共享给我的日志" %></h1>
<ul>
<%	if (logs != null) for (WorkLogBase log : logs) { %>
	<li><%= log.getLogDate() == null ? "" : df.format(log.getLogDate()) %> <%= h(log.getUserName()) %>
		<a href="<%= ctx %>/mobile/worklog.do?op=showOtherWorkLog&amp;userId=<%= h(u(userId)) %>&amp;fid=<%= h(u(log.getFid())) %>"><%= h(log.getTitle()) %></a>
<%		if (mine != null) { %> <a href="<%= ctx %>/mobile/worklog.do?op=toEditWorkLog&amp;fid=<%= h(u(log.getFid())) %>">编辑</a><% } %>
	</li>
<%	} %>
</ul>
</body>
</html>
