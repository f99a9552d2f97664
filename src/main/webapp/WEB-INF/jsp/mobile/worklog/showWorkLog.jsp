<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.WorkLogBase, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	WorkLogBase log = (WorkLogBase) request.getAttribute("WorkLogBase");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
%>
<html>
<head><title>工作日志</title></head>
<body>
<%	if (log == null) { %>
<p>日志不存在</p>
<%	} else { %>
<h1><%= h(log.getTitle()) %></h1>
<p><%= h(log.getUserName()) %> <%= log.getLogDate() == null ? "" : df.format(log.getLogDate()) %> 共享给：<%= h(log.getShareNames()) %></p>
<div><%= h(log.getLogContent()) %></div>
<%	if (attachList != null) for (AccessoryBase a : attachList) { %>
<p><a href="<%= ctx %>/mobile/attach.do?op=down&amp;attach_id=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a></p>
<%	} %>
<h2>回复</h2>
<form method="post" action="<%= ctx %>/mobile/worklog.do?op=saveReplyInfo">
	<input type="hidden" name="userId" value="<%= h(request.getParameter("userId")) %>">
	<input type="hidden" name="fid" value="<%= h(log.getFid()) %>">
	<p><textarea name="replyContent" rows="4" cols="40"></textarea></p>
	<p><input type="submit" value="回复"></p>
</form>
<%	} %>
</body>
</html>
