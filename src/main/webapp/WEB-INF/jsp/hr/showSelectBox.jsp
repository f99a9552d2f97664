<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/hr/tree.jspf" %>
<html>
<head><title>选择人员</title></head>
<body>
<%-- each unit gives its people as JSON (userId, userName, userNo) --%>
<p>本人部门：<%= h(request.getAttribute("unitIds")) %></p>
<h1>选择人员</h1>
<% tree(out, request, "/hr.do?op=getUnitUser&showAll=0&unitId="); %>
</body>
</html>
