<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/archives/tree.jspf" %>
<%
	String ctx = request.getContextPath();
	String a = ctx + "/rule.do";
	String catalogId = request.getParameter("catalogId") == null ? "" : request.getParameter("catalogId");
%>
<html>
<head><title>制度查阅</title></head>
<body>
<h1>制度查阅</h1>
<%= tree(request, a + "?op=toShowRule&catalogId=") %>
<form method="post" action="<%= a %>?op=searchChildRule">
	<input type="hidden" name="ruleState" value="1">
	目录 <select name="catalogId"><option value="">全部</option><%= options(request, catalogId) %></select>
	名称 <input type="text" name="searchName"> 编号 <input type="text" name="ruleNumber">
	发布日期 <input type="text" name="startDate"> 至 <input type="text" name="endDate"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<form method="post" action="<%= a %>?op=searchRule">
	<input type="hidden" name="ruleState" value="1">
	检索：目录 <select name="catalogId"><option value="">全部</option><%= options(request, catalogId) %></select>
	名称 <input type="text" name="searchName"> 编号 <input type="text" name="ruleNumber">
	<input type="submit" value="检索">
</form>
<form method="get" action="<%= a %>">
	<input type="hidden" name="op" value="showRuleDetail">
	制度id <input type="text" name="ruleId"> <input type="submit" value="查看">
</form>
</body>
</html>
