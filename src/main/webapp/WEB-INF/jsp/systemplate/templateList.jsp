<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.SysTemplate, com.e3.model.systemplate.SysTemplateProxy" %>
<%
	String ctx = request.getContextPath();
	String templateType = (String) request.getAttribute("templateType");
	String page1 = (String) request.getAttribute("page");
	int pageNo = page1.length() == 0 ? 1 : Integer.parseInt(page1);
	// the types of the template tree (systemplate.do?op=getTemplateTree) and the page of the list
	// (systemplate.do?op=showTemplateList&templateType=…&rowCount=20&page=…, as JSON)
	SysTemplateProxy proxy = new SysTemplateProxy();
	List<SysTemplate> types = proxy.getTemplateListForTree();
	String typeName = "";
	for (SysTemplate one : types) {
		if (one.getTemplateType().equals(templateType)) {
			typeName = one.getTemplateTypeName();
		}
	}
	int count = proxy.getTemplateCountByType(templateType);
	List<SysTemplate> list = proxy.getTemplateListByType(templateType, (pageNo - 1) * 20, 20);
%>
<html>
<head><title>系统模版</title></head>
<body>
<h1>系统模版<%= typeName.length() > 0 ? "：" + h(typeName) + "（" + count + "）" : "" %></h1>
<p><% for (SysTemplate one : types) { %><a href="<%= ctx %>/systemplate.do?op=toShowTemplateList&amp;templateType=<%= h(u(one.getTemplateType())) %>"><%= h(one.getTemplateTypeName()) %></a> <% } %></p>
<% if (typeName.length() > 0) { %>
<p><a href="<%= ctx %>/systemplate.do?op=toNewTemplate&amp;templateType=<%= h(u(templateType)) %>&amp;templateTypeName=<%= h(u(typeName)) %>&amp;page=<%= pageNo %>">新建模版</a></p>
<%-- deleteTemplate answers success or failed --%>
<table border="1">
	<tr><th>名称</th><th>说明</th><th>启用</th><th></th><th></th></tr>
<%	for (SysTemplate one : list) { %>
	<tr>
		<td><%= h(one.getTemplateName()) %></td>
		<td><%= h(one.getTemplateMemo()) %></td>
		<td><%= one.getState() ? "是" : "否" %></td>
		<td><a href="<%= ctx %>/systemplate.do?op=toEditTemplate&amp;fid=<%= h(u(one.getFid())) %>&amp;page=<%= pageNo %>">编辑</a></td>
		<td><form method="post" action="<%= ctx %>/systemplate.do?op=deleteTemplate">
			<input type="hidden" name="fid" value="<%= h(one.getFid()) %>"> <input type="submit" value="删除">
		</form></td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/systemplate.do?op=toShowTemplateList&amp;templateType=<%= h(u(templateType)) %>&amp;page=<%= pageNo - 1 %>">上一页</a><% } %>
<%	if (pageNo * 20 < count) { %><a href="<%= ctx %>/systemplate.do?op=toShowTemplateList&amp;templateType=<%= h(u(templateType)) %>&amp;page=<%= pageNo + 1 %>">下一页</a><% } %>
</p>
<% } %>
</body>
</html>
