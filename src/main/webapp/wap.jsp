<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>登录</title><meta name="viewport" content="width=device-width"></head>
<body>
<% if (request.getAttribute("error") != null) { %>
<p class="error"><%= h(request.getAttribute("error")) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/logon.do?op=e3logon">
	<input type="hidden" name="isWap" value="true">
	<p>账号 <input type="text" name="account"></p>
	<p>密码 <input type="password" name="password"></p>
	<p><input type="submit" value="登录"></p>
</form>
</body>
</html>
