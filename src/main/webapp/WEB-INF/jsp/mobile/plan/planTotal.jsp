<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.PlanType" %>
<%
	List<PlanType> planTypes = (List<PlanType>) request.getAttribute("planTypes");
%>
<html>
<head><title>计划统计</title></head>
<body>
<h1>计划统计</h1>
<form method="post" action="<%= request.getContextPath() %>/mobile/plan.do?op=getPlanTotal">
	<p>类型 <select name="planType"><option value="">全部</option>
<%	if (planTypes != null) for (PlanType t : planTypes) { %>
		<option value="<%= h(t.getFid()) %>"><%= h(t.getTname()) %></option>
<%	} %>
	</select></p>
	<p>部门id <input type="text" name="unitId" value="0"> <input type="checkbox" name="includeSon" value="true">含下级</p>
	<p>开始 <input type="text" name="startDate"> 至 <input type="text" name="toStartDate"> (yyyy-MM-dd)</p>
	<input type="hidden" name="rowCount" value="20">
	<p><input type="submit" value="统计"></p>
</form>
</body>
</html>
