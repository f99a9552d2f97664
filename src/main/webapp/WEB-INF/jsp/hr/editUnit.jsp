<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.HrUnit, com.e3.orm.e3.HrUser, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	HrUnit unit = (HrUnit) request.getAttribute("unit");
	boolean root = "0".equals(unit.getFid());
%>
<html>
<head><title>编辑部门</title></head>
<body>
<h1>编辑部门：<%= h(unit.getFname()) %></h1>
<%-- answers success, repeat (code in use) or failed; hr.do?op=checkReportId&reportId=…&unitId=… tells whether a parent may be chosen --%>
<form method="post" action="<%= ctx %>/hr.do?op=updateUnit">
	<input type="hidden" name="unitId" value="<%= h(unit.getFid()) %>">
	<p>名称 <input type="text" name="unitName" value="<%= h(unit.getFname()) %>"></p>
	<p>简称 <input type="text" name="nickName" value="<%= h(unit.getNickName()) %>"></p>
	<p>编码 <input type="text" name="fcode" value="<%= h(unit.getFcode()) %>"></p>
<%	for (String field : new String[] { "reportUnitId", "showUnitId" }) {
		String cur = "reportUnitId".equals(field) ? unit.getReportUnitId() : unit.getShowUpperId(); %>
	<p><%= "reportUnitId".equals(field) ? "上级部门" : "显示上级" %> <select name="<%= field %>"><% if (root) { %><option value=""></option><% } %>
<%		if (!root) for (HrUnit one : HrCache.getInstance().getUnitMap().values()) { if (!one.getFid().equals(unit.getFid())) { %>
		<option value="<%= h(one.getFid()) %>"<%= one.getFid().equals(cur) ? " selected" : "" %>><%= h(one.getFname()) %></option>
<%		} } %>
	</select></p>
<%	} %>
	<p>负责人 <select name="masterUserId"><option value=""></option>
<%	for (HrUser one : HrCache.getInstance().getUserMap().values()) { if (one.getState()) { %>
		<option value="<%= h(one.getFid()) %>"<%= one.getFid().equals(unit.getMasterUserId()) ? " selected" : "" %>><%= h(one.getFname()) %></option>
<%	} } %>
	</select></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
