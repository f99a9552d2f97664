<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.util.Map, org.apache.commons.beanutils.DynaBean, com.e3.orm.e3.ReportField" %>
<%-- A report's rows (one per workflow on the form) and the totals of its fields --%>
<%
	String ctx = request.getContextPath();
	List<ReportField> fields = (List<ReportField>) request.getAttribute("fields");
	List<DynaBean> rows = (List<DynaBean>) request.getAttribute("reportBeanList");
	Map<String, Object> totals = (Map<String, Object>) request.getAttribute("totalMap");
%>
<html>
<head><title>流程报表</title></head>
<body>
<form method="post" action="<%= ctx %>/workflow.do?op=showWorkflowReport">
	<input type="hidden" name="reportId" value="<%= h(request.getParameter("reportId")) %>">
	发起人 <input type="text" name="sendUser" value="<%= h(request.getParameter("sendUser")) %>">
	部门 <input type="text" name="sendUnit" value="<%= h(request.getParameter("sendUnit")) %>">
	日期 <input type="text" name="startDate" value="<%= h(request.getParameter("startDate")) %>"> 至 <input type="text" name="endDate" value="<%= h(request.getParameter("endDate")) %>"> (yyyy-MM-dd)
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr><% if (fields != null) for (ReportField field : fields) { %><th><%= h(field.getFieldName()) %></th><% } %></tr>
<%	if (rows != null && fields != null) for (DynaBean row : rows) { %>
	<tr><% for (ReportField field : fields) {
			Object value = null;
			try { value = row.get(field.getFieldName()); } catch (IllegalArgumentException e) { } %><td><%= h(value) %></td><% } %></tr>
<%	} %>
	<tr><% if (fields != null) for (ReportField field : fields) { %><td><%= totals == null || totals.get(field.getFieldName()) == null ? "" : h(totals.get(field.getFieldName())) %></td><% } %></tr>
</table>
</body>
</html>
