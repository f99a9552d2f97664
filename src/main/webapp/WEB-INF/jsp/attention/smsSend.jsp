<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>发送短信</title></head>
<body>
<h1>发送短信</h1>
<form method="post" action="<%= request.getContextPath() %>/attention.do?op=saveSms">
	<p>接收人（用户编号，分号分隔） <input type="text" name="receiveIds"></p>
	<p>手机号码（11位，分号分隔） <input type="text" name="mobiles"></p>
	<p>内容<br><textarea name="smsContent" rows="4" cols="60"></textarea></p>
	<p><input type="submit" value="发送"></p>
</form>
</body>
</html>
