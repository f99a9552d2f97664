<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.WfType, com.e3.orm.e3.WfModule" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>工作流</title></head>
<body>
<h1>发起工作流</h1>
<%
	List<WfType> wfTypeList = (List<WfType>) request.getAttribute("wfTypeList");
	if (wfTypeList != null) for (WfType type : wfTypeList) {
%>
<h2><%= h(type.getFname()) %></h2>
<ul>
<%		if (type.getWfModuleList() != null) for (WfModule module : type.getWfModuleList()) { %>
	<li><a href="<%= ctx %>/workflow.do?op=toCreateWorkflow&amp;moduleId=<%= h(u(module.getFid())) %>"><%= h(module.getCaption()) %></a></li>
<%		} %>
</ul>
<%	} %>
<h2>我的工作流 (JSON)</h2>
<ul>
	<li><a href="<%= ctx %>/workflow.do?op=showTaskWorkflow&amp;rowCount=10">待办</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=showEndWorkflow&amp;rowCount=10">已办</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=showNotifyWorkflow">知会</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=showNoEndWorkflow&amp;rowCount=10">未完结</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=showNeedRestartWorkflow&amp;rowCount=10">退回重发</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=showDraftWorkflow&amp;rowCount=10">草稿</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=showAnswerNotify">回复提醒</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=searchWorkflow">查询</a></li>
	<li><a href="<%= ctx %>/workflow.do?op=toWorkflowReportList">报表</a></li>
</ul>
</body>
</html>
