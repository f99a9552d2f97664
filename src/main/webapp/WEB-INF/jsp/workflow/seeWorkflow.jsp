<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.util.Map, com.e3.model.hr.HrCache, com.e3.orm.e3.*, com.e3.workflow.base.WorkflowInstance, com.e3.workflow.base.WorkflowNode" %>
<%-- Viewing a workflow (seeWorkflow and the search, certificate, mini and advanced-form variants) --%>
<%
	String ctx = request.getContextPath();
	WfInstance wfInstance = (WfInstance) request.getAttribute("wfInstance");
	WorkflowInstance instance = (WorkflowInstance) request.getAttribute("workflowModule");
	Map<String, WfInstanceNode> wfNodeMap = (Map<String, WfInstanceNode>) request.getAttribute("wfNodeMap");
	List<AccessoryBase> acceList = (List<AccessoryBase>) request.getAttribute("acceList");
	String[] states = { "草稿", "审批中", "暂停", "重启", "已终止", "已结束", "退回重发" };
	int state = wfInstance.getFstatus() == null ? 0 : wfInstance.getFstatus();
%>
<html>
<head><title><%= h(wfInstance.getFname()) %></title></head>
<body>
<h1><%= h(wfInstance.getFname()) %></h1>
<p><%= h(request.getAttribute("wfCaption")) %> | 发起人 <%= h(HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname()) %>
	| 状态 <span id="state"><%= state >= 0 && state < states.length ? states[state] : String.valueOf(state) %></span>
	| <a href="<%= ctx %>/workflow.do?op=printForm&amp;wfId=<%= h(u(wfInstance.getFid())) %>">打印</a></p>
<div><%= wfInstance.getContent() == null ? "" : wfInstance.getContent() %></div>
<p>节点：
<%	if (instance != null) for (WorkflowNode node : instance.getNodes().values()) {
		WfInstanceNode wfNode = wfNodeMap == null ? null : wfNodeMap.get(node.getNodeId()); %>
	<%= h(node.getDes()) %>(<%= wfNode == null ? "" : wfNode.getNodeStatus() %>)
<%	} %></p>
<%@ include file="log.jspf" %>
<%	if (acceList != null && !acceList.isEmpty()) { %>
<p>附件：<% for (AccessoryBase acce : acceList) { %><%= h(acce.getLogicName()) %> <% } %></p>
<%	} %>
</body>
</html>
