<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, org.apache.commons.beanutils.PropertyUtils" %>
<%!
	/** The first readable property of the names (task, plan, cert types, customer parameters, flow types, form catalogs differ). */
	static Object prop(Object o, String... names) throws Exception {
		for (String name : names) {
			if (PropertyUtils.isReadable(o, name)) {
				return PropertyUtils.getProperty(o, name);
			}
		}
		return null;
	}
%>
<%
	String ctx = request.getContextPath();
	String tableName = request.getParameter("tableName");
	List<?> paramList = (List<?>) request.getAttribute("paramList");
	int count = (Integer) request.getAttribute("paramCount");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
	boolean form = "FormCatalog".equals(tableName) || "WfType".equals(tableName);
	// the sort handler of the group and the name of its id list
	String[] sort = "TaskType".equals(tableName) ? new String[] { "saveSortTaskType", "taskTypeIds" }
			: "PlanType".equals(tableName) ? new String[] { "saveSortPlanType", "planTypeIds" }
			: tableName.startsWith("Customer") || tableName.startsWith("LinkMan") || tableName.startsWith("Opportunity") || "VisitType".equals(tableName)
			? new String[] { "saveSortCustomerParamType", "customerParamTypeIds" } : null;
	StringBuilder ids = new StringBuilder();
%>
<html>
<head><title>系统参数：<%= h(tableName) %></title></head>
<body>
<h1>系统参数：<%= h(tableName) %>（<%= count %>）</h1>
<p><a href="<%= ctx %>/systemparam.do?op=showParamList">系统参数</a></p>
<%-- saveParam, updateParam answer success or failed; deleteParam also 1 (deleted) or 2 (in use);
     checkParam&tableName=…&tname=… answers true when the name is free --%>
<table border="1">
	<tr><th>名称、说明</th><th></th></tr>
<%	for (Object one : paramList) {
		String fid = (String) prop(one, "fid");
		ids.append(fid).append(','); %>
	<tr>
		<td><% if ("WfType".equals(tableName)) { %><%= h(prop(one, "fname")) %><% } else { %><form method="post" action="<%= ctx %>/systemparam.do?op=updateParam">
			<input type="hidden" name="fid" value="<%= h(fid) %>"><input type="hidden" name="tableName" value="<%= h(tableName) %>">
			<input type="text" name="tname" value="<%= h(prop(one, "tname", "fname")) %>">
			<% if (form) { %>状态 <input type="text" name="fstatus" value="<%= h(prop(one, "fstatus")) %>"><% } else { %><input type="text" name="smemo" value="<%= h(prop(one, "smemo", "memo")) %>"><% } %>
			<input type="submit" value="修改">
		</form><% } %></td>
		<td><form method="post" action="<%= ctx %>/systemparam.do?op=deleteParam">
			<input type="hidden" name="fid" value="<%= h(fid) %>"><input type="hidden" name="tableName" value="<%= h(tableName) %>">
			<input type="submit" value="删除">
		</form></td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/systemparam.do?op=showParamList&amp;tableName=<%= h(u(tableName)) %>&amp;page=<%= pageNo - 1 %>">上一页</a><% } %>
<%	if (pageNo * 20 < count) { %><a href="<%= ctx %>/systemparam.do?op=showParamList&amp;tableName=<%= h(u(tableName)) %>&amp;page=<%= pageNo + 1 %>">下一页</a><% } %>
</p>
<% if (!"WfType".equals(tableName)) { %>
<form method="post" action="<%= ctx %>/systemparam.do?op=saveParam">
	<input type="hidden" name="tableName" value="<%= h(tableName) %>">
	名称 <input type="text" name="tname">
	<% if (form) { %>状态 <input type="text" name="fstatus"><% } else { %>说明 <input type="text" name="smemo"><% } %>
	<input type="submit" value="新建">
</form>
<% } %>
<% if (sort != null) { %>
<form method="post" action="<%= ctx %>/systemparam.do?op=<%= sort[0] %>">
	顺序（编号以逗号分隔）<input type="text" name="<%= sort[1] %>" value="<%= h(ids) %>" size="80">
	<input type="submit" value="保存顺序">
</form>
<% } %>
</body>
</html>
