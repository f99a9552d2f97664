<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.DocumentType, com.e3.orm.e3.WofTemplateFile" %>
<%
	String ctx = request.getContextPath();
	// new (toDocumentTypeCreate) or edit (toDocumentTypeEdit: documentType); a WebOffice type takes
	// its body template (signId) from the WebOffice templates of module "document"
	DocumentType t = (DocumentType) request.getAttribute("documentType");
	List<WofTemplateFile> templates = (List<WofTemplateFile>) request.getAttribute("webofficeTemplateList");
%>
<html>
<head><title><%= t == null ? "新建公文类型" : "编辑公文类型" %></title></head>
<body>
<h1><%= t == null ? "新建公文类型" : "编辑公文类型" %></h1>
<form method="post" action="<%= ctx %>/documenttype.do?op=<%= t == null ? "saveDocumentType" : "updateDocumentType" %>">
	<input type="hidden" name="fid" value="<%= t == null ? "" : h(t.getFid()) %>">
	<p>名称 <input type="text" name="fname" value="<%= t == null ? "" : h(t.getFname()) %>" required></p>
	<p>文号 前缀 <input type="text" name="rnprefix" value="<%= t == null ? "" : h(t.getRnPrefix()) %>"> … 后缀 <input type="text" name="rnsuffix" value="<%= t == null ? "" : h(t.getRnSuffix()) %>"></p>
	<p>红头（HTML，{文号} 处填入文号）<br><textarea name="redheadContent" rows="4" cols="80"><%= t == null ? "" : h(t.getRedheadContent()) %></textarea></p>
	<p>稿纸（HTML）<br><textarea name="content" rows="4" cols="80"><%= t == null ? "" : h(t.getContent()) %></textarea></p>
	<p>正文 <select name="docType"><option value="0">HTML</option><option value="1"<%= t != null && t.getDocType() == 1 ? " selected" : "" %>>WebOffice</option></select>
<%	if (Boolean.TRUE.equals(request.getAttribute("webofficeAble"))) { %>
	模板 <select name="signId"><option value=""></option>
<%		if (templates != null) for (WofTemplateFile f : templates) { %>
		<option value="<%= h(f.getRecordId()) %>"<%= t != null && f.getRecordId().equals(t.getSignId()) ? " selected" : "" %>><%= h(f.getFileName()) %></option>
<%		} %>
	</select>
<%	} else { %>
	<input type="hidden" name="signId" value="<%= t == null ? "" : h(t.getSignId()) %>">
<%	} %></p>
	<input type="submit" value="保存">
</form>
</body>
</html>
