<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.EbbBase, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	// new (toSaveEbb: fid), edit or reissue (toUpdateEbb: ebbBase and its receivers)
	EbbBase ebb = (EbbBase) request.getAttribute("ebbBase");
	String type = request.getParameter("type");
	boolean draft = ebb == null || ebb.getFtype() == null || ebb.getFtype() < 2;
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title><%= ebb == null ? "发布公告" : "reissue".equalsIgnoreCase(type) ? "重新发布公告" : "编辑公告" %></title></head>
<body>
<h1><%= ebb == null ? "发布公告" : "reissue".equalsIgnoreCase(type) ? "重新发布公告" : "编辑公告" %></h1>
<form method="post" action="<%= ctx %>/ebb.do?op=saveEbb">
	<input type="hidden" name="fid" value="<%= h(ebb == null ? request.getAttribute("fid") : ebb.getFid()) %>">
	<input type="hidden" name="ftype" value="<%= draft ? "1" : "2" %>">
	<p>标题 <input type="text" name="ebbTitle" value="<%= h(ebb == null ? null : ebb.getFname()) %>"></p>
	<p>发布单位（单位编号） <input type="text" name="issueUnitId" value="<%= h(request.getAttribute("issueUnitId")) %>" required> <%= h(request.getAttribute("issueUnitName")) %></p>
	<p>接收人（用户编号，逗号分隔） <input type="text" name="inceptUserIds" value="<%= h(request.getAttribute("userIds")) %>"> <%= h(request.getAttribute("userNames")) %></p>
	<p>内容<br><textarea name="content" rows="10" cols="80"><%= h(ebb == null ? null : ebb.getContent()) %></textarea></p>
<%	if (attachList != null) for (AccessoryBase a : attachList) { %>
	<p>附件：<%= h(a.getLogicName()) %> (<%= h(a.getFsize()) %>)</p>
<%	} %>
	<p><label><input type="checkbox" name="hasAccessory" value="true"<%= attachList != null && !attachList.isEmpty() ? " checked" : "" %>> 有附件</label>
		(<a href="<%= ctx %>/files.do?refId=<%= h(u(ebb == null ? (String) request.getAttribute("fid") : ebb.getFid())) %>" target="_blank">上传附件</a>)</p>
	<p><label><input type="checkbox" name="isSendSms" value="true"> 短信通知</label></p>
<%	if ("reissue".equalsIgnoreCase(type)) { %>
	<button type="submit" name="saveType" value="reIssue">重新发布</button>
<%	} else if (!draft) { %>
	<button type="submit" name="saveType" value="edit">保存</button>
<%	} else { %>
	<button type="submit" name="saveType" value="save" onclick="this.form.ftype.value='1'">保存草稿</button>
	<button type="submit" name="saveType" value="issue" onclick="this.form.ftype.value='2'">发布</button>
<%	} %>
</form>
</body>
</html>
