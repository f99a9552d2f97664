<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="tree.jspf" %>
<%
	String ctx = request.getContextPath();
	String catalogId = request.getParameter("catalogId") == null ? "-1" : request.getParameter("catalogId");
	String a = ctx + "/archives.do";
%>
<html>
<head><title>档案管理</title></head>
<body>
<h1>档案管理</h1>
<p><a href="<%= a %>?op=toNewArchives">新建档案</a> | <a href="<%= a %>?op=toShowArchives">档案查阅</a> | <a href="<%= a %>?op=toShowArchivesProcess">借阅审批</a>
 | <a href="<%= a %>?op=getRootArchivesCatalog">全部一级目录</a></p>
<%= tree(request, a + "?op=toArchivesManager&catalogId=") %>
<h2>当前目录 <%= h(catalogId) %></h2>
<p><a href="<%= a %>?op=getChildCatalog&amp;catalogId=<%= h(u(catalogId)) %>">下级目录</a>
 | <a href="<%= a %>?op=getChildArchives&amp;catalogId=<%= h(u(catalogId)) %>">目录中的档案</a>
<%	if (!"-1".equals(catalogId)) { %>
 | <a href="<%= a %>?op=getArchivesCatalog&amp;catalogId=<%= h(u(catalogId)) %>">目录信息</a>
 | <a href="<%= a %>?op=toChildCatalogPowerManager&amp;currCatalogId=<%= h(u(catalogId)) %>">目录权限</a>
<%	} %></p>
<form method="post" action="<%= a %>?op=saveCatalog">
	新建下级目录：名称 <input type="text" name="fname"> 说明 <input type="text" name="fmemo">
	<input type="hidden" name="parentId" value="<%= h(catalogId) %>"><input type="submit" value="新建">
</form>
<%	if (!"-1".equals(catalogId)) { %>
<form method="post" action="<%= a %>?op=updateCatalog">
	<input type="hidden" name="catalogId" value="<%= h(catalogId) %>">
	修改目录：名称 <input type="text" name="fname"> 说明 <input type="text" name="fmemo"> <input type="submit" value="修改">
</form>
<form method="post" action="<%= a %>?op=impowerRootCatalogPower">
	<input type="hidden" name="catalogId" value="<%= h(catalogId) %>">
	管理人（用户id，逗号分隔） <input type="text" name="userIds"> <input type="submit" value="授权">
</form>
<form method="post" action="<%= a %>?op=saveMoveCatalog">
	<input type="hidden" name="catalogId" value="<%= h(catalogId) %>">
	移到目录（id，-1 为顶层） <input type="text" name="parentId"> <input type="submit" value="移动">
</form>
<form method="post" action="<%= a %>?op=deleteCatalog">
	<input type="hidden" name="catalogId" value="<%= h(catalogId) %>"><input type="submit" value="删除目录">
	(<a href="<%= a %>?op=checkCatalogExist&amp;catalogId=<%= h(u(catalogId)) %>">可否删除</a>)
</form>
<%	} %>
<h2>档案</h2>
<form method="get" action="<%= a %>">
	档案id <input type="text" name="archivesId">
	<select name="op">
		<option value="showArchivesDetailByManager">查看</option>
		<option value="toEditArchives">修改</option>
		<option value="endArchives">终止</option>
		<option value="deleteArchives">删除</option>
	</select>
	<input type="submit" value="确定">
</form>
</body>
</html>
