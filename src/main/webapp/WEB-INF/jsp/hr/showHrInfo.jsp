<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/hr/tree.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>组织机构</title></head>
<body>
<h1>组织机构：<%= h(request.getAttribute("rootUnitName")) %></h1>
<% tree(out, request, "/hr.do?op=showUnitInfo&unitId="); %>
<p><a href="<%= ctx %>/hr.do?op=showUnitInfo&amp;unitId=<%= h(u((String) request.getAttribute("unitId"))) %>">当前部门</a>
	| <a href="<%= ctx %>/hr.do?op=showDimsUserInfo">离职人员</a></p>
</body>
</html>
