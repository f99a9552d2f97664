<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/customers/crm.jspf" %>
<% String ctx = request.getContextPath(); %>
<html>
<head><title>拜访管理</title></head>
<body>
<h1>拜访管理</h1>
<p><a href="<%= ctx %>/visit.do?op=toNewVisit">新增拜访</a></p>
<form method="post" action="<%= ctx %>/visit.do?op=getVisitList">
	联系人 <input type="text" name="name">
	客户 <input type="text" name="customers">
	类型 <%= enumSelect("visitType", request.getAttribute("visitTypeListInfo"), null) %>
	<br>拜访日期 <input type="text" name="begindate"> 至 <input type="text" name="enddate"> (yyyy-MM-dd)
	第 <input type="text" name="page" value="1" size="3"> 页，每页 <input type="text" name="rowCount" value="20" size="3"> 条
	<input type="submit" value="查询">
</form>
<p>日期范围：本周 <%= h(request.getAttribute("beginweek")) %> 至 <%= h(request.getAttribute("endweek")) %>；
	本月 <%= h(request.getAttribute("beginmonth")) %> 至 <%= h(request.getAttribute("endmonth")) %>；
	近三月 <%= h(request.getAttribute("recent3beginmonth")) %> 至 <%= h(request.getAttribute("recent3endmonth")) %>；
	近半年 <%= h(request.getAttribute("recent6beginmonth")) %> 至 <%= h(request.getAttribute("recent6endmonth")) %>；
	近一年 <%= h(request.getAttribute("recentbeginyear")) %> 至 <%= h(request.getAttribute("recentendyear")) %></p>
<p>查询答复为 JSON（enumvisitlist 每行的 fid）；查看拜访：<%= h(ctx) %>/visit.do?op=viewVisit&amp;fid=…</p>
</body>
</html>
