<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%-- The field rights of an advanced form (toAdvanceFormRights, toEditFormRights) --%>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>表单权限</title></head>
<body>
<h1>表单权限：<%= h(request.getAttribute("fname")) %></h1>
<p>表单 <%= h(request.getAttribute("fid")) %>，类型 <%= h(request.getAttribute("ftype")) %></p>
<p><a href="<%= ctx %>/formeditor.do?op=editFormEditor&amp;fid=<%= h(u((String) request.getAttribute("fid"))) %>">编辑表单</a></p>
</body>
</html>
