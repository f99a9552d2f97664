<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%@ page import="com.e3.orm.e3.AdvanceFormBase" %>
<%-- An advanced form with the rights of one approval step (showAdvanceFormWithRights): the form's HTML as the handler made it --%>
<% AdvanceFormBase formBase = (AdvanceFormBase) request.getAttribute("formBase"); %>
<html>
<head><title><%= formBase == null ? "" : h(formBase.getFname()) %></title></head>
<body>
<div id="form" formid="<%= h(request.getAttribute("formId")) %>" ftype="<%= h(request.getAttribute("ftype")) %>"><%= request.getAttribute("formHtml") == null ? "" : request.getAttribute("formHtml") %></div>
</body>
</html>
