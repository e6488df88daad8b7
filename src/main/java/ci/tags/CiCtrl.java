/*
 * Base JSP tag for form controls bound to tabular data: it writes an opening HTML element carrying
 * id and name, and offers helpers that subclasses combine to read, format and store values. The
 * data binding comes either from an explicit cidatatable request attribute or from the nearest
 * enclosing CiDataRows or CiDataTable tag, which supplies the TablePager and the current DataRow.
 * getPostValue and getPostValues read the request parameter named by name, so name must be set,
 * either directly or by doStartTag copying id, before they are called. Both republish the posted
 * value as a request attribute keyed by table and valcol. Static helpers count and cut mixed-width
 * text for display.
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

public class CiCtrl extends CiTag {
    private static final long serialVersionUID = 1L;
    // id of the data table tag (request attribute holding the TablePager)
    protected String cidatatable = null;
    // request attribute holding the data source TablePager
    protected String cidatasource = null;
    protected String selvalues = null;
    protected String selectedValue = null;
    // column used for the displayed text
    protected String textcol = null;
    // column used for the value
    protected String valcol = null;
    // control name; falls back to the id when not set
    protected String name = null;
    // value translation pairs, e.g. "a=A;b=B"
    protected String valtrans = null;

    public String getSelvalues() {
        return selvalues;
    }

    public void setSelvalues(String selvalues) {
        this.selvalues = selvalues;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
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
		// Without an explicit value the nearest enclosing CiDataRows or CiDataTable wins; the
		// class test is exact, so subclasses of either are passed over and the walk continues
		// upward.
		if (this.cidatatable==null)
		{
			Tag parent = getParent();
			while (parent != null)
			{
				if (parent.getClass()==CiDataRows.class)
				{
					CiDataRows p = (CiDataRows)parent;
					// The rows tag's own cidatatable field is returned as is, possibly null,
					// without resolving further up.
					return p.cidatatable;
				}
				else if(parent.getClass()==CiDataTable.class) {
					CiDataTable p = (CiDataTable)parent;
					// A CiDataTable is identified by its tag id, the key under which its pager is
					// looked up as a request attribute.
					return p.getId();
				}
				parent = parent.getParent();
			}
			return null;
		}
		else {
			return cidatatable;
		}
	}
    
	public CiCtrl()
	{
		super("div");
	}
	public CiCtrl(String tagname)
	{
		super(tagname);
	}
    /**
     * Returns true when the request was posted, otherwise false.
     */
    @Override
    public Boolean isPostBack() {
        // Case-sensitive comparison; GET or any other method yields false.
        return (getRequest().getMethod().equals("POST"));
    }

    public Object format(Object value) {
        // Null becomes the empty string; values whose class is not exactly java.sql.Date,
        // java.util.Date or java.sql.Timestamp are returned unchanged, so other Date subclasses
        // are not formatted.
        if (value == null) {
            value = "";
        } else {

            // dates are formatted with formatstr or a default pattern
            if (value.getClass().equals(java.sql.Date.class) || value.getClass().equals(java.util.Date.class) || value.getClass().equals(java.sql.Timestamp.class)) {
                java.util.Date dd = (java.util.Date) value;
                // keys and values are parallel lists inherited from the tag, so the formatstr
                // attribute's value sits at the same index as its key.
                int i = keys.indexOf("formatstr");
                String fmtstr = null;
                if (i >= 0) {
                    fmtstr = values.get(i).toString();
                }
                if (fmtstr == null) {
                    // Without a pattern the time part decides: hours, minutes and seconds all zero
                    // in the default time zone give a date-only pattern, so a Timestamp at
                    // midnight with nonzero milliseconds still prints without time.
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
        // Only null counts as unset here, while getDataRowTagObj also treats a blank cidatatable
        // as unset.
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
            // With an explicit id the pager is the request attribute of that name, null if nothing
            // was stored.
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
                    // The current row of a CiDataRows parent is cached in a request attribute
                    // keyed by that tag's id, so controls nested in the same rows tag reuse the
                    // object fetched by the first one.
                    dr = (DataRow) getRequest()
                            .getAttribute(tagid);
                    if (dr == null)
                    {
                        dr = p.getCiDataRow();
                        getRequest().setAttribute(tagid, dr);
                    }
                    return dr;

                } else if (parent.getClass() == CiDataTable.class) {
                    CiDataTable p = (CiDataTable) parent;
                    dt = p.getTablePager();
                    // Directly under a CiDataTable only the first row is used; an empty table
                    // yields null.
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
            // The explicit path also yields the first row, and null when the attribute is missing
            // or holds no rows.
            if (dt != null && dt.Rows.length > 0) {
                dr = dt.getDataRowByIndex(0);
            }
            return dr;
        }
    }

    /* Writes the opening tag with id, name and the HTML attributes.
     *
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     *
     */
    @Override
    public int doStartTag() throws JspException {
        int iret = Tag.EVAL_BODY_INCLUDE;
        // With no tag name nothing is written, yet the body is still evaluated.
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
            // The fallback to id is stored on the instance, so later getPostValue and
            // getPostValues calls read the parameter named after the id.
            if (this.name == null) {
                name = id;
            }
            if (this.name != null) {
                out.print("name=\"");
                out.print(this.name);
                out.print("\" ");
            }

            outHtmlAttributes(out);

            out.print(">");

        } catch (IOException e) {
            // Write failures surface as JspException with the IOException as cause.
            throw new JspException(e);
        }
        return iret;
    }

    
    public Object doValStrans(Object o) {
        if (o == null) {
            return "";
        } else {
            if (valtrans == null) {
                // Without translations the original object is returned, not its string form.
                return o;
            }
            String val = o.toString();
            // With valtrans "a=A;b=B", "b" yields "B" and "c" yields "c"; the first matching entry
            // wins, the -1 limit keeps a trailing empty field so "x=" maps x to the empty string,
            // and entries without '=' never match.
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
        // A missing parameter reads as the empty string.
        String val = request.getParameter(name);

        if (val == null) {
            val = "";
        }

        String cidatatablename = getCidatatable();
        if (cidatatablename != null) {
            // Stored under "table.valcol", e.g. table t1 and column price give "t1.price"; with no
            // resolvable table nothing is stored.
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
        // Values are joined with ';': ["a","b"] becomes "a;b", and no values give the empty
        // string.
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
            // Unlike getPostValue, a value is stored even without a table, keyed by the column
            // name alone.
            request.setAttribute(String.format("%s", valcol), val);
        }
        // The raw array is returned, not the joined string; an absent parameter gives an empty
        // array.
        return postValues;
    }

    public TablePager getCiDataSource() {
        if (cidatasource == null) return null;
        return (TablePager) getRequest().getAttribute(cidatasource);
    }

    // counts two single-byte chars as one unit, wider chars as one unit each
    public static int getZhEnLength(String s, int len) {
        int strlen = 0;
        int iszhLen = 0;
        // Null is counted as a single space, which gives 0.
        if (s == null) s = " ";
        char c[] = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // A char below 255 waits for a partner before counting, so an odd trailing one is
            // dropped: "ab", one wide char, then "c" give 2.
            if (c[i] < 255) {
                iszhLen++;
                if (iszhLen == 2) {
                    strlen++;
                    iszhLen = 0;
                }

            } else {
                strlen++;
            }
            // Counting stops once the total passes len, so the result is then len + 1 and only
            // tells that the limit was exceeded.
            if (strlen > len) break;
        }
        return strlen;
    }

    public static String subTitle(String s, int len, String moreTag) {
        if (s == null) return "";
        if (StringUtils.isEmptyOrBlank(s)) return s;

        // len is capped at the char count; a negative len returns null, though null and blank
        // strings have already been returned before this check.
        if (len > s.length()) len = s.length();
        if (moreTag == null) moreTag = "";
        if (len < 0) return null;

        int strlen = getZhEnLength(s, len);
        // moreTag is kept only when the count exceeds len; the cut then keeps the longest head
        // that fits len, a char below 255 taking half a unit: "abcdef" with len 2 returns
        // "abcd" + moreTag. Otherwise the whole string is returned.
        if (strlen > len) {
            int half = 0;
            // The loop cannot run off the end: the count passed len, so the whole string needs
            // more than len*2 half units and the fit stops earlier. Two wide chars with len 1: the
            // first takes 2 half units, the second would make 4 > 2, so only the first is kept.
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
