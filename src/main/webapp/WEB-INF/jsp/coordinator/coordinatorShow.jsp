<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.text.SimpleDateFormat, com.e3.orm.e3.CoordinatorBase, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	CoordinatorBase c = (CoordinatorBase) request.getAttribute("coordinatorBase");
%>
<html>
<head><title>协作事项</title></head>
<body>
<%	if (c == null) { %>
<p>该协作事项不存在。</p>
<%	} else {
		String id = h(c.getFid()); %>
<h1><%= h(c.getFname()) %></h1>
<p>创建人：<%= h(HrCache.getInstance().getUser(c.getCreater()).getFname()) %>
	创建时间：<%= c.getCreatedate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getCreatedate()) %>
	参与人：<%= h(c.getUserids()) %>
	状态：<%= Boolean.TRUE.equals(c.getIsfinish()) ? "已完成 " + h(c.getFinishmemo()) : "工作中" %></p>
<p><a href="<%= ctx %>/coordinator.do?op=getCoordinatorBaseOnManagerPage&amp;fid=<%= h(u(c.getFid())) %>">详细</a>
	| <a href="<%= ctx %>/coordinator.do?op=getCoordinatorStepListOnManagerPage&amp;coordinationid=<%= h(u(c.getFid())) %>">步骤</a>
	| <a href="<%= ctx %>/coordinator.do?op=getCoordinatorAnswerListOnManagerPage&amp;coordinationid=<%= h(u(c.getFid())) %>">全部回复</a>
	| <a href="<%= ctx %>/coordinator.do?op=getCoordinatorAccessoryListOnManagerPage&amp;coordinationid=<%= h(u(c.getFid())) %>">全部引用文件</a></p>
<h2>修改</h2>
<form method="post" action="<%= ctx %>/coordinator.do?op=saveCoordinator">
	<input type="hidden" name="fid" value="<%= id %>">
	名称 <input type="text" name="fname" value="<%= h(c.getFname()) %>">
	参与人 <input type="text" name="userids" value="<%= h(c.getUserids()) %>">
	<select name="action"><option value="modify">修改</option><option value="finish">完成</option></select>
	完成 <select name="isfinish"><option value="">不变</option><option value="true">是</option><option value="false">否</option></select>
	完成说明 <input type="text" name="finishmemo">
	<input type="submit" value="保存">
</form>
<form method="post" action="<%= ctx %>/coordinator.do?op=deleteCoordinator"><input type="hidden" name="fid" value="<%= id %>"><input type="submit" value="删除协作事项"></form>
<h2>步骤</h2>
<form method="post" action="<%= ctx %>/coordinator.do?op=saveCoordinatorStep">
	<input type="hidden" name="coordinationid" value="<%= id %>">
	<select name="action"><option value="insert">新建</option><option value="modify">修改</option><option value="finish">完成</option></select>
	步骤编号（修改时） <input type="text" name="fid">
	名称 <input type="text" name="fname">
	完成 <select name="isfinish"><option value="false">否</option><option value="true">是</option></select>
	<input type="submit" value="保存步骤">
</form>
<form method="post" action="<%= ctx %>/coordinator.do?op=saveCoordinatorStepOrder">
	<input type="hidden" name="coordinationid" value="<%= id %>">
	步骤顺序（步骤编号，逗号分隔） <input type="text" name="stepids"> <input type="submit" value="保存顺序">
</form>
<form method="post" action="<%= ctx %>/coordinator.do?op=deleteCoordinatorStep">步骤编号 <input type="text" name="fid"> <input type="submit" value="删除步骤"></form>
<form method="post" action="<%= ctx %>/coordinator.do?op=getCoordinatorAnswerListOnManagerPage">
	<input type="hidden" name="coordinationid" value="<%= id %>">步骤编号 <input type="text" name="stepid"> <input type="submit" value="步骤的回复">
</form>
<form method="post" action="<%= ctx %>/coordinator.do?op=getCoordinatorAccessoryListOnManagerPage">
	<input type="hidden" name="coordinationid" value="<%= id %>">步骤编号 <input type="text" name="stepid"> <input type="submit" value="步骤的引用文件">
</form>
<form method="post" action="<%= ctx %>/coordinator.do?op=getCoordinatorAccessoryList">
	<input type="hidden" name="coordinationid" value="<%= id %>">步骤编号 <input type="text" name="stepid"> <input type="submit" value="步骤的附件">
</form>
<h2>回复</h2>
<form method="post" action="<%= ctx %>/coordinator.do?op=saveCoordinatorAnswer">
	<input type="hidden" name="coordinationid" value="<%= id %>">
	步骤编号 <input type="text" name="stepid">
	回复的回复编号 <input type="text" name="answerparentid">
	<br><textarea name="answermemo" rows="4" cols="60"></textarea>
	<input type="submit" value="回复">
</form>
<form method="post" action="<%= ctx %>/coordinator.do?op=deleteCoordinatorAnswer">回复编号 <input type="text" name="fid"> <input type="submit" value="删除回复"></form>
<h2>引用文件</h2>
<form method="post" action="<%= ctx %>/coordinator.do?op=saveCoordinatorAccessory">
	<input type="hidden" name="coordinationid" value="<%= id %>">
	步骤编号 <input type="text" name="stepid">
	文件编号（逗号分隔） <input type="text" name="fileids">
	文件类型 <input type="text" name="filetype">
	说明 <input type="text" name="refermemo">
	<input type="submit" value="引用">
</form>
<h2>上传附件</h2>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/upload.do?op=coordinateUploadFile">
	<input type="hidden" name="coodid" value="<%= id %>">
	<input type="hidden" name="type" value="10">
	<input type="hidden" name="referid" value="<%= h(session.getAttribute("userId")) %>">
	步骤编号 <input type="text" name="stepid">
	<input type="file" name="file">
	<input type="submit" value="上传">
</form>
<form method="post" action="<%= ctx %>/coordinator.do?op=deleteCoordinatorAccessory">引用编号 <input type="text" name="fid"> <input type="submit" value="删除引用"></form>
<%	} %>
</body>
</html>
