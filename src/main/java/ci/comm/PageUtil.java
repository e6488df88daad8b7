/*
 * Prints a category breadcrumb for a page, built from a hierarchical query over the category
 * tables.
 */
package ci.comm;

import ci.adp.DataRow;
import ci.adp.Query;
import ci.adp.Table;

import javax.servlet.jsp.JspWriter;

public class PageUtil {

	/**
	 * 打印顶部导航
	 * 
	 * @param out
	 *            打印出
	 * @param trid
	 *            当前页面所在分类ID
	 * @param index
	 *            从顶层起跳过不打印的层数
	 * @throws Exception
	 */
	public static void PrintNav(JspWriter out, String trid,
			int index) throws Exception {
		String nav = "";
		long catId = Long.parseLong(trid.trim());
		// START WITH picks the row for catId and CONNECT BY PRIOR climbs to each parent, so rows
		// run from the given category up to the top; trid must parse as a long.
		String sql = " select * from ("
				+ "                                                                         select ut_cat_rscrsc.prscid,ut_cat_rscrsc.crscid,ut_cat_rescata.* from ut_cat_rescata ,ut_cat_rscrsc  where ut_cat_rescata.trid = ut_cat_rscrsc.crscid"
				+ "                                                      ) tab_1   start with tab_1.crscid="
				+ catId + "" + " connect by prior tab_1.prscid = tab_1.crscid             ";
		Table table = Query.select(sql);
		// Iterating backwards puts the top first and skips the top index levels: rows [leaf,
		// parent, top] with index 1 print parent>leaf.
		for (int j = table.Rows.length - 1 - index; j >= 0; j--) {
			DataRow revertRow = table.getDataRowByIndex(j);
			if ("".equals(nav)) {
				nav = (String) revertRow.getValue("RCNAME");
			} else {
				nav += ">" + revertRow.getValue("RCNAME");
			}
		}
		out.print(nav);
	}

	public static void main(String[] args) {

	}

}
