<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%-- Adding a file to an item of the IM client (sparkupload): uploadFile answers "success,<accessory id>" --%>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>上传附件</title></head>
<body>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/spark.do?op=uploadFile&amp;relateId=<%= u((String) request.getAttribute("fid")) %>">
	<input type="file" name="file"> <input type="submit" value="上传">
</form>
</body>
</html>
