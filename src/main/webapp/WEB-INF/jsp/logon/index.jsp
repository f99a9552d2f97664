<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>首页</title></head>
<body>
<% if ("1".equals(request.getAttribute("hasSelfIndex"))) { %>
<%-- the user's own saved desk layout (HTML) --%>
<%= request.getAttribute("userLastSavedIndexHtml") %>
<% } else { %>
<p>我的桌面</p>
<% } %>
</body>
</html>
