<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.util.Map, com.e3.model.hr.HrCache, com.e3.orm.e3.HrUser, com.e3.orm.e3.WfInstance, com.e3.orm.e3.WfInstanceOwner, com.e3.orm.e3.WfAnswer, com.e3.orm.e3.AccessoryBase, com.e3.workflow.base.WorkflowInstance, com.e3.workflow.base.WorkflowNode" %>
<%!
	static String userName(String userId) {
		HrUser user = HrCache.getInstance().getUser(userId);
		return user == null ? userId : user.getFname();
	}
%>
<%
	String ctx = request.getContextPath();
	WfInstance wfInstance = (WfInstance) request.getAttribute("wfInstance");
	WfInstanceOwner currOwner = (WfInstanceOwner) request.getAttribute("currOwner");
	WorkflowInstance instance = (WorkflowInstance) request.getAttribute("instance");
	Map<String, List<WfInstanceOwner>> ownerMap = (Map<String, List<WfInstanceOwner>>) request.getAttribute("ownerMap");
	List<WfAnswer> wfAnswerList = (List<WfAnswer>) request.getAttribute("wfAnswerList");
	List<AccessoryBase> acceList = (List<AccessoryBase>) request.getAttribute("acceList");
	String wfId = wfInstance == null ? "" : wfInstance.getFid();
	String ownerId = currOwner == null ? "" : currOwner.getFid();
	String userId = currOwner == null ? "" : currOwner.getUserId();
%>
<html>
<head><title>流程审批</title></head>
<body>
<h1><%= h(request.getAttribute("wfCaption")) %>：<%= wfInstance == null ? "" : h(wfInstance.getFname()) %></h1>
<p>发起人 <%= wfInstance == null ? "" : h(userName(wfInstance.getCreaterId())) %></p>
<div><%= wfInstance == null ? "" : h(wfInstance.getContent()) %></div>
<%	if (acceList != null && !acceList.isEmpty()) { %>
<p>附件：<%	for (AccessoryBase a : acceList) { %><a href="<%= ctx %>/mobile/attach.do?op=down&amp;attach_id=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a> <% } %></p>
<%	} %>
<table border="1">
	<tr><th>节点</th><th>人员</th><th>回复</th></tr>
<%	if (ownerMap != null) for (Map.Entry<String, List<WfInstanceOwner>> e : ownerMap.entrySet()) {
		WorkflowNode node = instance == null ? null : instance.getNode(e.getKey());
		if (e.getValue() != null) for (WfInstanceOwner o : e.getValue()) { %>
	<tr>
		<td><%= node == null ? "" : h(node.getDes()) %></td>
		<td><%= h(userName(o.getUserId())) %></td>
		<td><%= h(o.getAnswerBrief()) %> <%= h(o.getAnswerContent()) %></td>
	</tr>
<%	} } %>
</table>
<h2>回复</h2>
<form method="post" action="<%= ctx %>/mobile/workflow.do?op=workflowAnswer">
	<input type="hidden" name="userId" value="<%= h(userId) %>">
	<input type="hidden" name="wfId" value="<%= h(wfId) %>">
	<input type="hidden" name="ownerId" value="<%= h(ownerId) %>">
	<input type="hidden" name="wfLogId" value="<%= h(request.getAttribute("wfLogId")) %>">
	<p><select name="answerChief">
<%	if (wfAnswerList != null) for (WfAnswer a : wfAnswerList) { %>
		<option value="<%= h(a.getItemtitle()) %>"><%= h(a.getItemtitle()) %></option>
<%	} %>
	</select>
	<input type="radio" name="isAgree" value="true" checked>同意 <input type="radio" name="isAgree" value="false">不同意</p>
	<p><textarea name="answerContent" rows="4" cols="40"></textarea></p>
	<p><input type="submit" value="回复"></p>
</form>
<h2>转发</h2>
<form method="post" action="<%= ctx %>/mobile/workflow.do?op=workflowForward">
	<input type="hidden" name="userId" value="<%= h(userId) %>">
	<input type="hidden" name="wfId" value="<%= h(wfId) %>">
	<input type="hidden" name="ownerId" value="<%= h(ownerId) %>">
	<p>转发给(人员id，逗号分隔) <input type="text" name="toUserId"></p>
	<p><textarea name="answerContent" rows="2" cols="40"></textarea></p>
	<p><input type="submit" value="转发"></p>
</form>
<%	if ("true".equals(request.getAttribute("isWorkPassed"))) { %>
<h2>转交</h2>
<form method="post" action="<%= ctx %>/mobile/workflow.do?op=workflowDeliver">
	<input type="hidden" name="userId" value="<%= h(userId) %>">
	<input type="hidden" name="wfId" value="<%= h(wfId) %>">
	<input type="hidden" name="ownerId" value="<%= h(ownerId) %>">
	<p>转交给(人员id) <input type="text" name="toUserId"></p>
	<p><textarea name="answerContent" rows="2" cols="40"></textarea></p>
	<p><input type="submit" value="转交"></p>
</form>
<%	} %>
<h2>退回重发</h2>
<form method="post" action="<%= ctx %>/mobile/workflow.do?op=workflowNeedRestart">
	<input type="hidden" name="userId" value="<%= h(userId) %>">
	<input type="hidden" name="ownerId" value="<%= h(ownerId) %>">
	<p><textarea name="answerContent" rows="2" cols="40"></textarea></p>
	<p><input type="submit" value="退回重发"></p>
</form>
</body>
</html>
