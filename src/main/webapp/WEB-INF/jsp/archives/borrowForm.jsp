<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.UUID" %>
<%
	String ctx = request.getContextPath();
	String fid = request.getParameter("fid");
	boolean isNew = fid == null || fid.length() == 0;
	if (isNew) {
		fid = UUID.randomUUID().toString();
	}
	String archivesId = request.getParameter("archivesId");
	String catalogId = request.getParameter("catalogId");
%>
<html>
<head><title>借阅申请</title></head>
<body>
<h1>借阅申请</h1>
<form method="post" action="<%= ctx %>/archives.do?op=saveArchivesBorrow">
	<input type="hidden" name="type" value="<%= isNew ? "newBorrow" : "editBorrow" %>">
	<input type="hidden" name="fid" value="<%= h(fid) %>">
	<input type="hidden" name="initor" value="<%= h(request.getParameter("initor")) %>">
	<input type="hidden" name="createDate" value="<%= h(request.getParameter("createDate")) %>">
	<input type="hidden" name="currentStatus" value="<%= isNew ? "0" : h(request.getParameter("currentStatus")) %>">
	<table>
		<tr><td>标题</td><td><input type="text" name="fname" value="<%= h(request.getParameter("fname")) %>"></td></tr>
		<tr><td>档案id</td><td><input type="text" name="archivesId" value="<%= h(archivesId) %>"></td></tr>
		<tr><td>借阅期限</td><td><input type="text" name="deadline" value="<%= h(request.getParameter("deadline")) %>"> (yyyy-MM-dd)</td></tr>
		<tr><td>正文</td><td><select name="mainbodyRight"><option value="1">可查看</option><option value="0">不查看</option></select></td></tr>
		<tr><td>附件</td><td><select name="attachmentsRight"><option value="1">可查看</option><option value="0">不查看</option></select></td></tr>
		<tr><td>部门</td><td><input type="text" name="initorDept" value="<%= h(request.getParameter("initorDept")) %>"></td></tr>
		<tr><td>审批人id</td><td><input type="text" name="nextUserId">
<%	if (catalogId != null) { %>			(<a href="<%= ctx %>/archives.do?op=getProccessPersons&amp;catalogId=<%= h(u(catalogId)) %>">可选审批人</a>)<% } %></td></tr>
		<tr><td>事由</td><td><textarea name="content" rows="4" cols="60"><%= h(request.getParameter("content")) %></textarea></td></tr>
		<tr><td>意见</td><td><input type="text" name="opinion"></td></tr>
	</table>
	<button type="submit" name="targetStatus" value="1">提交审批</button> <button type="submit" name="targetStatus" value="0">保存</button>
</form>
</body>
</html>
