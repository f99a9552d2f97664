<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="p.jspf" %>
<%@ page import="java.util.List, com.e3.model.document.DocumentUtil" %>
<%
	// who an outgoing document went to (documentReceives) or who reads an incoming one (transactList)
	List<?> receives = (List<?>) request.getAttribute("documentReceives");
	List<?> readers = (List<?>) request.getAttribute("transactList");
%>
<html>
<head><title><%= receives != null ? "收文单位" : "阅读情况" %></title></head>
<body>
<h1><%= receives != null ? "收文单位" : "阅读情况" %></h1>
<table border="1">
<%	if (receives != null) { %>
	<tr><th>收文人</th><th>收到</th><th>登记</th><th>状态</th></tr>
<%		for (Object r : receives) { %>
	<tr><td><%= h(userName((String) p(r, "builder"))) %></td><td><%= h(p(r, "buildDate")) %></td><td><%= h(p(r, "receiveDate")) %></td>
		<td><%= h(DocumentUtil.getReceiveStatusView((Integer) p(r, "currentStatus"))) %></td></tr>
<%		}
	} else { %>
	<tr><th>阅读人</th><th>收到</th><th>阅读</th></tr>
<%		if (readers != null) for (Object t : readers) { %>
	<tr><td><%= h(userName((String) p(t, "transactor"))) %></td><td><%= h(p(t, "buildDate")) %></td>
		<td><%= Integer.valueOf(0).equals(p(t, "transactStatus")) ? "未读" : "已读 " + h(p(t, "transactDate")) %></td></tr>
<%		}
	} %>
</table>
</body>
</html>
