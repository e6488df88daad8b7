<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="ci" uri="http://ci/tags" %>
<% request.setCharacterEncoding("UTF-8"); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>ci 示例：便笺</title>
<script src="webjars/jquery/1.7.2/jquery.min.js"></script>
<style>.hidden{display:none} .pagination li{display:inline;margin:0 4px;list-style:none}</style>
</head>
<body>
<h3>便笺列表</h3>
<a href="add.jsp">新增便笺</a>
<form id="notes" method="post" action="index.jsp">
<ci:dataTable id="NOTES" from="UT_CI_NOTE" psize="5" order="TRID desc">
<table border="1">
  <tr><th>编号</th><th>标题</th><th>时间</th></tr>
  <ci:dataRows id="NOTE" cidatatable="NOTES">
  <tr><td><ci:out valcol="TRID"/></td><td><ci:out valcol="TITLE"/></td><td><ci:out valcol="INFODATE"/></td></tr>
  </ci:dataRows>
</table>
<ci:pagerBoot cidatatable="NOTES" formid="notes"/>
</ci:dataTable>
</form>
</body>
</html>
