<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.DocumentType" %>
<%
	String ctx = request.getContextPath();
	// the lists of outgoing (/documentsend.do) and incoming (/documentreceive.do) documents; the rows
	// come as JSON from the get* handler, each row's fid opens the document
	String path = String.valueOf(request.getAttribute("javax.servlet.forward.servlet_path"));
	boolean send = path.startsWith("/documentsend");
	String op = request.getParameter("op");
	String fromType = (String) request.getAttribute("fromType");
	String[] list; // title of the to-do list, title of the done list, JSON op, op and next status of the to-do page
	if ("toTransactList".equals(op)) {
		list = send ? new String[] { "待核稿", "已核稿", "getTransactList", "toTransactPage", "3" }
				: new String[] { "待批阅", "已批阅", "getTransactList", "toTransactPage", "4" };
	} else if ("toSendList".equals(op)) {
		list = send ? new String[] { "待分发", "已分发", "getSendList", "toTransactPage", "4" }
				: new String[] { "待分发", "已分发", "getSendList", "toTransactPage", "5" };
	} else if ("toReadList".equals(op)) {
		list = new String[] { "待阅读", "已阅读", "getReadList", "toTransactPage", "6" };
	} else {
		list = send ? new String[] { "拟稿中", "已提交", "getDocumentInitList", "toInitoPageEdit", "2" }
				: new String[] { "待登记", "已登记", "getDocumentInitList", "toInitoPageEdit", "2" };
	}
	List<DocumentType> types = (List<DocumentType>) request.getAttribute("typeList");
%>
<html>
<head><title><%= send ? "发文" : "收文" %>：<%= "1".equals(fromType) ? list[1] : list[0] %></title></head>
<body>
<h1><%= send ? "发文" : "收文" %>：<%= "1".equals(fromType) ? list[1] : list[0] %></h1>
<p><a href="<%= ctx %>/documentsend.do?op=toDocument">公文首页</a> |
	<a href="<%= ctx + path %>?op=<%= h(op) %>&amp;fromType=0"><%= list[0] %></a> |
	<a href="<%= ctx + path %>?op=<%= h(op) %>&amp;fromType=1"><%= list[1] %></a></p>
<form method="post" action="<%= ctx + path %>?op=<%= list[2] %>">
	<input type="hidden" name="fromType" value="<%= h(fromType) %>">
	名称 <input type="text" name="fname" value="<%= h(request.getAttribute("fname")) %>">
	类型 <select name="ftype"><option value=""></option>
<%	if (types != null) for (DocumentType t : types) { %>
		<option value="<%= h(t.getFid()) %>"<%= t.getFid().equals(request.getAttribute("ftype")) ? " selected" : "" %>><%= h(t.getFname()) %></option>
<%	} %>
	</select>
	页 <input type="text" name="page" value="1" size="3">
	<input type="submit" value="列表">
</form>
<form method="get" action="<%= ctx + path %>">
	公文（编号 fid） <input type="text" name="fid">
	<input type="hidden" name="targetStatus" value="<%= list[4] %>">
	<button type="submit" name="op" value="<%= list[3] %>">办理</button>
	<button type="submit" name="op" value="toShowPage">查看</button>
	<button type="submit" name="op" value="toReceivePage"><%= send ? "收文单位" : "阅读情况" %></button>
</form>
</body>
</html>
