<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String logDate = (String) request.getAttribute("logDate");
%>
<html>
<head><title>工作日志</title></head>
<body>
<h1>工作日志</h1>
<p>今天（<%= h(logDate) %>）<%= Boolean.TRUE.equals(request.getAttribute("logExist")) ? "已写日志" : "还没有写日志" %>。</p>
<ul>
	<li><a href="<%= ctx %>/worklog.do?op=toListWorkLog&amp;date=<%= h(u(logDate)) %>">今天的日志</a></li>
	<li><a href="<%= ctx %>/worklog.do?op=toNewWorkLog">写日志</a></li>
	<li><a href="<%= ctx %>/worklog.do?op=toShareWorkLog">我的日志</a> <a href="<%= ctx %>/worklog.do?op=toReplyWorkLog">共享给我的日志</a></li>
	<li><a href="<%= ctx %>/worklog.do?op=toSearch">日志查询与导出</a></li>
	<li>有日志的日期：worklog.do?op=loadSchedule&amp;year=…&amp;month=…；最新回复：<a href="<%= ctx %>/worklog.do?op=loadNewReply">查看</a>；最新共享：<a href="<%= ctx %>/worklog.do?op=loadNewShare">查看</a></li>
</ul>
<form method="get" action="<%= ctx %>/worklog.do">
	<input type="hidden" name="op" value="toListWorkLog">
	日期 <input type="text" name="date" value="<%= h(logDate) %>"> (yyyy-MM-dd) <input type="submit" value="查看">
</form>
</body>
</html>
