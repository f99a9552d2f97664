<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.util.Collection, java.text.SimpleDateFormat, com.e3.orm.e3.PlanBase, com.e3.orm.e3.PlanType, com.e3.orm.e3.HrUnit, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	PlanBase planBase = (PlanBase) request.getAttribute("planBase");
	List<PlanType> planTypes = (List<PlanType>) request.getAttribute("planTypes");
	Collection<HrUnit> units = (Collection<HrUnit>) request.getAttribute("units");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
%>
<html>
<head><title>编辑计划</title></head>
<body>
<h1>编辑计划</h1>
<%	if (planBase != null) { %>
<%	if (request.getAttribute("backContent") != null && !"".equals(request.getAttribute("backContent"))) { %><p>退回意见：<%= h(request.getAttribute("backContent")) %></p><% } %>
<form method="post" action="<%= ctx %>/mobile/plan.do?op=editPlan">
	<input type="hidden" name="userId" value="<%= h(planBase.getCreateUserId()) %>">
	<input type="hidden" name="fid" value="<%= h(planBase.getFid()) %>">
	<input type="hidden" name="hasAsscessory" value="<%= planBase.getHasAsscessory() %>">
	<p>标题 <input type="text" name="planTitle" value="<%= h(planBase.getPlanTitle()) %>"></p>
	<p>类型 <select name="planType">
<%	if (planTypes != null) for (PlanType t : planTypes) { %>
		<option value="<%= h(t.getFid()) %>"<%= t.getFid().equals(planBase.getPlanType()) ? " selected" : "" %>><%= h(t.getTname()) %></option>
<%	} %>
	</select> 部门 <select name="createUnitId">
<%	if (units != null) for (HrUnit unit : units) { if (unit == null) continue; %>
		<option value="<%= h(unit.getFid()) %>"><%= h(unit.getFname()) %></option>
<%	} %>
	</select></p>
	<p>开始 <input type="text" name="startDate" value="<%= planBase.getStartDate() == null ? "" : df.format(planBase.getStartDate()) %>">
	结束 <input type="text" name="endDate" value="<%= planBase.getEndDate() == null ? "" : df.format(planBase.getEndDate()) %>"></p>
	<p>批阅人(人员id) <input type="text" name="receiveIds" value="<%= h(planBase.getReceiveIds()) %>"> 姓名 <input type="text" name="receiveNames" value="<%= h(planBase.getReceiveNames()) %>"></p>
	<p>查看人(人员id) <input type="text" name="showUserIds" value="<%= h(planBase.getShowUserIds()) %>"> 姓名 <input type="text" name="showUserNames" value="<%= h(planBase.getShowUserNames()) %>"></p>
	<p><textarea name="planContent" rows="8" cols="40"><%= h(planBase.getPlanContent()) %></textarea></p>
	<p><input type="submit" value="保存"></p>
</form>
<%	if (attachList != null) for (AccessoryBase a : attachList) { %>
<p><a href="<%= ctx %>/mobile/attach.do?op=down&amp;attach_id=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a></p>
<%	} %>
<%	} %>
</body>
</html>
