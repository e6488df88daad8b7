<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="ci.page.Utils" %>
<%@ taglib prefix="ci" uri="http://ci/tags" %>
<% request.setCharacterEncoding("UTF-8");
if (request.getParameter("state") != null)
	Utils.addTagHiddenValue(request, "UT_CI_NOTE", "where", "PUBSTATE", "=", request.getParameter("state"), "and"); %>
<form id="f" method="post" action="list.jsp">
<ci:dataTable id="UT_CI_NOTE" from="UT_CI_NOTE" psize="3" order="TRID" where="TRID>9000">
<ci:dataRows id="R" cidatatable="UT_CI_NOTE">
[row:<ci:out valcol="TITLE"/>|<ci:label valcol="PUBSTATE" valtrans="发布=P;待发=W"/>|<ci:href valcol="TITLE" href="view.jsp" maxlen="2" addstr="~"/>|<ci:out valcol="INFODATE" formatstr="yyyy/MM/dd"/>|<ci:label civalue="2026-01-02 03:04" oldformat="yyyy-MM-dd HH:mm" formatstr="dd.MM"/>]
[more:<ci:out valcol="CONTENT" maxlen="3"/>|<ci:label valcol="CONTENT" maxlen="3"/>|<ci:href valcol="CONTENT" href="v.jsp" maxlen="3"/>|<ci:href valcol="TITLE" href="v.jsp" valtrans="title1="/>|<ci:label civalue="bad" oldformat="yyyy-MM-dd"/>]
</ci:dataRows>
[pager:<ci:pager cidatatable="UT_CI_NOTE"/>]
[pagerTwo:<ci:pagerTwo cidatatable="UT_CI_NOTE"/>]
[pagerThree:<ci:pagerThree cidatatable="UT_CI_NOTE"/>]
[pagerEn:<ci:pagerEn cidatatable="UT_CI_NOTE"/>]
[pagerBoot:<ci:pagerBoot cidatatable="UT_CI_NOTE" formid="f"/>]
[bSearch:<ci:bSearch id="s1" cidatatable="UT_CI_NOTE" fields="TITLE:标题" value="搜索"/>]
[easySearch:<ci:easySearch id="s2" cidatatable="UT_CI_NOTE" fields="TITLE:标题"/>]
[searchBoot:<ci:searchBoot id="s3" cidatatable="UT_CI_NOTE" fields="TITLE:标题" value="查找"/>]
</ci:dataTable>
</form>
[dots:${ci:dotString('3')}]
