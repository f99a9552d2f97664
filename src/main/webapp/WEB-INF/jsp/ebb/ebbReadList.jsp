<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.EbbBase" %>
<%
	String ctx = request.getContextPath();
	EbbBase ebb = (EbbBase) request.getAttribute("ebb");
%>
<html>
<head><title>公告阅读情况</title></head>
<body>
<%	if (ebb == null) { %>
<p>该公告不存在。</p>
<%	} else { %>
<h1>阅读情况：<%= h(ebb.getFname()) %></h1>
<p><a href="<%= ctx %>/ebb.do?op=searchEbbReadList&amp;ebbId=<%= h(u(ebb.getFid())) %>">接收人列表</a></p>
<form method="post" action="<%= ctx %>/ebb.do?op=searchEbbReadList">
	<input type="hidden" name="ebbId" value="<%= h(ebb.getFid()) %>">
	排序 <select name="sortName"><option value="userName">姓名</option><option value="hasRead">阅读状态</option><option value="readDate">阅读时间</option></select>
	<select name="sortType"><option value="asc">升序</option><option value="desc">降序</option></select>
	页 <input type="text" name="page" value="1" size="3">
	<input type="submit" value="查看">
</form>
<%	} %>
</body>
</html>
