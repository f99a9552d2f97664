<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>操作历史日志</title></head>
<body>
<h1>操作历史日志</h1>
<form method="post" action="<%= request.getContextPath() %>/logon.do?op=showHandLog">
	<p>用户 <input type="text" name="___searchName"></p>
	<p>时间 <input type="text" name="___startTime"> 至 <input type="text" name="___endTime"> (yyyy-MM-dd)</p>
	<p>类型 <input type="text" name="___handType"></p>
	<p><input type="submit" value="查询"></p>
</form>
</body>
</html>
