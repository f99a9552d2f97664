<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="p.jspf" %>
<%@ page import="java.util.List" %>
<%
	String ctx = request.getContextPath();
	List<?> list = (List<?>) request.getAttribute("ebbBaseList");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
%>
<html>
<head><title>公告</title></head>
<body>
<h1>公告</h1>
<p><a href="<%= ctx %>/ebb.do?op=showHasnotReadEbbs">未读公告</a> | <a href="<%= ctx %>/ebb.do?op=toEbbBaseManager">公告管理</a></p>
<form method="post" action="<%= ctx %>/ebb.do?op=toEbbBaseList">
	标题 <input type="text" name="___searchName" value="<%= h(request.getAttribute("___searchName")) %>">
	发布单位 <input type="text" name="___issueUnitId" value="<%= h(request.getAttribute("issueUnitId")) %>"> <%= h(request.getAttribute("issueUnitName")) %>
	时间 <input type="text" name="___startTime" value="<%= h(request.getAttribute("___startTime")) %>"> 至 <input type="text" name="___endTime" value="<%= h(request.getAttribute("___endTime")) %>"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr><th>标题</th><th>发布单位</th><th>发布时间</th><th>状态</th></tr>
<%	if (list != null) for (Object one : list) { %>
	<tr>
		<td><a href="<%= ctx %>/ebb.do?op=toSeeEbbDetail&amp;fid=<%= h(u((String) p(one, "fid"))) %>"><%= h(p(one, "fname")) %></a></td>
		<td><%= h(p(one, "issueUnitName")) %></td>
		<td><%= h(p(one, "issueDate")) %></td>
		<td><%= Boolean.FALSE.equals(p(one, "hasRead")) ? "未读" : "已读" %></td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/ebb.do?op=toEbbBaseList&amp;page=<%= pageNo - 1 %>">上一页</a><% } %>
<%	if (list != null && list.size() >= 20) { %><a href="<%= ctx %>/ebb.do?op=toEbbBaseList&amp;page=<%= pageNo + 1 %>">下一页</a><% } %>
</p>
</body>
</html>
