<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean, com.e3.orm.e3.HrUnit, com.e3.orm.e3.HrUser" %>
<%
	String ctx = request.getContextPath();
	HrUnit unit = (HrUnit) request.getAttribute("unit");
	String unitId = unit.getFid();
	List<DynaBean> childrenUnit = (List<DynaBean>) request.getAttribute("childrenUnit");
	List<HrUser> users = (List<HrUser>) request.getAttribute("users");
%>
<html>
<head><title>部门：<%= h(unit.getFname()) %></title></head>
<body>
<h1>部门：<%= h(unit.getFname()) %></h1>
<table border="1">
	<tr><th>编码</th><td><%= h(unit.getFcode()) %></td></tr>
	<tr><th>简称</th><td><%= h(unit.getNickName()) %></td></tr>
	<tr><th>上级部门</th><td><%= h(request.getAttribute("reportUnitName")) %></td></tr>
	<tr><th>显示上级</th><td><%= h(request.getAttribute("showUnitName")) %></td></tr>
	<tr><th>负责人</th><td><%= h(request.getAttribute("masterUserName")) %></td></tr>
	<tr><th>负责岗位</th><td><%= h(request.getAttribute("positionName")) %></td></tr>
</table>
<p><a href="<%= ctx %>/hr.do?op=newUnit&amp;parentId=<%= h(u(unitId)) %>">新建下级部门</a>
	| <a href="<%= ctx %>/hr.do?op=editUnit&amp;unitId=<%= h(u(unitId)) %>">编辑部门</a>
	| <a href="<%= ctx %>/hr.do?op=newUser&amp;unitId=<%= h(u(unitId)) %>">新建人员</a>
	| <a href="<%= ctx %>/hr.do?op=showHrInfo&amp;unitId=<%= h(u(unitId)) %>">组织机构</a></p>
<% if (!"0".equals(unitId)) { %>
<form method="post" action="<%= ctx %>/hr.do?op=delUnit">
	<input type="hidden" name="unitId" value="<%= h(unitId) %>">
	<input type="submit" value="删除部门及子部门">
</form>
<% } %>
<h2>下级部门（<%= request.getAttribute("childrenUnitCount") %>）</h2>
<table border="1">
	<tr><th>编码</th><th>名称</th><th>负责人</th></tr>
<%	for (DynaBean one : childrenUnit) { %>
	<tr>
		<td><%= h(one.get("fcode")) %></td>
		<td><a href="<%= ctx %>/hr.do?op=showUnitInfo&amp;unitId=<%= h(u((String) one.get("fid"))) %>"><%= h(one.get("fname")) %></a></td>
		<td><%= h(one.get("masterUserName")) %></td>
	</tr>
<%	} %>
</table>
<h2>人员（<%= request.getAttribute("usersCount") %>）</h2>
<table border="1">
	<tr><th>工号</th><th>姓名</th><th>手机</th><th></th><th>离职</th></tr>
<%	for (HrUser one : users) {
		String q = "&userId=" + u(one.getFid()) + "&unitId=" + u(unitId); %>
	<tr>
		<td><%= h(one.getUserNo()) %></td>
		<td><a href="<%= ctx %>/hr.do?op=showUserInfo<%= h(q) %>"><%= h(one.getFname()) %></a></td>
		<td><%= h(one.getMobilePhone()) %></td>
		<td><a href="<%= ctx %>/hr.do?op=editUser<%= h(q) %>">编辑</a></td>
		<td><form method="post" action="<%= ctx %>/hr.do?op=resignUser">
			<input type="hidden" name="userId" value="<%= h(one.getFid()) %>">
			<input type="hidden" name="unitId" value="<%= h(unitId) %>">
			<input type="text" name="resignTime" size="10"> (yyyy-MM-dd)
			<input type="submit" value="离职">
		</form></td>
	</tr>
<%	} %>
</table>
</body>
</html>
