<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String wltype = (String) request.getAttribute("wltype");
%>
<html>
<head><title>查询工作日志</title></head>
<body>
<h1>查询工作日志</h1>
<form method="post" action="<%= ctx %>/mobile/worklog.do?op=searchWorkLog">
	<input type="hidden" name="userId" value="<%= h(request.getParameter("userId")) %>">
	<p><select name="wltype">
		<option value="1"<%= "1".equals(wltype) ? " selected" : "" %>>我的日志</option>
		<option value="2"<%= "2".equals(wltype) ? " selected" : "" %>>共享日志</option>
	</select> 共享人(人员id) <input type="text" name="userIds"></p>
	<p>从 <input type="text" name="startDate" value="<%= h(request.getAttribute("startDate")) %>">
	到 <input type="text" name="endDate" value="<%= h(request.getAttribute("endDate")) %>"> (yyyy-MM-dd)</p>
	<p><input type="submit" value="查询"></p>
</form>
</body>
</html>
