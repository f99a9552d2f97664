<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.Customer, com.e3.orm.e3.CustomerTransfer, com.e3.orm.e3.AccessoryBase, com.e3.model.hr.HrCache" %>
<%!
	/** A select of the units (user '0') or the users (user '1') of the tree data (CustomerProxy.getOrgUserJSON) */
	static String orgSelect(String field, Object treeData, String user) {
		StringBuilder sb = new StringBuilder("<select name=\"" + field + "\" required><option value=\"\"></option>");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("id:'([^']*)',\\s*pId:'[^']*',\\s*user:'" + user + "',\\s*name:'([^']*)'")
				.matcher(treeData == null ? "" : treeData.toString());
		while (m.find()) {
			sb.append("<option value=\"").append(h(unJs(m.group(1)))).append("\">").append(h(unJs(m.group(2)))).append("</option>");
		}
		return sb.append("</select>").toString();
	}

	static String userName(String id) {
		return HrCache.getInstance().getUser(id).getFname();
	}
%>
<%
	String ctx = request.getContextPath();
	Customer c = (Customer) request.getAttribute("customer");
	List<CustomerTransfer> transfers = (List<CustomerTransfer>) request.getAttribute("transferList");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title>客户</title></head>
<body>
<h1>客户</h1>
<%	if (c == null) { %>
<p>没有这个客户。</p>
<%	} else { %>
<table border="1">
	<tr><th>客户名称</th><td><%= h(c.getCustomerName()) %></td></tr>
	<tr><th>编号</th><td><%= h(c.getCustomerNo()) %></td></tr>
	<tr><th>地址</th><td><%= h(c.getAddress()) %></td></tr>
	<tr><th>电话</th><td><%= h(c.getTelphone()) %></td></tr>
	<tr><th>国家</th><td><%= h(c.getCountry()) %></td></tr>
	<tr><th>地区</th><td><%= h(c.getAreaId()) %></td></tr>
	<tr><th>类型</th><td><%= h(c.getCtype()) %></td></tr>
	<tr><th>行业</th><td><%= h(c.getIndustry()) %></td></tr>
	<tr><th>业务</th><td><%= h(c.getBusiness()) %></td></tr>
	<tr><th>性质</th><td><%= h(c.getProperty()) %></td></tr>
	<tr><th>阶段</th><td><%= h(c.getPhase()) %></td></tr>
	<tr><th>来源</th><td><%= h(c.getSource()) %></td></tr>
	<tr><th>关系</th><td><%= h(c.getRelation()) %></td></tr>
	<tr><th>法人</th><td><%= h(c.getLegal()) %></td></tr>
	<tr><th>产值</th><td><%= h(c.getOutput()) %></td></tr>
	<tr><th>规模</th><td><%= h(c.getScale()) %></td></tr>
	<tr><th>负责人</th><td><%= h(userName(c.getTransferid())) %></td></tr>
	<tr><th>创建人</th><td><%= h(userName(c.getCreatorId())) %></td></tr>
	<tr><th>创建日期</th><td><%= c.getCreateDate() == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getCreateDate()) %></td></tr>
</table>
<%		if (attachList != null) for (AccessoryBase a : attachList) { %>
<p>附件：<%= h(a.getRealName()) %></p>
<%		} %>
<p>
	<a href="<%= ctx %>/customer.do?op=toEditCustomer&amp;fid=<%= h(u(c.getFid())) %>">修改</a>
	<a href="<%= ctx %>/linkman.do?op=toNewLinkManTab&amp;customerId=<%= h(u(c.getFid())) %>">新增联系人</a>
	<a href="<%= ctx %>/opportunity.do?op=toAddOpponuityTab&amp;fid=<%= h(u(c.getFid())) %>">新增商机</a>
	<a href="<%= ctx %>/visit.do?op=toAddVisitTab&amp;fid=<%= h(u(c.getFid())) %>">新增拜访</a>
</p>
<form method="post" action="<%= ctx %>/customer.do?op=deleteCustomer">
	<input type="hidden" name="fid" value="<%= h(c.getFid()) %>">
	<input type="submit" value="删除">
</form>
<h2>转移客户</h2>
<form method="post" action="<%= ctx %>/customer.do?op=transferCustomer">
	<input type="hidden" name="customerid" value="<%= h(c.getFid()) %>">
	接收人 <%= orgSelect("receiverid", request.getAttribute("orgUserData"), "1") %>
	部门 <%= orgSelect("departmentId", request.getAttribute("orgUserData"), "0") %>
	<input type="submit" value="转移">
</form>
<%		if (transfers != null && !transfers.isEmpty()) { %>
<h2>转移记录</h2>
<ul>
<%			for (CustomerTransfer t : transfers) { %>
	<li><%= t.getCreatedate() == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(t.getCreatedate()) %> 转给 <%= h(userName(t.getReceiverid())) %><%= Integer.valueOf(1).equals(t.getIsDel()) ? "" : "（当前）" %></li>
<%			} %>
</ul>
<%		} %>
<%	} %>
</body>
</html>
