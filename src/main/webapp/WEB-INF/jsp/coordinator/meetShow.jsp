<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/ebb/p.jspf" %>
<%@ page import="java.util.List" %>
<%
	Object meet = request.getAttribute("meetBase");
	Object room = request.getAttribute("roomBase");
	Object report = request.getAttribute("meetReportBase");
	List<?> tasks = (List<?>) request.getAttribute("tasklist");
%>
<html>
<head><title>会议</title></head>
<body>
<%	if (meet == null) { %>
<p>该会议不存在。</p>
<%	} else { %>
<h1><%= h(p(meet, "fname")) %></h1>
<p>日期：<%= h(request.getAttribute("meetDay")) %> 开始：<%= h(p(meet, "startDate")) %> 结束：<%= h(p(meet, "endDate")) %></p>
<p>会议室：<%= h(p(room, "fname")) %> <%= h(p(room, "address")) %></p>
<p>主持人：<%= h(request.getAttribute("masterName")) %> 参会人：<%= h(request.getAttribute("userNames")) %></p>
<p>相关文件：<%= h(request.getAttribute("meetfileNames")) %></p>
<div><%= p(meet, "memo") == null ? "" : p(meet, "memo") %></div>
<%		if (report != null) { %>
<h2>会议纪要</h2>
<p>相关文件：<%= h(request.getAttribute("reportfileNames")) %></p>
<table border="1">
	<tr><th>任务</th><th>负责人</th><th>开始</th><th>结束</th></tr>
<%			if (tasks != null) for (Object t : tasks) { %>
	<tr><td><%= h(p(t, "fname")) %></td><td><%= h(p(t, "taskUserName")) %></td><td><%= h(p(t, "startDate")) %></td><td><%= h(p(t, "endDate")) %></td></tr>
<%			} %>
</table>
<%		} %>
<%	} %>
</body>
</html>
