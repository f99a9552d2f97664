<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.Set, com.e3.orm.e3.AuthorGroup, com.e3.pubsub.Menu" %>
<%
	AuthorGroup group = (AuthorGroup) request.getAttribute("group");
	Set<String> moudleIds = (Set<String>) request.getAttribute("moudleIds");
	Menu rootMenu = (Menu) request.getAttribute("rootMenu");
%>
<html>
<head><title>权限组</title></head>
<body>
<h1>权限组<%= group.getFid() == null ? "（新建）" : "：" + h(group.getFname()) %></h1>
<%-- answers success, failed or repeat (name or code already used by another group) --%>
<form method="post" action="<%= request.getContextPath() %>/authorgroup.do?op=saveGroup">
	<input type="hidden" name="groupId" value="<%= h(group.getFid()) %>">
	<p>编码 <input type="text" name="fcode" value="<%= h(group.getFcode()) %>">
		名称 <input type="text" name="fname" value="<%= h(group.getFname()) %>"></p>
	<ul>
<%	for (Menu menu : rootMenu.getChildrenMenu()) { %>
		<li><label><input type="checkbox" name="moudleIds" value="<%= h(menu.getId()) %>"<%= moudleIds.contains(menu.getId()) ? " checked" : "" %>> <%= h(menu.getName()) %></label>
			<ul>
<%		for (Menu child : menu.getChildrenMenu()) { %>
				<li><label><input type="checkbox" name="moudleIds" value="<%= h(child.getId()) %>"<%= moudleIds.contains(child.getId()) ? " checked" : "" %>> <%= h(child.getName()) %></label></li>
<%		} %>
			</ul>
		</li>
<%	} %>
	</ul>
	<input type="submit" value="保存">
</form>
</body>
</html>
