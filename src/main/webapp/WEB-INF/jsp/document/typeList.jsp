<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>公文类型</title></head>
<body>
<h1>公文类型</h1>
<p><a href="<%= ctx %>/documentsend.do?op=toDocument">公文首页</a> | <a href="<%= ctx %>/documenttype.do?op=toDocumentTypeCreate">新建类型</a></p>
<form method="post" action="<%= ctx %>/documenttype.do?op=getTypesSetList">
	名称 <input type="text" name="fname"> 页 <input type="text" name="page" value="1" size="3"> <input type="submit" value="列表">
</form>
<form method="get" action="<%= ctx %>/documenttype.do">
	类型（编号 fid） <input type="text" name="fid">
	<button type="submit" name="op" value="toDocumentTypeEdit">编辑</button>
	<button type="submit" name="op" value="deleteDocumentType">删除</button>
</form>
</body>
</html>
