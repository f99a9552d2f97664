<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="com.e3.orm.e3.Opportunity" %>
<%
	String ctx = request.getContextPath();
	String next = request.getParameter("next");
	Opportunity o = (Opportunity) request.getAttribute("opportunity");
	if (o == null) o = new Opportunity();
	String fid = o.getFid() != null ? o.getFid() : (String) request.getAttribute("fid");
	String title = next.startsWith("edit") ? "修改商机" : "新增商机";
%>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<form method="post" action="<%= ctx %>/opportunity.do?op=<%= h(next) %>">
	<input type="hidden" name="fid" value="<%= h(fid) %>">
	<input type="hidden" name="hasaccessory" value="<%= o.getHasaccessory() != null && o.getHasaccessory() %>">
	<p>客户
<%	if (request.getAttribute("treeData") != null) { %>
	<%= customerSelect("customerid", request.getAttribute("treeData"), o.getCustomerid()) %>
	<input type="hidden" name="customername" value="<%= h(o.getCustomername()) %>">
<%	} else if (o.getFid() != null) { %>
	<%= h(o.getCustomername()) %><input type="hidden" name="customername" value="<%= h(o.getCustomername()) %>">
<%	} else { %>
	<%= h(request.getAttribute("customername")) %>
	<input type="hidden" name="customerid" value="<%= h(request.getAttribute("customerid")) %>">
	<input type="hidden" name="customername" value="<%= h(request.getAttribute("customername")) %>">
<%	} %></p>
	<p>商机名称 <input type="text" name="fname" required value="<%= h(o.getFname()) %>">
	联系人 <input type="text" name="linkman" value="<%= h(o.getLinkman()) %>"></p>
	<p>来源 <%= enumSelect("source", request.getAttribute("opportunitySourceList"), o.getSource()) %>
	阶段 <%= enumSelect("stage", request.getAttribute("opportunityStageList"), o.getStage()) %>
	状态 <%= enumSelect("state", request.getAttribute("opportunityStateList"), o.getState()) %></p>
	<p>预计成交日期 <input type="text" name="plandate" value="<%= h(o.getPlandate()) %>">
	预计金额 <input type="text" name="planmoney" value="<%= h(o.getPlanmoney()) %>">
	合同金额 <input type="text" name="contractmoney" value="<%= h(o.getContractmoney()) %>">
	实际成交日期 <input type="text" name="actualdate" value="<%= h(o.getActualdate()) %>"> (yyyy-MM-dd)</p>
	<p>部门 <input type="text" name="department" value="<%= h(o.getDepartment()) %>">
	负责人 <input type="text" name="responser" value="<%= h(o.getResponser()) %>">
	创建日期 <input type="text" name="createdate" value="<%= h(o.getCreatedate()) %>"></p>
	<p>内容 <textarea name="content"><%= h(o.getContent()) %></textarea></p>
	<p>备注 <textarea name="memo"><%= h(o.getMemo()) %></textarea></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
