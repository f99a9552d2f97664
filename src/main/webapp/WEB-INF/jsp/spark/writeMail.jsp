<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.InMailBase" %>
<%-- Answering (toAnswerSparkInMail: inMailType and parentId set) or forwarding (toForwordSparkInMail) an
     in-mail from the IM client: the prepared mail, sent by answerInMail or saveOrSendInMail --%>
<%
	String ctx = request.getContextPath();
	InMailBase mail = (InMailBase) request.getAttribute("inMailBase");
	boolean answer = request.getAttribute("inMailType") != null;
%>
<html>
<head><title><%= h(mail.getFtitle()) %></title></head>
<body>
<form method="post" action="<%= ctx %>/spark.do?op=<%= answer ? "answerInMail" : "saveOrSendInMail" %>">
	<input type="hidden" name="fid" value="<%= h(mail.getFid()) %>">
	<input type="hidden" name="tid" value="<%= h(request.getAttribute("tid")) %>">
	<input type="hidden" name="isSaveOutVolver" value="true">
<% if (answer) { %>
	<input type="hidden" name="inMailType" value="<%= h(request.getAttribute("inMailType")) %>">
	<input type="hidden" name="parentId" value="<%= h(request.getAttribute("parentId")) %>">
<% } else { %>
	<input type="hidden" name="status" value="3">
<% } %>
	<p>收件人 <input type="text" name="recieverIds" value="<%= h(answer ? mail.getRecieverIds() : "") %>">
		<input type="text" name="recieverNames" value="<%= h(answer ? mail.getRecieverNames() : "") %>"></p>
	<p>抄送 <input type="text" name="copyRecieverIds" value="<%= h(mail.getCcids()) %>">
		<input type="text" name="copyRecieverNames" value="<%= h(mail.getCcnames()) %>"></p>
	<p>主题 <input type="text" name="ftitle" value="<%= h(mail.getFtitle()) %>"></p>
	<p><textarea name="content"><%= h(mail.getContent()) %></textarea></p>
	<p><input type="submit" value="发送"></p>
</form>
</body>
</html>
