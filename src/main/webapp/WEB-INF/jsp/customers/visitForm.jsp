<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="com.e3.orm.e3.Visit, com.e3.orm.e3.LinkMan, com.e3.orm.e3.Opportunity" %>
<%
	String ctx = request.getContextPath();
	String next = request.getParameter("next");
	Visit v = (Visit) request.getAttribute("visit");
	if (v == null) v = new Visit();
	LinkMan linkman = (LinkMan) request.getAttribute("linkman");
	Opportunity opportunity = (Opportunity) request.getAttribute("opportunity");
	String fid = v.getFid() != null ? v.getFid() : (String) request.getAttribute("fid");
	String linkmanName = v.getLinkman() != null ? v.getLinkman() : linkman != null ? linkman.getName() : opportunity != null ? opportunity.getLinkman() : null;
	String title = next.startsWith("edit") ? "修改拜访" : "新增拜访";
%>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<form method="post" action="<%= ctx %>/visit.do?op=<%= h(next) %>">
	<input type="hidden" name="fid" value="<%= h(fid) %>">
	<input type="hidden" name="type" value="<%= h(request.getParameter("type")) %>">
	<input type="hidden" name="linkmanid" value="<%= h(request.getAttribute("linkmanid")) %>">
	<input type="hidden" name="hasaccessory" value="<%= v.getHasaccessory() != null && v.getHasaccessory() %>">
<%	if (opportunity != null) { %>
	<p>商机 <%= h(opportunity.getFname()) %>
	<input type="hidden" name="opportunityid" value="<%= h(opportunity.getFid()) %>">
	<input type="hidden" name="opportunityname" value="<%= h(opportunity.getFname()) %>"></p>
<%	} %>
	<p>客户
<%	if (request.getAttribute("treeData") != null) { %>
	<%= customerSelect("customerid", request.getAttribute("treeData"), v.getCustomerid()) %>
	<input type="hidden" name="customername" value="<%= h(v.getCustomername()) %>">
<%	} else if (v.getFid() != null) { %>
	<%= h(v.getCustomername()) %><input type="hidden" name="customername" value="<%= h(v.getCustomername()) %>">
<%	} else { %>
	<%= h(request.getAttribute("customername")) %>
	<input type="hidden" name="customerid" value="<%= h(request.getAttribute("customerid")) %>">
	<input type="hidden" name="customername" value="<%= h(request.getAttribute("customername")) %>">
<%	} %></p>
	<p>联系人 <input type="text" name="linkman" required value="<%= h(linkmanName) %>">
	拜访人 <%= h(request.getAttribute("user")) %>
	同行人 <input type="text" name="otheruser" value="<%= h(v.getOtheruser()) %>"></p>
	<p>拜访日期 <input type="text" name="cratedate" required value="<%= h(v.getCratedate()) %>"> (yyyy-MM-dd)
	类型 <%= request.getAttribute("visitTypeListInfo") != null ? enumSelect("visittype", request.getAttribute("visitTypeListInfo"), v.getVisittype())
			: "<input type=\"text\" name=\"visittype\" value=\"" + h(v.getVisittype()) + "\">" %></p>
	<p>事由 <input type="text" name="reason" value="<%= h(v.getReason()) %>"></p>
	<p>结果 <textarea name="result"><%= h(v.getResult()) %></textarea></p>
	<p>备注 <textarea name="memo"><%= h(v.getMemo()) %></textarea></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
