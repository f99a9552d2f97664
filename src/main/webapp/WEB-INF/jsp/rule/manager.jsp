<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/archives/tree.jspf" %>
<%
	String ctx = request.getContextPath();
	String catalogId = request.getParameter("catalogId") == null ? "-1" : request.getParameter("catalogId");
	String a = ctx + "/rule.do";
%>
<html>
<head><title>制度管理</title></head>
<body>
<h1>制度管理</h1>
<p><a href="<%= a %>?op=toNewRule&amp;catalogId=<%= h(u(catalogId)) %>">新建制度</a> | <a href="<%= a %>?op=toShowRule">制度查阅</a>
 | <a href="<%= a %>?op=getRootRuleCatalog">全部一级目录</a></p>
<%= tree(request, a + "?op=toRuleManager&catalogId=") %>
<h2>当前目录 <%= h(catalogId) %></h2>
<p><a href="<%= a %>?op=getChildCatalog&amp;catalogId=<%= h(u(catalogId)) %>">下级目录</a>
 | <a href="<%= a %>?op=getChildRule&amp;catalogId=<%= h(u(catalogId)) %>&amp;ruleState=1,2,3&amp;showDraft=true">目录中的制度</a>
<%	if (!"-1".equals(catalogId)) { %>
 | <a href="<%= a %>?op=getRuleCatalog&amp;catalogId=<%= h(u(catalogId)) %>">目录信息</a>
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
<form method="post" action="<%= a %>?op=saveMoveCatalog">
	<input type="hidden" name="catalogId" value="<%= h(catalogId) %>">
	移到目录（id，-1 为顶层） <input type="text" name="parentId"> <input type="submit" value="移动">
</form>
<form method="post" action="<%= a %>?op=deleteCatalog">
	<input type="hidden" name="catalogId" value="<%= h(catalogId) %>"><input type="submit" value="删除目录">
	(<a href="<%= a %>?op=checkCatalogExist&amp;catalogId=<%= h(u(catalogId)) %>">可否删除</a>)
</form>
<%	} %>
<form method="post" action="<%= a %>?op=impowerRootCatalogPower">
	一级目录id <input type="text" name="catalogId" value="<%= "-1".equals(catalogId) ? "" : h(catalogId) %>">
	管理人（用户id，逗号分隔） <input type="text" name="userIds"> <input type="submit" value="授权">
</form>
<h2>制度</h2>
<form method="get" action="<%= a %>">
	制度id <input type="text" name="ruleId">
	<select name="op">
		<option value="showRuleDetailByManager">查看</option>
		<option value="toEditRule">修改</option>
		<option value="endRule">终止</option>
		<option value="deleteRule">删除</option>
	</select>
	<input type="submit" value="确定">
</form>
</body>
</html>
