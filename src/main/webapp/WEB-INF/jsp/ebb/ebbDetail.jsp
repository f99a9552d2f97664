<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.EbbBase, com.e3.orm.e3.AccessoryBase, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	EbbBase ebb = (EbbBase) request.getAttribute("ebbBase");
	EbbBase back = (EbbBase) request.getAttribute("backwardEbbBase");
	EbbBase forward = (EbbBase) request.getAttribute("forwardEbbBase");
	List<AccessoryBase> attachList = (List<AccessoryBase>) request.getAttribute("attachList");
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
%>
<html>
<head><title>公告</title></head>
<body>
<%	if (request.getAttribute("cantSee") != null) { %>
<p>该公告已终止或已删除。</p>
<%	} else { %>
<h1><%= h(ebb.getFname()) %></h1>
<p>发布单位：<%= h(HrCache.getInstance().getUnit(ebb.getIssueUnit()) == null ? "" : HrCache.getInstance().getUnit(ebb.getIssueUnit()).getFname()) %>
	发布人：<%= h(HrCache.getInstance().getUser(ebb.getIssueUserId()).getFname()) %>
	发布时间：<%= ebb.getIssueDate() == null ? "" : fmt.format(ebb.getIssueDate()) %></p>
<div><%= ebb.getContent() == null ? "" : ebb.getContent() %></div>
<%		if (attachList != null) for (AccessoryBase a : attachList) { %>
<p>附件：<%= h(a.getLogicName()) %> (<%= h(a.getFsize()) %>)</p>
<%		} %>
<%	} %>
<p>
<%	if (back != null) { %><a href="<%= ctx %>/ebb.do?op=toSeeEbbDetail&amp;fid=<%= h(u(back.getFid())) %>">上一篇：<%= h(back.getFname()) %></a><% } %>
<%	if (forward != null) { %><a href="<%= ctx %>/ebb.do?op=toSeeEbbDetail&amp;fid=<%= h(u(forward.getFid())) %>">下一篇：<%= h(forward.getFname()) %></a><% } %>
	<a href="<%= ctx %>/ebb.do?op=toEbbBaseList">返回</a>
</p>
</body>
</html>
