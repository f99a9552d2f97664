<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/hr/tree.jspf" %>
<html>
<head><title>选择部门</title></head>
<body>
<%-- each unit gives its sub-units as JSON (unitId, unitName, nickName, unitCode) --%>
<p>当前部门：<%= h(request.getAttribute("unitId")) %></p>
<h1>选择部门</h1>
<% tree(out, request, "/hr.do?op=getChildrenUnit&unitId="); %>
</body>
</html>
