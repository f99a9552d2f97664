<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%-- A new in-mail from the IM client to the users picked there (newSparkMail) --%>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>新邮件</title></head>
<body>
<form method="post" action="<%= ctx %>/spark.do?op=saveOrSendInMail">
	<input type="hidden" name="fid" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="tid" value="<%= h(request.getAttribute("tid")) %>">
	<input type="hidden" name="recieverIds" value="<%= h(request.getAttribute("userIds")) %>">
	<input type="hidden" name="isSaveOutVolver" value="true">
	<p>收件人 <input type="text" name="recieverNames" value="<%= h(request.getAttribute("userNames")) %>" readonly></p>
	<p>主题 <input type="text" name="ftitle"></p>
	<p><textarea name="content"></textarea></p>
	<p><label><input type="radio" name="status" value="3" checked>发送</label>
		<label><input type="radio" name="status" value="2">发送并提醒</label>
		<label><input type="radio" name="status" value="1">存草稿</label>
		<input type="submit" value="确定"></p>
</form>
<p><a href="<%= ctx %>/spark.do?op=sparkupload&amp;fid=<%= u((String) request.getAttribute("fid")) %>">附件</a></p>
</body>
</html>
