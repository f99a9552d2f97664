<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.WorkLogBase, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	WorkLogBase workLog = (WorkLogBase) request.getAttribute("WorkLogBase");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title>工作日志</title></head>
<body>
<%	if (workLog != null) {
		String id = h(u(workLog.getFid())); %>
<h1><%= h(workLog.getTitle()) %></h1>
<p><%= h(workLog.getUserName()) %>，<%= h(com.e3.utils.CommonUtils.format(workLog.getLogDate(), "yyyy-MM-dd")) %>，共享给：<%= h(workLog.getShareNames()) %></p>
<p><%= h(workLog.getLogContent()) %></p>
<%		if (attachList != null) for (AccessoryBase a : attachList) { %><p>附件：<%= h(a.getLogicName()) %></p><% } %>
<p><a href="<%= ctx %>/worklog.do?op=getReplyList&amp;fid=<%= id %>">回复</a></p>
<form method="post" action="<%= ctx %>/worklog.do?op=saveReplyInfo">
	<input type="hidden" name="fid" value="<%= h(workLog.getFid()) %>">
	<textarea name="replyContent" rows="4" cols="60"></textarea> <input type="submit" value="回复">
</form>
<p><a href="<%= ctx %>/worklog.do?op=toEditWorkLog&amp;fid=<%= id %>">修改</a></p>
<form method="post" action="<%= ctx %>/worklog.do?op=delWorkLog"><input type="hidden" name="fid" value="<%= h(workLog.getFid()) %>"><input type="submit" value="删除"></form>
<%	} %>
</body>
</html>
