<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="tree.jspf" %>
<%
	String ctx = request.getContextPath();
	String a = ctx + "/archives.do";
	String catalogId = request.getParameter("catalogId") == null ? "" : request.getParameter("catalogId");
%>
<html>
<head><title>档案查阅</title></head>
<body>
<h1>档案查阅</h1>
<p><a href="<%= a %>?op=toShowArchivesBorrow">我的借阅</a> | <a href="<%= a %>?op=toShowArchivesProcess">借阅审批</a></p>
<%= tree(request, a + "?op=toShowArchives&catalogId=") %>
<form method="post" action="<%= a %>?op=searchChildArchives">
	<input type="hidden" name="archivesState" value="1">
	目录 <select name="catalogId"><option value="">全部</option><%= options(request, catalogId) %></select>
	题名 <input type="text" name="searchName"> 编号 <input type="text" name="archivesNumber">
	立卷日期 <input type="text" name="startDate"> 至 <input type="text" name="endDate"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<form method="post" action="<%= a %>?op=searchArchives">
	全文检索：目录 <select name="catalogId"><%= options(request, catalogId) %></select>
	题名 <input type="text" name="searchName"> 编号 <input type="text" name="archivesNumber">
	<input type="submit" value="检索">
</form>
<form method="get" action="<%= a %>">
	档案id <input type="text" name="archivesId">
	<select name="op">
		<option value="showArchivesDetail">查看</option>
		<option value="showArchivesPopByRight">查看借阅的档案</option>
		<option value="toNewArchivesBorrow">借阅</option>
	</select>
	<input type="submit" value="确定">
</form>
</body>
</html>
