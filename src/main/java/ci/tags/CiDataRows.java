/*
 * A JSP iteration tag that walks rows of a TablePager held in the request under cidatatable.
 * doStartTag sets the row index in page scope and exposes the first row, and doAfterBody advances
 * it until the rows run out. Each exposed row is published in the request under the tag id and
 * under each upper-cased column name. A set rowindex renders just that one row.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.Table;
import ci.adp.TablePager;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.Tag;

public class CiDataRows extends CiTag {
	private static final long serialVersionUID = 1379614478023432002L;
	protected String cidatatable;
	/**
	 * Fixed row to show; null or "-1" start at row 0 and let the tag iterate.
	 */
	protected String rowindex;
	
	public CiDataRows() {
		super(null);
	}

	public TablePager getTablePager() {
		return (TablePager) pageContext.getRequest()
				.getAttribute(cidatatable);
	}

	public void selectCiDataRow() {
		if (rowindex == null)
			setCiDataRowIndex(0);
		else if ("-1".equals(rowindex))
			setCiDataRowIndex(0);
		else
			setCiDataRowIndex(Integer.parseInt(rowindex));
	}

	String getPageUniqeName(String key) {
		return getPageUniqeName(pageContext.getPage(), id, key);
	}

	/**
	 * page is ignored; the key is just id plus "_" plus key, so two tags sharing an id share an
	 * index.
	 */
	public static String getPageUniqeName(Object page, String id, String key) {
		return id + "_" + key;
	}

	/**
	 * Throws if the index was never set, so selectCiDataRow must run first, as doStartTag does.
	 */
	public int getCiDataRowIndex() {
		String ciDataRowIndex = getPageUniqeName("CiDataRowIndex");
		return Integer.parseInt(pageContext.getAttribute(
				ciDataRowIndex).toString());
	}

	public void setCiDataRowIndex(int index) {
		String ciDataRowIndex = getPageUniqeName("CiDataRowIndex");
		pageContext.setAttribute(ciDataRowIndex, index);
	}

	public int incCiDataRowIndex() {
		int index = getCiDataRowIndex() + 1;
		setCiDataRowIndex(index);
		return index;
	}

	public DataRow getCiDataRow() {
		TablePager tablePager = getTablePager();
		if (tablePager == null)
			return null;
		DataRow row = tablePager
				.getDataRowByIndex(getCiDataRowIndex());
		// The request attribute under id is overwritten, with null too, so controls reading it see
		// the current row.
		pageContext.getRequest().setAttribute(id, row);
		if (row == null) return null;
		String[] cols =row.rowTable.Cols;
		ServletRequest  request = pageContext.getRequest();
		for(int i=0;i<cols.length;i++){
			String colName = cols[i].toUpperCase();
			request.setAttribute(colName,row.getValue(colName));
		}
		return row;
	}

	public DataRow getNextCiDataRow() {
		Table table = getTablePager();
		if (table == null) {
			return null;
		} else if (rowindex != null)
			return null;
		else {
			// With three rows the body runs at indexes 0, 1 and 2; the increment to 3 reaches
			// Rows.length and stops the loop.
			int index = incCiDataRowIndex();
			if (index >= table.Rows.length)
				return null;
			else
				return getCiDataRow();
		}
	}

	@Override
	public int doStartTag() throws JspException {
		selectCiDataRow();
		DataRow dataRow = getCiDataRow();
		if (dataRow == null)
			return Tag.SKIP_BODY;
		else
			return Tag.EVAL_BODY_INCLUDE;
	}

	public int doAfterBody() throws JspException {
		if (getNextCiDataRow() == null) {
			return Tag.SKIP_BODY;
		} else {
			return IterationTag.EVAL_BODY_AGAIN;
		}
	}

	public void setCidatatable(String value) {
		this.cidatatable = value;
	}

	public String getCidatatable() {
		return cidatatable;
	}

	public void setRowindex(String value) {
		this.rowindex = value;
	}

	public String getRowindex() {
		return rowindex;
	}

}
