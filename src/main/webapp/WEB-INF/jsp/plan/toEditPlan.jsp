<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.PlanBase, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	PlanBase plan = (PlanBase) request.getAttribute("planBase");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title>编辑计划</title></head>
<body>
<h1>编辑计划</h1>
<%	if (request.getAttribute("backContent") != null && ((String) request.getAttribute("backContent")).length() > 0) { %>
<p>退回意见：<%= h(request.getAttribute("backContent")) %></p>
<%	} %>
<%	if (plan != null) { %>
<form method="post" action="<%= ctx %>/plan.do?op=editPlan">
	<input type="hidden" name="fid" value="<%= h(plan.getFid()) %>">
	<%@ include file="planFields.jspf" %>
<%		if (attachList != null) for (AccessoryBase a : attachList) { %><p>附件：<%= h(a.getLogicName()) %></p><% } %>
	<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="<%= ctx %>/plan.do?op=delPlan">
	<input type="hidden" name="fid" value="<%= h(plan.getFid()) %>"><input type="submit" value="删除计划">
</form>
<%	} %>
</body>
</html>
