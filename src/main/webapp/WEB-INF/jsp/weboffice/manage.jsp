<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String m = h(u((String) request.getAttribute("moduleType")));
	boolean able = Boolean.TRUE.equals(request.getAttribute("isWebofficeAble"));
%>
<html>
<head><title>WebOffice</title></head>
<body>
<h1>WebOffice</h1>
<form method="post" action="<%= ctx %>/weboffice.do?op=saveBaseSetting">
	公文正文使用 WebOffice 插件（仅 Windows 浏览器）
	<select name="weboffice"><option value="false">否</option><option value="true"<%= able ? " selected" : "" %>>是</option></select>
	<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/weboffice.do?op=toTemplateList&amp;moduleType=<%= m %>">模板</a> |
	<a href="<%= ctx %>/weboffice.do?op=toBookmarkList&amp;moduleType=<%= m %>">书签</a> |
	<a href="<%= ctx %>/weboffice.do?op=toSignatureList&amp;moduleType=<%= m %>">印章</a></p>
</body>
</html>
