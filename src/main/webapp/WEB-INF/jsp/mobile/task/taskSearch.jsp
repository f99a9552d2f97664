<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<html>
<head><title>任务查询</title></head>
<body>
<h1>任务查询</h1>
<form method="post" action="<%= request.getContextPath() %>/mobile/task.do?op=loadReceiveTaskList">
	<input type="hidden" name="userId" value="<%= h(request.getParameter("userId")) %>">
	<p>标题 <input type="text" name="taskTitle"> 编号 <input type="text" name="taskNo"></p>
	<p>下发人(人员id) <input type="text" name="sendUser"></p>
	<p>从 <input type="text" name="startDate"> 到 <input type="text" name="endDate"> (yyyy-MM-dd)</p>
	<p><input type="submit" value="查询"></p>
</form>
</body>
</html>
