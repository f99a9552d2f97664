<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String m = (String) request.getAttribute("moduleType");
%>
<html>
<head><title>WebOffice 印章</title></head>
<body>
<h1>WebOffice 印章</h1>
<p><a href="<%= ctx %>/weboffice.do?op=toManage&amp;moduleType=<%= h(u(m)) %>">WebOffice</a> |
	<a href="<%= ctx %>/weboffice.do?op=toSignatureEdit&amp;moduleType=<%= h(u(m)) %>">新建印章</a></p>
<form method="post" action="<%= ctx %>/weboffice.do?op=getSignatureList">
	<input type="hidden" name="moduleType" value="<%= h(m) %>">
	名称 <input type="text" name="fname"> 页 <input type="text" name="page" value="1" size="3"> <input type="submit" value="列表">
</form>
<form method="get" action="<%= ctx %>/weboffice.do">
	<input type="hidden" name="moduleType" value="<%= h(m) %>">
	印章（编号 signatureid） <input type="text" name="RecordID">
	<button type="submit" name="op" value="toSignatureEdit">编辑</button>
	<button type="submit" name="op" value="deleteSignature">删除</button>
</form>
</body>
</html>
