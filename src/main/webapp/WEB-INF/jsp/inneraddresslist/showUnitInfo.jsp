<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean, com.e3.orm.e3.HrUnit, com.e3.orm.e3.HrUnitUser, com.e3.orm.e3.HrUser, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	HrUnit unit = (HrUnit) request.getAttribute("unit");
	List<DynaBean> childrenUnit = (List<DynaBean>) request.getAttribute("childrenUnit");
	List<HrUnitUser> users = (List<HrUnitUser>) request.getAttribute("users");
%>
<html>
<head><title>通讯录：<%= h(unit.getFname()) %></title></head>
<body>
<h1>部门：<%= h(unit.getFname()) %></h1>
<p>上级部门：<%= h(request.getAttribute("showUnitName")) %>　负责人：<%= h(request.getAttribute("masterUserName")) %>　负责岗位：<%= h(request.getAttribute("positionName")) %></p>
<h2>下级部门（<%= request.getAttribute("childrenUnitCount") %>）</h2>
<ul>
<%	for (DynaBean one : childrenUnit) { %>
	<li><a href="<%= ctx %>/inneraddresslist.do?op=showUnitInfo&amp;unitId=<%= h(u((String) one.get("fid"))) %>"><%= h(one.get("fname")) %></a></li>
<%	} %>
</ul>
<h2>人员（<%= request.getAttribute("usersCount") %>）</h2>
<table border="1">
	<tr><th>姓名</th><th>办公电话</th><th>手机</th><th>邮件</th><th></th></tr>
<%	for (HrUnitUser one : users) {
		HrUser user = HrCache.getInstance().getUser(one.getUserId()); %>
	<tr>
		<td><%= h(user.getFname()) %><%= Boolean.TRUE.equals(one.getIsUsed()) ? "" : "（已离开）" %></td>
		<td><%= h(user.getOfficePhone()) %></td>
		<td><%= h(user.getMobilePhone()) %></td>
		<td><%= h(user.getEmail()) %></td>
		<td><a href="<%= ctx %>/inneraddresslist.do?op=toNewInMail&amp;userId=<%= h(u(user.getFid())) %>">写邮件</a></td>
	</tr>
<%	} %>
</table>
</body>
</html>
