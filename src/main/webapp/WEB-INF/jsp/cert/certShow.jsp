<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.CertBase, com.e3.orm.e3.CertBorrow, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	CertBase cert = (CertBase) request.getAttribute("certBase");
	List<CertBorrow> borrows = (List<CertBorrow>) request.getAttribute("certBorrows");
	List<AccessoryBase> files = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
	String[] borrowStates = { "", "借出", "已归还" };
%>
<html>
<head><title>证照</title></head>
<body>
<%	if (cert == null) { %><p>证照不存在</p><% } else { %>
<h1><%= h(cert.getCertName()) %></h1>
<table border="1">
	<tr><td>编号</td><td><%= h(cert.getCertNo()) %></td></tr>
	<tr><td>类别</td><td><%= h(cert.getCertType()) %></td></tr>
	<tr><td>发证机关</td><td><%= h(cert.getCertGov()) %></td></tr>
	<tr><td>状态</td><td><%= Integer.valueOf(0).equals(cert.getCertState()) ? "停用" : "启用" %></td></tr>
	<tr><td>有效期</td><td><%= cert.getStartDate() == null ? "" : d.format(cert.getStartDate()) %> 至 <%= cert.getEndDate() == null ? "" : d.format(cert.getEndDate()) %></td></tr>
	<tr><td>年检</td><td><%= cert.getNextCheckBeginDate() == null ? "" : d.format(cert.getNextCheckBeginDate()) %> 至 <%= cert.getNextCheckEndDate() == null ? "" : d.format(cert.getNextCheckEndDate()) %></td></tr>
	<tr><td>管理部门</td><td><%= h(cert.getManageUnitName()) %></td></tr>
	<tr><td>管理人</td><td><%= h(cert.getManageUserName()) %></td></tr>
	<tr><td>说明</td><td><%= h(cert.getCertContent()) %></td></tr>
</table>
<ul>
<%	if (files != null) for (AccessoryBase f : files) { %>
	<li><a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(f.getFid())) %>"><%= h(f.getLogicName()) %></a> <%= h(f.getFsize()) %></li>
<%	} %>
</ul>
<%	if (borrows != null) { %>
<h2>借阅记录</h2>
<table border="1">
	<tr><th>借阅人</th><th>归还人</th><th>登记人</th><th>借出日期</th><th>归还日期</th><th>状态</th><th>说明</th><th></th></tr>
<%		for (CertBorrow b : borrows) { %>
	<tr>
		<td><%= h(b.getBorrowName()) %></td>
		<td><%= h(b.getReturnName()) %></td>
		<td><%= h(b.getRegisterName()) %></td>
		<td><%= b.getStartDate() == null ? "" : d.format(b.getStartDate()) %></td>
		<td><%= b.getReturnDate() == null ? "" : d.format(b.getReturnDate()) %></td>
		<td><%= b.getState() != null && b.getState() > 0 && b.getState() < borrowStates.length ? borrowStates[b.getState()] : "" %></td>
		<td><%= h(b.getBorrowMemo()) %></td>
		<td><a href="<%= ctx %>/cert.do?op=getCertBorrowById&amp;fid=<%= h(u(b.getFid())) %>"><%= h(b.getFid()) %></a></td>
	</tr>
<%		} %>
</table>
<form method="post" action="<%= ctx %>/cert.do?op=addCertBorrow">
	<input type="hidden" name="certId" value="<%= h(cert.getFid()) %>">
	借出：借阅人 id <input type="text" name="borrowId"> 姓名 <input type="text" name="borrowName">
	归还人 id <input type="text" name="returnId"> 姓名 <input type="text" name="returnName"><br>
	借出日期 <input type="text" name="beginDate"> 预计归还 <input type="text" name="returnDate"> (yyyy-MM-dd)
	说明 <input type="text" name="borrowMemo"> <input type="submit" value="借出">
</form>
<form method="post" action="<%= ctx %>/cert.do?op=updateCertBorrow">
	修改借阅：借阅记录id <input type="text" name="fid">
	借阅人 id <input type="text" name="borrowId"> 姓名 <input type="text" name="borrowName">
	归还人 id <input type="text" name="returnId"> 姓名 <input type="text" name="returnName"><br>
	借出日期 <input type="text" name="beginDate"> 归还日期 <input type="text" name="returnDate">
	说明 <input type="text" name="borrowMemo"> <input type="submit" value="修改">
</form>
<form method="post" action="<%= ctx %>/cert.do?op=returnCert">
	<input type="hidden" name="certId" value="<%= h(cert.getFid()) %>">
	归还日期 <input type="text" name="returnDate"> (yyyy-MM-dd) <input type="submit" value="归还">
</form>
<%	} %>
<%	} %>
</body>
</html>
