<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String a = ctx + "/archives.do";
	String type = request.getParameter("type");
	String[][] types = { { "searchProcess", "我的借阅" }, { "toReturn", "已归还或到期" }, { "toProcess", "待审批" }, { "processed", "已审批" } };
%>
<html>
<head><title><%= "toProcess".equals(type) ? "借阅审批" : "我的借阅" %></title></head>
<body>
<h1><%= "toProcess".equals(type) ? "借阅审批" : "我的借阅" %></h1>
<p><a href="<%= a %>?op=toNewArchivesBorrow">借阅申请</a> | <a href="<%= a %>?op=toShowArchives">档案查阅</a></p>
<form method="post" action="<%= a %>?op=searchArchivesBorrow">
	<select name="type">
<%	for (String[] t : types) { %>		<option value="<%= t[0] %>"<%= t[0].equals(type) ? " selected" : "" %>><%= t[1] %></option>
<%	} %>	</select>
	题名 <input type="text" name="fname"> 编号 <input type="text" name="fnum"> 关键字 <input type="text" name="keywords"><br>
	申请日期 <input type="text" name="startDate"> 至 <input type="text" name="endDate">
	借阅期限 <input type="text" name="dStartDate"> 至 <input type="text" name="dEndDate"> (yyyy-MM-dd)<br>
	<label><input type="checkbox" name="isProcessing" value="true">审批中</label>
	<label><input type="checkbox" name="isProcessSuccess" value="true">审批通过</label>
	<label><input type="checkbox" name="isProcessFail" value="true">审批未通过</label>
	<label><input type="checkbox" name="isReturn" value="true">已归还</label>
	<input type="submit" value="查询">
</form>
<form method="get" action="<%= a %>">
	借阅申请id <input type="text" name="fid">
	<select name="op"><option value="processBorrowByStatus">办理</option></select>
	<select name="targetStatus"><option value="2">批准</option><option value="3">不批准</option><option value="4">归还</option></select>
	<input type="submit" value="确定">
</form>
<form method="get" action="<%= a %>">
	借阅申请id <input type="text" name="borrowId">
	<select name="op"><option value="getArchivesBorrowProcessList">办理过程</option><option value="cancelBorrow">撤销</option></select>
	<input type="submit" value="确定">
</form>
<form method="get" action="<%= a %>">
	<input type="hidden" name="op" value="toEditArchivesprocess">
	档案id <input type="text" name="archivesId"> 借阅申请id <input type="text" name="borrowId">
	<input type="submit" value="审批">
</form>
</body>
</html>
