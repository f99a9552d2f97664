<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.EbbBase, com.e3.orm.e3.AccessoryBase, com.e3.model.hr.HrCache" %>
<%
	EbbBase ebb = (EbbBase) request.getAttribute("ebbBase");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
%>
<html>
<head><title>公告</title></head>
<body>
<h1><%= h(ebb.getFname()) %></h1>
<p>发布人：<%= h(HrCache.getInstance().getUser(ebb.getIssueUserId()).getFname()) %>
	发布时间：<%= ebb.getIssueDate() == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ebb.getIssueDate()) %></p>
<div><%= ebb.getContent() == null ? "" : ebb.getContent() %></div>
<%	if (attachList != null) for (AccessoryBase a : attachList) { %>
<p>附件：<%= h(a.getLogicName()) %> (<%= h(a.getFsize()) %>)</p>
<%	} %>
</body>
</html>
