<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ taglib uri="/WEB-INF/e3.tld" prefix="e3" %>
<%
	String ctx = request.getContextPath();
	String accessoryId = (String) request.getAttribute("accessoryId");
%>
<html>
<head><title>文档预览</title><e3:css relativePath='<%= ctx + "/" %>'/></head>
<body>
<e3:loading show="true"/>
<p><e3:goBack/>
	<a href="<%= ctx %>/upload.do?op=downloadFile&amp;accessoryId=<%= h(u(accessoryId)) %>">下载</a></p>
<iframe src="<%= ctx %>/docpreview.do?op=loadPreviewFile&amp;accessoryId=<%= h(u(accessoryId)) %>" width="100%" height="600" frameborder="0"></iframe>
<e3:loading hide="true"/>
</body>
</html>
