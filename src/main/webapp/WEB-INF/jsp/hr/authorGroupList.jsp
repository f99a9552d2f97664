<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.AuthorGroup" %>
<%
	String ctx = request.getContextPath();
	List<AuthorGroup> groups = (List<AuthorGroup>) request.getAttribute("groupList");
%>
<html>
<head><title>权限组</title></head>
<body>
<h1>权限组</h1>
<p><a href="<%= ctx %>/authorgroup.do?op=editGroup">新建权限组</a></p>
<%-- deleteGroup answers success or failed --%>
<table border="1">
	<tr><th>编码</th><th>名称</th><th></th><th></th><th></th></tr>
<%	for (AuthorGroup one : groups) { %>
	<tr>
		<td><%= h(one.getFcode()) %></td>
		<td><%= h(one.getFname()) %></td>
		<td><a href="<%= ctx %>/authorgroup.do?op=editGroup&amp;groupId=<%= h(u(one.getFid())) %>">模块</a></td>
		<td><a href="<%= ctx %>/authorgroup.do?op=groupUsers&amp;groupId=<%= h(u(one.getFid())) %>">人员</a></td>
		<td><form method="post" action="<%= ctx %>/authorgroup.do?op=deleteGroup">
			<input type="hidden" name="groupId" value="<%= h(one.getFid()) %>"> <input type="submit" value="删除">
		</form></td>
	</tr>
<%	} %>
</table>
</body>
</html>
