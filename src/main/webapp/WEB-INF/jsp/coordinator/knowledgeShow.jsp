<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/ebb/p.jspf" %>
<%@ page import="java.util.List, java.util.Collection" %>
<%
	Object article = request.getAttribute("article");
	List<?> scores = (List<?>) request.getAttribute("scoreList");
%>
<html>
<head><title>知识</title></head>
<body>
<%	if (article == null) { %>
<p>该文章不存在。</p>
<%	} else { %>
<h1><%= h(p(article, "fname")) %></h1>
<p>发布时间：<%= h(p(article, "deployDate")) %> 浏览：<%= h(p(article, "browsecount")) %> 平均分：<%= h(p(article, "averagescore")) %></p>
<div><%= p(article, "fcontent") == null ? "" : p(article, "fcontent") %></div>
<%		Collection<?> accessorys = (Collection<?>) p(article, "accessorySet");
		if (accessorys != null) for (Object a : accessorys) { %>
<p>附件：<%= h(p(a, "logicName")) %> (<%= h(p(a, "fsize")) %>)</p>
<%		} %>
<h2>评分（<%= h(request.getAttribute("scoreCount")) %>）</h2>
<p>我的评分：<%= h(p(request.getAttribute("currScore"), "score")) %></p>
<ul>
<%		if (scores != null) for (Object s : scores) { %>
	<li><%= h(p(s, "score")) %> <%= h(p(s, "memo")) %> <%= h(p(s, "commentDate")) %></li>
<%		} %>
</ul>
<%	} %>
</body>
</html>
