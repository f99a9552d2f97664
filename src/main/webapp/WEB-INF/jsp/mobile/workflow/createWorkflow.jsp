<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="java.util.Collection, com.e3.orm.e3.HrUser, com.e3.orm.e3.HrUnit, com.e3.orm.e3.WfModule, com.e3.orm.e3.FormBase" %>
<%
	String ctx = request.getContextPath();
	HrUser createUser = (HrUser) request.getAttribute("createUser");
	WfModule wfModule = (WfModule) request.getAttribute("wfModule");
	Object formBase = request.getAttribute("formBase");
	Collection<HrUnit> units = (Collection<HrUnit>) request.getAttribute("units");
%>
<html>
<head><title>新建流程</title></head>
<body>
<h1><%= wfModule == null ? "" : h(wfModule.getCaption()) %></h1>
<p>发起人 <%= createUser == null ? "" : h(createUser.getFname()) %>，<%= h(request.getAttribute("sendDate")) %></p>
<form method="post" action="<%= ctx %>/mobile/workflow.do?op=sendWorkflow">
	<input type="hidden" name="wfId" value="<%= h(request.getAttribute("fid")) %>">
	<input type="hidden" name="wfModuleId" value="<%= wfModule == null ? "" : h(wfModule.getFid()) %>">
	<input type="hidden" name="formId" value="<%= wfModule == null ? "" : h(wfModule.getPage()) %>">
	<input type="hidden" name="userId" value="<%= createUser == null ? "" : h(createUser.getFid()) %>">
	<input type="hidden" name="hasAccessory" value="false">
	<p>标题 <input type="text" name="fname"></p>
	<p>部门 <select name="unitId">
<%	if (units != null) for (HrUnit unit : units) { if (unit == null) continue; %>
		<option value="<%= h(unit.getFid()) %>"><%= h(unit.getFname()) %></option>
<%	} %>
	</select></p>
	<p>重要程度 <select name="importanceDegree"><option value="2">一般</option><option value="0">重要</option><option value="1">紧急</option></select></p>
	<p>内容<br><textarea name="content" rows="10" cols="40"><%= formBase instanceof FormBase ? h(((FormBase) formBase).getHtml()) : "" %></textarea></p>
	<p><input type="submit" value="发送"></p>
</form>
</body>
</html>
