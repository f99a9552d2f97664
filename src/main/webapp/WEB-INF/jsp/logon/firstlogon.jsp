<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.model.hr.HrCache" %>
<html>
<head><title>首次登录</title></head>
<body>
<p><%= h(HrCache.getInstance().getUser((String) session.getAttribute("userId")).getFname()) %>，欢迎首次登录。</p>
<form method="post" action="<%= request.getContextPath() %>/logon.do?op=firstLogon">
	<input type="submit" value="进入系统">
</form>
</body>
</html>
