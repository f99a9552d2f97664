<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<% String fid = (String) request.getAttribute("fid"); %>
<html>
<head><title>协作事项</title></head>
<body>
<p><a href="<%= request.getContextPath() %>/coordinator.do?op=toCoordinatorShow&amp;fid=<%= h(u(fid)) %>">打开协作事项</a></p>
</body>
</html>
