<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.HrUnit" %>
<%
	String ctx = request.getContextPath();
	List<HrUnit> unitList = (List<HrUnit>) request.getAttribute("unitList");
%>
<html>
<head><title>客户管理</title></head>
<body>
<h1>客户管理</h1>
<p><a href="<%= ctx %>/customer.do?op=toNewCustomer">新增客户</a></p>
<form method="post" action="<%= ctx %>/customer.do?op=getCustomerList">
	<select name="flag"><option value="0">我的客户</option><option value="1">所有客户</option></select>
	部门 <select name="departmentId"><option value="">全部</option>
<%	if (unitList != null) for (HrUnit unit : unitList) { %>
		<option value="<%= h(unit.getFid()) %>"><%= h(unit.getFname()) %></option>
<%	} %>
	</select>
	客户 <input type="text" name="customersName">
	类型 <%= enumSelect("ctype", request.getAttribute("customerTypeList"), null) %>
	行业 <%= enumSelect("industry", request.getAttribute("industryList"), null) %>
	业务 <%= enumSelect("business", request.getAttribute("businessList"), null) %>
	性质 <%= enumSelect("property", request.getAttribute("propertyList"), null) %>
	阶段 <%= enumSelect("phase", request.getAttribute("phaseList"), null) %>
	来源 <%= enumSelect("source", request.getAttribute("sourceList"), null) %>
	<br>地区 <input type="text" name="areaId">
	上级客户 id <input type="text" name="customerid">
	第 <input type="text" name="page" value="1" size="3"> 页，每页 <input type="text" name="rowCount" value="20" size="3"> 条
	<input type="submit" value="查询">
</form>
<p>查询答复为 JSON（enumCustomers 每行的 fid）；查看客户：<%= h(ctx) %>/customer.do?op=viewCustomer&amp;fid=…</p>
<h2>导入客户</h2>
<p>.xls 文件，第一行为标题，其下每行：客户名称、地址、电话、联系人、邮件、联系人电话。先上传，再导入。</p>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/upload.do?op=uploadOneFile&amp;relateId=<%= h(u((String) request.getAttribute("importId"))) %>">
	<input type="file" name="file" accept=".xls"> <input type="submit" value="上传">
</form>
<form method="post" action="<%= ctx %>/customer.do?op=importCustomer">
	<input type="hidden" name="relateId" value="<%= h(request.getAttribute("importId")) %>">
	<input type="submit" value="导入">
</form>
</body>
</html>
