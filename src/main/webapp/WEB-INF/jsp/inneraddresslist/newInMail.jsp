<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>写邮件</title></head>
<body>
<h1>写邮件给 <%= h(request.getAttribute("recieverName")) %></h1>
<form method="post" action="<%= ctx %>/spark.do?op=saveOrSendInMail">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="tid" value="<%= h(session.getAttribute("userId")) %>">
	<input type="hidden" name="recieverIds" value="<%= h(request.getAttribute("recieverId")) %>">
	<input type="hidden" name="recieverNames" value="<%= h(request.getAttribute("recieverName")) %>">
	<input type="hidden" name="status" value="3">
	<p>主题 <input type="text" name="ftitle"></p>
	<p><textarea name="content" rows="8" cols="60"></textarea></p>
	<input type="submit" value="发送">
</form>
</body>
</html>
