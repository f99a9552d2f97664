<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="com.e3.orm.e3.LinkMan" %>
<%
	String ctx = request.getContextPath();
	String next = request.getParameter("next");
	LinkMan l = (LinkMan) request.getAttribute("linkMan");
	if (l == null) l = new LinkMan();
	String fid = l.getFid() != null ? l.getFid() : (String) request.getAttribute("fid");
%>
<html>
<head><title><%= next.startsWith("edit") ? "修改联系人" : "新增联系人" %></title></head>
<body>
<h1><%= next.startsWith("edit") ? "修改联系人" : "新增联系人" %></h1>
<form method="post" action="<%= ctx %>/linkman.do?op=<%= h(next) %>">
	<input type="hidden" name="fid" value="<%= h(fid) %>">
	<input type="hidden" name="hasaccessory" value="<%= l.getHasaccessory() != null && l.getHasaccessory() %>">
	<p>客户
<%	if ("editLinkMan".equals(next)) { %>
	<%= customerSelect("customerid", request.getAttribute("treeData"), l.getCustomerId()) %>
	<input type="hidden" name="customername" value="<%= h(l.getCustomerName()) %>">
<%	} else if ("editLinkManTab".equals(next)) { %>
	<%= h(l.getCustomerName()) %><input type="hidden" name="customername" value="<%= h(l.getCustomerName()) %>">
<%	} else if (request.getAttribute("treeData") != null) { %>
	<%= customerSelect("customerId", request.getAttribute("treeData"), null) %><input type="hidden" name="customername">
<%	} else { %>
	<%= h(request.getAttribute("customername")) %><input type="hidden" name="customerId" value="<%= h(request.getAttribute("customerId")) %>">
<%	} %></p>
	<p>姓名 <input type="text" name="name" required value="<%= h(l.getName()) %>">
	性别 <input type="text" name="sex" value="<%= h(l.getSex()) %>">
	生日 <input type="text" name="birthday" value="<%= h(l.getBirthday()) %>">
	民族 <input type="text" name="nation" value="<%= h(l.getNation()) %>"></p>
	<p>部门 <input type="text" name="departemnt" value="<%= h(l.getDepartemnt()) %>">
	职务 <input type="text" name="position" value="<%= h(l.getPosition()) %>">
	业务 <input type="text" name="business" value="<%= h(l.getBusiness()) %>"></p>
	<p>电话 <input type="text" name="telphone" value="<%= h(l.getTelphone()) %>">
	邮件 <input type="text" name="email" value="<%= h(l.getEmail()) %>">
	QQ <input type="text" name="qq" value="<%= h(l.getQq()) %>">
	传真 <input type="text" name="fax" value="<%= h(l.getFax()) %>">
	其他联系方式 <input type="text" name="message" value="<%= h(l.getMessage()) %>"></p>
	<p>地址 <input type="text" name="address" value="<%= h(l.getAddress()) %>">
	家庭 <input type="text" name="family" value="<%= h(l.getFamily()) %>">
	爱好 <input type="text" name="hobby" value="<%= h(l.getHobby()) %>"></p>
	<p>学历 <%= enumSelect("education", request.getAttribute("customerEducationListInfo"), l.getEducation()) %>
	毕业院校 <input type="text" name="graduation" value="<%= h(l.getGraduation()) %>">
	重要程度 <%= enumSelect("importance", request.getAttribute("customerImportanceListInfo"), l.getImportance()) %>
	状态 <%= enumSelect("state", request.getAttribute("customerStateListInfo"), l.getState()) %></p>
	<p>备注 <textarea name="memo"><%= h(l.getMemo()) %></textarea></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
