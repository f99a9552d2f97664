<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.LinkMan, com.e3.orm.e3.LinkmanTransfer, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	String tab = request.getParameter("tab") == null ? "" : "Tab";
	LinkMan l = (LinkMan) request.getAttribute("linkMan");
	List<LinkmanTransfer> transfers = (List<LinkmanTransfer>) request.getAttribute("transferlinkman");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title>联系人</title></head>
<body>
<h1>联系人<%= request.getAttribute("ctype") == null ? "" : "（" + h(request.getAttribute("ctype")) + "）" %></h1>
<%	if (l == null) { %>
<p>没有这个联系人。</p>
<%	} else { %>
<table border="1">
	<tr><th>客户</th><td><%= h(l.getCustomerName()) %></td></tr>
	<tr><th>姓名</th><td><%= h(l.getName()) %></td></tr>
	<tr><th>性别</th><td><%= h(l.getSex()) %></td></tr>
	<tr><th>生日</th><td><%= h(l.getBirthday()) %></td></tr>
	<tr><th>民族</th><td><%= h(l.getNation()) %></td></tr>
	<tr><th>部门</th><td><%= h(l.getDepartemnt()) %></td></tr>
	<tr><th>职务</th><td><%= h(l.getPosition()) %></td></tr>
	<tr><th>业务</th><td><%= h(l.getBusiness()) %></td></tr>
	<tr><th>电话</th><td><%= h(l.getTelphone()) %></td></tr>
	<tr><th>邮件</th><td><%= h(l.getEmail()) %></td></tr>
	<tr><th>QQ</th><td><%= h(l.getQq()) %></td></tr>
	<tr><th>传真</th><td><%= h(l.getFax()) %></td></tr>
	<tr><th>其他联系方式</th><td><%= h(l.getMessage()) %></td></tr>
	<tr><th>地址</th><td><%= h(l.getAddress()) %></td></tr>
	<tr><th>家庭</th><td><%= h(l.getFamily()) %></td></tr>
	<tr><th>爱好</th><td><%= h(l.getHobby()) %></td></tr>
	<tr><th>学历</th><td><%= h(l.getEducation()) %></td></tr>
	<tr><th>毕业院校</th><td><%= h(l.getGraduation()) %></td></tr>
	<tr><th>重要程度</th><td><%= h(l.getImportance()) %></td></tr>
	<tr><th>状态</th><td><%= h(l.getState()) %></td></tr>
	<tr><th>备注</th><td><%= h(l.getMemo()) %></td></tr>
</table>
<%		if (transfers != null && !transfers.isEmpty()) { %>
<h2>转移记录</h2>
<ul>
<%			for (LinkmanTransfer t : transfers) { %>
	<li><%= t.getCreatedate() == null ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(t.getCreatedate()) %> 转到 <%= h(t.getCustomername()) %></li>
<%			} %>
</ul>
<%		} %>
<%		if (attachList != null) for (AccessoryBase a : attachList) { %>
<p>附件：<%= h(a.getRealName()) %></p>
<%		} %>
<p>
	<a href="<%= ctx %>/linkman.do?op=toEditLinkMan<%= tab %>&amp;fid=<%= h(u(l.getFid())) %>">修改</a>
	<a href="<%= ctx %>/visit.do?op=toAddVisit&amp;fid=<%= h(u(l.getFid())) %>">新增拜访</a>
	<a href="<%= ctx %>/linkman.do?op=toNewLinkMan<%= tab %>&amp;customerId=<%= h(u(l.getCustomerId())) %>">同一客户再加联系人</a>
	<a href="<%= ctx %>/opportunity.do?op=toAddOpponuity<%= tab %>&amp;fid=<%= h(u(l.getCustomerId())) %>">新增该客户商机</a>
</p>
<form method="post" action="<%= ctx %>/linkman.do?op=deleteLinkMan<%= tab %>">
	<input type="hidden" name="fid" value="<%= h(l.getFid()) %>">
	<input type="submit" value="删除">
</form>
<%	} %>
</body>
</html>
