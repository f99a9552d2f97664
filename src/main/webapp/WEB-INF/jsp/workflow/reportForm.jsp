<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.Collection, java.util.List, com.e3.orm.e3.ReportAuthor, com.e3.orm.e3.ReportBase, com.e3.orm.e3.ReportField" %>
<%-- A report over a form: new (toCreateReportForm) or edit (toEditReportForm) --%>
<%
	String ctx = request.getContextPath();
	ReportBase report = (ReportBase) request.getAttribute("reportBase");
	ReportAuthor author = (ReportAuthor) request.getAttribute("reportAuthor");
	List<ReportField> reportFields = (List<ReportField>) request.getAttribute("reportFieldList");
	// fileds and sumTypes: the chosen fields and, at the same place, their totals (0 none, 1 count, 2 average, 3 sum)
	StringBuilder fields = new StringBuilder(), sums = new StringBuilder();
	if (reportFields != null) {
		for (ReportField field : reportFields) {
			fields.append(fields.length() > 0 ? "," : "").append(field.getFieldName());
			sums.append(sums.length() > 0 ? "," : "").append(field.getSumType());
		}
	} else {
		for (String field : (Collection<String>) request.getAttribute("fieldList")) {
			fields.append(fields.length() > 0 ? "," : "").append(field);
			sums.append(sums.length() > 0 ? "," : "").append(0);
		}
	}
%>
<html>
<head><title>流程报表</title></head>
<body>
<h1>流程报表</h1>
<p>表单字段：<% for (String field : (Collection<String>) request.getAttribute("fieldList")) { %><%= h(field) %> <% } %></p>
<form method="post" action="<%= ctx %>/workflow.do?op=<%= report == null ? "saveReportForm" : "editReportForm" %>">
<%	if (report == null) { %>
	<input type="hidden" name="formId" value="<%= h(request.getAttribute("formId")) %>">
<%	} else { %>
	<input type="hidden" name="reportId" value="<%= h(report.getFid()) %>">
<%	} %>
	<p>名称 <input type="text" name="reportName" value="<%= report == null ? "" : h(report.getReportName()) %>"></p>
	<p>字段 <input type="text" name="fileds" size="60" value="<%= h(fields) %>"></p>
	<p>汇总 <input type="text" name="sumTypes" size="60" value="<%= h(sums) %>"> (0 无, 1 计数, 2 平均, 3 求和)</p>
	<p><label><input type="checkbox" name="isAll" value="true"<%= author == null || author.getIsAll() ? " checked" : "" %>>所有人可看</label>
		可看人员 <input type="text" name="userIds" value="<%= h(request.getAttribute("userIds")) %>"> <%= h(request.getAttribute("userNames")) %></p>
	<p><input type="submit" value="保存"></p>
</form>
</body>
</html>
