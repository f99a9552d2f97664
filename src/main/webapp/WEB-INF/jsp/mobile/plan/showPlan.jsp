<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>计划</title></head>
<body>
<%@ include file="planHead.jspf" %>
<%	if (planBase != null) {
		String ctx = request.getContextPath();
		String userId = request.getParameter("userId"); %>
<%		for (String[] op : new String[][] { { "addPlanReport", "批阅" }, { "backPlanReport", "退回" } }) { %>
<h2><%= op[1] %></h2>
<form method="post" action="<%= ctx %>/mobile/plan.do?op=<%= op[0] %>">
	<input type="hidden" name="userId" value="<%= h(userId) %>">
	<input type="hidden" name="fid" value="<%= java.util.UUID.randomUUID() %>">
	<input type="hidden" name="planId" value="<%= h(planBase.getFid()) %>">
	<p><textarea name="reportContent" rows="4" cols="40"></textarea></p>
	<p><input type="submit" value="<%= op[1] %>"></p>
</form>
<%		} %>
<p><a href="<%= ctx %>/mobile/plan.do?op=toNewSummary&amp;userId=<%= h(u(userId)) %>&amp;fid=<%= h(u(planBase.getFid())) %>">写总结</a>
 <a href="<%= ctx %>/mobile/plan.do?op=toEditPlan&amp;userId=<%= h(u(userId)) %>&amp;fid=<%= h(u(planBase.getFid())) %>">编辑</a></p>
<%	} %>
</body>
</html>
