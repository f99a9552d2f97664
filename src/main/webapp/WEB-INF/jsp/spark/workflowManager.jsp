<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.model.hr.HrCache, com.e3.orm.e3.HrUser, com.e3.orm.e3.WfInstance, com.e3.orm.e3.WfInstanceOwner" %>
<%-- Handling one's part of a workflow in the IM client (toSparkWorkflowManager; toSparkExWorkflowManager for an
     advanced form): every action posts to /spark.do with the client's user as tid --%>
<%
	String ctx = request.getContextPath();
	WfInstance wfInstance = (WfInstance) request.getAttribute("wfInstance");
	WfInstanceOwner owner = (WfInstanceOwner) request.getAttribute("currOwner");
	String wfId = h(wfInstance.getFid());
	String ownerId = h(owner.getFid());
	String tid = h(request.getAttribute("tid"));
	String hidden = "<input type=\"hidden\" name=\"tid\" value=\"" + tid + "\"><input type=\"hidden\" name=\"ownerId\" value=\""
			+ ownerId + "\"><input type=\"hidden\" name=\"wfId\" value=\"" + wfId + "\">";
	StringBuilder userOptions = new StringBuilder();
	for (HrUser user : HrCache.getInstance().getUserMap().values()) {
		userOptions.append("<option value=\"").append(h(user.getFid())).append("\">").append(h(user.getFname())).append("</option>");
	}
	boolean ex = request.getAttribute("formId") != null;
%>
<html>
<head><title><%= h(wfInstance.getFname()) %></title></head>
<body>
<h1><%= h(wfInstance.getFname()) %></h1>
<p><%= h(request.getAttribute("wfCaption")) %> | 发起人 <%= h(HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname()) %>
	| 状态 <%= wfInstance.getFstatus() %><%= Boolean.TRUE.equals(request.getAttribute("isNotify")) ? " | 知会" : "" %></p>
<% if (ex) { %>
<p><a href="<%= ctx %>/spark.do?op=showAdvanceFormWithRights&amp;flowId=<%= wfId %>&amp;formId=<%= h(request.getAttribute("formId")) %>&amp;auditSettleId=<%= h(request.getAttribute("auditSettleId")) %>">表单</a></p>
<% } else { %>
<div><%= wfInstance.getContent() == null ? "" : wfInstance.getContent() %></div>
<% } %>
<%@ include file="/WEB-INF/jsp/workflow/log.jspf" %>
<h2>审批</h2>
<form method="post" action="<%= ctx %>/spark.do?op=workflowAnswer"><%= hidden %>
	<input type="hidden" name="wfLogId" value="<%= h(request.getAttribute("wfLogId")) %>">
	<label><input type="radio" name="isAgree" value="true" checked>同意</label>
	<label><input type="radio" name="isAgree" value="false">不同意</label>
	<input type="text" name="answerChief" placeholder="摘要">
	<p><textarea name="answerContent"></textarea> <input type="submit" value="提交"></p>
</form>
<h2>转发</h2>
<form method="post" action="<%= ctx %>/spark.do?op=<%= ex ? "exWorkflowForward" : "workflowForward" %>"><%= hidden %>
	<input type="hidden" name="nodeId" value="<%= h(owner.getNodeId()) %>">
	<select name="toUserId"><%= userOptions %></select> <input type="text" name="forwardContent"> <input type="submit" value="转发">
</form>
<% if ("true".equals(request.getAttribute("isWorkPassed"))) { %>
<h2>转交</h2>
<form method="post" action="<%= ctx %>/spark.do?op=workflowDeliver"><%= hidden %>
	<select name="toUserId"><%= userOptions %></select> <input type="text" name="deliverContent"> <input type="submit" value="转交">
</form>
<% } %>
<h2>退回重发</h2>
<form method="post" action="<%= ctx %>/spark.do?op=workflowNeedRestart"><%= hidden %>
	<input type="text" name="content"> <input type="submit" value="退回">
</form>
<h2>邮件转发</h2>
<form method="post" action="<%= ctx %>/spark.do?op=workflowMailForward"><%= hidden %>
	<select name="toUserId"><%= userOptions %></select> <input type="text" name="mailForwardContent"> <input type="submit" value="发送">
</form>
<h2>反馈</h2>
<form method="post" action="<%= ctx %>/spark.do?op=workflowOwnerFeedback"><%= hidden %>
	<input type="text" name="content"> <input type="submit" value="反馈">
</form>
</body>
</html>
