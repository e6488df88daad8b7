<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="ci" uri="http://ci/tags" %>
<form method="post" action="del.jsp">
<ci:dataTable id="UT_CI_NOTE" from="UT_CI_NOTE" where="TRID>9000" order="TRID" psize="50">
<ci:dataRows id="R" cidatatable="UT_CI_NOTE"><input type="checkbox" name="checkdel" value="<ci:out valcol="TRID"/>"/></ci:dataRows>
<ci:del name="del" cidatatable="UT_CI_NOTE" command="del" valcol="删除"/>
<ci:del name="up" cidatatable="UT_CI_NOTE" command="up" valcol="发布"/>
<ci:del name="down" cidatatable="UT_CI_NOTE" command="down" valcol="撤销"/>
<ci:del name="isdel" cidatatable="UT_CI_NOTE" command="isdel" valcol="回收"/>
<ci:del name="rests" cidatatable="UT_CI_NOTE" command="rests" valcol="还原"/>
<ci:del name="audit" cidatatable="UT_CI_NOTE" command="audit" valcol="审核"/>
</ci:dataTable>
</form>
