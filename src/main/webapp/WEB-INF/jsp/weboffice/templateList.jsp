<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String m = (String) request.getAttribute("moduleType");
%>
<html>
<head><title>WebOffice 模板</title></head>
<body>
<h1>WebOffice 模板</h1>
<p><a href="<%= ctx %>/weboffice.do?op=toManage&amp;moduleType=<%= h(u(m)) %>">WebOffice</a></p>
<form method="post" action="<%= ctx %>/weboffice.do?op=getTemplateList">
	<input type="hidden" name="moduleType" value="<%= h(m) %>">
	文件名 <input type="text" name="fname"> 页 <input type="text" name="page" value="1" size="3"> <input type="submit" value="列表">
</form>
<h2>上传模板</h2>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/weboffice.do?op=saveTemplateFile">
	<input type="hidden" name="recordID" value="">
	<input type="hidden" name="moduleId" value="<%= h(m) %>">
	<input type="hidden" name="username" value="<%= h(com.e3.utils.RequestUtil.getUser(request).getFname()) %>">
	文件名 <input type="text" name="fileName" required> 类型 <input type="text" name="fileType" value=".doc" size="5">
	说明 <input type="text" name="descript"> <input type="file" name="file" required> <input type="submit" value="上传">
</form>
<form method="get" action="<%= ctx %>/weboffice.do">
	<input type="hidden" name="moduleType" value="<%= h(m) %>">
	模板（编号 recordid） <input type="text" name="RecordID">
	<button type="submit" name="op" value="toTemplateEdit">编辑</button>
	<button type="submit" name="op" value="deleteTemplate">删除</button>
</form>
</body>
</html>
