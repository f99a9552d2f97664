<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.util.Map, java.util.Set, com.e3.model.hr.HrCache, com.e3.orm.e3.HrUnit, com.e3.orm.e3.HrUser, com.e3.orm.e3.WeekPlanBase, com.e3.orm.e3.WeekPlanList, com.e3.orm.e3.WeekPlanOption, com.e3.utils.CommonUtils" %>
<%
	String ctx = request.getContextPath();
	List<WeekPlanBase> weekPlans = (List<WeekPlanBase>) request.getAttribute("weekPlans");
	Map<String, List<WeekPlanList>> weekPlanLists = (Map<String, List<WeekPlanList>>) request.getAttribute("weekPlanLists");
	Map<String, List<WeekPlanOption>> feedBacks = (Map<String, List<WeekPlanOption>>) request.getAttribute("feedBacks");
	Set<HrUnit> units = (Set<HrUnit>) request.getAttribute("units");
	String[] states = { "计划被退回", "计划未提交", "计划未确认", "计划执行中", "汇报未批复", "计划已结束" };
	String startDate = (String) request.getAttribute("startDate"), endDate = (String) request.getAttribute("endDate");
	WeekPlanBase edited = (WeekPlanBase) request.getAttribute("plan");
%>
<html>
<head><title>周计划</title></head>
<body>
<h1>周计划 <%= h(startDate) %> 至 <%= h(endDate) %></h1>
<form method="get" action="<%= ctx %>/weekplan.do">
	<input type="hidden" name="op" value="toWeekPlan"> 所在周的某天 <input type="text" name="date"> (yyyy-MM-dd) <input type="submit" value="查看">
</form>
<%	if (weekPlans != null) for (WeekPlanBase plan : weekPlans) {
		HrUser reporteder = HrCache.getInstance().getUser(plan.getReporteder());
		boolean open = plan.getFtype() == null || plan.getFtype() < 3; %>
<h2><%= CommonUtils.format(plan.getStartDate(), "yyyy-MM-dd") %> 至 <%= CommonUtils.format(plan.getEndDate(), "yyyy-MM-dd") %>
	汇报给 <%= h(reporteder == null ? plan.getReporteder() : reporteder.getFname()) %>
	<%= plan.getFtype() == null ? "" : states[plan.getFtype()] %><%= Boolean.TRUE.equals(plan.getIsFinished()) ? "，已完成" : "" %>
<%		if (open) { %><a href="<%= ctx %>/weekplan.do?op=toWeekPlan&date=<%= CommonUtils.format(plan.getStartDate(), "yyyy-MM-dd") %>&planId=<%= h(plan.getFid()) %>">修改</a><% } %></h2>
<table border="1">
	<tr><th>日期</th><th>内容</th><th>协助人</th><th>结果</th><th>完成</th><th></th></tr>
<%		for (WeekPlanList line : weekPlanLists.get(plan.getFid())) { %>
	<tr><td><%= CommonUtils.format(line.getStartDate(), "yyyy-MM-dd") %> 至 <%= CommonUtils.format(line.getEndDate(), "yyyy-MM-dd") %></td>
		<td><%= h(line.getWorkContent()) %></td><td><%= h(line.getMinistrantIds()) %></td><td><%= h(line.getWorkResult()) %></td>
		<td><%		if (!open) { %><form method="post" action="<%= ctx %>/weekplan.do?op=updateProcess">
			<input type="hidden" name="planId" value="<%= h(plan.getFid()) %>"><input type="hidden" name="fid" value="<%= h(line.getFid()) %>">
			<select name="hasFinish"><option value="true"<%= Boolean.TRUE.equals(line.getHasFinish()) ? " selected" : "" %>>已完成</option><option value="false"<%= Boolean.TRUE.equals(line.getHasFinish()) ? "" : " selected" %>>未完成</option></select>
			<input type="submit" value="确定"></form><% } %></td>
		<td><form method="post" action="<%= ctx %>/weekplan.do?op=deleteWeekPlanList">
			<input type="hidden" name="listId" value="<%= h(line.getFid()) %>"><input type="submit" value="删除"></form></td></tr>
<%		} %>
</table>
<%		if (!open) { %>
<form method="post" action="<%= ctx %>/weekplan.do?op=reportWeekPlan">
	<input type="hidden" name="planId" value="<%= h(plan.getFid()) %>">
<%		for (WeekPlanList line : weekPlanLists.get(plan.getFid())) { %>
	<p><%= h(line.getWorkContent()) %> 结果 <input type="hidden" name="listId" value="<%= h(line.getFid()) %>"><input type="text" name="workResult" value="<%= h(line.getWorkResult()) %>" size="50"></p>
<%		} %>
	<p>工作感想及建议<br><textarea name="summaryMemo" rows="4" cols="70"><%= h(plan.getSummaryMemo()) %></textarea></p>
	<p><input type="submit" value="提交总结"></p>
</form>
<%		} %>
<%		for (WeekPlanOption option : feedBacks.get(plan.getFid())) {
			HrUser appraiser = HrCache.getInstance().getUser(option.getAppraiserId()); %>
<p>反馈（<%= h(appraiser == null ? option.getAppraiserId() : appraiser.getFname()) %>，<%= CommonUtils.format(option.getAppraiseDate(), "yyyy-MM-dd HH:mm") %>）：<%= h(option.getAppraiseMemo()) %></p>
<%		} %>
<%	} %>
<h2><%= edited == null ? "写周计划" : "修改周计划" %></h2>
<form method="post" action="<%= ctx %>/weekplan.do?op=saveOrSendWeekPlan">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<p>单位 <select name="unitId">
<%	if (units != null) for (HrUnit unit : units) { if (unit == null) continue; %>
		<option value="<%= h(unit.getFid()) %>"<%= edited != null && unit.getFid().equals(edited.getUnitId()) ? " selected" : "" %>><%= h(unit.getFname()) %></option>
<%	} %>
	</select> 汇报给（人员ID） <input type="text" name="reporteder" value="<%= edited == null ? "" : h(edited.getReporteder()) %>"></p>
	<p>开始 <input type="text" name="startDate" value="<%= edited == null ? h(startDate) : CommonUtils.format(edited.getStartDate(), "yyyy-MM-dd") %>">
		结束 <input type="text" name="endDate" value="<%= edited == null ? h(endDate) : CommonUtils.format(edited.getEndDate(), "yyyy-MM-dd") %>"> (yyyy-MM-dd)</p>
	<table border="1">
		<tr><th>开始</th><th>结束</th><th>内容</th><th>协助人（人员ID，逗号分隔）</th></tr>
<%	if (edited != null) for (WeekPlanList line : weekPlanLists.get(edited.getFid())) { %>
		<tr><td><input type="text" name="listStartDate" size="10" value="<%= CommonUtils.format(line.getStartDate(), "yyyy-MM-dd") %>"></td>
			<td><input type="text" name="listEndDate" size="10" value="<%= CommonUtils.format(line.getEndDate(), "yyyy-MM-dd") %>"></td>
			<td><input type="text" name="workContent" size="50" value="<%= h(line.getWorkContent()) %>"></td><td><input type="text" name="ministrantIds" value="<%= h(line.getMinistrantIds()) %>"></td></tr>
<%	}
	for (int i = 0; i < 5; i++) { %>
		<tr><td><input type="text" name="listStartDate" size="10"></td><td><input type="text" name="listEndDate" size="10"></td>
			<td><input type="text" name="workContent" size="50"></td><td><input type="text" name="ministrantIds"></td></tr>
<%	} %>
	</table>
	<p>（条目日期空为计划的开始、结束日期）<button type="submit" name="sendType" value="0">保存</button> <button type="submit" name="sendType" value="1">发送</button></p>
</form>
<h2>汇报给我的周计划</h2>
<form method="get" action="<%= ctx %>/weekplan.do">
	<input type="hidden" name="op" value="searchReportToMeWeekPlan">
	状态 <select name="ftype"><option value="">全部</option><% for (int i = 0; i < states.length; i++) { %><option value="<%= i %>"><%= states[i] %></option><% } %></select>
	开始 <input type="text" name="startDate"> 至 <input type="text" name="endDate"> (yyyy-MM-dd，空为本周)
	<input type="submit" value="查询">
</form>
<h2>本周周计划汇总</h2>
<form method="get" action="<%= ctx %>/weekplan.do">
	<input type="hidden" name="op" value="weekPlanCollectByUnit">
	单位ID <input type="text" name="unitIds">（逗号分隔）
	<select name="type"><option value="1">已完成</option><option value="2">未完成</option><option value="3">未制定</option></select>
	<input type="submit" value="汇总">
</form>
</body>
</html>
