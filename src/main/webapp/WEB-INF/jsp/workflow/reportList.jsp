<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.ReportBase" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>流程报表</title></head>
<body>
<h1>流程报表</h1>
<ul>
<%	List<ReportBase> reports = (List<ReportBase>) request.getAttribute("reportBaseList");
	if (reports != null) for (ReportBase report : reports) { %>
	<li><a href="<%= ctx %>/workflow.do?op=showWorkflowReport&amp;reportId=<%= h(u(report.getFid())) %>"><%= h(report.getReportName()) %></a></li>
<%	} %>
</ul>
</body>
</html>
