<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.PlanType" %>
<%
	String ctx = request.getContextPath();
	List<PlanType> planTypes = (List<PlanType>) request.getAttribute("planTypes");
%>
<html>
<head><title>计划统计</title></head>
<body>
<h1>计划统计</h1>
<p>计划类型：plan.do?op=getPlanTypeTree</p>
<form method="get" action="<%= ctx %>/plan.do">
	<input type="hidden" name="rowCount" value="20">
	类型ID <input type="text" name="planType">
	（<% if (planTypes != null) for (PlanType type : planTypes) { %><%= h(type.getTname()) %>：<%= h(type.getFid()) %> <% } %>）
	单位ID <input type="text" name="unitId"> <label><input type="checkbox" name="includeSon" value="true">含下级单位</label>
	开始 <input type="text" name="startDate"> 至 <input type="text" name="toStartDate"> (yyyy-MM-dd)
	项目 <input type="text" name="project">
	页 <input type="text" name="page" value="1" size="3">
	<button type="submit" name="op" value="getPlanTotal">统计</button>
	<button type="submit" name="op" value="exportPlanTotal">导出Excel</button>
</form>
</body>
</html>
