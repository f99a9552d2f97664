<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.WofTemplateFile" %>
<%
	String ctx = request.getContextPath();
	WofTemplateFile f = (WofTemplateFile) request.getAttribute("templateFile");
	String id = (String) request.getAttribute("RecordID");
%>
<html>
<head><title>WebOffice 模板</title></head>
<body>
<h1>WebOffice 模板</h1>
<%	if (f == null) { %>
<p>没有这个模板。</p>
<%	} else { %>
<p><a href="<%= ctx %>/weboffice.do?op=getWebofficeFile&amp;type=template&amp;recordId=<%= h(u(id)) %>">下载 <%= h(f.getFileName()) %></a> (<%= h(f.getFileSize()) %> 字节)</p>
<form method="post" action="<%= ctx %>/weboffice.do?op=saveTemplate">
	<input type="hidden" name="RecordID" value="<%= h(id) %>">
	<input type="hidden" name="moduleId" value="<%= h(request.getAttribute("moduleType")) %>">
	<p>文件名 <input type="text" name="FileName" value="<%= h(f.getFileName()) %>" required></p>
	<p>说明 <input type="text" name="Descript" value="<%= h(f.getDescript()) %>"></p>
	<input type="submit" value="保存">
</form>
<%	} %>
</body>
</html>
