<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.PlanType, com.e3.utils.RequestUtil" %>
<%
	String ctx = request.getContextPath();
	List<PlanType> planTypes = (List<PlanType>) request.getAttribute("planTypes");
	List<PlanType> childrenTypes = (List<PlanType>) request.getAttribute("childrenTypes");
%>
<html>
<head><title>计划管理</title></head>
<body>
<h1>计划管理</h1>
<h2>新建计划</h2>
<ul>
<%	if (planTypes != null) for (PlanType type : planTypes) { %>
	<li><a href="<%= ctx %>/plan.do?op=toNewPlan&amp;creatPlanType=<%= h(u(type.getTname())) %>&amp;creatPlanTypeId=<%= h(u(type.getFid())) %>"><%= h(type.getTname()) %></a></li>
<%	} %>
</ul>
<h2>我制定的计划</h2>
<form method="get" action="<%= ctx %>/plan.do">
	<input type="hidden" name="op" value="getPlanList">
	<input type="hidden" name="manage" value="manage">
	<input type="hidden" name="manager" value="<%= h(RequestUtil.getUserId(request)) %>">
	<input type="hidden" name="rowCount" value="20">
	标题 <input type="text" name="planTitle">
	类型 <select name="planType"><option value="">全部</option>
<%	if (planTypes != null) for (PlanType type : planTypes) { %><option value="<%= h(type.getFid()) %>"><%= h(type.getTname()) %></option><% } %>
<%	if (childrenTypes != null) for (PlanType type : childrenTypes) { %><option value="<%= h(type.getFid()) %>"><%= h(type.getTname()) %></option><% } %>
	</select>
	页 <input type="text" name="page" value="1" size="3">
	<input type="submit" value="查询">
</form>
<h2>计划类型</h2>
<ul>
<%	if (childrenTypes != null) for (PlanType type : childrenTypes) { %>
	<li><%= h(type.getTname()) %> <%= h(type.getSmemo()) %></li>
<%	} %>
</ul>
<form method="post" action="<%= ctx %>/plan.do?op=addPlanType">
	名称 <input type="text" name="tname"> 说明 <input type="text" name="smemo"> <input type="submit" value="添加类型">
</form>
<p><a href="<%= ctx %>/plan.do?op=toPlanReport">汇报给我的计划</a> <a href="<%= ctx %>/plan.do?op=toPlanSearch">计划查询</a> <a href="<%= ctx %>/plan.do?op=toPlanTotal">计划统计</a></p>
</body>
</html>
