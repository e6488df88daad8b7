/*
 * JSP tag for form controls bound to tabular data that, besides writing id and name, can emit
 * client-side input filters and a required attribute. The binding comes from an explicit
 * cidatatable request attribute or from the nearest enclosing CiDataRows or CiDataTable tag, which
 * provides the TablePager and the current DataRow. doStartTag copies id into name when name is
 * unset, and getPostValue and getPostValues read the request parameter of that name and store the
 * result as a request attribute keyed by table and valcol. Date values are formatted for display,
 * codes can be translated through valtrans pairs, and static helpers measure and shorten text
 * where chars below 255 count as half width.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.TablePager;
import ci.comm.StringUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class CiCtrl2 extends CiTag {
    private static final long serialVersionUID = 4787348310196415833L;
    // id of the data table tag (request attribute holding the TablePager)
    protected String cidatatable = null;
    // request attribute holding the data source TablePager
    protected String cidatasource = null;
    protected String selvalues = null;
    // column used for the displayed text
    protected String textcol = null;
    // column used for the value
    protected String valcol = null;
    // control name; falls back to the id when not set
    protected String name = null;
    // value translation pairs, e.g. "a=A;b=B"
    protected String valtrans = null;
    // input filter: NUMBER, ZHSTR, ENSTR, ENANDNUM, NOSIGN or ZHANDNUM
    protected String valType = null;
    protected String valLen = null;
    // written as the required attribute when set
    protected String required = null;

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getValType() {
        return valType;
    }

    public void setValType(String valType) {
        this.valType = valType;
    }

    public String getValLen() {
        return valLen;
    }

    public void setValLen(String valLen) {
        this.valLen = valLen;
    }

    public String getSelvalues() {
        return selvalues;
    }

    public void setSelvalues(String selvalues) {
        this.selvalues = selvalues;
    }

    public String getCidatasource() {
        return cidatasource;
    }

    public void setCidatasource(String cidatasource) {
        this.cidatasource = cidatasource;
    }

    public String getValtrans() {
        return valtrans;
    }

    public void setValtrans(String valtrans) {
        this.valtrans = valtrans;
    }

    public void setCidatatable(String cidatatable) {
        this.cidatatable = cidatatable;
    }

    public String getCidatatable() {
        // Without an explicit value the nearest CiDataRows or CiDataTable ancestor decides; the
        // class check is exact, so subclasses are skipped and the walk goes on upward.
        if (this.cidatatable == null) {
            Tag parent = getParent();
            while (parent != null) {
                if (parent.getClass() == CiDataRows.class) {
                    CiDataRows p = (CiDataRows) parent;
                    // The rows tag's cidatatable field is returned as it stands, even when null.
                    return p.cidatatable;
                } else if (parent.getClass() == CiDataTable.class) {
                    CiDataTable p = (CiDataTable) parent;
                    // A CiDataTable answers with its id, the same key its pager is read under from
                    // the request.
                    return p.getId();
                }
                parent = parent.getParent();
            }
            return null;
        } else {
            return cidatatable;
        }
    }

    public CiCtrl2() {
        super("div");
    }

    public CiCtrl2(String tagname) {
        super(tagname);
    }

    /**
     * Returns true when the request was posted, otherwise false.
     */
    @Override
    public Boolean isPostBack() {
        // The constant comes first, so a null method yields false rather than failing; the match
        // is case-sensitive.
        if ("POST".equals(getRequest().getMethod())) {
            return true;
        }
        return false;
    }

    public Object format(Object value) {
        // Null turns into the empty string; only objects whose class is exactly java.sql.Date,
        // java.util.Date or java.sql.Timestamp are formatted, everything else passes through
        // unchanged.
        if (value == null) {
            value = "";
        } else {
            // dates are formatted with formatstr or a default pattern
            if (value.getClass().equals(java.sql.Date.class) || value.getClass().equals(java.util.Date.class) || value.getClass().equals(java.sql.Timestamp.class)) {
                java.util.Date dd = (java.util.Date) value;
                // keys and values are inherited parallel lists; the formatstr value is taken from
                // the index where its key was found.
                int i = keys.indexOf("formatstr");
                String fmtstr = null;
                if (i >= 0) {
                    fmtstr = values.get(i).toString();
                }
                if (fmtstr == null) {
                    // With no pattern, a time of 00:00:00 in the default time zone selects the
                    // date-only form; milliseconds are ignored by this test.
                    if (dd.getHours() == 0 && dd.getMinutes() == 0 && dd.getSeconds() == 0)
                        fmtstr = "yyyy-MM-dd";
                    else
                        fmtstr = "yyyy-MM-dd HH:mm:ss";
                }
                SimpleDateFormat fmt = new SimpleDateFormat(fmtstr);
                String newdatestr = fmt.format(dd);
                value = newdatestr;
            }
        }
        return value;
    }


    public TablePager getTablePager() {
        // Only null means unset here, whereas getDataRowTagObj also treats a blank value as unset.
        if (cidatatable == null) {
            Tag parent = getParent();
            while (parent != null) {
                if (parent.getClass() == CiDataRows.class) {
                    CiDataRows p = (CiDataRows) parent;
                    return p.getTablePager();
                } else if (parent.getClass() == CiDataTable.class) {
                    CiDataTable p = (CiDataTable) parent;
                    return p.getTablePager();
                }
                parent = parent.getParent();
            }
            return null;
        } else {
            // An explicit id reads the pager straight from the request attribute of that name,
            // giving null when absent.
            return (TablePager) getRequest().getAttribute(cidatatable);
        }
    }

    public DataRow getDataRowTagObj() {
        TablePager dt = null;
        DataRow dr = null;
        if (StringUtils.isEmptyOrBlank(cidatatable)) {
            Tag parent = getParent();
            while (parent != null) {
                if (parent.getClass() == CiDataRows.class) {
                    CiDataRows p = (CiDataRows) parent;

                    String tagid = p.getId();
                    // The row of a CiDataRows parent is cached as a request attribute under the
                    // rows tag's id, so later controls in the same rows tag receive the same
                    // object.
                    dr = (DataRow) getRequest()
                            .getAttribute(tagid);
                    if (dr == null) {
                        dr = p.getCiDataRow();
                        getRequest().setAttribute(tagid, dr);
                    }
                    return dr;

                } else if (parent.getClass() == CiDataTable.class) {
                    CiDataTable p = (CiDataTable) parent;
                    dt = p.getTablePager();
                    // Under a CiDataTable the first row is used, or null when the table has no
                    // rows.
                    if (dt.Rows.length > 0) {
                        dr = dt.getDataRowByIndex(0);
                    }
                    return dr;
                }
                parent = parent.getParent();
            }
            return dr;
        } else {
            dt = (TablePager) getRequest().getAttribute(cidatatable);
            // The explicit path returns the first row too, or null when the attribute is missing
            // or empty.
            if (dt != null && dt.Rows.length > 0) {
                dr = dt.getDataRowByIndex(0);
            }
            return dr;
        }
    }

    /* Writes the opening tag with id, name, input filters, required and the HTML attributes.
     *
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     *
     */
    @Override
    public int doStartTag() throws JspException {
        int iret = Tag.EVAL_BODY_INCLUDE;
        // A null tag name writes nothing while still including the body.
        if (tagName == null) {
            return iret;
        }
        JspWriter out = pageContext.getOut();

        try {
            out.print("<");
            out.print(tagName);
            out.print(" ");
            if (this.id != null) {
                out.print("id=\"");
                out.print(this.id);
                out.print("\" ");

            }
            // Assigning id to name persists on the instance, so the post helpers later read the
            // parameter named after the id.
            if (this.name == null) {
                name = id;
            }
            if (this.name != null) {
                out.print("name=\"");
                out.print(this.name);
                out.print("\" ");

            }
            if (valType != null) {
                // valType is upper-cased in place, so matching ignores case and the getter returns
                // the upper-cased value afterwards; an unrecognised value writes no handlers.
                valType = valType.toUpperCase();
                // Each filter writes the same expression to onkeyup, onpaste and oncontextmenu, so
                // the field is cleaned again after typing, pasting or opening the context menu;
                // NUMBER keeps only 0-9, so "12a3" becomes "123".
                if ("NUMBER".equals(valType)) {
                    out.print("onkeyup=\"");
                    out.print("value=value.replace(/[^0-9]/g,'')");
                    out.print("\" ");
                    out.print("onpaste=\"");
                    out.print("value=value.replace(/[^0-9]/g,'')");
                    out.print("\" ");
                    out.print("oncontextmenu=\"");
                    out.print("value=value.replace(/[^0-9]/g,'')");
                    out.print("\" ");
                } else if ("ZHSTR".equals(valType)) {
                    out.print("onkeyup=\"");
                    out.print("value=value.replace(/[^\u4e00-\u9fa5]/g,'')");
                    out.print("\" ");
                    out.print("onpaste=\"");
                    out.print("value=value.replace(/[^\u4e00-\u9fa5]/g,'')");
                    out.print("\" ");
                    out.print("oncontextmenu=\"");
                    out.print("value=value.replace(/[^\u4e00-\u9fa5]/g,'')");
                    out.print("\" ");
                } else if ("ENSTR".equals(valType)) {
                    out.print("onkeyup=\"");
                    // ENSTR keeps ASCII letters only, so "ab1c" becomes "abc".
                    out.print("value=value.replace(/[^a-zA-Z]/g,'')");
                    out.print("\" ");
                    out.print("onpaste=\"");
                    out.print("value=value.replace(/[^a-zA-Z]/g,'')");
                    out.print("\" ");
                    out.print("oncontextmenu=\"");
                    out.print("value=value.replace(/[^a-zA-Z]/g,'')");
                    out.print("\" ");
                } else if ("ENANDNUM".equals(valType)) {
                    out.print("onkeyup=\"");
                    // ENANDNUM keeps ASCII letters and digits, so "a-1" becomes "a1".
                    out.print("value=value.replace(/[^a-zA-Z0-9]/g,'')");
                    out.print("\" ");
                    out.print("onpaste=\"");
                    out.print("value=value.replace(/[^a-zA-Z0-9]/g,'')");
                    out.print("\" ");
                    out.print("oncontextmenu=\"");
                    out.print("value=value.replace(/[^a-zA-Z0-9]/g,'')");
                    out.print("\" ");
                } else if ("NOSIGN".equals(valType)) {
                    out.print("onkeyup=\"");
                    // NOSIGN calls a page script function named stripscript with the element, so
                    // that function has to exist on any page using this type.
                    out.print("stripscript(this)");
                    out.print("\" ");
                    out.print("onpaste=\"");
                    out.print("stripscript(this)");
                    out.print("\" ");
                    out.print("oncontextmenu=\"");
                    out.print("stripscript(this)");
                    out.print("\" ");
                } else if ("ZHANDNUM".equals(valType)) {
                    out.print("onkeyup=\"");
                    // ZHANDNUM keeps digits plus the same ideograph range.
                    out.print("value=value.replace(/[^0-9\u4e00-\u9fa5]/g,'')");
                    out.print("\" ");
                    out.print("onpaste=\"");
                    out.print("value=value.replace(/[^0-9\u4e00-\u9fa5]/g,'')");
                    out.print("\" ");
                    out.print("oncontextmenu=\"");
                    out.print("value=value.replace(/[^0-9\u4e00-\u9fa5]/g,'')");
                    out.print("\" ");
                }
            }
            // Any non-null value is written verbatim; in HTML the presence of required alone marks
            // the field, so "false" still makes it required.
            if (required != null) {
                out.print("required=\"");
                out.print(this.required);
                out.print("\" ");

            }


            outHtmlAttributes(out);

            out.print(">");

        } catch (IOException e) {
            // Write failures are handed to the inherited errorHandler; if that returns, the body
            // is still included.
            errorHandler(e);
        }
        return iret;
    }

    
    public Object doValStrans(Object o) {
        if (o == null) {
            return "";
        } else {
            if (valtrans == null) {
                // With no translation pairs the object itself is returned, not its string form.
                return o;
            }
            String val = o.toString();
            // For valtrans "a=A;b=B", "a" gives "A" and "z" gives "z"; the earliest matching pair
            // wins, the -1 limit lets "x=" map x to the empty string, and an entry without '=' is
            // never matched.
            String aval[] = valtrans.split(";");
            for (String s : aval) {
                String namevalues[] = s.split("=", -1);
                if (namevalues.length > 1 && namevalues[0].equals(val))
                    return namevalues[1];
            }
            return val;
        }
    }

    public String getValidStr(DataRow dr, String col) {
        String sr = null;

        dr.rowTable.getColIndex(col);

        return sr;
    }

    public String getPostValue() throws JspException {
        ServletRequest request = getRequest();
        String val = request.getParameter(name);

        // An absent parameter becomes the empty string.
        if (val == null) {
            val = "";
        }

        String cidatatablename = getCidatatable();
        if (cidatatablename != null) {
            // The value is stored as "table.valcol", e.g. "t1.price"; when no table can be
            // resolved nothing is stored.
            request.setAttribute(String.format("%s.%s", cidatatablename, valcol), val);
        }
        return val;
    }

    public String[] getPostValues() throws JspException {
        ServletRequest request = getRequest();
        String postValues[] = request.getParameterValues(name);
        if (postValues == null) {
            postValues = new String[]{};
        }
        int n = postValues.length;
        String val = null;
        // Multiple values are joined with ';', so ["a","b"] gives "a;b" and no values give the
        // empty string.
        for (int i = 0; i < n; i++) {
            if (val != null)
                val += ";";
            else
                val = "";
            val += postValues[i];
        }
        if (val == null) {
            val = "";
        }
        String cidatatablename = getCidatatable();
        if (cidatatablename != null) {
            request.setAttribute(String.format("%s.%s", cidatatablename, valcol), val);
        } else {
            // Without a table the key is the column name alone, which getPostValue does not do.
            request.setAttribute(String.format("%s", valcol), val);
        }
        // Callers receive the raw parameter array, empty when the parameter is absent, not the
        // joined string.
        return postValues;
    }

    public TablePager getCiDataSource() {
        // Null when no data source attribute name has been set.
        if (cidatasource == null) return null;
        return (TablePager) getRequest().getAttribute(cidatasource);
    }

    // counts two single-byte chars as one unit, wider chars as one unit each
    public static int getZhEnLength(String s, int len) {
        int strlen = 0;
        int iszhLen = 0;
        // A null string is measured as a single space, yielding 0.
        if (s == null) s = " ";
        char c[] = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Chars below 255 are counted in pairs and an unpaired trailing one is dropped: "ab",
            // a wide char, then "c" yield 2.
            if (c[i] < 255) {
                iszhLen++;
                if (iszhLen == 2) {
                    strlen++;
                    iszhLen = 0;
                }

            } else {
                strlen++;
            }
            // Breaking as soon as the count exceeds len makes the result len + 1 in that case,
            // enough for callers to test against len.
            if (strlen > len) break;
        }
        return strlen;
    }

    public static String subTitle(String s, int len, String moreTag) {
        if (s == null) return "";
        if (StringUtils.isEmptyOrBlank(s)) return s;

        // len is capped at the number of chars; a negative len returns null, but only after null
        // and blank input have already been returned.
        if (len > s.length()) len = s.length();
        if (moreTag == null) moreTag = "";
        if (len < 0) return null;

        int strlen = getZhEnLength(s, len);
        // moreTag is kept only when the count exceeds len; the cut then keeps the longest head
        // that fits len, a char below 255 taking half a unit: "abcdef" with len 2 returns
        // "abcd" + moreTag. Otherwise the whole string is returned.
        if (strlen > len) {
            int half = 0;
            // The loop stops before the end of the string: the count exceeded len, so the full
            // string needs more than len*2 half units. With two wide chars and len 1, the first
            // uses 2 half units and the second would reach 4 > 2, so one char is kept.
            for (strlen = 0; half + (s.charAt(strlen) < 255 ? 1 : 2) <= len * 2; strlen++)
                half += s.charAt(strlen) < 255 ? 1 : 2;
        } else {
            strlen = s.length();
            moreTag = "";
        }
        return s.substring(0, strlen) + moreTag;
    }

    public void setTextcol(String textcol) {
        this.textcol = textcol;
    }

    public String getTextcol() {
        return textcol;
    }

    public void setValcol(String valcol) {
        this.valcol = valcol;
    }

    public String getValcol() {
        return valcol;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


}
