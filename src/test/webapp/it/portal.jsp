<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="ci" uri="http://ci/tags" %>
<form method="post" action="portal.jsp">
<ci:resCat id="CATS" resid="100" includeParent="1" psize="1" order="TRID">[cat:${RCNAME}]</ci:resCat>
[topics:<ci:topicList resid="100"/>]
[portlet:<ci:infoPortlet id="P" from="UT_CI_NOTE" psize="2" where="TRID>9000" infopager="more.jsp"/>]
<ci:dataTable id="MD" from="UT_CAT_MDDATA" where="RSCID=101" order="TRID">
<ci:dataRows id="MR" cidatatable="MD">[img:<ci:infoImgLink dataRowId="MR" imgColName="INFONAME" imgStyle="w" target="_blank"/>]</ci:dataRows>
</ci:dataTable>
[noRow:<ci:infoImgLink dataRowId="NONE" imgColName="INFONAME"/>]
</form>
