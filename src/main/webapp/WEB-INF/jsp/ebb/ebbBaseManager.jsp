<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="p.jspf" %>
<%@ page import="java.util.List" %>
<%
	String ctx = request.getContextPath();
	List<?> list = (List<?>) request.getAttribute("ebbBaseList");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
%>
<html>
<head><title>公告管理</title></head>
<body>
<h1>公告管理</h1>
<p><a href="<%= ctx %>/ebb.do?op=toSaveEbb">发布公告</a> | <a href="<%= ctx %>/ebb.do?op=toEbbDraftList">草稿箱</a></p>
<form method="post" action="<%= ctx %>/ebb.do?op=toEbbBaseManager">
	标题 <input type="text" name="___searchName" value="<%= h(request.getAttribute("___searchName")) %>">
	发布单位 <input type="text" name="___issueUnitId" value="<%= h(request.getAttribute("issueUnitId")) %>"> <%= h(request.getAttribute("issueUnitName")) %>
	时间 <input type="text" name="___startTime" value="<%= h(request.getAttribute("___startTime")) %>"> 至 <input type="text" name="___endTime" value="<%= h(request.getAttribute("___endTime")) %>"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr><th>标题</th><th>发布时间</th><th>状态</th><th>操作</th></tr>
<%	if (list != null) for (Object one : list) {
		String fid = h(u((String) p(one, "fid"))); %>
	<tr>
		<td><a href="<%= ctx %>/ebb.do?op=toSeeEbbDetail&amp;fid=<%= fid %>"><%= h(p(one, "fname")) %></a></td>
		<td><%= h(p(one, "issueDate")) %></td>
		<td><%= Integer.valueOf(3).equals(p(one, "ftype")) ? "已终止" : "已发布" %></td>
		<td>
			<a href="<%= ctx %>/ebb.do?op=toUpdateEbb&amp;type=edit&amp;fid=<%= fid %>">编辑</a>
			<a href="<%= ctx %>/ebb.do?op=toUpdateEbb&amp;type=reissue&amp;fid=<%= fid %>">重新发布</a>
			<a href="<%= ctx %>/ebb.do?op=toEbbReadList&amp;ebbId=<%= fid %>">阅读情况</a>
			<form method="post" action="<%= ctx %>/ebb.do?op=stopEbb"><input type="hidden" name="fid" value="<%= h(p(one, "fid")) %>"><input type="submit" value="终止"></form>
			<form method="post" action="<%= ctx %>/ebb.do?op=deleteEbb"><input type="hidden" name="fid" value="<%= h(p(one, "fid")) %>"><input type="submit" value="删除"></form>
		</td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/ebb.do?op=toEbbBaseManager&amp;page=<%= pageNo - 1 %>">上一页</a><% } %>
<%	if (list != null && list.size() >= 20) { %><a href="<%= ctx %>/ebb.do?op=toEbbBaseManager&amp;page=<%= pageNo + 1 %>">下一页</a><% } %>
</p>
</body>
</html>
