<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.Visit, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	String tab = request.getParameter("tab") == null ? "" : "Tab";
	Visit v = (Visit) request.getAttribute("visit");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title>拜访</title></head>
<body>
<h1>拜访<%= request.getAttribute("ctype") == null ? "" : "（" + h(request.getAttribute("ctype")) + "）" %></h1>
<%	if (v == null) { %>
<p>没有这个拜访。</p>
<%	} else { %>
<table border="1">
	<tr><th>客户</th><td><%= h(v.getCustomername()) %></td></tr>
	<tr><th>商机</th><td><%= h(v.getOpportunityname()) %></td></tr>
	<tr><th>联系人</th><td><%= h(v.getLinkman()) %></td></tr>
	<tr><th>负责人</th><td><%= h(v.getCreateuser()) %></td></tr>
	<tr><th>同行人</th><td><%= h(v.getOtheruser()) %></td></tr>
	<tr><th>拜访日期</th><td><%= h(v.getCratedate()) %></td></tr>
	<tr><th>类型</th><td><%= h(v.getVisittype()) %></td></tr>
	<tr><th>事由</th><td><%= h(v.getReason()) %></td></tr>
	<tr><th>结果</th><td><%= h(v.getResult()) %></td></tr>
	<tr><th>备注</th><td><%= h(v.getMemo()) %></td></tr>
</table>
<%		if (attachList != null) for (AccessoryBase a : attachList) { %>
<p>附件：<%= h(a.getRealName()) %></p>
<%		} %>
<p><a href="<%= ctx %>/visit.do?op=toEditVisit<%= tab %>&amp;fid=<%= h(u(v.getFid())) %>">修改</a></p>
<form method="post" action="<%= ctx %>/visit.do?op=deleteVisit<%= tab %>">
	<input type="hidden" name="fid" value="<%= h(v.getFid()) %>">
	<input type="submit" value="删除">
</form>
<%	} %>
</body>
</html>
