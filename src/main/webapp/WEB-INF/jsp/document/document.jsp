<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>公文</title></head>
<body>
<h1>公文</h1>
<h2>发文</h2>
<p><a href="<%= ctx %>/documentsend.do?op=toInitoPage">拟稿</a> |
	<a href="<%= ctx %>/documentsend.do?op=toDocumentInitList">拟稿列表</a> |
	<a href="<%= ctx %>/documentsend.do?op=toTransactList">核稿列表</a> |
	<a href="<%= ctx %>/documentsend.do?op=toSendList">分发列表</a></p>
<h2>收文</h2>
<p><a href="<%= ctx %>/documentreceive.do?op=toInitoPage">登记新收文</a> |
	<a href="<%= ctx %>/documentreceive.do?op=toDocumentInitList">登记列表</a> |
	<a href="<%= ctx %>/documentreceive.do?op=toTransactList">批阅列表</a> |
	<a href="<%= ctx %>/documentreceive.do?op=toSendList">分发列表</a> |
	<a href="<%= ctx %>/documentreceive.do?op=toReadList">阅读列表</a></p>
<h2>设置</h2>
<p><a href="<%= ctx %>/documenttype.do?op=toDocumentTypeList">公文类型</a> |
	<a href="<%= ctx %>/weboffice.do?op=toManage&amp;moduleType=document">WebOffice</a></p>
</body>
</html>
