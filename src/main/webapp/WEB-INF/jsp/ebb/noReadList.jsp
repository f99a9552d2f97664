<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.EbbBase, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	// the newest unread bulletin (now read, issueUnit holds the unit's name) and the unread list
	EbbBase ebb = (EbbBase) request.getAttribute("ebbBase");
	List<EbbBase> ebbs = (List<EbbBase>) request.getAttribute("ebbs");
	List<AccessoryBase> accessorys = (List<AccessoryBase>) request.getAttribute("accessorys");
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
%>
<html>
<head><title>未读公告</title></head>
<body>
<%	if (ebbs == null) { %>
<p>没有未读公告。</p>
<%	} else { %>
<h1><%= h(ebb.getFname()) %></h1>
<p>发布单位：<%= h(ebb.getIssueUnit()) %> 发布时间：<%= ebb.getIssueDate() == null ? "" : fmt.format(ebb.getIssueDate()) %></p>
<div><%= ebb.getContent() == null ? "" : ebb.getContent() %></div>
<%		if (accessorys != null) for (AccessoryBase a : accessorys) { %>
<p>附件：<%= h(a.getLogicName()) %> (<%= h(a.getFsize()) %>)</p>
<%		} %>
<h2>未读公告</h2>
<ul>
<%		for (EbbBase one : ebbs) { %>
	<li><a href="<%= ctx %>/ebb.do?op=toSeeEbbDetail&amp;fid=<%= h(u(one.getFid())) %>"><%= h(one.getFname()) %></a></li>
<%		} %>
</ul>
<%	} %>
<p><a href="<%= ctx %>/ebb.do?op=toEbbBaseList">全部公告</a></p>
</body>
</html>
