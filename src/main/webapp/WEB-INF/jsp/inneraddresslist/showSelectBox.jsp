<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/hr/tree.jspf" %>
<html>
<head><title>选择通讯组</title></head>
<body>
<%-- each group gives its members as JSON (userId, userName, userNo, unitName, findex); "0" all groups --%>
<h1>选择通讯组</h1>
<% tree(out, request, "/inneraddresslist.do?op=showGourpUser&groupId="); %>
</body>
</html>
