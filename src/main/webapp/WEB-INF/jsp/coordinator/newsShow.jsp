<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/ebb/p.jspf" %>
<% Object news = request.getAttribute("newBase"); %>
<html>
<head><title>新闻</title></head>
<body>
<%	if (news == null) { %>
<p>该新闻不存在。</p>
<%	} else { %>
<h1><%= h(p(news, "fname")) %></h1>
<p>发布单位：<%= h(p(news, "issueUnit")) %> 发布时间：<%= h(p(news, "issueDate")) %></p>
<div><%= p(news, "content") == null ? "" : p(news, "content") %></div>
<%	} %>
</body>
</html>
