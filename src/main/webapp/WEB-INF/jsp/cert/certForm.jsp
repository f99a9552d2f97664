<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.CertBase, com.e3.orm.e3.CertType, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	CertBase cert = (CertBase) request.getAttribute("certBase");
	boolean isNew = cert == null;
	if (isNew) {
		cert = new CertBase();
		cert.setFid((String) request.getAttribute("fid"));
		cert.setCertState(1);
	}
	List<CertType> types = (List<CertType>) request.getAttribute("certTypes");
	List<AccessoryBase> files = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
%>
<html>
<head><title><%= isNew ? "新增证照" : "修改证照" %></title></head>
<body>
<h1><%= isNew ? "新增证照" : "修改证照" %></h1>
<form method="post" action="<%= ctx %>/cert.do?op=<%= isNew ? "saveCert" : "editCert" %>">
	<input type="hidden" name="fid" value="<%= h(cert.getFid()) %>">
	<table>
		<tr><td>名称</td><td><input type="text" name="certName" value="<%= h(cert.getCertName()) %>"></td></tr>
		<tr><td>编号</td><td><input type="text" name="certNo" value="<%= h(cert.getCertNo()) %>"></td></tr>
		<tr><td>发证机关</td><td><input type="text" name="certGov" value="<%= h(cert.getCertGov()) %>"></td></tr>
		<tr><td>类别</td><td><select name="certType">
<%	if (types != null) for (CertType t : types) { %>			<option value="<%= h(t.getFid()) %>"<%= t.getFid().equals(cert.getCertType()) ? " selected" : "" %>><%= h(t.getTname()) %></option>
<%	} %>		</select></td></tr>
		<tr><td>状态</td><td><select name="certState"><option value="1">启用</option><option value="0"<%= Integer.valueOf(0).equals(cert.getCertState()) ? " selected" : "" %>>停用</option></select></td></tr>
		<tr><td>有效期</td><td><input type="text" name="startDate" value="<%= cert.getStartDate() == null ? "" : d.format(cert.getStartDate()) %>"> 至
			<input type="text" name="endDate" value="<%= cert.getEndDate() == null ? "" : d.format(cert.getEndDate()) %>"> (yyyy-MM-dd)</td></tr>
		<tr><td>提醒</td><td>自 <input type="text" name="hintDate" value="<%= cert.getHintDate() == null ? "" : d.format(cert.getHintDate()) %>">
			起 <input type="text" name="hintCount" value="<%= h(cert.getHintCount()) %>"> 天</td></tr>
		<tr><td>年检</td><td><input type="text" name="nextCheckBeginDate" value="<%= cert.getNextCheckBeginDate() == null ? "" : d.format(cert.getNextCheckBeginDate()) %>"> 至
			<input type="text" name="nextCheckEndDate" value="<%= cert.getNextCheckEndDate() == null ? "" : d.format(cert.getNextCheckEndDate()) %>"></td></tr>
		<tr><td>管理部门</td><td>id <input type="text" name="manageUnitId" value="<%= h(cert.getManageUnitId()) %>"> 名称 <input type="text" name="manageUnitName" value="<%= h(cert.getManageUnitName()) %>"></td></tr>
		<tr><td>管理人</td><td>id <input type="text" name="manageUserId" value="<%= h(cert.getManageUserId()) %>"> 姓名 <input type="text" name="manageUserName" value="<%= h(cert.getManageUserName()) %>"></td></tr>
		<tr><td>有附件</td><td><select name="hasAsscessory"><option value="false">否</option><option value="true"<%= Boolean.TRUE.equals(cert.getHasAsscessory()) ? " selected" : "" %>>是</option></select></td></tr>
		<tr><td>说明</td><td><textarea name="certContent" rows="4" cols="60"><%= h(cert.getCertContent()) %></textarea></td></tr>
	</table>
	<input type="submit" value="保存">
</form>
<h2>附件</h2>
<ul>
<%	if (files != null) for (AccessoryBase f : files) { %>
	<li><a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(f.getFid())) %>"><%= h(f.getLogicName()) %></a> <%= h(f.getFsize()) %></li>
<%	} %>
</ul>
<form method="post" enctype="multipart/form-data" target="_blank" action="<%= ctx %>/upload.do?op=uploadFile&amp;relateId=<%= h(u(cert.getFid())) %>">
	<input type="file" name="file"> <input type="submit" value="上传附件">
</form>
</body>
</html>
