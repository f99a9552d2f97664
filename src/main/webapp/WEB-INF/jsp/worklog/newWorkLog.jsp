<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.WorkLogBase" %>
<%
	String ctx = request.getContextPath();
	WorkLogBase workLog = null;
	if (request.getAttribute("logDate") == null) {
		request.setAttribute("logDate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
	}
%>
<html>
<head><title>写工作日志</title></head>
<body>
<h1>写工作日志</h1>
<form method="post" action="<%= ctx %>/worklog.do?op=saveWorkLog">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<%@ include file="logFields.jspf" %>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
