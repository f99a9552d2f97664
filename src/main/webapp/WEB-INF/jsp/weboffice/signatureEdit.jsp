<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.WofSignature" %>
<%
	String ctx = request.getContextPath();
	WofSignature s = (WofSignature) request.getAttribute("signature");
%>
<html>
<head><title>WebOffice 印章</title></head>
<body>
<h1><%= s == null ? "新建印章" : "编辑印章" %></h1>
<%	if (s != null && s.getMarkBody() != null) { %>
<p><img src="<%= ctx %>/weboffice.do?op=viewSignatureImg&amp;Signature=<%= h(u(s.getSignatureId())) %>" alt="<%= h(s.getMarkName()) %>"></p>
<%	} %>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/weboffice.do?op=saveSignature">
	<input type="hidden" name="SignatureId" value="<%= s == null ? "" : h(s.getSignatureId()) %>">
	<input type="hidden" name="moduleId" value="<%= h(request.getAttribute("moduleType")) %>">
	<p>名称 <input type="text" name="MarkName" value="<%= s == null ? "" : h(s.getMarkName()) %>" required></p>
	<p>使用人 <input type="text" name="UserName" value="<%= s == null ? "" : h(s.getUsername()) %>"></p>
	<p>密码 <input type="password" name="Password" value="<%= s == null ? "" : h(s.getPassword()) %>"></p>
	<p>图片（PNG/JPG/GIF） <input type="file" name="MarkFile"></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
