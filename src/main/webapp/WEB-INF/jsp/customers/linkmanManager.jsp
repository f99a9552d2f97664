<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>联系人管理</title></head>
<body>
<h1>联系人管理</h1>
<p><a href="<%= ctx %>/linkman.do?op=toAddLinkMan">新增联系人</a></p>
<form method="post" action="<%= ctx %>/linkman.do?op=getLinkManList">
	姓名 <input type="text" name="name">
	客户 <input type="text" name="customersName">
	状态 <%= enumSelect("state", request.getAttribute("customerStateListInfo"), null) %>
	重要程度 <%= enumSelect("importance", request.getAttribute("customerImportanceListInfo"), null) %>
	第 <input type="text" name="page" value="1" size="3"> 页，每页 <input type="text" name="rowCount" value="20" size="3"> 条
	<input type="submit" value="查询">
</form>
<p>查询答复为 JSON（enumLinkMans 每行的 fid）；查看联系人：<%= h(ctx) %>/linkman.do?op=viewLinkMan&amp;fid=…</p>
</body>
</html>
