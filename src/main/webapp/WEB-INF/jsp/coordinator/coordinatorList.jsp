<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	// toCoordinatorList (in work), toCoordinatorListHistory (finished) or toCoordinatorSearch (all)
	String op = request.getParameter("op");
	boolean search = "toCoordinatorSearch".equals(op);
	String isfinish = "toCoordinatorListHistory".equals(op) ? "1" : "0";
%>
<html>
<head><title>协作事项</title></head>
<body>
<h1><%= search ? "协作事项查询" : "1".equals(isfinish) ? "已完成的协作事项" : "协作事项" %></h1>
<p>共 <%= h(request.getAttribute("coordinatorListNumber")) %> 项。
	<a href="<%= ctx %>/coordinator.do?op=toCoordinatorList">工作中</a> | <a href="<%= ctx %>/coordinator.do?op=toCoordinatorListHistory">已完成</a> | <a href="<%= ctx %>/coordinator.do?op=toCoordinatorSearch">查询</a></p>
<form method="post" action="<%= ctx %>/coordinator.do?op=<%= search ? "getCoordinatorBaseListOnSearch" : "getCoordinatorBaseListOnManagerPage" %>">
<%	if (!search) { %><input type="hidden" name="isfinish" value="<%= isfinish %>"><% } %>
	名称 <input type="text" name="coordinator_fname">
	创建时间 <input type="text" name="startDate"> 至 <input type="text" name="endDate"> (yyyy-MM-dd)
	页 <input type="text" name="page" value="1" size="3">
	<input type="submit" value="列表">
</form>
<h2>新建协作事项</h2>
<form method="post" action="<%= ctx %>/coordinator.do?op=saveCoordinator">
	<input type="hidden" name="action" value="insert">
	名称 <input type="text" name="fname">
	参与人（用户编号，逗号分隔） <input type="text" name="userids">
	<input type="submit" value="新建">
</form>
<form method="get" action="<%= ctx %>/coordinator.do"><input type="hidden" name="op" value="toCoordinatorShow">打开协作事项（编号） <input type="text" name="fid"> <input type="submit" value="打开"></form>
</body>
</html>
