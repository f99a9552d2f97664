<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="p.jspf" %>
<%@ page import="java.util.List, java.util.Map, com.e3.orm.e3.DocumentType, com.e3.orm.e3.AccessoryBase" %>
<%
	String ctx = request.getContextPath();
	// a new document (toInitoPage: fid), a draft (toInitoPageEdit) or one to handle (toTransactPage:
	// documentSend, transactId, targetStatus); outgoing (/documentsend.do) or incoming (/documentreceive.do)
	String path = String.valueOf(request.getAttribute("javax.servlet.forward.servlet_path"));
	boolean send = path.startsWith("/documentsend");
	Object doc = request.getAttribute("documentSend");
	String fid = doc == null ? (String) request.getAttribute("fid") : (String) p(doc, "fid");
	Object target = request.getAttribute("targetStatus");
	String[][] steps = send
			? new String[][] { { "2", "送核稿" }, { "3", "核稿完成（编号，待分发）" }, { "9", "退回" }, { "99", "作废" }, { "4", "分发给收文人" } }
			: new String[][] { { "2", "登记" }, { "3", "送批阅" }, { "4", "批阅完成" }, { "5", "分发阅读" }, { "6", "已阅" } };
	List<DocumentType> types = (List<DocumentType>) request.getAttribute("typeList");
	Map<String, List<AccessoryBase>> accessories = (Map<String, List<AccessoryBase>>) request.getAttribute("onwerAccessoryMap");
	Object woffile = request.getAttribute("woffile");
	String content1 = doc == null || p(doc, "content1") == null || "".equals(p(doc, "content1")) ? fid : (String) p(doc, "content1");
%>
<html>
<head><title><%= send ? "发文" : "收文" %></title></head>
<body>
<h1><%= send ? "发文" : "收文" %><%= doc == null ? "" : "：" + h(p(doc, "fname")) %></h1>
<p><a href="<%= ctx %>/documentsend.do?op=toDocument">公文首页</a></p>
<%	if (!send && request.getAttribute("send_fname") != null) { %>
<p>来文：<%= h(request.getAttribute("send_fname")) %>，密级 <%= h(request.getAttribute("send_secret")) %>，关键字 <%= h(request.getAttribute("send_keywords")) %>，
	来文单位 <%= h(request.getAttribute("send_from_unit")) %>，缓急 <%= h(request.getAttribute("send_priority")) %></p>
<%	} %>
<form method="post" action="<%= ctx + path %>?op=flowDocumentSend">
	<input type="hidden" name="fid" value="<%= h(fid) %>">
	<input type="hidden" name="docId" value="<%= h(fid) %>">
	<input type="hidden" name="transactId" value="<%= h(request.getAttribute("transactId")) %>">
	<input type="hidden" name="currentStatus" value="1">
<%	if (!send) { %>
	<input type="hidden" name="docFrom" value="<%= h(p(doc, "docFrom")) %>">
	<input type="hidden" name="docFromUser" value="<%= h(p(doc, "docFromUser")) %>">
<%	} %>
	<p>标题 <input type="text" name="fname" value="<%= h(p(doc, "fname")) %>" required>
	类型 <select name="ftype" required><option value=""></option>
<%	if (types != null) for (DocumentType t : types) { %>
		<option value="<%= h(t.getFid()) %>"<%= t.getFid().equals(p(doc, "ftype")) ? " selected" : "" %>><%= h(t.getFname()) %><%= t.getDocType() == 1 ? "（WebOffice）" : "" %></option>
<%	} %>
	</select></p>
	<p>稿纸（HTML；id 为 sno 的输入框的值是文号）<br><textarea name="signContent" rows="3" cols="80"><%= h(doc == null ? "<input id=\"sno\" value=\"\">" : p(doc, "signContent")) %></textarea></p>
	<p>正文形式 <select name="contentType"><option value="0">HTML</option><option value="1"<%= Integer.valueOf(1).equals(p(doc, "contentType")) ? " selected" : "" %>>WebOffice 文档</option></select></p>
	<p>正文<br><textarea name="content" rows="10" cols="80"><%= h(p(doc, "content")) %></textarea></p>
<%	if (Boolean.TRUE.equals(request.getAttribute("webofficeAble"))) { %>
	<p>WebOffice 文档编号 <input type="text" name="content1" value="<%= h(content1) %>">
<%		if (woffile != null) { %>
		<a href="<%= ctx %>/weboffice.do?op=getWebofficeFile&amp;type=document&amp;recordId=<%= h(u(content1)) %>"><%= h(p(woffile, "fileName")) %></a> (<%= h(p(woffile, "fileSize")) %> 字节, <%= h(p(woffile, "fileDate")) %>)
<%		} %></p>
<%	} else { %>
	<input type="hidden" name="content1" value="<%= h(p(doc, "content1")) %>">
<%	} %>
	<p>附件 <select name="hasAccessory"><option value="false">无</option><option value="true"<%= Boolean.TRUE.equals(p(doc, "hasAccessory")) ? " selected" : "" %>>有</option></select>
		(<a href="<%= ctx %>/files.do?refId=<%= h(u(fid)) %>" target="_blank">上传附件</a>)
<%	if (accessories != null) for (List<AccessoryBase> list : accessories.values()) for (AccessoryBase a : list) { %>
		<a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a>
<%	} %></p>
	<p>下一步 <select name="targetStatus">
<%	for (String[] s : steps) { %>
		<option value="<%= s[0] %>"<%= s[0].equals(String.valueOf(target)) ? " selected" : "" %>><%= s[1] %></option>
<%	} %>
	</select>
	办理人/接收人（用户编号，逗号分隔） <input type="text" name="transactReceiver"></p>
	<p>意见<br><textarea name="opinion" rows="3" cols="80"></textarea></p>
	<button type="submit">提交</button>
	<button type="submit" formaction="<%= ctx + path %>?op=saveDocumentSend">保存</button>
	<button type="submit" formaction="<%= ctx + path %>?op=checkTransact">检查办理人</button>
<%	if (!send) { %>
	<button type="submit" formaction="<%= ctx + path %>?op=documentReceiveSend">转给他人阅读</button>
<%	} %>
</form>
<%	if (Boolean.TRUE.equals(request.getAttribute("webofficeAble"))) { %>
<h2>上传 WebOffice 文档</h2>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/weboffice.do?op=saveWofDocumentFile">
	<input type="hidden" name="recordID" value="<%= h(content1) %>">
	<input type="hidden" name="moduleId" value="document">
	<input type="hidden" name="descript" value="通用版本">
	文件名 <input type="text" name="fileName"> 类型 <input type="text" name="fileType" value=".doc" size="5">
	<input type="hidden" name="username" value="<%= h(userName(com.e3.utils.RequestUtil.getUserId(request))) %>">
	<input type="file" name="file"> <input type="submit" value="上传">
</form>
<%	} %>
<h2>办理记录</h2>
<%= history(request.getAttribute("transactList")) %>
</body>
</html>
