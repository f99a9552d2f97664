<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="p.jspf" %>
<%@ page import="java.util.List" %>
<%
	String ctx = request.getContextPath();
	List<?> list = (List<?>) request.getAttribute("ebbDraftList");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
%>
<html>
<head><title>公告草稿箱</title></head>
<body>
<h1>公告草稿箱</h1>
<p><a href="<%= ctx %>/ebb.do?op=toSaveEbb">发布公告</a> | <a href="<%= ctx %>/ebb.do?op=toEbbBaseManager">公告管理</a></p>
<form method="post" action="<%= ctx %>/ebb.do?op=toEbbDraftList">
	标题 <input type="text" name="___searchName" value="<%= h(request.getAttribute("___searchName")) %>">
	时间 <input type="text" name="___startTime" value="<%= h(request.getAttribute("___startTime")) %>"> 至 <input type="text" name="___endTime" value="<%= h(request.getAttribute("___endTime")) %>"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr><th>标题</th><th>保存时间</th><th>操作</th></tr>
<%	if (list != null) for (Object one : list) { %>
	<tr>
		<td><a href="<%= ctx %>/ebb.do?op=toUpdateEbb&amp;type=edit&amp;fid=<%= h(u((String) p(one, "fid"))) %>"><%= h(p(one, "fname")) %></a></td>
		<td><%= h(p(one, "issueDate")) %></td>
		<td>
			<form method="post" action="<%= ctx %>/ebb.do?op=issueEbb"><input type="hidden" name="fid" value="<%= h(p(one, "fid")) %>"><input type="submit" value="发布"></form>
			<form method="post" action="<%= ctx %>/ebb.do?op=deleteEbb"><input type="hidden" name="fid" value="<%= h(p(one, "fid")) %>"><input type="submit" value="删除"></form>
		</td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/ebb.do?op=toEbbDraftList&amp;page=<%= pageNo - 1 %>">上一页</a><% } %>
<%	if (list != null && list.size() >= 20) { %><a href="<%= ctx %>/ebb.do?op=toEbbDraftList&amp;page=<%= pageNo + 1 %>">下一页</a><% } %>
</p>
</body>
</html>
