<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.HrUser, com.e3.orm.e3.InnerAddressListGroupBase, com.e3.orm.e3.InnerAddressListGroupUser, com.e3.model.hr.HrCache" %>
<%
	String ctx = request.getContextPath();
	List<InnerAddressListGroupBase> groups = (List<InnerAddressListGroupBase>) request.getAttribute("addressGroupList");
%>
<html>
<head><title>通讯组</title></head>
<body>
<h1>通讯组</h1>
<%-- addAddressGroup answers the new group's id; the others success or failed --%>
<form method="post" action="<%= ctx %>/inneraddresslist.do?op=addAddressGroup">
	名称 <input type="text" name="fname"> 说明 <input type="text" name="memo"> <input type="submit" value="新建通讯组">
</form>
<%	for (InnerAddressListGroupBase g : groups) { %>
<h2><%= h(g.getFname()) %></h2>
<form method="post" action="<%= ctx %>/inneraddresslist.do?op=editAddressGroup">
	<input type="hidden" name="groupId" value="<%= h(g.getFid()) %>">
	名称 <input type="text" name="groupName" value="<%= h(g.getFname()) %>"> 说明 <input type="text" name="groupMemo" value="<%= h(g.getMemo()) %>">
	<input type="submit" value="修改">
</form>
<form method="post" action="<%= ctx %>/inneraddresslist.do?op=deleteAddressGroup">
	<input type="hidden" name="groupId" value="<%= h(g.getFid()) %>"> <input type="submit" value="删除通讯组">
</form>
<ul>
<%		for (Object o : g.getGroupUserSet()) {
			InnerAddressListGroupUser gu = (InnerAddressListGroupUser) o; %>
	<li><%= h(HrCache.getInstance().getUser(gu.getUserId()).getFname()) %>
		<form method="post" action="<%= ctx %>/inneraddresslist.do?op=deleteAddressGroupUser">
			<input type="hidden" name="groupId" value="<%= h(g.getFid()) %>">
			<input type="hidden" name="userIds" value="<%= h(gu.getUserId()) %>"> <input type="submit" value="移出">
		</form></li>
<%		} %>
</ul>
<form method="post" action="<%= ctx %>/inneraddresslist.do?op=editAddressGroupUser">
	<input type="hidden" name="groupId" value="<%= h(g.getFid()) %>">
	<select name="userIds">
<%		for (HrUser one : HrCache.getInstance().getUserMap().values()) { if (one.getState()) { %>
		<option value="<%= h(one.getFid()) %>"><%= h(one.getFname()) %></option>
<%		} } %>
	</select>
	<input type="submit" value="加入">
</form>
<%	} %>
</body>
</html>
