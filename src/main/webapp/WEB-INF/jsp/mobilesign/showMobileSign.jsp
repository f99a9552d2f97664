<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%
	String ctx = request.getContextPath();
	String day = h(request.getAttribute("signDate"));
%>
<html>
<head><title>手机签到</title></head>
<body>
<h1>手机签到 <%= day %></h1>
<form method="post" action="<%= ctx %>/mobilesign.do?op=getMyAllMobileSign">
	日期 <input type="text" name="beginDate" value="<%= day %>"> 至 <input type="text" name="endDate" value="<%= day %>"> (yyyy-MM-dd)
	签到人（用户编号，逗号分隔） <input type="text" name="signUser">
	页 <input type="text" name="page" value="1" size="3">
	<input type="submit" value="签到列表">
</form>
<form method="post" action="<%= ctx %>/mobilesign.do?op=getMyMobileSign">
	日期 <input type="text" name="beginDate" value="<%= day %>"> 至 <input type="text" name="endDate" value="<%= day %>">
	<input type="submit" value="我的签到">
</form>
<form method="post" action="<%= ctx %>/mobilesign.do?op=getShareMobileSign">
	日期 <input type="text" name="beginDate" value="<%= day %>"> 至 <input type="text" name="endDate" value="<%= day %>">
	签到人 <input type="text" name="signUser">
	<input type="submit" value="分享给我的签到">
</form>
<form method="post" action="<%= ctx %>/mobilesign.do?op=exportUser">
	日期 <input type="text" name="beginDate" value="<%= day %>"> 至 <input type="text" name="endDate" value="<%= day %>">
	签到人 <input type="text" name="signUser">
	<input type="submit" value="导出Excel">
</form>
<h2>回复签到</h2>
<form method="post" action="<%= ctx %>/mobilesign.do?op=saveReply">
	签到编号 <input type="text" name="signId"> 回复 <input type="text" name="content">
	<input type="submit" value="回复">
</form>
<h2>签到设置</h2>
<p><a href="<%= ctx %>/mobilesign.do?op=getMobileSignSet">当前设置</a></p>
<form method="post" action="<%= ctx %>/mobilesign.do?op=saveMobileSignSet">
	地图区域 <input type="text" name="cityName" value="中国">
	分享给 <label><input type="radio" name="leader" value="upperLeader" checked> 直接上级</label> <label><input type="radio" name="leader" value="leader"> 所有上级领导</label>
	另外分享给（用户编号，逗号分隔） <input type="text" name="userIds"> 姓名 <input type="text" name="userNames">
	<input type="submit" value="保存设置">
</form>
</body>
</html>
