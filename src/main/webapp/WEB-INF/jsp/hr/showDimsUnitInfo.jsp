<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.DynaBean, com.e3.orm.e3.HrUnit, com.e3.orm.e3.HrUser" %>
<%
	String ctx = request.getContextPath();
	HrUnit unit = (HrUnit) request.getAttribute("unit");
	List<DynaBean> childrenUnit = (List<DynaBean>) request.getAttribute("childrenUnit");
	List<HrUser> users = (List<HrUser>) request.getAttribute("users");
%>
<html>
<head><title>离职人员：<%= h(unit.getFname()) %></title></head>
<body>
<h1>部门：<%= h(unit.getFname()) %></h1>
<p>上级部门：<%= h(request.getAttribute("reportUnitName")) %>　负责人：<%= h(request.getAttribute("masterUserName")) %>　负责岗位：<%= h(request.getAttribute("positionName")) %></p>
<h2>下级部门（<%= request.getAttribute("childrenUnitCount") %>）</h2>
<ul>
<%	for (DynaBean one : childrenUnit) { %>
	<li><a href="<%= ctx %>/hr.do?op=showDimsUnitInfo&amp;unitId=<%= h(u((String) one.get("fid"))) %>"><%= h(one.get("fname")) %></a></li>
<%	} %>
</ul>
<h2>离职人员（<%= request.getAttribute("usersCount") %>）</h2>
<table border="1">
	<tr><th>工号</th><th>姓名</th></tr>
<%	for (HrUser one : users) { %>
	<tr>
		<td><%= h(one.getUserNo()) %></td>
		<td><a href="<%= ctx %>/hr.do?op=showDimsInfo&amp;userId=<%= h(u(one.getFid())) %>"><%= h(one.getFname()) %></a></td>
	</tr>
<%	} %>
</table>
</body>
</html>
