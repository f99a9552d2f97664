<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.pubsub.Menu, com.e3.orm.e3.HrUserT6, com.e3.orm.e3.WfAuthorize, com.e3.model.hr.HrCache" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>e3</title></head>
<body>
<p>用户：<%= h(HrCache.getInstance().getUser((String) session.getAttribute("userId")).getFname()) %>
	| <a href="<%= ctx %>/logon.do?op=index">首页</a>
	| <a href="<%= ctx %>/logon.do?op=logout">退出</a></p>
<%
	WfAuthorize authorize = (WfAuthorize) request.getAttribute("authorize");
	if (authorize != null) {
%>
<p>您已被 <%= h(authorize.getUserId()) %> 授权处理流程。</p>
<% }
	HrUserT6 hrUserT6 = (HrUserT6) request.getAttribute("hrUserT6");
	if (hrUserT6 != null && hrUserT6.getAcct_userid() != null) {
%>
<p>T6用户：<%= h(hrUserT6.getAcct_userid()) %></p>
<% } %>
<ul>
<%
	List<Menu> rootMenus = (List<Menu>) request.getAttribute("rootMenus");
	if (rootMenus != null) {
		for (Menu menu : rootMenus) {
%>
	<li><%= menu.getUrl() != null ? "<a href=\"" + ctx + "/" + h(menu.getUrl()) + "\">" + h(menu.getName()) + "</a>" : h(menu.getName()) %>
		<ul>
<%			for (Menu child : menu.getChildrenMenu()) { %>
			<li><a href="<%= ctx %>/<%= h(child.getUrl()) %>"><%= h(child.getName()) %></a></li>
<%			} %>
		</ul>
	</li>
<%
		}
	}
%>
</ul>
</body>
</html>
