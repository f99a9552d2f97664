<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, java.text.SimpleDateFormat, com.e3.orm.e3.LogUserOperate" %>
<%
	String ctx = request.getContextPath();
	String searchName = request.getParameter("___searchName");
	String startTime = request.getParameter("___startTime");
	String endTime = request.getParameter("___endTime");
	String handType = request.getParameter("___handType");
	String sortName = request.getParameter("sortName");
	String sortType = request.getParameter("sortType");
	int pageNo = request.getParameter("page") == null || request.getParameter("page").length() == 0 ? 1 : Integer.parseInt(request.getParameter("page"));
	// the search, kept in the sort and page links
	String query = h("&___searchName=" + u(searchName) + "&___startTime=" + u(startTime) + "&___endTime=" + u(endTime)
			+ "&___handType=" + u(handType));
	String[][] types = { { "0", "全部" }, { "1", "登录" }, { "2", "组织人员" }, { "3", "账号" }, { "4", "公告" }, { "5", "新闻" },
			{ "6", "问卷" }, { "7", "内部邮件" }, { "8", "会议" }, { "9", "内部通讯录" }, { "10", "个人通讯录" }, { "11", "知识库" },
			{ "12", "客户管理" }, { "13", "外部邮件" }, { "14", "日程安排" }, { "15", "员工360" }, { "16", "周计划" },
			{ "17", "流程设定" }, { "18", "流程表单" }, { "19", "工作流" }, { "20", "沟通协作" }, { "21", "个人设置" },
			{ "22", "制度管理" }, { "23", "智能提示" }, { "24", "工作提醒" }, { "25", "T6凭证" }, { "26", "流水设置" },
			{ "27", "查询统计" }, { "28", "枚举项" }, { "29", "流程设定" }, { "30", "高级表单" }, { "31", "日志" },
			{ "32", "工作日志" }, { "33", "K3凭证" }, { "34", "档案" }, { "35", "任务" }, { "36", "计划" }, { "37", "证照" },
			{ "38", "公文" }, { "-1", "其他" } };
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	List<LogUserOperate> userLogs = (List<LogUserOperate>) request.getAttribute("userLogs");
%>
<html>
<head><title>操作日志</title></head>
<body>
<h1>操作日志</h1>
<form method="post" action="<%= ctx %>/logon.do?op=showHandLog">
	用户 <input type="text" name="___searchName" value="<%= h(searchName) %>">
	时间 <input type="text" name="___startTime" value="<%= h(startTime) %>"> 至 <input type="text" name="___endTime" value="<%= h(endTime) %>"> (yyyy-MM-dd)
	类型 <select name="___handType">
<%	for (String[] type : types) { %>
		<option value="<%= type[0] %>"<%= type[0].equals(handType) ? " selected" : "" %>><%= type[1] %></option>
<%	} %>
	</select>
	<input type="submit" value="查询">
</form>
<table border="1">
	<tr>
		<th><a href="<%= ctx %>/logon.do?op=showHandLog&amp;sortName=userName&amp;sortType=desc<%= query %>">用户</a></th>
		<th>类型</th>
		<th>操作</th>
		<th>结果</th>
		<th>IP</th>
		<th><a href="<%= ctx %>/logon.do?op=showHandLog&amp;sortName=operateTime&amp;sortType=<%= "operateTime".equals(sortName) && "desc".equals(sortType) ? "asc" : "desc" %><%= query %>">时间</a></th>
	</tr>
<%	if (userLogs != null) for (LogUserOperate one : userLogs) { %>
	<tr>
		<td><%= h(one.getUserId()) %></td>
		<td><%= h(one.getFid()) %></td>
		<td><%= h(one.getOperateDes()) %></td>
		<td><%= Boolean.TRUE.equals(one.getOperateState()) ? "成功" : "失败" %></td>
		<td><%= h(one.getIp()) %></td>
		<td><%= one.getOperateTime() == null ? "" : fmt.format(one.getOperateTime()) %></td>
	</tr>
<%	} %>
</table>
<p>
<%	if (pageNo > 1) { %><a href="<%= ctx %>/logon.do?op=showHandLog&amp;page=<%= pageNo - 1 %>&amp;sortName=<%= h(u(sortName)) %>&amp;sortType=<%= h(u(sortType)) %><%= query %>">上一页</a><% } %>
<%	if (userLogs != null && userLogs.size() >= 20) { %><a href="<%= ctx %>/logon.do?op=showHandLog&amp;page=<%= pageNo + 1 %>&amp;sortName=<%= h(u(sortName)) %>&amp;sortType=<%= h(u(sortType)) %><%= query %>">下一页</a><% } %>
</p>
<form method="post" action="<%= ctx %>/logon.do?op=delteHandLog">
	删除操作日志，<select name="delSelect">
		<option value="keep30">保留最近30天</option>
		<option value="keep90">保留最近90天</option>
		<option value="keepHY">保留最近540天</option>
		<option value="all">全部删除</option>
	</select>
	<input type="submit" value="删除">
</form>
</body>
</html>
