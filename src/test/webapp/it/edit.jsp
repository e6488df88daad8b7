<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="ci" uri="http://ci/tags" %>
<% request.setCharacterEncoding("UTF-8"); %>
<form method="post" action="edit.jsp?trid=${param.trid}">
<ci:dataTable id="NONE" from="UT_CI_NOTE" where="1=0"/><ci:dataTable id="SRC" from="UT_CI_NOTE" select="TITLE,TITLE T" where="TRID=9002"/>
<ci:dataTable id="UT_CI_NOTE" from="UT_CI_NOTE" cieditmode="${empty param.mode ? 'Update' : param.mode}" citrid="${param.trid}">
[text:<ci:text id="title" name="UT_CI_NOTE.TITLE" valcol="TITLE" valType="number" required="required"/>]
[textTwo:<ci:textTwo name="text2" valcol="TITLE"/>]
[pwd:<ci:pwd name="pwd" valcol="TITLE"/>]
[tbox:<ci:tbox name="UT_CI_NOTE.CONTENT" valcol="CONTENT"/>]
[select:<ci:select id="state" name="UT_CI_NOTE.PUBSTATE" valcol="PUBSTATE" selvalues="发布;待发;草稿"/>]
[selecttext:<ci:selecttext id="st" name="st" valcol="TITLE"/>]
[check:<ci:check id="audit" name="UT_CI_NOTE.ISAUDIT" valcol="ISAUDIT" textcol="审核" selvalues="是;否"/>]
[check2:<ci:check id="c2" name="c2" valcol="ISAUDIT" textcol="x"/>]
[radio2:<ci:radio id="r2" name="r2" valcol="ISDEL" cidatasource="NONE"/>]
[check3:<ci:check id="c3" name="c3" valcol="ISDEL" cidatasource="SRC"/>]
[checks:<ci:check id="tags" name="tags" valcol="ISDEL" selvalues="甲:a;乙:b"/>]
[radio:<ci:radio id="isdel" name="UT_CI_NOTE.ISDEL" valcol="ISDEL" selvalues="是;否"/>]
[btn:<ci:btn name="b" valcol="按钮"/>]
[iframe:<ci:iframe srcValue="show.jsp?id=1&a=b"/>]
</ci:dataTable>
</form>
