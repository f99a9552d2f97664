<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="/WEB-INF/jsp/ebb/p.jspf" %>
<%@ page import="com.e3.model.hr.HrCache, com.e3.model.inmail.InMailProxy" %>
<%
	// the received (inMailInVolver) or sent (inMailOutVolver) copy of an in-mail
	Object volver = request.getAttribute("inMailInVolver") != null ? request.getAttribute("inMailInVolver") : request.getAttribute("inMailOutVolver");
	Object mail = p(volver, "inMailBase");
%>
<html>
<head><title>内部邮件</title></head>
<body>
<%	if (volver == null) { %>
<p>该邮件不存在。</p>
<%	} else { %>
<p>邮件编号：<%= h(p(volver, "mailId")) %>
	时间：<%= h(p(volver, "recieveDate") != null ? p(volver, "recieveDate") : p(volver, "sendDate")) %></p>
<%		if (mail != null) { %>
<h1><%= h(p(mail, "ftitle")) %></h1>
<p>发件人：<%= h(HrCache.getInstance().getUser((String) p(mail, "sender")).getFname()) %> 收件人：<%= h(p(mail, "recieverNames")) %></p>
<div><%= p(mail, "content") == null ? "" : p(mail, "content") %></div>
<%		} %>
<%	} %>
</body>
</html>
