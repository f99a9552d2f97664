<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/ebb/p.jspf" %>
<% Object rule = request.getAttribute("ruleBase"); %>
<html>
<head><title>制度</title></head>
<body>
<%	if (rule == null) { %>
<p>该制度不存在。</p>
<%	} else { %>
<h1><%= h(p(rule, "fname")) %></h1>
<p>编号：<%= h(p(rule, "ruleNumber")) %> 发布时间：<%= h(p(rule, "deployDate")) %> 生效时间：<%= h(p(rule, "startDate")) %></p>
<div><%= p(rule, "ruleContent") == null ? "" : p(rule, "ruleContent") %></div>
<%	} %>
</body>
</html>
