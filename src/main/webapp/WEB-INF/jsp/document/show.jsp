<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %><%@ include file="p.jspf" %>
<%@ page import="java.util.List, java.util.Map, com.e3.orm.e3.DocumentType, com.e3.orm.e3.AccessoryBase, com.e3.model.document.DocumentUtil" %>
<%
	String ctx = request.getContextPath();
	// an outgoing (/documentsend.do) or incoming (/documentreceive.do) document, read only
	String path = String.valueOf(request.getAttribute("javax.servlet.forward.servlet_path"));
	boolean send = path.startsWith("/documentsend");
	Object doc = request.getAttribute("documentSend");
	String fid = (String) p(doc, "fid");
	String typeName = "";
	List<DocumentType> types = (List<DocumentType>) request.getAttribute("typeList");
	if (types != null) for (DocumentType t : types) if (t.getFid().equals(p(doc, "ftype"))) typeName = t.getFname();
	DocumentType type = types == null && p(doc, "ftype") != null ? new com.e3.model.document.DocumentTypeProxy().getDocumentType((String) p(doc, "ftype")) : null;
	if (type != null) typeName = type.getFname();
	int status = doc == null ? 0 : (Integer) p(doc, "currentStatus");
	Map<String, List<AccessoryBase>> accessories = (Map<String, List<AccessoryBase>>) request.getAttribute("onwerAccessoryMap");
	Object woffile = request.getAttribute("woffile");
%>
<html>
<head><title><%= send ? "发文" : "收文" %>：<%= h(p(doc, "fname")) %></title></head>
<body>
<h1><%= send ? "发文" : "收文" %>：<%= h(p(doc, "fname")) %></h1>
<p><a href="<%= ctx %>/documentsend.do?op=toDocument">公文首页</a></p>
<table border="1">
	<tr><td>类型</td><td><%= h(typeName) %></td></tr>
	<tr><td>文号</td><td><%= h(DocumentUtil.getHtmlTextByKey("sno", "text", (String) p(doc, "signContent"))) %></td></tr>
	<tr><td>拟稿人/登记人</td><td><%= h(userName((String) p(doc, "builder"))) %></td></tr>
	<tr><td>日期</td><td><%= h(p(doc, "buildDate")) %></td></tr>
	<tr><td>状态</td><td><%= h(send ? DocumentUtil.getSendStatusView(status) : DocumentUtil.getReceiveStatusView(status)) %><%= Boolean.TRUE.equals(p(doc, "archive")) ? "，已归档" : "" %></td></tr>
	<tr><td>正文</td><td><%= p(doc, "content") == null ? "" : p(doc, "content") %></td></tr>
<%	if (woffile != null) { %>
	<tr><td>WebOffice 文档</td><td><a href="<%= ctx %>/weboffice.do?op=getWebofficeFile&amp;type=document&amp;recordId=<%= h(u((String) p(doc, "content1"))) %>"><%= h(p(woffile, "fileName")) %></a> (<%= h(p(woffile, "fileSize")) %> 字节)</td></tr>
<%	} %>
	<tr><td>附件</td><td>
<%	if (accessories != null) for (List<AccessoryBase> list : accessories.values()) for (AccessoryBase a : list) { %>
		<a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(a.getFid())) %>"><%= h(a.getLogicName()) %></a>
<%	} %></td></tr>
</table>
<p><a href="<%= ctx + path %>?op=toReceivePage&amp;fid=<%= h(u(fid)) %>"><%= send ? "收文单位" : "阅读情况" %></a></p>
<form method="post" action="<%= ctx + path %>?op=saveArchives"><input type="hidden" name="fid" value="<%= h(fid) %>"><input type="submit" value="标记为已归档"></form>
<p><a href="<%= ctx %>/archives.do?op=toNewArchivesFromModule&amp;module=document&amp;type=<%= send ? "send" : "receive" %>&amp;fid=<%= h(u(fid)) %>">归档到档案</a></p>
<h2>办理记录</h2>
<%= history(request.getAttribute("transactList")) %>
</body>
</html>
