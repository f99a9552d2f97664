<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.text.SimpleDateFormat, com.e3.model.hr.HrCache, com.e3.orm.e3.WfInstance" %>
<%-- Printing a workflow (printFlowform; exprintFlowform for an advanced form): the form as filled in and the answers --%>
<%
	WfInstance wfInstance = (WfInstance) request.getAttribute("wfInstance");
%>
<html>
<head><title><%= h(wfInstance.getFname()) %></title></head>
<body onload="window.print()">
<h1><%= h(wfInstance.getFname()) %></h1>
<p>流程类型 <%= h(request.getAttribute("wfCaption")) %> | 发起人 <%= h(HrCache.getInstance().getUser(wfInstance.getCreaterId()).getFname()) %>
	| 发起时间 <%= wfInstance.getCreateDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(wfInstance.getCreateDate()) %></p>
<div><%= wfInstance.getContent() == null ? "" : wfInstance.getContent() %></div>
<%@ include file="log.jspf" %>
</body>
</html>
