<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.WorkLogBase" %>
<%
	String ctx = request.getContextPath();
	WorkLogBase workLog = (WorkLogBase) request.getAttribute("WorkLogBase");
%>
<html>
<head><title>修改工作日志</title></head>
<body>
<h1>修改工作日志</h1>
<form method="post" action="<%= ctx %>/worklog.do?op=updateWorkLog">
	<input type="hidden" name="fid" value="<%= h(workLog.getFid()) %>">
	<%@ include file="logFields.jspf" %>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
