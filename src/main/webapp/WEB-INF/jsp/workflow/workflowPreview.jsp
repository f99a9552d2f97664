<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.HrUser, com.e3.workflow.base.NodePreview" %>
<%!
	/** One node of the preview and, nested, the nodes after it */
	static String node(NodePreview p) {
		StringBuilder sb = new StringBuilder("<li>").append(h(p.getDes())).append("：");
		if (p.getAuditUsers() != null) for (HrUser user : p.getAuditUsers()) sb.append(h(user.getFname())).append(' ');
		if (p.getErrorAuditUsers() != null) for (String error : p.getErrorAuditUsers()) sb.append("<b>").append(h(error)).append("</b> ");
		if (p.getMessage() != null && p.getMessage().length() > 0) sb.append(h(p.getMessage()));
		if (p.getNextViews() != null && !p.getNextViews().isEmpty()) {
			sb.append("<ul>");
			for (NodePreview next : p.getNextViews()) sb.append(node(next));
			sb.append("</ul>");
		}
		return sb.append("</li>").toString();
	}
%>
<html>
<head><title>流程预览</title></head>
<body>
<h1>流程预览</h1>
<% if (request.getAttribute("message") != null) { %><p><%= h(request.getAttribute("message")) %></p><% } %>
<ul><%= node((NodePreview) request.getAttribute("nodePreview")) %></ul>
</body>
</html>
