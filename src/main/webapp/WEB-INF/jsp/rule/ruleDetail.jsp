<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.text.SimpleDateFormat, com.e3.orm.e3.RuleBase, com.e3.orm.e3.RuleCatalog" %>
<%
	String ctx = request.getContextPath();
	RuleBase rule = (RuleBase) request.getAttribute("rule");
	RuleCatalog catalog = (RuleCatalog) request.getAttribute("catalog");
	SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd");
	String[] states = { "", "已发布", "已终止", "待发布" };
	int state = rule.getRuleState() == null ? 0 : rule.getRuleState();
%>
<html>
<head><title><%= h(rule.getFname()) %></title></head>
<body>
<h1><%= h(rule.getFname()) %></h1>
<table border="1">
	<tr><td>目录</td><td><%= catalog == null ? "" : h(catalog.getFname()) %></td></tr>
	<tr><td>编号</td><td><%= h(rule.getRuleNumber()) %></td></tr>
	<tr><td>状态</td><td><%= Boolean.TRUE.equals(rule.getIsDraft()) ? "草稿" : state < states.length ? states[state] : "" %></td></tr>
	<tr><td>发布日期</td><td><%= rule.getDeployDate() == null ? "" : d.format(rule.getDeployDate()) %></td></tr>
	<tr><td>有效期</td><td><%= rule.getStartDate() == null ? "" : d.format(rule.getStartDate()) %> 至 <%= rule.getEndDate() == null ? "" : d.format(rule.getEndDate()) %></td></tr>
</table>
<%	if (request.getAttribute("copyPower") != null) { %><p>本目录制度不可复制</p><% } %>
<div><%= h(rule.getRuleContent()) %></div>
<p><a href="<%= ctx %>/rule.do?op=checkDownloadPower&amp;ruleId=<%= h(u(rule.getFid())) %>">可否下载</a>
 | <a href="<%= ctx %>/rule.do?op=checkEndRule&amp;ruleId=<%= h(u(rule.getFid())) %>">是否已终止</a></p>
</body>
</html>
