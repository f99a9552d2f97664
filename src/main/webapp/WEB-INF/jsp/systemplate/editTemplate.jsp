<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.SysTemplate" %>
<%
	String ctx = request.getContextPath();
	SysTemplate t = (SysTemplate) request.getAttribute("template");
%>
<html>
<head><title>编辑模版</title></head>
<body>
<% if (t == null) { %>
<p>模版不存在。</p>
<% } else { %>
<h1>编辑模版：<%= h(t.getTemplateTypeName()) %></h1>
<%-- answers success or failed --%>
<form method="post" action="<%= ctx %>/systemplate.do?op=updateTemplate">
	<input type="hidden" name="fid" value="<%= h(t.getFid()) %>">
	<p>名称 <input type="text" name="templateName" value="<%= h(t.getTemplateName()) %>"></p>
	<p>说明 <input type="text" name="templateMemo" value="<%= h(t.getTemplateMemo()) %>"></p>
	<p><textarea name="templateContent" rows="12" cols="80"><%= h(t.getTemplateContent()) %></textarea></p>
	<p><label><input type="checkbox" name="state" value="1"<%= t.getState() ? " checked" : "" %>> 启用</label></p>
	<input type="submit" value="保存">
</form>
<p><a href="<%= ctx %>/systemplate.do?op=toShowTemplateList&amp;templateType=<%= h(u(t.getTemplateType())) %>&amp;page=<%= h(u((String) request.getAttribute("page"))) %>">返回</a></p>
<% } %>
</body>
</html>
