<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.PlanBase" %>
<%
	String ctx = request.getContextPath();
	PlanBase plan = null;
%>
<html>
<head><title>新建计划</title></head>
<body>
<h1>新建<%= h(request.getAttribute("creatPlanType")) %></h1>
<form method="post" action="<%= ctx %>/plan.do?op=savePlan">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<%@ include file="planFields.jspf" %>
	<p><input type="submit" value="保存"></p>
</form>
<p>导入以前的计划内容：plan.do?op=getPlansForUser&amp;rowCount=20，再 plan.do?op=importPlan&amp;fid=…</p>
</body>
</html>
