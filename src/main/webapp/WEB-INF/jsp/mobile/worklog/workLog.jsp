<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String userId = request.getParameter("userId");
	String logDate = (String) request.getAttribute("logDate");
%>
<html>
<head><title>工作日志</title></head>
<body>
<h1>工作日志 <%= h(logDate) %></h1>
<p><%= Boolean.TRUE.equals(request.getAttribute("logExist")) ? "今天已写日志" : "今天还没有写日志" %>
 <a href="<%= ctx %>/mobile/worklog.do?op=toShareWorkLog&amp;userId=<%= h(u(userId)) %>">我的日志</a>
 <a href="<%= ctx %>/mobile/worklog.do?op=toReplyWorkLog&amp;userId=<%= h(u(userId)) %>">共享给我的日志</a>
 <a href="<%= ctx %>/mobile/worklog.do?op=toSearch&amp;userId=<%= h(u(userId)) %>">查询</a></p>
<form method="post" action="<%= ctx %>/mobile/worklog.do?op=saveWorkLog">
	<input type="hidden" name="userId" value="<%= h(userId) %>">
	<input type="hidden" name="fid" value="<%= java.util.UUID.randomUUID() %>">
	<input type="hidden" name="attachflag" value="false">
	<p>日期 <input type="text" name="logDate" value="<%= h(logDate) %>"> (yyyy-MM-dd)</p>
	<p>标题 <input type="text" name="logTitle"></p>
	<p><textarea name="logContent" rows="8" cols="40"></textarea></p>
	<p>共享给(人员id，逗号分隔) <input type="text" name="shareIds"> 姓名 <input type="text" name="shareNames"></p>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
