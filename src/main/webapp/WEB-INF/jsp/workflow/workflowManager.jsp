<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.model.hr.HrCache, com.e3.orm.e3.HrUser, com.e3.orm.e3.WfInstance, com.e3.orm.e3.WfInstanceOwner" %>
<%-- Handling one's part of a workflow (toWorkflowManager; toExWorkflowManager for an advanced form) --%>
<%
	String ctx = request.getContextPath();
	WfInstance wfInstance = (WfInstance) request.getAttribute("wfInstance");
	WfInstanceOwner owner = (WfInstanceOwner) request.getAttribute("currOwner");
	String wfId = h(wfInstance.getFid());
	String ownerId = h(owner.getFid());
	StringBuilder userOptions = new StringBuilder();
	for (HrUser user : HrCache.getInstance().getUserMap().values()) {
		userOptions.append("<option value=\"").append(h(user.getFid())).append("\">").append(h(user.getFname())).append("</option>");
	}
	boolean ex = request.getAttribute("auditNodeMap") != null;
%>
<html>
<head><title><%= h(wfInstance.getFname()) %></title></head>
<body>
<h1><%= h(wfInstance.getFname()) %></h1>
<p><%= h(request.getAttribute("wfCaption")) %> | 发起人 <%= h(HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname()) %>
	| 状态 <%= wfInstance.getFstatus() %><%= Boolean.TRUE.equals(request.getAttribute("isNotify")) ? " | 知会" : "" %>
	| <a href="<%= ctx %>/workflow.do?op=seeWorkflow&amp;wfId=<%= wfId %>">查看</a>
	| <a href="<%= ctx %>/workflow.do?op=printForm&amp;wfId=<%= wfId %>">打印</a>
	| <a href="<%= ctx %>/workflow.do?op=createFlowHtml&amp;wfId=<%= wfId %>&amp;nodeId=<%= h(owner.getNodeId()) %>">流程图</a></p>
<div><%= wfInstance.getContent() == null ? "" : wfInstance.getContent() %></div>
<%@ include file="log.jspf" %>
<h2>审批</h2>
<form method="post" action="<%= ctx %>/workflow.do?op=workflowAnswer">
	<input type="hidden" name="wfId" value="<%= wfId %>"><input type="hidden" name="ownerId" value="<%= ownerId %>">
	<input type="hidden" name="wfLogId" value="<%= h(request.getAttribute("wfLogId")) %>">
	<label><input type="radio" name="isAgree" value="true" checked>同意</label>
	<label><input type="radio" name="isAgree" value="false">不同意</label>
	<input type="text" name="answerChief" placeholder="摘要">
	<p><textarea name="answerContent"></textarea> <input type="submit" value="提交"></p>
</form>
<h2>转发</h2>
<form method="post" action="<%= ctx %>/workflow.do?op=<%= ex ? "exWorkflowForward" : "workflowForward" %>">
	<input type="hidden" name="wfId" value="<%= wfId %>"><input type="hidden" name="ownerId" value="<%= ownerId %>">
	<input type="hidden" name="nodeId" value="<%= h(owner.getNodeId()) %>">
	<select name="toUserId"><%= userOptions %></select> <input type="text" name="forwardContent"> <input type="submit" value="转发">
</form>
<% if ("true".equals(request.getAttribute("isWorkPassed"))) { %>
<h2>转交</h2>
<form method="post" action="<%= ctx %>/workflow.do?op=workflowDeliver">
	<input type="hidden" name="wfId" value="<%= wfId %>"><input type="hidden" name="ownerId" value="<%= ownerId %>">
	<select name="toUserId"><%= userOptions %></select> <input type="text" name="deliverContent"> <input type="submit" value="转交">
</form>
<% } %>
<h2>退回重发</h2>
<form method="post" action="<%= ctx %>/workflow.do?op=workflowNeedRestart">
	<input type="hidden" name="ownerId" value="<%= ownerId %>"><input type="text" name="content"> <input type="submit" value="退回">
</form>
<h2>邮件转发</h2>
<form method="post" action="<%= ctx %>/workflow.do?op=workflowMailForward">
	<input type="hidden" name="wfId" value="<%= wfId %>">
	<select name="toUserId"><%= userOptions %></select> <input type="text" name="mailForwardContent"> <input type="submit" value="发送">
</form>
<h2>反馈</h2>
<form method="post" action="<%= ctx %>/workflow.do?op=workflowOwnerFeedback">
	<input type="hidden" name="ownerId" value="<%= ownerId %>"><input type="text" name="content"> <input type="submit" value="反馈">
</form>
</body>
</html>
