<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jsp/h.jspf" %>
<%-- The related-file picker (showSelectfileBox): the picked files go into the relateIds (id_type,…) and relateNames fields of the workflow forms --%>
<html>
<head><title>选择相关文件</title></head>
<body>
<p>相关文件：填写 文件id_类型（1 流程），多个以逗号分隔。</p>
<p><input type="text" id="relateIds"> <input type="text" id="relateNames"></p>
</body>
</html>
