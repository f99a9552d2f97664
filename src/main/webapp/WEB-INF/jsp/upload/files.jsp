<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ taglib uri="/WEB-INF/e3.tld" prefix="e3" %>
<%@ page import="java.util.*, org.apache.commons.lang.StringEscapeUtils, org.apache.commons.lang.StringUtils, org.json.simple.JSONArray, com.e3.model.manager.UploadProxy, com.e3.orm.e3.AccessoryBase, com.e3.pubsub.Tree, com.e3.pubsub.TreeNode" %>
<%!
	/** a node of the files tree: the record, or one of its files (name ready for the tree's script) */
	static class FileNode extends TreeNode {
		private final String id, parentId, name;
		private List<? extends TreeNode> children;

		FileNode(String id, String parentId, String name) {
			this.id = id;
			this.parentId = parentId;
			this.name = StringEscapeUtils.escapeJavaScript(h(name));
		}
		public String getTreeId() { return id; }
		public String getParentId() { return parentId; }
		public String getTreeName() { return name; }
		public void setChildren(List<? extends TreeNode> children) { this.children = children; }
		public List<? extends TreeNode> getChildren() { return children; }
	}
%>
<%
	// The files of one record (refId): upload more, choose one (alone=true) or several, and
	// download, preview or remove the first chosen.
	String ctx = request.getContextPath();
	String refId = request.getParameter("refId");
	boolean alone = "true".equals(request.getParameter("alone"));
	List<AccessoryBase> files = refId == null ? new ArrayList<AccessoryBase>() : new UploadProxy().getAccessorys(refId);
	List<FileNode> nodes = new ArrayList<FileNode>();
	JSONArray ids = new JSONArray(), names = new JSONArray();
	for (AccessoryBase file : files) {
		nodes.add(new FileNode(file.getFid(), refId, file.getLogicName()));
		ids.add(file.getFid());
		names.add(file.getLogicName());
	}
	FileNode root = new FileNode(refId, "", "附件");
	root.setChildren(nodes);
	new Tree(request).setTreeNodes(Collections.singletonList(root));
%>
<html>
<head><title>附件</title><e3:css relativePath='<%= ctx + "/" %>'/></head>
<body>
<h1>附件</h1>
<form method="post" enctype="multipart/form-data" action="<%= ctx %>/upload.do?op=uploadFile&amp;relateId=<%= h(u(refId)) %>">
	<input type="file" name="file"> <input type="submit" value="上传">
</form>
<e3:tree/>
<form method="post" action="<%= ctx %>/upload.do?op=downloadFile">
<%	for (AccessoryBase file : files) { %>
	<p><% if (alone) { %><e3:radio name="accessoryId" value="<%= file.getFid() %>"/><% } else { %><e3:checkBox name="accessoryId" value="<%= file.getFid() %>"/><% } %>
		<%= h(file.getLogicName()) %> (<%= h(file.getFsize()) %>)</p>
<%	} %>
	<input type="submit" value="下载">
	<input type="submit" value="预览" formaction="<%= ctx %>/docpreview.do?op=previewFile">
	<input type="submit" value="删除" formaction="<%= ctx %>/upload.do?op=removeFile">
</form>
<p>已选：<input type="text" id="fileNames" readonly value="<%= h(StringUtils.join(names, "；")) %>" data-ids="<%= h(ids.toJSONString()) %>" data-names="<%= h(names.toJSONString()) %>"></p>
<e3:selectFile target="fileNames" alone="<%= alone %>"/>
</body>
</html>
