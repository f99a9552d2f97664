<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.model.hr.HrCache, com.e3.orm.e3.InMailBase, com.e3.orm.e3.InMailInVolver" %>
<%-- One received in-mail in the IM client (toSeeSparkMailInVolver) and what the reader can do with it --%>
<%
	String ctx = request.getContextPath();
	InMailInVolver inVolver = (InMailInVolver) request.getAttribute("inMailInVolver");
	InMailBase mail = inVolver.getInMailBase();
	String fid = h(inVolver.getFid());
	String tid = h(request.getAttribute("tid"));
%>
<html>
<head><title><%= h(mail.getFtitle()) %></title></head>
<body>
<h1><%= h(mail.getFtitle()) %></h1>
<p>发件人 <%= h(HrCache.getInstance().getUser(mail.getSender()).getFname()) %> | 收件人 <%= h(mail.getRecieverNames()) %>
	<%= mail.getCcnames() == null ? "" : "| 抄送 " + h(mail.getCcnames()) %></p>
<div><%= mail.getContent() == null ? "" : mail.getContent() %></div>
<form method="post" action="<%= ctx %>/spark.do?op=speedAnswerInMail">
	<input type="hidden" name="fid" value="<%= fid %>"><input type="hidden" name="tid" value="<%= tid %>">
	<input type="text" name="answerContent"> <input type="submit" value="快速回复">
</form>
<p><a href="<%= ctx %>/spark.do?op=toAnswerInMail&amp;fid=<%= fid %>&amp;tid=<%= tid %>">回复</a>
	| <a href="<%= ctx %>/spark.do?op=toAnswerInMailAll&amp;fid=<%= fid %>&amp;tid=<%= tid %>">回复全部</a>
	| <a href="<%= ctx %>/spark.do?op=toForwordInMail&amp;fid=<%= fid %>:2&amp;tid=<%= tid %>">转发</a></p>
<form method="post" action="<%= ctx %>/spark.do?op=deleteInMailBase">
	<input type="hidden" name="fid" value="<%= fid %>:2"><input type="hidden" name="tid" value="<%= tid %>">
	<input type="submit" value="删除">
</form>
<form method="post" action="<%= ctx %>/spark.do?op=realDelInMail">
	<input type="hidden" name="fid" value="<%= fid %>:2"><input type="hidden" name="tid" value="<%= tid %>">
	<input type="submit" value="彻底删除">
</form>
</body>
</html>
