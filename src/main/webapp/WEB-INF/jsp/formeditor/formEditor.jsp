<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.List, com.e3.orm.e3.FormCatalog" %>
<%-- The advanced form editor (toFormEditor, editFormEditor): the form's HTML, each field an element with an id
     and extra (its type: singleLine, multiLine, numLine, datepicker …) and fieldname; or imported from an
     InfoPath .xsn uploaded to the form --%>
<%
	String ctx = request.getContextPath();
	String fid = (String) request.getAttribute("fid");
	boolean edit = "editFormEditor".equals(request.getParameter("op"));
	List<FormCatalog> catalogs = (List<FormCatalog>) request.getAttribute("formCatalogList");
%>
<html>
<head><title>表单编辑器</title></head>
<body>
<h1>表单编辑器</h1>
<form method="post" action="<%= ctx %>/formeditor.do?op=<%= edit ? "saveEditAdvanceForm" : "saveAdvanceForm" %>" onsubmit="return fill(this)">
	<input type="hidden" name="fid" value="<%= h(fid) %>">
	<input type="hidden" name="optype" value="<%= h(request.getAttribute("optype")) %>">
	<input type="hidden" name="params">
	<p>名称 <input type="text" id="fname" value="<%= h(request.getAttribute("fname")) %>">
		目录 <select id="catalogId"><option value=""></option>
<%	if (catalogs != null) for (FormCatalog catalog : catalogs) { %>
		<option value="<%= h(catalog.getFid()) %>"<%= catalog.getFid().equals(request.getAttribute("catalogId")) ? " selected" : "" %>><%= h(catalog.getFname()) %></option>
<%	} %>
		</select>
		类型 <input type="text" id="ftype" size="2" value="<%= h(request.getAttribute("ftype")) %>"></p>
	<p><textarea name="formHtml" id="formHtml" rows="20" cols="100"></textarea></p>
	<p><input type="submit" value="保存"></p>
</form>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/upload.do?op=uploadFile&amp;relateId=<%= h(u(fid)) %>" target="_blank">
	InfoPath 表单 (.xsn) <input type="file" name="file"> <input type="submit" value="上传">
	<button type="button" onclick="load('resolveForm')">导入</button>
</form>
<script>
// the form's fields as the handler reads them: params = {"formbase":{…}}
function fill(f) {
	f.params.value = JSON.stringify({ formbase: { fname: document.getElementById('fname').value,
		catalogId: document.getElementById('catalogId').value, ftype: document.getElementById('ftype').value,
		htmlimg: '', accessoryId: '' } });
	return true;
}
// the form's HTML: saved (getFormHtml) or from the uploaded .xsn (resolveForm)
function load(op) {
	fetch('<%= ctx %>/formeditor.do?op=' + op + '&fid=<%= h(u(fid)) %>').then(function (r) { return r.text(); }).then(function (t) {
		if (t && t != 'failed') document.getElementById('formHtml').value = t;
	});
}
load('getFormHtml');
</script>
</body>
</html>
