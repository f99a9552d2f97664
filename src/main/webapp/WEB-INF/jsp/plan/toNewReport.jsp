<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	// the report's key, made here as plan.do?op=getUUID makes it
	String reportId = java.util.UUID.randomUUID().toString();
%>
<html>
<head><title>计划批阅</title></head>
<body>
<%@ include file="planInfo.jspf" %>
<%	if (Integer.valueOf(1).equals(request.getAttribute("permission"))) { %>
<h2>批阅</h2>
<form method="post" action="<%= ctx %>/plan.do?op=addPlanReport">
	<input type="hidden" name="fid" value="<%= h(reportId) %>">
	<input type="hidden" name="planId" value="<%= h(request.getAttribute("planId")) %>">
	<input type="hidden" name="hasAsscessory" value="false">
	<p>批阅 <select name="summaryId"><option value="">计划</option>
<%		if (summaryInfos != null) for (com.e3.orm.e3.PlanSummary s : summaryInfos) { %><option value="<%= h(s.getFid()) %>" selected>总结 <%= s.getCreateDate() == null ? "" : planFmt.format(s.getCreateDate()) %></option><% } %>
	</select></p>
	<textarea name="reportContent" rows="6" cols="70"></textarea>
	<p><label><input type="checkbox" name="isScore" value="true">评分</label> <input type="text" name="score" size="4"></p>
	<p><input type="submit" value="批阅"> <input type="submit" value="退回" formaction="<%= ctx %>/plan.do?op=backPlanReport"></p>
</form>
<%	} %>
</body>
</html>
