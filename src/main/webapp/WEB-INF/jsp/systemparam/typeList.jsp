<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.pubsub.Bean" %>
<%
	String ctx = request.getContextPath();
	List<Bean> paramList = (List<Bean>) request.getAttribute("paramList");
	// the module nodes of the parameter tree (systemparam.do?op=getParamTree)
	String[][] modules = { { "10", "流程模块" }, { "11", "工作模块" }, { "15", "档案模块" }, { "16", "客户模块" } };
%>
<html>
<head><title>系统参数</title></head>
<body>
<h1>系统参数</h1>
<p><% for (String[] m : modules) { %><a href="<%= ctx %>/systemparam.do?op=showParamList&amp;treeId=<%= m[0] %>"><%= m[1] %></a> <% } %></p>
<table border="1">
	<tr><th>模块</th><th>参数类型</th></tr>
<%	for (Bean one : paramList) { %>
	<tr>
		<td><%= h(one.get("functionName")) %></td>
		<td><a href="<%= ctx %>/systemparam.do?op=showParamList&amp;tableName=<%= h(u((String) one.get("tableName"))) %>"><%= h(one.get("typeName")) %></a></td>
	</tr>
<%	} %>
</table>
</body>
</html>
