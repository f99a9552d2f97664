<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%-- The IM client's schedule (showSparkScheduler): asks actionSchedulerDispatcher for the events of a period as XML --%>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>日程</title></head>
<body>
<form method="get" action="<%= ctx %>/spark.do">
	<input type="hidden" name="op" value="actionSchedulerDispatcher">
	<input type="hidden" name="userId" value="<%= h(request.getAttribute("userId")) %>">
	<input type="hidden" name="selfFlag" value="<%= h(request.getAttribute("selfFlag")) %>">
	从 <input type="text" name="startTime" placeholder="yyyy-MM-dd"> 到 <input type="text" name="endTime" placeholder="yyyy-MM-dd">
	<input type="hidden" name="ftypes" value=""> <input type="submit" value="查看">
</form>
</body>
</html>
