<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.Opportunity, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	String tab = request.getParameter("tab") == null ? "" : "Tab";
	Opportunity o = (Opportunity) request.getAttribute("opportunity");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title>商机</title></head>
<body>
<h1>商机<%= request.getAttribute("ctype") == null ? "" : "（" + h(request.getAttribute("ctype")) + "）" %></h1>
<%	if (o == null) { %>
<p>没有这个商机。</p>
<%	} else { %>
<table border="1">
	<tr><th>客户</th><td><%= h(o.getCustomername()) %></td></tr>
	<tr><th>商机名称</th><td><%= h(o.getFname()) %></td></tr>
	<tr><th>联系人</th><td><%= h(o.getLinkman()) %></td></tr>
	<tr><th>来源</th><td><%= h(o.getSource()) %></td></tr>
	<tr><th>阶段</th><td><%= h(o.getStage()) %></td></tr>
	<tr><th>状态</th><td><%= h(o.getState()) %></td></tr>
	<tr><th>预计成交日期</th><td><%= h(o.getPlandate()) %></td></tr>
	<tr><th>预计金额</th><td><%= h(o.getPlanmoney()) %></td></tr>
	<tr><th>合同金额</th><td><%= h(o.getContractmoney()) %></td></tr>
	<tr><th>实际成交日期</th><td><%= h(o.getActualdate()) %></td></tr>
	<tr><th>部门</th><td><%= h(o.getDepartment()) %></td></tr>
	<tr><th>负责人</th><td><%= h(o.getResponser()) %></td></tr>
	<tr><th>创建日期</th><td><%= h(o.getCreatedate()) %></td></tr>
	<tr><th>内容</th><td><%= h(o.getContent()) %></td></tr>
	<tr><th>备注</th><td><%= h(o.getMemo()) %></td></tr>
</table>
<%		if (attachList != null) for (AccessoryBase a : attachList) { %>
<p>附件：<%= h(a.getRealName()) %></p>
<%		} %>
<p>
	<a href="<%= ctx %>/opportunity.do?op=toEditOpportunity<%= tab %>&amp;fid=<%= h(u(o.getFid())) %>">修改</a>
	<a href="<%= ctx %>/visit.do?op=toAddOppVisit&amp;fid=<%= h(u(o.getFid())) %>">新增拜访</a>
</p>
<form method="post" action="<%= ctx %>/opportunity.do?op=deleteOpponuity<%= tab %>">
	<input type="hidden" name="fid" value="<%= h(o.getFid()) %>">
	<input type="submit" value="删除">
</form>
<%	} %>
</body>
</html>
