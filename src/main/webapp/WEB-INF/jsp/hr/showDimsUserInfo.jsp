<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/hr/tree.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>离职人员</title></head>
<body>
<h1>离职人员：<%= h(request.getAttribute("rootUnitName")) %></h1>
<% tree(out, request, "/hr.do?op=showDimsUnitInfo&unitId="); %>
<p><a href="<%= ctx %>/hr.do?op=getDimsSetList&amp;page=1">全部离职人员</a></p>
<form method="post" action="<%= ctx %>/hr.do?op=getDimsByName">
	<input type="hidden" name="page" value="1">
	姓名或工号 <input type="text" name="searchname"> <input type="submit" value="查询">
</form>
</body>
</html>
