<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
%>
<html>
<head><title><%= h(request.getAttribute("target")) %></title></head>
<body>
<h1><%= h(request.getAttribute("target")) %></h1>
<p>暂无<%= h(request.getAttribute("target")) %>。</p>
<p><a href="<%= ctx %>/meet.do?op=newMeetFirst">发起会议</a></p>
</body>
</html>
