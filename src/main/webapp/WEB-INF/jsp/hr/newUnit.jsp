<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.HrPosition, com.e3.orm.e3.HrUser, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	String reportUnitId = (String) request.getAttribute("reportUnitId");
	List<HrPosition> positions = (List<HrPosition>) request.getAttribute("positionlist");
%>
<html>
<head><title>新建部门</title></head>
<body>
<h1>新建部门（上级：<%= h(request.getAttribute("parentUnitName")) %>）</h1>
<%-- answers success, repeat (code in use) or failed --%>
<form method="post" action="<%= ctx %>/hr.do?op=saveUnit">
	<input type="hidden" name="reportUnitId" value="<%= h(reportUnitId) %>">
	<input type="hidden" name="showUnitId" value="<%= h(reportUnitId) %>">
	<p>名称 <input type="text" name="unitName"></p>
	<p>简称 <input type="text" name="nickName"></p>
	<p>编码 <input type="text" name="fcode"></p>
	<p>负责人 <select name="masterUserId"><option value=""></option>
<%	for (HrUser one : HrCache.getInstance().getUserMap().values()) { if (one.getState()) { %>
		<option value="<%= h(one.getFid()) %>"><%= h(one.getFname()) %></option>
<%	} } %>
	</select></p>
	<p>负责岗位 <select name="positionId"><option value=""></option>
<%	for (HrPosition one : positions) { %>
		<option value="<%= h(one.getFid()) %>"><%= h(one.getFname()) %></option>
<%	} %>
	</select></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
