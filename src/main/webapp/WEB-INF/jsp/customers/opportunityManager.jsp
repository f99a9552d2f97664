<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.HrUnit" %>
<%
	String ctx = request.getContextPath();
	List<HrUnit> unitList = (List<HrUnit>) request.getAttribute("unitList");
%>
<html>
<head><title>商机管理</title></head>
<body>
<h1>商机管理</h1>
<p><a href="<%= ctx %>/opportunity.do?op=toNewOpponuity">新增商机</a></p>
<form method="post" action="<%= ctx %>/opportunity.do?op=getOpportunityList">
	<select name="flag"><option value="0">我的商机</option><option value="1">部门商机</option></select>
	部门 <select name="departmentId"><option value="">全部</option>
<%	if (unitList != null) for (HrUnit unit : unitList) { %>
		<option value="<%= h(unit.getFid()) %>"><%= h(unit.getFname()) %></option>
<%	} %>
	</select>
	商机 <input type="text" name="name">
	客户 <input type="text" name="customername">
	来源 <%= enumSelect("source", request.getAttribute("opportunitySourceList"), null) %>
	阶段 <%= enumSelect("stage", request.getAttribute("opportunityStageList"), null) %>
	<br>预计成交日期 <input type="text" name="begindate"> 至 <input type="text" name="enddate"> (yyyy-MM-dd)
	预计金额 <input type="text" name="moneylt" size="8"> 至 <input type="text" name="moneygt" size="8">
	第 <input type="text" name="page" value="1" size="3"> 页，每页 <input type="text" name="rowCount" value="20" size="3"> 条
	<input type="submit" value="查询">
</form>
<p>查询答复为 JSON（opportunityList 每行的 fid）；查看商机：<%= h(ctx) %>/opportunity.do?op=viewOpportunity&amp;fid=…</p>
</body>
</html>
