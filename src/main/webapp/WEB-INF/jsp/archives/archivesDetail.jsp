<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.*" %>
<%
	String ctx = request.getContextPath();
	ArchivesBase ar = (ArchivesBase) request.getAttribute("archives");
	ArchivesCatalog catalog = (ArchivesCatalog) request.getAttribute("catalog");
	ArchivesBorrow borrow = (ArchivesBorrow) request.getAttribute("archivesBorrow");
	List<AccessoryBase> mainFiles = (List<AccessoryBase>) request.getAttribute("mainbodyAccessorys");
	List<AccessoryBase> files = (List<AccessoryBase>) request.getAttribute("attachmentsAccessorys");
	SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
	String[] states = { "草稿", "正常", "终止" };
%>
<html>
<head><title>档案</title></head>
<body>
<h1><%= h(ar.getFname()) %></h1>
<table border="1">
	<tr><td>目录</td><td><%= catalog == null ? "" : h(catalog.getFname()) %></td></tr>
	<tr><td>副题名</td><td><%= h(ar.getSubTitle()) %></td></tr>
	<tr><td>档案编号</td><td><%= h(ar.getFnum()) %></td></tr>
	<tr><td>关键字</td><td><%= h(ar.getKeywords()) %></td></tr>
	<tr><td>来文单位</td><td><%= h(ar.getFromDept()) %></td></tr>
	<tr><td>来文日期</td><td><%= ar.getFromDate() == null ? "" : d.format(ar.getFromDate()) %></td></tr>
	<tr><td>密级</td><td><%= h(ar.getDocLevel()) %></td></tr>
	<tr><td>紧急程度</td><td><%= h(ar.getDocEmergency()) %></td></tr>
	<tr><td>立卷日期</td><td><%= ar.getBuildDate() == null ? "" : d.format(ar.getBuildDate()) %></td></tr>
	<tr><td>有效期至</td><td><%= ar.getHasInvalid() && ar.getInvalidDate() != null ? d.format(ar.getInvalidDate()) : "长期" %></td></tr>
	<tr><td>状态</td><td><%= ar.getStatus() >= 0 && ar.getStatus() < states.length ? states[ar.getStatus()] : "" %></td></tr>
	<tr><td>附件说明</td><td><%= h(ar.getAttachments()) %></td></tr>
	<tr><td>摘要</td><td><%= h(ar.getSummary()) %></td></tr>
</table>
<%	if (request.getAttribute("copyPower") != null) { %><p>本目录档案不可复制</p><% } %>
<%	if (borrow != null) { %><p>借阅至 <%= borrow.getDeadline() == null ? "" : d.format(borrow.getDeadline()) %></p><% } %>
<%	if (mainFiles != null) { %>
<h2>正文</h2>
<ul>
<%		for (AccessoryBase f : mainFiles) { %>
	<li><a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(f.getFid())) %>"><%= h(f.getLogicName()) %></a> <%= h(f.getFsize()) %></li>
<%		} %>
</ul>
<%	} %>
<%	if (files != null) { %>
<h2>附件</h2>
<ul>
<%		for (AccessoryBase f : files) { %>
	<li><a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(f.getFid())) %>"><%= h(f.getLogicName()) %></a> <%= h(f.getFsize()) %></li>
<%		} %>
</ul>
<%	} %>
<%	if ("process".equals(request.getParameter("mode"))) { %>
<form method="post" action="<%= ctx %>/archives.do?op=processBorrowByStatus">
	借阅申请id <input type="text" name="fid" value="<%= h(request.getParameter("borrowId")) %>">
	<select name="targetStatus"><option value="2">批准</option><option value="3">不批准</option></select>
	<input type="submit" value="审批">
</form>
<%	} else { %>
<p><a href="<%= ctx %>/archives.do?op=toNewArchivesBorrow&amp;archivesId=<%= h(u(ar.getFid())) %>&amp;catalogId=<%= h(u(ar.getArchivesCatalog())) %>">借阅</a>
 | <a href="<%= ctx %>/archives.do?op=checkDownloadPower&amp;archivesId=<%= h(u(ar.getFid())) %>">可否下载</a></p>
<%	} %>
</body>
</html>
