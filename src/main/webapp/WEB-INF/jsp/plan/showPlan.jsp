<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
%>
<html>
<head><title>计划</title></head>
<body>
<%@ include file="planInfo.jspf" %>
<%	if (planInfo != null) { %>
<p><a href="<%= ctx %>/plan.do?op=toNewReport&amp;fid=<%= h(u(planInfo.getFid())) %>">批阅</a>
	<a href="<%= ctx %>/plan.do?op=toNewSummary&amp;fid=<%= h(u(planInfo.getFid())) %>">写总结</a>
	<a href="<%= ctx %>/plan.do?op=toEditPlan&amp;fid=<%= h(u(planInfo.getFid())) %>">编辑</a></p>
<form method="post" action="<%= ctx %>/plan.do?op=planOver">
	<input type="hidden" name="fid" value="<%= h(planInfo.getFid()) %>"><input type="submit" value="结束计划">
</form>
<%	} %>
</body>
</html>
