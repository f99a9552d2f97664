<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.ArchivesCatalogPower" %>
<%
	String ctx = request.getContextPath();
	String catalogId = request.getParameter("currCatalogId");
	List<ArchivesCatalogPower> powers = (List<ArchivesCatalogPower>) request.getAttribute("catalogPowerList");
	// powerType: 1 不可查阅, 2 不可复制, 3 不可下载
	String[] names = { "", "不可查阅", "不可复制", "不可下载" };
%>
<html>
<head><title>目录权限</title></head>
<body>
<h1>目录权限</h1>
<table border="1">
	<tr><th>权限</th><th>全公司</th><th>人员</th></tr>
<%	if (powers != null) for (ArchivesCatalogPower p : powers) { %>
	<tr>
		<td><%= p.getPowerType() != null && p.getPowerType() > 0 && p.getPowerType() < names.length ? names[p.getPowerType()] : h(p.getPowerType()) %></td>
		<td><%= Boolean.TRUE.equals(p.getIsAll()) ? "是" : "否" %></td>
		<td><%= h(p.getUserIds()) %></td>
	</tr>
<%	} %>
</table>
<form method="post" action="<%= ctx %>/archives.do?op=setCatalogPowerManager">
	<input type="hidden" name="catalogId" value="<%= h(catalogId) %>">
	<select name="powerType"><option value="1">不可查阅</option><option value="2">不可复制</option><option value="3">不可下载</option></select>
	<select name="isAll"><option value="false">指定人员</option><option value="true">全公司</option></select>
	人员（用户id，逗号分隔） <input type="text" name="userIds">
	<input type="submit" value="设置">
</form>
</body>
</html>
