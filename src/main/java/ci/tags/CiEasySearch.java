/*
 * Renders a search form of EasyUI textboxes from the fields attribute, and emits the JavaScript
 * that turns their values into where-clause text. doEndTag does all the work: it splits fields
 * into column:label entries, writes one prefilled textbox per entry, and collects per-field script
 * fragments for searching and clearing. It also writes three hidden inputs that carry the original
 * where text and the search state across form posts. A script follows whose search and reset
 * functions write into the hidden_<cidatatable>_where field and submit the first form on the page.
 * Nothing is written when id is null.
 */
package ci.tags;

import ci.page.Utils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * EasyUI - textbox 模式搜索框
 */
public class CiEasySearch extends CiCtrl
{
    private static final long serialVersionUID = 6972445483210852358L;

    String value;
    /**
     * Semicolon-separated entries, each column:label; a leading underscore on the column marks a
     * date bound. It must be non-null, because doEndTag splits it without a check.
     */
    String fields;

    public CiEasySearch() {
        super("input");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Scratch arrays that each doEndTag call overwrites: fieldsArray holds the entries, and
     * fieldsValues holds the column and label pair of the entry being written.
     */
    String[] fieldsValues = null;
    String[] fieldsArray = null;

    // 转义 HTML 属性值中的特殊字符
    private static String escapeAttr(String text) {
        // Null passes through as null; & is replaced first so the entities that the later
        // replacements produce are not escaped again.
        if (text == null)
            return null;
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
    }


    @Override
    public int doStartTag() throws JspException {
        // Returning EVAL_BODY_INCLUDE writes the tag body as is; the form itself is written
        // afterwards in doEndTag.
        return EVAL_BODY_INCLUDE;
    }

    @Override
    public int doEndTag() throws JspException {

        JspWriter out = pageContext.getOut();
        // For example, "NAME:Name;_INFODATE:From;_INFODATE:To" yields three entries; each entry
        // must contain a colon, since index 1 is read as the label.
        fieldsArray = fields.split(";");

        try {
            if (this.id != null) {

                out.println("<div id=\"searchDiv\" style=\"  width: auto; height: auto; margin:20px; min-width: 780px;\">");

                // The where, orgVal and orgValIsReg ids are built from cidatatable rather than id,
                // so cidatatable "grid" gives hidden_grid_where; only the has-search flag uses
                // this tag's own id.
                String hiddenCidatatableWhereId = new StringBuilder("hidden_")
                    .append(cidatatable)
                    .append("_where").toString();
                String hiddenOrgValId = new StringBuilder("hidden_")
                    .append(cidatatable)
                    .append("_orgVal").toString();

                String hiddenOrgValIsRegId = new StringBuilder("hidden_")
                    .append(cidatatable)
                    .append("_orgValIsReg").toString();

                String hiddenHasSearchId = new StringBuilder("hidden_")
                    .append(id)
                    .append("_HasSearchId").toString();


                String searchScript = "";
                String userSearchStr = "";
                String resetScript = "";


                //构造表单
                int flag = 0;
                // flag counts underscore-prefixed columns over the whole list, not per column, so
                // the first such entry becomes the lower date bound and the second the upper one.
                for (int i = 0; i < fieldsArray.length; i++) {
                    //拆分字段
                    fieldsValues = fieldsArray[i].split(":");

                    out.println("<div style=\"width: 270px; line-height: 25px; float: left; margin-bottom: 10px; margin-right: 5px\">");
                    out.println("\t<div style=\"font-size: 16px; line-height: 25px; width: 80px; text-align: left; float: left; padding-top:3px;\">" + fieldsValues[1] + ":</div>");

                    String fieldId = fieldsValues[0];
                    String oldFieldId = fieldId;
                    // The underscore is stripped so the bare column name goes into the where text;
                    // oldFieldId keeps the original so the search code below can tell date entries
                    // from plain ones.
                    if (fieldId.startsWith("_")) {
                        fieldId = fieldId.substring(1, fieldId.length());
                        flag++;
                    }
                    // The index suffix keeps ids distinct when a column appears twice: id "s" with
                    // the example fields gives s_NAME0, s_INFODATE1 and s_INFODATE2.
                    String fieldHtmlId = id + "_" + fieldId + i;
                    // The textbox's own request parameter is read back so the value entered before
                    // the last submit is shown again; an absent parameter gives "".
                    String hiddenSearchValue = Utils.getParaStr(getRequest(), fieldHtmlId, "");


                    out.println("\t<input type=\"text\" class=\"easyui-textbox\" style=\"width: 180px; height: 25px;\" name=\"" + fieldHtmlId + "\" id=\"" + fieldHtmlId + "\" value=\""
                        + escapeAttr(hiddenSearchValue)
                        + "\" />");

                    out.println("</div>");

                    //构造清除事件
                    resetScript += String.format(
                        "$('#%s').val('');", fieldHtmlId);


                    //构造搜索事件
                    searchScript += "if($('#" + fieldHtmlId + "').val()!=\"\"){";
                    // Each field adds a JavaScript block that runs only when its textbox is
                    // non-empty, and it prefixes ' and ' whenever searchWhere already holds text,
                    // including the original where copied from orgVal.
                    searchScript += "if(searchWhere!=''){searchWhere+=' and '; }";
                    // For date entries flag picks the comparison: flag 1 gives column > 'value
                    // 00:00:00' and flag 2 gives column < 'value 23:59:59'. Other columns get
                    // column like '%value%'. Each appended condition doubles single quotes in the
                    // typed value in the browser.
                    if (!oldFieldId.equals(fieldId))//表示时间段
                    {
                        if (flag == 1)
                            searchScript += "searchWhere+=\" " + fieldId + " > '\"+$('#" + fieldHtmlId + "').val().replace(/'/g,\"''\")+\" 00:00:00'\";";
                        else if (flag == 2)
                            searchScript += "searchWhere+=\" " + fieldId + " < '\"+$('#" + fieldHtmlId + "').val().replace(/'/g,\"''\")+\" 23:59:59'\";";
                    } else {
                        searchScript += "searchWhere+=\" " + fieldId + " like '%\"+$('#" + fieldHtmlId + "').val().replace(/'/g,\"''\")+\"%'\";";
                    }

                    searchScript += "}";


                    if (userSearchStr != "")
                        userSearchStr += " and ";

                    if ("INFODATE".equals(fieldId))//表示时间段
                    {
                        if (flag == 1)
                            userSearchStr += fieldId + " > '" + hiddenSearchValue + " 00:00:00'";
                        else if (flag == 2) {
                            userSearchStr += fieldId + " < '" + hiddenSearchValue + " 23:59:00'";
                        }
                    } else {
                        userSearchStr += fieldId + " like '%" + hiddenSearchValue + "%'";
                    }


                }

                out.println("<div style=\"clear: both;\" ></div>");

                out.println("</div>");

                // These three hidden values are read back from the request and written out again,
                // so the saved original where and the flags survive each form submit.
                String hiddenOrgValValue = Utils.getParaStr(getRequest(), hiddenOrgValId, "");
                String hiddenOrgValIsRegValue = Utils.getParaStr(getRequest(), hiddenOrgValIsRegId, "");
                String hiddenHasSearchValue = Utils.getParaStr(getRequest(), hiddenHasSearchId, "");


                out.println(new StringBuilder("<input id='")
                    .append(hiddenOrgValId).append("'")
                    .append(" name='").append(hiddenOrgValId).append("' type='hidden' value=\"").append(escapeAttr(hiddenOrgValValue)).append("\"/>"));


                out.println(new StringBuilder("<input id='")
                    .append(hiddenOrgValIsRegId).append("'")
                    .append(" name='").append(hiddenOrgValIsRegId).append("' type='hidden' value='").append(escapeAttr(hiddenOrgValIsRegValue)).append("'/>"));

                out.println(new StringBuilder("<input id='")
                    .append(hiddenHasSearchId).append("'")
                    .append(" name='").append(hiddenHasSearchId).append("' type='hidden' value='").append(escapeAttr(hiddenHasSearchValue)).append("'/>"));


                out.println("<script type=\"text/javascript\">");

                // searchBegin and cancelSearch are fixed global names that delegate to the
                // functions suffixed with this tag's id.
                out.println("function searchBegin() { getSearchWhere" + id + "();}");
                out.println("function cancelSearch() { resetSearchWhere" + id + "();}");
                out.println("function resetSearchWhere" + id + "(){");
                // Reset marks that a search has happened, restores the where field from the saved
                // original, clears every textbox through resetScript and then submits.
                out.println(new StringBuilder("$('#").append(hiddenHasSearchId).append("').val('true');"));
                //start cidatatableWhereId

                out.println(new StringBuilder("$('#").append(hiddenCidatatableWhereId).append("').val($('#").append(hiddenOrgValId).append("').val());"));

                //end cidatatableWhereId
                out.println(resetScript);
                out.println("document.forms[0].submit();");
                out.println("}");


                //定义获取 searchWhereSql 脚本
                out.println("function getSearchWhere" + id + "(){");
                // On the first search orgValIsReg is empty, so the current where text is copied
                // into orgVal and the flag is set to 'true'. Later searches skip this step, so
                // each one starts from the original where instead of adding onto the previous
                // search.
                out.println(new StringBuilder("if($('#")
                    .append(hiddenOrgValIsRegId)
                    .append("').val()==''){"));
                out.println(new StringBuilder("    var searchWhereVal = $('#")
                    .append(hiddenCidatatableWhereId)
                    .append("').val();"));
                out.println(new StringBuilder("    $('#")
                    .append(hiddenOrgValId)
                    .append("').val(searchWhereVal);"));
                out.println(new StringBuilder("    $('#")
                    .append(hiddenOrgValIsRegId)
                    .append("').val('true');"));
                out.println("}");

                // searchWhere starts from the original where and the field blocks append to it;
                // orgVal "STATE=1" with abc typed into NAME gives "STATE=1 and  NAME like
                // '%abc%'".
                out.println(new StringBuilder("var searchWhere=$('#").append(hiddenOrgValId).append("').val(); "));
                out.println(searchScript);
                out.println(new StringBuilder("$('#").append(hiddenCidatatableWhereId).append("').val(searchWhere);"));

                out.println("document.forms[0].submit();");
                out.println("return true;");
                out.println("}");
                out.println("</script>");

            }

        } catch (Exception e) {
            // Any exception while writing goes to ci.comm.Error.handler, and the base class end
            // handling still runs afterwards.
            ci.comm.Error.handler(e);
        }

        return super.doEndTag();
    }

}
