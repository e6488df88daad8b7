/*
 * A JSP tag base that binds a form control to tabular data and renders its opening element. It
 * finds its data by an explicit request attribute name or by walking up to the nearest CiDataRows
 * or CiDataTable ancestor. It reads posted values back into request attributes, maps raw values
 * through the valtrans table and formats dates. It also offers static helpers that truncate text
 * by a weighted character width.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.TablePager;
import ci.comm.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class CiCtrlTwo extends CiTag {
	private static final long serialVersionUID = 4787348310196415833L;
	/**
	 * Request attribute name of a TablePager; when null, the data comes from an enclosing data tag
	 * instead.
	 */
	protected String cidatatable = null;
	protected String cidatasource = null;
	protected String selvalues = null;
	protected String textcol = null;
	protected String valcol = null;
	protected String name = null;
	/**
	 * Value translation list in the form "raw=shown;raw=shown", applied by doValStrans.
	 */
	protected String valtrans = null;
	protected String valType = null;

	public void setCidatatable(String value) {
		this.cidatatable = value;
	}

	/**
	 * Ancestors are matched by exact class, so subclasses of CiDataRows or CiDataTable are passed
	 * over; the first match wins, and null means no explicit name and no such ancestor.
	 */
	public String getCidatatable() {
		if (cidatatable == null) {
			Tag parent = getParent();
			while (parent != null) {
				if (parent.getClass() == CiDataRows.class) {
					CiDataRows dataRow = (CiDataRows) parent;
					return dataRow.cidatatable;
				} else if (parent.getClass() == CiDataTable.class) {
					CiDataTable dataTable = (CiDataTable) parent;
					return dataTable.getId();
				}
				parent = parent.getParent();
			}
			return null;

		} else {
			return cidatatable;

		}
	}

	public CiCtrlTwo() {
		super("div");
	}

	public CiCtrlTwo(String tagName) {
		super(tagName);
	}

	@Override
	public Boolean isPostBack() {
		// True only for POST; every other method, including PUT, counts as a first visit.
		if ("POST".equals(getRequest().getMethod()))
			return true;
		else
			return false;
	}

	/**
	 * Null becomes "" and values that are not dates are returned unchanged; dates use the
	 * "formatstr" entry from the inherited keys/values lists when present.
	 */
	public Object format(Object obj) {
		if (obj == null) {
			obj = "";
			return obj;
		} else if (obj.getClass().equals(Date.class)
				|| obj.getClass().equals(java.util.Date.class)
				|| obj.getClass().equals(Timestamp.class)) {
			java.util.Date dt = (java.util.Date) obj;
			int index = keys.indexOf("formatstr");
			String formatstr = null;
			if (index >= 0) {
				formatstr = values.get(index).toString();
			}
			// Without a format, a value whose time is exactly 00:00:00 prints as yyyy-MM-dd and
			// any other time adds HH:mm:ss.
			if (formatstr == null) {
				if (dt.getHours() == 0 && dt.getMinutes() == 0
						&& dt.getSeconds() == 0)
					formatstr = "yyyy-MM-dd";
				else
					formatstr = "yyyy-MM-dd HH:mm:ss";
			}
			SimpleDateFormat s = new SimpleDateFormat(formatstr);
			String ret = s.format(dt);
			obj = ret;
		}
		return obj;
	}

	/**
	 * Mirrors getCidatatable: an explicit name is looked up in request scope, otherwise the
	 * nearest CiDataRows or CiDataTable supplies the pager.
	 */
	public TablePager getTablePager() {
		if (cidatatable == null) {
			Tag parent = getParent();
			while (parent != null) {
				if (parent.getClass() == CiDataRows.class) {
					CiDataRows dataRow = (CiDataRows) parent;
					return dataRow.getTablePager();
				} else if (parent.getClass() == CiDataTable.class) {
					CiDataTable dataTable = (CiDataTable) parent;
					return dataTable.getTablePager();
				}
				parent = parent.getParent();
			}
			return null;
		} else {
			return (TablePager) getRequest().getAttribute(cidatatable);
		}
	}

	public DataRow getDataRowTagObj() {
		TablePager table = null;
		DataRow row = null;
		// Unlike the two methods above, a blank name also counts as unset here and triggers the
		// ancestor walk.
		if (StringUtils.isEmptyOrBlank(cidatatable)) {
			Tag parent = getParent();
			while (parent != null) {
				if (parent.getClass() == CiDataRows.class) {
					CiDataRows dataRow = (CiDataRows) parent;
					String tagId = dataRow.getId();
					// The current row is cached in the request under the CiDataRows id, so sibling
					// controls in one iteration share it.
					row = (DataRow) getRequest().getAttribute(tagId);
					if (row == null) {
						row = dataRow.getCiDataRow();
						getRequest().setAttribute(tagId, row);
					}
					return row;

				} else if (parent.getClass() == CiDataTable.class) {
					CiDataTable dataTable = (CiDataTable) parent;
					table = dataTable.getTablePager();
					// Inside a CiDataTable only the first row is used; an empty table yields null.
					if (table.Rows.length > 0)
						row = table.getDataRowByIndex(0);
					return row;
				}
				parent = parent.getParent();
			}
			return row;
		} else {
			table = (TablePager) getRequest().getAttribute(cidatatable);
			if (table != null && table.Rows.length > 0) {
				row = table.getDataRowByIndex(0);
			}
			return row;
		}

	}

	@Override
	public int doStartTag() throws JspException {
		int result = Tag.EVAL_BODY_INCLUDE;
		// With no element name, nothing is printed but the body is still evaluated.
		if (this.tagName == null)
			return result;
		JspWriter out = this.pageContext.getOut();
		try {
			out.print("<");
			out.print(this.tagName);
			out.print(" ");
			if (this.id != null) {
				out.print("id=\"");
				out.print(this.id);
				out.print("\" ");
			}
			// name falls back to id and the fallback is kept on the field, so getPostValue later
			// reads the same parameter name.
			if (name == null)
				name = id;
			if (name != null) {
				out.print("name=\"");
				out.print(name);
				out.print("\" ");
			}
			// valType is always emitted, as an empty attribute if unset.
			if (valType == null)
				valType = "";
			out.print("valType=\"");
			out.print(valType);
			out.print("\" ");

			this.outHtmlAttributes(out);
			out.print(">");
		} catch (IOException e) {
			errorHandler(e);
		}
		return result;
	}

	/**
	 * Example: with valtrans "1=Yes;0=No" a value of 1 returns "Yes" and 2 returns "2"; entries
	 * without "=" are skipped, and "x=" maps x to "" because split keeps the trailing empty part.
	 */
	public Object doValStrans(Object obj) {
		if (obj == null) {
			return "";
		}
		if (valtrans == null) {
			return obj;
		}
		String val = obj.toString();
		String[] vals = valtrans.split(";");
		for (String namevalues : vals) {
			String[] namevalue = namevalues.split("=", -1);
			if (namevalue.length > 1 && namevalue[0].equals(val)) {
				return namevalue[1];
			}
		}
		return val;
	}

	public String getValidStr(DataRow row, String valcol) {
		String result = null;
		row.rowTable.getColIndex(valcol);
		return result;
	}

	/**
	 * A missing parameter becomes "", and the value is also published as the request attribute
	 * "table.valcol" when a table can be resolved.
	 */
	public String getPostValue() throws JspException {
		ServletRequest request = this.getRequest();
		String value = request.getParameter(this.name);
		if (value == null) {
			value = "";
		}
		String ciTableName = getCidatatable();
		if (ciTableName != null) {
			request.setAttribute(String.format("%s.%s", ciTableName, valcol), value);
		}
		return value;
	}

	public String[] getPostValues() throws JspException {
		ServletRequest request = this.getRequest();
		String[] values = request.getParameterValues(this.name);
		if (values == null) {
			values = new String[0];
		}
		String value = null;
		// Joins all submitted values with ";", so ["a","b"] becomes "a;b" and no values give "".
		for (int i = 0; i < values.length; i++) {
			if (value != null)
				value += ";";
			else
				value = "";
			value += values[i];
		}
		if (value == null) {
			value = "";
		}
		String ciTableName = getCidatatable();
		// Without a table the joined value is stored under the bare valcol name; the returned
		// array is the raw parameters.
		if (ciTableName != null) {
			request.setAttribute(String.format("%s.%s", ciTableName, valcol), value);
		} else {
			request.setAttribute(String.format("%s", valcol), value);
		}
		return values;

	}

	public TablePager getCiDataSource() {
		if (cidatasource == null)
			return null;
		else
			return (TablePager) getRequest().getAttribute(cidatasource);
	}

	// Counts characters below 0xFF as half a unit and all others as one unit.
	public static int getZhEnLength(String str, int len) {
		int i;
		int strlen = 0;
		int sign = 0;
		if (str == null)
			str = " ";
		char c[] = str.toCharArray();
		for (i = 0; i < c.length; i++) {
			if (c[i] < 255) {
				sign++;
				if (sign == 2) {
					strlen++;
					sign = 0;
				}
			} else {
				strlen++;
			}
			if (strlen > len)
				break;
		}
		return strlen;
	}

	/**
	 * Null returns "", blank input is returned as is, and len is first clamped to the string
	 * length.
	 */
	public static String subTitle(String str, int len, String addstr) {
		if (str == null)
			return "";

		else if (StringUtils.isEmptyOrBlank(str))
			return str;

		if (len > str.length())
			len = str.length();
		if (addstr == null)
			addstr = "";
		if (len < 0)
			return null;
		int zhEnLen = getZhEnLength(str, len);
		// Example: "abcdef" with len 4 weighs 3, which is not over 4, so addstr is dropped and
		// "abcd" is returned; a weight over len makes that weight the cut length and appends
		// addstr.
		if (zhEnLen > len) {
			len = zhEnLen;
		} else {
			addstr = "";
		}
		str = str.substring(0, len) + addstr;
		return str;
	}

	public void setTextcol(String value) {
		this.textcol = value;
	}

	public String getTextcol() {
		return this.textcol;
	}

	public void setValcol(String value) {
		this.valcol = value;
	}

	public String getValcol() {
		return this.valcol;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValType() {
		return valType;
	}

	public void setValType(String value) {
		this.valType = value;
	}

	public String getSelvalues() {
		return selvalues;
	}

	public void setSelvalues(String value) {
		this.selvalues = value;
	}

	public String getCidatasource() {
		return cidatasource;
	}

	public void setCidatasource(String value) {
		this.cidatasource = value;
	}

	public String getValtrans() {
		return valtrans;
	}

	public void setValtrans(String value) {
		this.valtrans = value;
	}
}
