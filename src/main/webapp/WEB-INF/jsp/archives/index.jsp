<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>档案</title></head>
<body>
<h1>档案</h1>
<ul>
	<li><a href="<%= ctx %>/archives.do?op=toShowArchives">档案查阅</a></li>
	<li><a href="<%= ctx %>/archives.do?op=toNewArchivesBorrow">借阅申请</a></li>
	<li><a href="<%= ctx %>/archives.do?op=toShowArchivesBorrow">我的借阅</a></li>
	<li><a href="<%= ctx %>/archives.do?op=toShowArchivesProcess">借阅审批</a></li>
	<li><a href="<%= ctx %>/archives.do?op=toArchivesManager">档案管理</a></li>
</ul>
</body>
</html>
