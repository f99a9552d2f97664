<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.CertType" %>
<%
	String ctx = request.getContextPath();
	String c = ctx + "/cert.do";
	boolean manage = "manage".equals(request.getParameter("mode"));
	String searchType = request.getParameter("searchType");
	List<CertType> types = (List<CertType>) request.getAttribute("certTypes");
	String title = manage ? "证照管理" : "borrow".equals(searchType) ? "证照借阅" : "证照查询";
%>
<html>
<head><title><%= title %></title></head>
<body>
<h1><%= title %></h1>
<%	if (manage) { %><p><a href="<%= c %>?op=toNewCert">新增证照</a></p><% } %>
<form method="post" action="<%= c %>?op=getCertList">
	<input type="hidden" name="rowCount" value="20">
	<input type="hidden" name="searchType" value="<%= h(searchType) %>">
	名称 <input type="text" name="certName"> 编号 <input type="text" name="certNo">
	类别 <select name="certType"><option value="">全部</option>
<%	if (types != null) for (CertType t : types) { %>		<option value="<%= h(t.getFid()) %>"><%= h(t.getTname()) %></option>
<%	} %>	</select><br>
	管理人id <input type="text" name="manageUserId">
	有效期 <input type="text" name="startDate"> 至 <input type="text" name="endDate">
	年检 <input type="text" name="nextCheckBeginDate"> 至 <input type="text" name="nextCheckEndDate"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<form method="get" action="<%= c %>">
	<input type="hidden" name="searchType" value="<%= h(searchType) %>">
	证照id <input type="text" name="fid">
	<select name="op">
		<option value="showCert">查看</option>
<%	if (manage) { %>		<option value="toEditCert">修改</option>
		<option value="delCert">删除</option>
<%	} %>	</select>
	<input type="submit" value="确定">
</form>
<%	if (manage) { %>
<h2>证照类别</h2>
<ul>
<%		if (types != null) for (CertType t : types) { %>	<li><%= h(t.getTname()) %> <%= h(t.getSmemo()) %></li>
<%		} %>
</ul>
<form method="post" action="<%= c %>?op=addCertType">
	名称 <input type="text" name="tname"> 说明 <input type="text" name="smemo"> <input type="submit" value="新增类别">
</form>
<%	} %>
</body>
</html>
