/*
 * Sets up a paged information portlet. doStartTag fills defaults for the paging and query
 * attributes, writes each one as a hidden input named hidden_<id>_<name>, and adds prev, pause,
 * next and more buttons plus a ready script calling portletNext. selectCiTable resolves the page
 * index from the session, the form and the request, runs the query through Query.getTablePager at
 * most once per request for this id, and stores the pager as a request attribute under the tag id.
 * When relationid is set, the prev and next buttons and the ready script also drive the related
 * portlet.
 */
package ci.tags;

import ci.adp.Query;
import ci.adp.TablePager;
import ci.comm.StringUtils;
import ci.page.Utils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

public class CiInfoPortlet extends CiTag {

    private String citrid;
    private String from;
    private String group;
    private String having;
    private String order;
    private String pindex;
    private String psize;
    private String select;
    private String where;
    private String pnumber;
    private String infoout;
    private String infopager;
    private String infooutid;
    private String pinterval;
    private String maxlen;
    private String relationid;

    private static final long serialVersionUID = -4573199968077503782L;

    public CiInfoPortlet() {
        super("!--");
    }

    @Override
    public void doInitBody() throws JspException {
        super.doInitBody();
    }

    /**
     * The suffix becomes hidden_<id>_<suffix> and is used for both the id and name attributes; the
     * value is passed through CiDataTable.escapeHtml, and write errors go to errorHandler.
     */
    public void outHiddenField(JspWriter out, String ctrlId, Object value) throws JspException {
        try {
            ctrlId = this.getHiddenName(ctrlId);

            out.print(String.format("<input  id=\"%s\" name=\"%s\" type=\"hidden\" value=\"%s\"/>",
                    ctrlId, ctrlId, CiDataTable.escapeHtml(value)));

        } catch (IOException e) {
            errorHandler(e);
        }
    }

    /**
     * Joins the page object's string form, the tag id and the key with underscores, so the same
     * key from different pages or portlets gets a separate session entry: id news and key pindex
     * give <page>_news_pindex.
     */
    String getSessionUniqeName(String key) {
        return CiInfoPortlet.getSessionUniqeName(pageContext.getPage(), this.id, key);
    }

    public static String getSessionUniqeName(Object page, String id, String key) {

        return page + "_" + id + "_" + key;
    }

    /**
     * Stores value as a request attribute under the name that the two-argument getHiddenName gives
     * for id and "where".
     */
    public static void setRequestHiddenWhere(HttpServletRequest request, String id, String value) {
        String hiddenFieldWhere = CiInfoPortlet.getHiddenName(id, "where");
        request.setAttribute(hiddenFieldWhere, value);
    }

    /**
     * Reads the request attribute hidden_<id>_where, the same form the instance getHiddenName
     * builds, and returns null when it is absent; a non-String value throws ClassCastException.
     */
    public static String getRequestHiddenWhere(HttpServletRequest request, String id) {
        return (String) request.getAttribute(String.format("hidden_%s_where", id));
    }

    /**
     * The key is made specific to this page and tag id by getSessionUniqeName before it is stored
     * in the HTTP session.
     */
    void saveSessionValue(String key, String value) {
        key = this.getSessionUniqeName(key);
        this.getSession().setAttribute(key, pindex);
    }

    /**
     * Returns null when nothing has been stored under the page- and id-specific key.
     */
    String getSessionValue(String key) {
        key = this.getSessionUniqeName(key);

        return (String) this.getSession().getAttribute(key);
    }

    /**
     * 开始节点
     */
    @Override
    public int doStartTag() throws JspException {
        // These defaults apply on blank as well as null: page index 0, page size 10, page number
        // 0, empty where, group, having and order, and maxlen 10000. select, from, citrid and the
        // remaining attributes are written as given.
        if (StringUtils.isEmptyOrBlank(this.pindex))
            this.pindex = "0";
        if (StringUtils.isEmptyOrBlank(this.psize))
            this.psize = "10";
        if (StringUtils.isEmptyOrBlank(this.pnumber))
            this.pnumber = "0";
        if (StringUtils.isEmptyOrBlank(this.where))
            this.where = "";
        if (StringUtils.isEmptyOrBlank(this.group))
            this.group = "";
        if (StringUtils.isEmptyOrBlank(this.having))
            this.having = "";
        if (StringUtils.isEmptyOrBlank(this.order))
            this.order = "";
        if (StringUtils.isEmptyOrBlank(this.maxlen))
            this.maxlen = "10000";

        /**
         * 输入隐藏字段
         */
        JspWriter out = pageContext.getOut();
        try {
            this.outHiddenField(out, "pindex", this.pindex);
            this.outHiddenField(out, "psize", this.psize);
            this.outHiddenField(out, "select", this.select);
            this.outHiddenField(out, "from", this.from);
            this.outHiddenField(out, "where", this.where);
            this.outHiddenField(out, "order", this.order);
            this.outHiddenField(out, "having", this.having);
            this.outHiddenField(out, "group", this.group);
            this.outHiddenField(out, "CiTrid", this.citrid);
            // RowCount, PageCount and PageNumber are always written as 0 here, whatever pager
            // exists.
            this.outHiddenField(out, "RowCount", 0);
            this.outHiddenField(out, "PageCount", 0);
            this.outHiddenField(out, "PageNumber", 0);
            this.outHiddenField(out, "InfoOut", this.infoout);
            this.outHiddenField(out, "InfoPager", this.infopager);
            this.outHiddenField(out, "InfoOutId", this.infooutid);
            this.outHiddenField(out, "Pinterval", this.pinterval);
            this.outHiddenField(out, "maxlen", this.maxlen);
            this.outHiddenField(out, "relationid", this.relationid);

            out.print("\r\n");
            // With a relationid, prev and next call portletPrev or portletNext for this portlet
            // and then for the related one, both with false. On ready, this portlet is advanced
            // with true and the related one with false. Otherwise only this portlet is wired. In
            // both cases the more button links to infopager.
            if (StringUtils.isNotEmptyAndBlank(relationid)) {
                out.print(new StringBuilder("<p class='portal-btn right'>")
                        .append("<a class=\"portal-prev\" href=\"javascript:")
                        .append("portletPrev('").append(this.id).append("',false);")
                        .append("portletPrev('").append(this.relationid).append("',false);")
                        .append("\"><img alt=\"前页\" src=\"../../../cisite/images/portalsite/portal-btn-prev.gif\" /></a>"));
                out.print(new StringBuilder("<a id=\"").append(this.id)
                        .append("_portal_pause\" class=\"portal-pause\" href=")
                        .append("\"javascript:portletPause('").append(this.id).append("');\">")
                        .append("<img src=\"../../../cisite/images/portalsite/portal-btn-pause.gif\" /></a>"));
                out.print(new StringBuilder("<a class=\"portal-next\" href=\"javascript:")
                        .append("portletNext('").append(this.id).append("',false);")
                        .append("portletNext('").append(this.relationid).append("',false);")
                        .append("\"><img alt=\"后页\" src=\"../../../cisite/images/portalsite/portal-btn-next.gif\" /></a>"));
                out.print(new StringBuilder("<a class=\"portal-more\" href=\"")
                        .append(this.infopager)
                        .append("\"><img alt=\"更多\" src=\"../../../cisite/images/portalsite/portal-btn-add.gif\" /></a></p>\r\n"));
                out.print(new StringBuilder("<script type=\"text/javascript\">")
                        .append("$(document).ready(function(){portletNext('").append(this.id).append("',true);")
                        .append("portletNext('").append(this.relationid).append("',false);})")
                        .append("; </script>"));
            } else {
                out.print(new StringBuilder("<p class='portal-btn right'>")
                        .append("<a class=\"portal-prev\" href=\"javascript:")
                        .append("portletPrev('").append(this.id).append("',false);")
                        .append("\"><img alt=\"前页\" src=\"../../../cisite/images/portalsite/portal-btn-prev.gif\" /></a>"));
                out.print(new StringBuilder("<a id=\"").append(this.id)
                        .append("_portal_pause\" class=\"portal-pause\" href=")
                        .append("\"javascript:portletPause('").append(this.id).append("');\">")
                        .append("<img src=\"../../../cisite/images/portalsite/portal-btn-pause.gif\" /></a>"));
                out.print(new StringBuilder("<a class=\"portal-next\" href=\"javascript:")
                        .append("portletNext('").append(this.id).append("',false);")
                        .append("\"><img alt=\"后页\" src=\"../../../cisite/images/portalsite/portal-btn-next.gif\" /></a>"));
                out.print(new StringBuilder("<a class=\"portal-more\" href=\"")
                        .append(this.infopager)
                        .append("\"><img alt=\"更多\" src=\"../../../cisite/images/portalsite/portal-btn-add.gif\" /></a></p>\r\n"));
                out.print(new StringBuilder("<script type=\"text/javascript\">")
                        .append("$(document).ready(function(){portletNext('").append(this.id).append("',true);})")
                        .append("; </script>"));
            }

        } catch (Exception e) {
            errorHandler(e);
        }

        // EVAL_BODY_INCLUDE makes the body follow the hidden fields and buttons written above.
        return EVAL_BODY_INCLUDE;

    }

    public String getPnumber() {
        return pnumber;
    }

    public void setPnumber(String pnumber) {
        this.pnumber = pnumber;
    }

    public String getCitrid() {
        return citrid;
    }

    public String getFrom() {
        return from;
    }

    public String getGroup() {
        return group;
    }

    public String getHaving() {
        return having;
    }

    public String getOrder() {
        return order;
    }

    public String getPindex() {
        return pindex;
    }

    public String getPsize() {
        return psize;
    }

    public String getSelect() {
        return select;
    }

    public String getWhere() {
        return where;
    }

    /**
     * id news and suffix where give hidden_news_where; outHiddenField, getHiddenValue and
     * selectCiTable all use these names.
     */
    public String getHiddenName(String suffix) {
        return String.format("hidden_%s_%s", this.id, suffix);
    }

    /**
     * Reads the posted value of the hidden field; returns null when the form did not send it.
     */
    public String getHiddenValue(String suffix) {
        return pageContext.getRequest().getParameter(getHiddenName(suffix));
    }

    public String getHiddenValue(String suffix, String defaultValue) {
        // Only a missing parameter falls back to defaultValue; an empty posted string is returned
        // as is.
        String result = pageContext.getRequest().getParameter(getHiddenName(suffix));
        if (result == null)
            return defaultValue;
        return result;
    }

    public void selectCiTable() {
        // Unlike doStartTag, this method defaults pnumber, where, group, having and order only
        // when they are null, so a blank where stays blank.
        if (StringUtils.isEmptyOrBlank(this.pindex))
            this.pindex = "0";
        if (StringUtils.isEmptyOrBlank(this.psize))
            this.psize = "10";
        if (this.pnumber == null)
            this.pnumber = "0";
        if (this.where == null)
            this.where = "";
        if (this.group == null)
            this.group = "";
        if (this.having == null)
            this.having = "";
        if (this.order == null)
            this.order = "";

        // On a first load, not a post back, the page index saved in the session for this page and
        // id replaces the attribute value, so returning to the page restores the last page viewed.
        if (!this.isPostBack()) {
            String sessionPindex = getSessionValue("pindex");
            if (!StringUtils.isEmptyOrBlank(sessionPindex)) {
                this.pindex = sessionPindex;
            }
        }

        // Precedence for pindex, from lowest to highest: the attribute or its default, the session
        // (first load only), the posted hidden field, then the request attribute; attribute 0,
        // posted 3 and no request attribute give 3. For where, only the request attribute
        // hidden_<id>_where can override the tag value; no posted value is read for it.
        this.pindex = getHiddenValue("pindex", this.pindex);

        // 请求属性中的值优先于表单隐藏字段
        this.where = Utils.getAttrStr(this.getRequest(), getHiddenName("where"), this.where);
        this.pindex = Utils.getAttrStr(this.getRequest(), getHiddenName("pindex"), this.pindex);

        // If a pager is already stored under this id in the request, the query is not run again,
        // though pindex and where have already been updated above.
        TablePager tablePager = getTablePager();
        if (tablePager != null) {
            return;
        }
        // psize and pindex must parse as integers, or Integer.parseInt throws
        // NumberFormatException.
        tablePager = Query.getTablePager(Integer.parseInt(psize), Integer.parseInt(pindex),
                this.select, this.from, this.where, this.group, this.having, this.order);

        // pindex is taken back from the pager's pageIndex before saving, so the session holds what
        // the pager reports rather than what was requested.
        this.pindex = Integer.toString(tablePager.pageIndex);
        this.saveSessionValue("pindex", pindex);

        // The pager is named after the tag id, the same key setTablePager stores it under.
        tablePager.Name = this.id;

        this.setTablePager(tablePager);
    }

    public String getInfoout() {
        return infoout;
    }

    public void setInfoout(String infoout) {
        this.infoout = infoout;
    }

    public String getInfopager() {
        return infopager;
    }

    public void setInfopager(String infopager) {
        this.infopager = infopager;
    }

    public void setTablePager(TablePager table) {
        // A request attribute lasts only for the current request, so every new request starts
        // without a pager for this id.
        pageContext.getRequest().setAttribute(this.id, table);

    }

    public TablePager getTablePager() {
        // Returns null when no pager has been stored under the id; any other value stored there
        // makes the cast throw ClassCastException.
        return (TablePager) pageContext.getRequest().getAttribute(this.id);
    }

    @Override
    public int doEndTag() throws JspException {
        // Ends without calling the base doEndTag, and EVAL_PAGE lets the rest of the page be
        // evaluated.
        return EVAL_PAGE;
    }

    @Override
    public void setBodyContent(BodyContent bodyContent) {
        super.setBodyContent(bodyContent);
    }

    public void setCitrid(String citrid) {
        this.citrid = citrid;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHaving(String having) {
        this.having = having;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPindex(String pindex) {
        this.pindex = pindex;
    }

    public void setPsize(String psize) {
        this.psize = psize;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    /**
     * @return the maxlen
     */
    public String getMaxlen() {
        return maxlen;
    }

    /**
     * @param maxlen the maxlen to set
     */
    public void setMaxlen(String maxlen) {
        this.maxlen = maxlen;
    }

    /**
     * @return the pinterval
     */
    public String getPinterval() {
        return pinterval;
    }

    /**
     * @param pinterval the pinterval to set
     */
    public void setPinterval(String pinterval) {
        this.pinterval = pinterval;
    }

    /**
     * @return the infooutid
     */
    public String getInfooutid() {
        return infooutid;
    }

    /**
     * @param infooutid the infooutid to set
     */
    public void setInfooutid(String infooutid) {
        this.infooutid = infooutid;
    }

    /**
     * @return the relationid
     */
    public String getRelationid() {
        return relationid;
    }

    /**
     * @param relationid the relationid to set
     */
    public void setRelationid(String relationid) {
        this.relationid = relationid;
    }
}
