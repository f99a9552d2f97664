<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.HrPosition, com.e3.orm.e3.HrRoler, com.e3.orm.e3.HrUnit, com.e3.orm.e3.HrUser, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	String unitId = (String) request.getAttribute("unitId");
	List<HrPosition> positions = (List<HrPosition>) request.getAttribute("positions");
	List<HrRoler> rolers = (List<HrRoler>) request.getAttribute("rolers");
	HrUser user = (HrUser) request.getAttribute("user");
	String positionId = (String) request.getAttribute("positionId");
	String rolerId = (String) request.getAttribute("rolerId");
	String startDate = (String) request.getAttribute("startDate");
	boolean master = "是".equals(request.getAttribute("isMaster"));
%>
<html>
<head><title>编辑人员</title></head>
<body>
<h1>编辑人员：<%= h(user.getFname()) %></h1>
<%-- answers success or failed --%>
<form method="post" action="<%= ctx %>/hr.do?op=updateUser">
	<input type="hidden" name="userId" value="<%= h(user.getFid()) %>">
	<input type="hidden" name="oldUnitId" value="<%= h(unitId) %>">
	<p>部门 <select name="unitId">
<%	for (HrUnit one : HrCache.getInstance().getUnitMap().values()) { %>
		<option value="<%= h(one.getFid()) %>"<%= one.getFid().equals(unitId) ? " selected" : "" %>><%= h(one.getFname()) %></option>
<%	} %>
	</select></p>
<%@ include file="/WEB-INF/jsp/hr/userFields.jspf" %>
	<input type="submit" value="保存">
</form>
</body>
</html>
