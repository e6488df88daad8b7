<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="ci" uri="http://ci/tags" %>
<% request.setCharacterEncoding("UTF-8"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>ci 示例：新增便笺</title>
<script src="webjars/jquery/1.7.2/jquery.min.js"></script>
</head>
<body>
<h3>新增便笺</h3>
<form id="add" method="post" action="add.jsp">
<ci:dataTable id="UT_CI_NOTE" from="UT_CI_NOTE" cieditmode="Insert">
  标题：<ci:text name="UT_CI_NOTE.TITLE" valcol="TITLE"/>
  <ci:bSave name="save" valcol="添加" command="Insert" succhref="index.jsp"/>
</ci:dataTable>
</form>
<a href="index.jsp">便笺列表</a>
</body>
</html>
