<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String wltype = (String) request.getAttribute("wltype");
	String[][] types = { { "1", "我的日志" }, { "2", "共享给我的日志" }, { "3", "收到的回复" } };
%>
<html>
<head><title>日志查询</title></head>
<body>
<h1>日志查询</h1>
<form method="get" action="<%= ctx %>/worklog.do">
	<input type="hidden" name="op" value="searchWorkLog">
	<select name="wltype">
<%	for (String[] type : types) { %><option value="<%= type[0] %>"<%= type[0].equals(wltype) ? " selected" : "" %>><%= type[1] %></option><% } %>
	</select>
	日期 <input type="text" name="startDate" value="<%= h(request.getAttribute("startDate")) %>"> 至 <input type="text" name="endDate" value="<%= h(request.getAttribute("endDate")) %>"> (yyyy-MM-dd)
	人员ID（共享给我的） <input type="text" name="userIds">
	页 <input type="text" name="page" value="1" size="3">
	<input type="submit" value="查询">
</form>
<h2>导出</h2>
<form method="get" action="<%= ctx %>/worklog.do">
	<select name="wltype">
<%	for (String[] type : types) { %><option value="<%= type[0] %>"<%= type[0].equals(wltype) ? " selected" : "" %>><%= type[1] %></option><% } %>
	</select>
	日期 <input type="text" name="beginDate" value="<%= h(request.getAttribute("startDate")) %>"> 至 <input type="text" name="endDate" value="<%= h(request.getAttribute("endDate")) %>"> (yyyy-MM-dd)
	人员ID <input type="text" name="userIds">
	<button type="submit" name="op" value="exportCheck">检查</button> <button type="submit" name="op" value="exportUser">导出Excel</button>
</form>
</body>
</html>
