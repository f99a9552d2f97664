<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, org.apache.commons.beanutils.DynaBean, com.e3.orm.e3.AccessoryBase, com.e3.orm.e3.AuthorGroup, com.e3.orm.e3.HrUser" %>
<%
	HrUser user = (HrUser) request.getAttribute("user");
	List<DynaBean> worklist = (List<DynaBean>) request.getAttribute("worklist");
	List<AuthorGroup> groups = (List<AuthorGroup>) request.getAttribute("groupList");
	List<AccessoryBase> cards = (List<AccessoryBase>) request.getAttribute("coordinatorAnswerList");
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
%>
<html>
<head><title>人员：<%= h(user.getFname()) %></title></head>
<body>
<h1>人员：<%= h(user.getFname()) %><%= Boolean.FALSE.equals(user.getState()) ? "（离职）" : "" %></h1>
<table border="1">
	<tr><th>工号</th><td><%= h(user.getUserNo()) %></td></tr>
	<tr><th>岗位</th><td><%= h(request.getAttribute("positionName")) %></td></tr>
	<tr><th>职务</th><td><%= h(request.getAttribute("roleName")) %></td></tr>
	<tr><th>性别</th><td><%= h(user.getSex()) %></td></tr>
	<tr><th>民族</th><td><%= h(user.getEthnic()) %></td></tr>
	<tr><th>生日</th><td><%= h(user.getBirthday()) %></td></tr>
	<tr><th>身份证</th><td><%= h(user.getIdCard()) %></td></tr>
	<tr><th>办公电话</th><td><%= h(user.getOfficePhone()) %></td></tr>
	<tr><th>手机</th><td><%= h(user.getMobilePhone()) %></td></tr>
	<tr><th>家庭电话</th><td><%= h(user.getFamilyPhone()) %></td></tr>
	<tr><th>邮件</th><td><%= h(user.getEmail()) %></td></tr>
	<tr><th>家庭地址</th><td><%= h(user.getFamilyAddress()) %></td></tr>
	<tr><th>备注</th><td><%= h(user.getExtraInfo()) %></td></tr>
</table>
<h2>工作经历</h2>
<table border="1">
	<tr><th>部门</th><th>岗位</th><th>开始</th><th>结束</th></tr>
<%	if (worklist != null) for (DynaBean one : worklist) { %>
	<tr>
		<td><%= h(one.get("unitName")) %></td>
		<td><%= h(one.get("positionName")) %></td>
		<td><%= one.get("startDate") == null ? "" : fmt.format(one.get("startDate")) %></td>
		<td><%= one.get("endDate") == null ? "" : fmt.format(one.get("endDate")) %></td>
	</tr>
<%	} %>
</table>
<h2>权限组</h2>
<ul>
<%	if (groups != null) for (AuthorGroup one : groups) { %>
	<li><%= h(one.getFname()) %></li>
<%	} %>
</ul>
<%-- answers success or failed; the password becomes the initial 000000 --%>
<form method="post" action="<%= request.getContextPath() %>/authorgroup.do?op=resumePassword">
	<input type="hidden" name="userId" value="<%= h(user.getFid()) %>"> <input type="submit" value="恢复初始密码">
</form>
<%	if (cards != null && !cards.isEmpty()) { %>
<h2>名片</h2>
<ul>
<%		for (AccessoryBase one : cards) { %>
	<li><%= h(one.getLogicName()) %></li>
<%		} %>
</ul>
<%	} %>
</body>
</html>
