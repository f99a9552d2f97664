<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>新建模版</title></head>
<body>
<h1>新建模版：<%= h(request.getAttribute("templateTypeName")) %></h1>
<%-- answers success or failed; systemplate.do?op=checkTemplateName&templateName=… answers true when the name is free --%>
<form method="post" action="<%= ctx %>/systemplate.do?op=saveTemplate">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="templateType" value="<%= h(request.getAttribute("templateType")) %>">
	<input type="hidden" name="templateTypeName" value="<%= h(request.getAttribute("templateTypeName")) %>">
	<p>名称 <input type="text" name="templateName"></p>
	<p>说明 <input type="text" name="templateMemo"></p>
	<p><textarea name="templateContent" rows="12" cols="80"></textarea></p>
	<p><label><input type="checkbox" name="state" value="1" checked> 启用</label></p>
	<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/systemplate.do?op=toShowTemplateList&amp;templateType=<%= h(u((String) request.getAttribute("templateType"))) %>&amp;page=<%= h(u((String) request.getAttribute("page"))) %>">返回</a></p>
</body>
</html>
