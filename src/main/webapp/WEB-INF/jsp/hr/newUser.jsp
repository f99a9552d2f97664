<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.AuthorGroup, com.e3.orm.e3.HrPosition, com.e3.orm.e3.HrRoler, com.e3.orm.e3.HrUser, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	String unitId = (String) request.getAttribute("unitId");
	List<HrPosition> positions = (List<HrPosition>) request.getAttribute("positions");
	List<HrRoler> rolers = (List<HrRoler>) request.getAttribute("rolers");
	List<HrUser> noDistributeUsers = (List<HrUser>) request.getAttribute("noDistributeUsers");
	List<AuthorGroup> groups = (List<AuthorGroup>) request.getAttribute("authorgroupList");
	HrUser user = new HrUser();
	String positionId = null, rolerId = null, startDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
	boolean master = false;
%>
<html>
<head><title>新建人员</title></head>
<body>
<h1>新建人员（部门：<%= h(request.getAttribute("unitName")) %>）</h1>
<%-- answers success or failed; the account's first password is 000000 --%>
<form method="post" action="<%= ctx %>/hr.do?op=saveUser">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="unitId" value="<%= h(unitId) %>">
<%@ include file="/WEB-INF/jsp/hr/userFields.jspf" %>
	<p>账号 <input type="text" name="account">
		权限组 <select name="groupIds"><option value=""></option>
<%	for (AuthorGroup one : groups) { %>
		<option value="<%= h(one.getFid()) %>,"><%= h(one.getFname()) %></option>
<%	} %>
	</select></p>
	<input type="submit" value="保存">
</form>
<h2>未分配部门的人员</h2>
<form method="post" action="<%= ctx %>/hr.do?op=saveNoDistributeUser">
	<input type="hidden" name="unitId" value="<%= h(unitId) %>">
	<select name="userId">
<%	for (HrUser one : noDistributeUsers) { %>
		<option value="<%= h(one.getFid()) %>"><%= h(one.getFname()) %></option>
<%	} %>
	</select>
	<select name="positionId"><option value=""></option>
<%	for (HrPosition one : positions) { %>
		<option value="<%= h(one.getFid()) %>"><%= h(one.getFname()) %></option>
<%	} %>
	</select>
	<input type="submit" value="加入本部门">
</form>
<h2>其他部门的人员（兼职）</h2>
<form method="post" action="<%= ctx %>/hr.do?op=saveOtherUser">
	<input type="hidden" name="unitId" value="<%= h(unitId) %>">
	<select name="otherIds">
<%	for (HrUser one : HrCache.getInstance().getUserMap().values()) { if (one.getState()) { %>
		<option value="<%= h(one.getFid()) %>"><%= h(one.getFname()) %></option>
<%	} } %>
	</select>
	<select name="positionId"><option value=""></option>
<%	for (HrPosition one : positions) { %>
		<option value="<%= h(one.getFid()) %>"><%= h(one.getFname()) %></option>
<%	} %>
	</select>
	<input type="submit" value="加入本部门">
</form>
</body>
</html>
