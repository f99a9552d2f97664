<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.WorkLogBase" %>
<%
	String ctx = request.getContextPath();
	List<WorkLogBase> mine = (List<WorkLogBase>) request.getAttribute("myWorkLogBases");
	List<WorkLogBase> shared = (List<WorkLogBase>) request.getAttribute("shareWorkLogBases");
%>
<html>
<head><title>工作日志</title></head>
<body>
<%	if (mine != null) { %>
<h1>我的日志</h1>
<ul>
<%		for (WorkLogBase one : mine) { %>
	<li><a href="<%= ctx %>/worklog.do?op=showWorkLog&amp;fid=<%= h(u(one.getFid())) %>"><%= h(one.getTitle()) %></a> 共享给：<%= h(one.getShareNames()) %></li>
<%		} %>
</ul>
<%	} %>
<%	if (shared != null) { %>
<h1>共享给我的日志</h1>
<ul>
<%		for (WorkLogBase one : shared) { %>
	<li><a href="<%= ctx %>/worklog.do?op=showOtherWorkLog&amp;fid=<%= h(u(one.getFid())) %>"><%= h(one.getTitle()) %></a>（<%= h(one.getUserName()) %>）</li>
<%		} %>
</ul>
<%	} %>
<p><a href="<%= ctx %>/worklog.do?op=toNewWorkLog">写日志</a></p>
</body>
</html>
