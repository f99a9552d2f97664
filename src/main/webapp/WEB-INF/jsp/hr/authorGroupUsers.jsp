<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.Set, com.e3.orm.e3.AuthorGroup, com.e3.orm.e3.HrUser, com.e3.model.hr.HrCache" %>
<%
	AuthorGroup group = (AuthorGroup) request.getAttribute("group");
	Set<String> userIds = (Set<String>) request.getAttribute("userIds");
%>
<html>
<head><title>权限组人员</title></head>
<body>
<h1>权限组人员：<%= h(group.getFname()) %></h1>
<%-- answers success or failed; the ticked people replace the group's people --%>
<form method="post" action="<%= request.getContextPath() %>/authorgroup.do?op=saveGroupUsers">
	<input type="hidden" name="groupId" value="<%= h(group.getFid()) %>">
	<ul>
<%	for (HrUser one : HrCache.getInstance().getUserMap().values()) { if (one.getState()) { %>
		<li><label><input type="checkbox" name="userIds" value="<%= h(one.getFid()) %>"<%= userIds.contains(one.getFid()) ? " checked" : "" %>> <%= h(one.getFname()) %></label></li>
<%	} } %>
	</ul>
	<input type="submit" value="保存">
</form>
</body>
</html>
