<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.Customer, com.e3.orm.e3.HrUnit" %>
<%
	String ctx = request.getContextPath();
	String next = request.getParameter("next");
	Customer c = (Customer) request.getAttribute("customer");
	if (c == null) c = new Customer();
	String fid = c.getFid() != null ? c.getFid() : (String) request.getAttribute("fid");
	List<HrUnit> units = (List<HrUnit>) request.getAttribute("units");
	String title = next.startsWith("edit") ? "修改客户" : "新增客户";
%>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<form method="post" action="<%= ctx %>/customer.do?op=<%= h(next) %>">
	<input type="hidden" name="fid" value="<%= h(fid) %>">
	<input type="hidden" name="hasaccessory" value="<%= c.getHasaccessory() != null && c.getHasaccessory() %>">
	<p>客户名称 <input type="text" name="customerName" required value="<%= h(c.getCustomerName()) %>">
	编号 <input type="text" name="customerNo" value="<%= h(c.getCustomerNo()) %>">
	上级客户 <select name="pid"><option value=""></option>
<%	for (String[] p : customers(request.getAttribute("treeData"))) if (!p[0].equals(fid)) { %>
		<option value="<%= h(p[0]) %>"<%= p[0].equals(c.getPid()) ? " selected" : "" %>><%= h(p[1]) %></option>
<%	} %>
	</select></p>
	<p>地址 <input type="text" name="address" value="<%= h(c.getAddress()) %>">
	电话 <input type="text" name="telphone" value="<%= h(c.getTelphone()) %>">
	国家 <input type="text" name="country" value="<%= h(c.getCountry()) %>">
	地区 <input type="text" name="areaId" value="<%= h(c.getAreaId()) %>"></p>
	<p>类型 <%= enumSelect("ctype", request.getAttribute("customerTypeList"), c.getCtype()) %>
	行业 <%= enumSelect("industry", request.getAttribute("industryList"), c.getIndustry()) %>
	业务 <%= enumSelect("business", request.getAttribute("businessList"), c.getBusiness()) %>
	性质 <%= enumSelect("property", request.getAttribute("propertyList"), c.getProperty()) %></p>
	<p>阶段 <%= enumSelect("phase", request.getAttribute("phaseList"), c.getPhase()) %>
	来源 <%= enumSelect("source", request.getAttribute("sourceList"), c.getSource()) %>
	关系 <%= enumSelect("relation", request.getAttribute("relationList"), c.getRelation()) %></p>
	<p>法人 <input type="text" name="legal" value="<%= h(c.getLegal()) %>">
	产值 <input type="text" name="output" value="<%= h(c.getOutput()) %>">
	规模 <input type="text" name="scale" value="<%= h(c.getScale()) %>">
	部门 <select name="departmentId">
<%	boolean listed = false;
	if (units != null) for (HrUnit unit : units) listed |= unit.getFid().equals(c.getDepartmentId());
	if (!listed) { %>
		<option value="<%= h(c.getDepartmentId()) %>"><%= h(c.getDepartmentId()) %></option>
<%	}
	if (units != null) for (HrUnit unit : units) { %>
		<option value="<%= h(unit.getFid()) %>"<%= unit.getFid().equals(c.getDepartmentId()) ? " selected" : "" %>><%= h(unit.getFname()) %></option>
<%	} %>
	</select></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
