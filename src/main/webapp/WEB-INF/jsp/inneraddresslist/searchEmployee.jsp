<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/hr/tree.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>内部通讯录</title></head>
<body>
<h1>内部通讯录：<%= h(request.getAttribute("rootUnitName")) %></h1>
<% tree(out, request, "/inneraddresslist.do?op=showUnitInfo&unitId="); %>
<p><a href="<%= ctx %>/inneraddresslist.do?op=showUnitInfo&amp;unitId=<%= h(u((String) request.getAttribute("unitId"))) %>">本部门</a>
	| <a href="<%= ctx %>/inneraddresslist.do?op=toGroup">通讯组</a>
	| <a href="<%= ctx %>/inneraddresslist.do?op=showSelectBox">选择通讯组</a></p>
<%-- answers the found people as JSON --%>
<form method="post" action="<%= ctx %>/inneraddresslist.do?op=searchEmployee">
	姓名、电话或部门 <input type="text" name="searchName"> <input type="submit" value="查找">
</form>
<%-- exportCheck answers success when there is something to export --%>
<form method="post" action="<%= ctx %>/inneraddresslist.do?op=exportUser">
	<input type="hidden" name="isAll" value="1">
	导出 <select name="exportType"><option value="1">Excel</option><option value="2">CSV</option><option value="3">vCard</option></select>
	<input type="submit" value="导出">
</form>
</body>
</html>
