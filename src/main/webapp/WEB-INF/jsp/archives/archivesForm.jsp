<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="tree.jspf" %>
<%@ page import="java.text.SimpleDateFormat, java.util.UUID, com.e3.orm.e3.ArchivesBase, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	ArchivesBase ar = (ArchivesBase) request.getAttribute("archives");
	boolean isNew = ar == null;
	if (isNew) {
		ar = new ArchivesBase();
		ar.setFid(UUID.randomUUID().toString());
		ar.setStatus(1);
		ar.setArchivesCatalog(request.getParameter("catalogId"));
	}
	// the relate id of the main body's files
	String mainbody = ar.getMainbody() != null ? ar.getMainbody() : UUID.randomUUID().toString();
	SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	List<AccessoryBase> mainFiles = (List<AccessoryBase>) request.getAttribute("mainbodyAccessorys");
	List<AccessoryBase> files = (List<AccessoryBase>) request.getAttribute("attachmentsAccessorys");
%>
<html>
<head><title><%= isNew ? "新建档案" : "修改档案" %></title></head>
<body>
<h1><%= isNew ? "新建档案" : "修改档案" %></h1>
<form method="post" action="<%= ctx %>/archives.do?op=saveOrUpdateArchives">
	<input type="hidden" name="fid" value="<%= h(ar.getFid()) %>">
	<input type="hidden" name="mainbody" value="<%= h(mainbody) %>">
	<input type="hidden" name="builder" value="<%= h(ar.getBuilder()) %>">
	<input type="hidden" name="buildDate" value="<%= ar.getBuildDate() == null ? "" : dt.format(ar.getBuildDate()) %>">
<%	if (ar.getModule() != null) { %>
	<input type="hidden" name="module" value="<%= h(ar.getModule()) %>">
	<input type="hidden" name="refId" value="<%= h(ar.getRefId()) %>">
<%	} %>
	<table>
		<tr><td>目录</td><td><select name="archivesCatalog"><%= options(request, ar.getArchivesCatalog()) %></select></td></tr>
		<tr><td>题名</td><td><input type="text" name="fname" value="<%= h(ar.getFname()) %>"></td></tr>
		<tr><td>副题名</td><td><input type="text" name="subTitle" value="<%= h(ar.getSubTitle()) %>"></td></tr>
		<tr><td>档案编号</td><td><input type="text" name="fnum" value="<%= h(ar.getFnum()) %>"></td></tr>
		<tr><td>关键字</td><td><input type="text" name="keywords" value="<%= h(ar.getKeywords()) %>"></td></tr>
		<tr><td>来文单位</td><td><input type="text" name="fromDept" value="<%= h(ar.getFromDept()) %>"></td></tr>
		<tr><td>来文日期</td><td><input type="text" name="fromDate" value="<%= ar.getFromDate() == null ? "" : d.format(ar.getFromDate()) %>"> (yyyy-MM-dd)</td></tr>
		<tr><td>密级</td><td><input type="text" name="docLevel" value="<%= h(ar.getDocLevel()) %>"></td></tr>
		<tr><td>紧急程度</td><td><input type="text" name="docEmergency" value="<%= h(ar.getDocEmergency()) %>"></td></tr>
		<tr><td>附件说明</td><td><input type="text" name="attachments" value="<%= h(ar.getAttachments()) %>"></td></tr>
		<tr><td>有效期</td><td><select name="hasInvalid"><option value="0">长期</option><option value="1"<%= ar.getHasInvalid() ? " selected" : "" %>>至</option></select>
			<input type="text" name="invalidDate" value="<%= ar.getInvalidDate() == null ? "" : d.format(ar.getInvalidDate()) %>"> (yyyy-MM-dd)</td></tr>
		<tr><td>状态</td><td><select name="status"><option value="1">正常</option><option value="0"<%= ar.getStatus() == 0 ? " selected" : "" %>>草稿</option><option value="2"<%= ar.getStatus() == 2 ? " selected" : "" %>>终止</option></select></td></tr>
		<tr><td>摘要</td><td><textarea name="summary" rows="4" cols="60"><%= h(ar.getSummary()) %></textarea></td></tr>
	</table>
	<button type="submit" name="saveType" value="2">发布</button> <button type="submit" name="saveType" value="1">保存草稿</button>
</form>
<h2>正文</h2>
<ul>
<%	if (mainFiles != null) for (AccessoryBase f : mainFiles) { %>
	<li><a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(f.getFid())) %>"><%= h(f.getLogicName()) %></a> <%= h(f.getFsize()) %></li>
<%	} %>
</ul>
<form method="post" enctype="multipart/form-data" target="_blank" action="<%= ctx %>/upload.do?op=uploadFile&amp;relateId=<%= h(u(mainbody)) %>">
	<input type="file" name="file"> <input type="submit" value="上传正文">
</form>
<h2>附件</h2>
<ul>
<%	if (files != null) for (AccessoryBase f : files) { %>
	<li><a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(f.getFid())) %>"><%= h(f.getLogicName()) %></a> <%= h(f.getFsize()) %></li>
<%	} %>
</ul>
<form method="post" enctype="multipart/form-data" target="_blank" action="<%= ctx %>/upload.do?op=uploadFile&amp;relateId=<%= h(u(ar.getFid())) %>">
	<input type="file" name="file"> <input type="submit" value="上传附件">
</form>
</body>
</html>
