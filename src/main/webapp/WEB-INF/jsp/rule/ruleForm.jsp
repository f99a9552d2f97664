<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/archives/tree.jspf" %>
<%@ page import="java.text.SimpleDateFormat, java.util.UUID, com.e3.orm.e3.RuleBase" %>
<%
	String ctx = request.getContextPath();
	RuleBase rule = (RuleBase) request.getAttribute("rule");
	boolean isNew = rule == null;
	if (isNew) {
		rule = new RuleBase();
		rule.setFid(UUID.randomUUID().toString());
		rule.setCatalogId(request.getParameter("catalogId"));
	}
	SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
	boolean later = rule.getRuleState() != null && rule.getRuleState() == 3;
%>
<html>
<head><title><%= isNew ? "新建制度" : "修改制度" %></title></head>
<body>
<h1><%= isNew ? "新建制度" : "修改制度" %></h1>
<form method="post" action="<%= ctx %>/rule.do?op=saveOrUpdateRule">
	<input type="hidden" name="fid" value="<%= h(rule.getFid()) %>">
	<table>
		<tr><td>目录</td><td><select name="catalogId"><%= options(request, rule.getCatalogId()) %></select></td></tr>
		<tr><td>名称</td><td><input type="text" name="fname" value="<%= h(rule.getFname()) %>"></td></tr>
		<tr><td>编号</td><td><input type="text" name="ruleNumber" value="<%= h(rule.getRuleNumber()) %>"></td></tr>
		<tr><td>发布部门id</td><td><input type="text" name="unitId" value="<%= h(request.getAttribute("issueUnitId")) %>"> <%= h(request.getAttribute("issueUnitName")) %></td></tr>
		<tr><td>发布</td><td><select name="deployType"><option value="1">立即发布</option><option value="0"<%= later ? " selected" : "" %>>定时发布</option></select>
			发布日期 <input type="text" name="deployDate" value="<%= rule.getDeployDate() == null ? "" : d.format(rule.getDeployDate()) %>"> (yyyy-MM-dd)</td></tr>
		<tr><td>有效期</td><td><input type="text" name="startDate" value="<%= rule.getStartDate() == null ? "" : d.format(rule.getStartDate()) %>"> 至
			<input type="text" name="endDate" value="<%= rule.getEndDate() == null ? "" : d.format(rule.getEndDate()) %>"> (yyyy-MM-dd)</td></tr>
		<tr><td>内容</td><td><textarea name="content" rows="10" cols="80"><%= h(rule.getRuleContent()) %></textarea></td></tr>
	</table>
	<button type="submit" name="saveType" value="2">发布</button> <button type="submit" name="saveType" value="1">保存草稿</button>
</form>
<p><a href="<%= ctx %>/rule.do?op=checkRuleNumberExist&amp;ruleId=<%= h(u(rule.getFid())) %>&amp;ruleNumber=<%= h(u(rule.getRuleNumber())) %>">编号可用否</a></p>
</body>
</html>
