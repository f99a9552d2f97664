<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
%>
<html>
<head><title>计划总结</title></head>
<body>
<%@ include file="planInfo.jspf" %>
<h2>写总结</h2>
<form method="post" action="<%= ctx %>/plan.do?op=addPlanSummary">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="planId" value="<%= h(request.getAttribute("planId")) %>">
	<input type="hidden" name="hasAsscessory" value="false">
	<textarea name="summaryContent" rows="8" cols="70"></textarea>
	<p><input type="submit" value="提交总结"></p>
</form>
</body>
</html>
