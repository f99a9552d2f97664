<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.WofBookmarks" %>
<%
	String ctx = request.getContextPath();
	WofBookmarks b = (WofBookmarks) request.getAttribute("bookmark");
%>
<html>
<head><title>WebOffice 书签</title></head>
<body>
<h1><%= b == null ? "新建书签" : "编辑书签" %></h1>
<form method="post" action="<%= ctx %>/weboffice.do?op=saveBookmark">
	<input type="hidden" name="BookMarkId" value="<%= b == null ? "" : h(b.getBookmarkId()) %>">
	<input type="hidden" name="moduleId" value="<%= h(request.getAttribute("moduleType")) %>">
	<p>名称 <input type="text" name="BookMarkName" value="<%= b == null ? "" : h(b.getBookmarkName()) %>" required></p>
	<p>说明 <input type="text" name="BookMarkDesc" value="<%= b == null ? "" : h(b.getBookmarkDesc()) %>"></p>
	<p>内容<br><textarea name="BookMarkText" rows="4" cols="80"><%= b == null ? "" : h(b.getBookmarkText()) %></textarea></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
