<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>计划</title></head>
<body>
<p><a href="<%= request.getContextPath() %>/plan.do?op=showPlan&amp;fid=<%= h(u(request.getParameter("fid"))) %>">查看计划</a></p>
</body>
</html>
