<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>计划总结</title></head>
<body>
<%@ include file="planHead.jspf" %>
<h2>写总结</h2>
<form method="post" action="<%= request.getContextPath() %>/mobile/plan.do?op=addPlanSummary">
	<input type="hidden" name="userId" value="<%= h(request.getParameter("userId")) %>">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="planId" value="<%= h(request.getAttribute("planId")) %>">
	<input type="hidden" name="hasAsscessory" value="false">
	<p><textarea name="summaryContent" rows="6" cols="40"></textarea></p>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
