<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.WorkLogBase, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	WorkLogBase log = (WorkLogBase) request.getAttribute("WorkLogBase");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
%>
<html>
<head><title>编辑工作日志</title></head>
<body>
<h1>编辑工作日志</h1>
<%	if (log != null) { %>
<form method="post" action="<%= ctx %>/mobile/worklog.do?op=updateWorkLog">
	<input type="hidden" name="userId" value="<%= h(log.getUserId()) %>">
	<input type="hidden" name="fid" value="<%= h(log.getFid()) %>">
	<input type="hidden" name="attachflag" value="<%= log.getHasAsscessory() %>">
	<p>日期 <input type="text" name="logDate" value="<%= log.getLogDate() == null ? "" : df.format(log.getLogDate()) %>"></p>
	<p>标题 <input type="text" name="logTitle" value="<%= h(log.getTitle()) %>"></p>
	<p><textarea name="logContent" rows="8" cols="40"><%= h(log.getLogContent()) %></textarea></p>
	<p>共享给(人员id) <input type="text" name="shareIds" value="<%= h(log.getShareIds()) %>">
	姓名 <input type="text" name="shareNames" value="<%= h(log.getShareNames()) %>"></p>
	<p><input type="submit" value="保存"></p>
</form>
<%	if (attachList != null) for (AccessoryBase a : attachList) { %>
<p><a href="<%= ctx %>/mobile/attach.do?op=down&amp;attach_id=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a></p>
<%	} %>
<form method="post" action="<%= ctx %>/mobile/worklog.do?op=delWorkLog">
	<input type="hidden" name="fid" value="<%= h(log.getFid()) %>">
	<input type="submit" value="删除">
</form>
<%	} %>
</body>
</html>
