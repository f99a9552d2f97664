<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.PlanType, com.e3.utils.RequestUtil" %>
<%
	String ctx = request.getContextPath();
	List<PlanType> planTypes = (List<PlanType>) request.getAttribute("planTypes");
%>
<html>
<head><title>汇报给我的计划</title></head>
<body>
<h1>汇报给我的计划</h1>
<form method="get" action="<%= ctx %>/plan.do">
	<input type="hidden" name="op" value="getPlanList">
	<input type="hidden" name="manage" value="report">
	<input type="hidden" name="manager" value="<%= h(RequestUtil.getUserId(request)) %>">
	<input type="hidden" name="rowCount" value="20">
	标题 <input type="text" name="planTitle">
	类型 <select name="planType"><option value="">全部</option>
<%	if (planTypes != null) for (PlanType type : planTypes) { %><option value="<%= h(type.getFid()) %>"><%= h(type.getTname()) %></option><% } %>
	</select>
	状态 <select name="planState"><option value="">全部</option><option value="0">已退回</option><option value="1">未查看</option><option value="2">已查看</option>
		<option value="3">已批阅</option><option value="4">总结未查看</option><option value="5">总结已查看</option><option value="6">总结已批阅</option><option value="7">已归档</option></select>
	开始 <input type="text" name="startDate"> 至 <input type="text" name="toStartDate"> (yyyy-MM-dd)
	页 <input type="text" name="page" value="1" size="3">
	<input type="submit" value="查询">
</form>
<p>计划：plan.do?op=showPlan&amp;fid=…，汇报：plan.do?op=toNewReport&amp;fid=…</p>
</body>
</html>
