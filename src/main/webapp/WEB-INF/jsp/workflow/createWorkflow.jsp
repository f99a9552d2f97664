<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.Collection, java.util.List, org.dom4j.DocumentHelper, com.e3.model.hr.HrCache, com.e3.orm.e3.*, com.e3.workflow.base.WorkflowModule, com.e3.workflow.base.WorkflowNode, com.e3.workflow.node.WorkNode, com.e3.workflow.node.SingleWorkNode" %>
<%-- New (toCreateWorkflow, also restart of a returned one), draft edit (toEditWorkflow) and their advanced-form variants --%>
<%
	String ctx = request.getContextPath();
	WfModule wfModule = (WfModule) request.getAttribute("wfModule");
	WfInstance wfInstance = (WfInstance) request.getAttribute("wfInstance");
	WfInstanceAddition addition = (WfInstanceAddition) request.getAttribute("wfInstanceAddition");
	Object formBase = request.getAttribute("formBase");
	String formId = (String) request.getAttribute("formId");
	String formHtml = "";
	if (formBase instanceof FormBase) {
		formId = ((FormBase) formBase).getFid();
		formHtml = ((FormBase) formBase).getHtml();
	} else if (formBase instanceof AdvanceFormBase) {
		formId = ((AdvanceFormBase) formBase).getFid();
		formHtml = ((AdvanceFormBase) formBase).getHtml();
	}
	String fname = "";
	if (wfInstance != null) {
		formId = wfInstance.getFormId();
		fname = wfInstance.getFname();
		formHtml = wfInstance.getContent();
	} else if (request.getAttribute("wfContent") != null) {
		fname = (String) request.getAttribute("wfName");
		formHtml = (String) request.getAttribute("wfContent");
	}
	Collection<HrUnit> units = (Collection<HrUnit>) request.getAttribute("units");
	if (units == null || units.isEmpty()) {
		units = HrCache.getInstance().getUnitMap().values();
	}
	Collection<HrUser> users = HrCache.getInstance().getUserMap().values();
	// the nodes whose handlers the initiator picks (workflowNodeUserCheck gives the same nodes)
	WorkflowModule module = new WorkflowModule();
	module.parseXml(DocumentHelper.parseText(wfModule.getWfXml()));
%>
<html>
<head><title><%= h(wfModule.getCaption()) %></title></head>
<body>
<h1><%= h(wfModule.getCaption()) %></h1>
<form method="post" action="<%= ctx %>/workflow.do?op=sendWorkflow" onsubmit="return fill(this)">
	<input type="hidden" name="wfId" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="wfModuleId" value="<%= h(wfModule.getFid()) %>">
	<input type="hidden" name="formId" value="<%= h(formId) %>">
	<input type="hidden" name="needRestartWfId" value="<%= h(request.getAttribute("needRestartWfId")) %>">
	<input type="hidden" name="content">
	<input type="hidden" name="nodeAuditUserDes">
	<input type="hidden" name="hasAccessory" value="false">
	<input type="hidden" name="relateIds">
	<input type="hidden" name="relateNames">
	<input type="hidden" name="optionType" value="1">
	<p>标题 <input type="text" name="fname" value="<%= h(fname) %>"> 日期 <%= h(request.getAttribute("sendDate")) %></p>
	<p>部门 <select name="unitId">
<%	for (HrUnit unit : units) { %>
		<option value="<%= h(unit.getFid()) %>"<%= addition != null && unit.getFid().equals(addition.getCreaterUnitId()) ? " selected" : "" %>><%= h(unit.getFname()) %></option>
<%	} %>
	</select>
	重要程度 <select name="importanceDegree">
		<option value="2">一般</option>
		<option value="0"<%= addition != null && Integer.valueOf(0).equals(addition.getImportance()) ? " selected" : "" %>>重要</option>
		<option value="1"<%= addition != null && Integer.valueOf(1).equals(addition.getImportance()) ? " selected" : "" %>>紧急</option>
	</select></p>
	<div id="wfForm"><%= formHtml == null ? "" : formHtml %></div>
<%
	for (WorkflowNode node : module.getNodes().values()) {
		boolean pick = node instanceof WorkNode && ((WorkNode) node).getInitorDefine()
				|| node instanceof SingleWorkNode && ((SingleWorkNode) node).isInitorDecide();
		if (!pick) continue;
%>
	<p><%= h(node.getDes()) %> 办理人 <select data-node="<%= h(node.getNodeId()) %>">
		<option value=""></option>
<%		for (HrUser user : users) { %>
		<option value="<%= h(user.getFid()) %>"><%= h(user.getFname()) %></option>
<%		} %>
	</select></p>
<%	} %>
	<p>附加说明 <textarea name="otherContent"><%= addition == null ? "" : h(addition.getOtherContent()) %></textarea></p>
	<p><input type="submit" value="发送">
		<button type="submit" formaction="<%= ctx %>/workflow.do?op=workflowPreview">预览</button>
		<button type="submit" formaction="<%= ctx %>/workflow.do?op=saveOrUpdateWorkflow">存为草稿</button></p>
</form>
<% if (wfInstance != null) { %>
<form method="post" action="<%= ctx %>/workflow.do?op=deleteDraftWorkflow">
	<input type="hidden" name="wfId" value="<%= h(wfInstance.getFid()) %>"><input type="submit" value="删除草稿">
</form>
<% } %>
<script>
// the form with its values (as attributes) goes in content; the picked handlers in nodeAuditUserDes (node:user;…)
function fill(f) {
	var d = document.getElementById('wfForm'), els = d.querySelectorAll('input,textarea,select');
	for (var i = 0; i < els.length; i++) {
		var e = els[i];
		if (e.tagName == 'TEXTAREA') e.textContent = e.value;
		else if (e.tagName == 'SELECT') for (var j = 0; j < e.options.length; j++) {
			if (e.options[j].selected) e.options[j].setAttribute('selected', 'selected'); else e.options[j].removeAttribute('selected');
		}
		else if (e.type == 'checkbox' || e.type == 'radio') { if (e.checked) e.setAttribute('checked', 'checked'); else e.removeAttribute('checked'); }
		else e.setAttribute('value', e.value);
	}
	f.content.value = d.innerHTML;
	var des = [], s = f.querySelectorAll('select[data-node]');
	for (var k = 0; k < s.length; k++) if (s[k].value) des.push(s[k].getAttribute('data-node') + ':' + s[k].value);
	f.nodeAuditUserDes.value = des.join(';');
	return true;
}
</script>
</body>
</html>
