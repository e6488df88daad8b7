/*
 * Queries ut_cat_rescata for the resources under resid into a paged TablePager and repeats the tag
 * body once per row of the current page. It takes all descendants by default, or only direct
 * children when includeParent is set. doStartTag builds the pager through selectCiTable, stores it
 * as a request attribute under the tag id, writes hidden fields that carry paging state back on
 * postback, and positions the row index. doAfterBody then advances the index until the page runs
 * out. On postback with an edit mode, doEndTag passes the request to a TableMan instance and
 * reselects.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.Query;
import ci.adp.Table;
import ci.adp.TableMan;
import ci.adp.TablePager;
import ci.comm.StringUtils;
import ci.page.Utils;

import java.io.IOException;
import java.lang.reflect.Constructor;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

/** 功能：查询资源目录表，并逐行遍历其中的数据。 */
public class CiResCat extends CiTag
{

	/**
	 * Name of both the request attribute and the hidden field that record the id of the first tag
	 * of this kind rendered in a request.
	 */
	public static final String mainCiDataTable = "hidden_CiDataTable";
	private static final long serialVersionUID = -4573199968077503782L;

	private String cieditmode;
	private String citableman;
	private String citrid;

	private String from;

	private String group;
	private String having;
	private String order;
	private String pindex;
	private String pnumber;
	private String psize;

	private String resid;
	private String select;
	private String where;
	/**
	 * Fixed row to show; when it is set, the body is not repeated for further rows.
	 */
	protected String rowindex;
	private String includeParent;
	public String getIncludeParent() {
		return includeParent;
	}

	public void setIncludeParent(String includeParent) {
		this.includeParent = includeParent;
	}

	public CiResCat()
	{
		super("!--");
	}

	/***
	 * 获取Request 中where 隐藏域的内容
	 */
	public static String getRequestHiddenWhere(HttpServletRequest request, String id)
	{
		return (String) request.getAttribute(String.format("hidden_%s_where", id));
	}

	/**
	 * Joins page, id and key with underscores: page P, id list and key pindex give P_list_pindex.
	 */
	public static String getSessionUniqeName(Object page, String id, String key)
	{
		return page + "_" + id + "_" + key;
	}

	/***
	 * 若session 中已经保存了表的对象，则直接获取上次创建的对象，否则创建新的表。
	 * 
	 * @param pageContext
	 * @param request
	 * @param session
	 * @param tableName
	 * @return
	 */
	public static TablePager prepareTablePagerForInsert(PageContext pageContext, HttpServletRequest request, HttpSession session, String tableName)
	{
		TablePager table = null;
		String sessionKey = CiDataTable.getSessionUniqeName(pageContext.getPage().getClass().getName(), tableName, "Insert");
		// A GET discards the stored table, so only postbacks keep working on the same unsaved row.
		if (Utils.isGet(request))
			session.setAttribute(sessionKey, null);

		if (session.getAttribute(sessionKey) != null)
			table = (TablePager) session.getAttribute(sessionKey);

		if (table == null)//说明是插入模式，而且是首次请求，那么需要建立新的数据行。
		{
			// Builds a one-row-per-page pager filtered by TRID<0 and appends one new data row.
			// That table is then kept in the session and in the request under tableName.
			table = Query.getTablePager(1, 0, "*", tableName, "TRID<0", "", "", "");
			table.setTableName(tableName);
			table.newDataRow();
			session.setAttribute(sessionKey, table);
		}

		pageContext.getRequest().setAttribute(tableName, table);
		return table;
	}

	/***
	 * 设置Request 中where 隐藏域的内容。
	 * 
	 * @param request
	 * @param id
	 * @param value
	 */
	public static void setRequestHiddenWhere(HttpServletRequest request, String id, String value)
	{
		String hiddenFieldWhere = getHiddenName(id, "where");
		request.setAttribute(hiddenFieldWhere, value);
	}

	/**
	 * 标签处理结束，如果设置了编辑模式，且已经Post 回发，则进行保存数据操作。
	 */
	@Override
	public int doEndTag() throws JspException
	{
		if (isPostBack())
			if (cieditmode != null)
			{
				try
				{
					// 生成TableMan 类的实例，然后调用process 方法就可以完成修改、插入、删除数据的操作。
					if (citableman == null)
						citableman = "ci.adp.TableMan";
					// The class is loaded by name and created through its public no-arg
					// constructor, so a custom citableman must be a TableMan subtype that has one.
					Class<?> myClass = Class.forName(citableman);
					Constructor<?> constructor = myClass.getConstructor();
					TableMan man = (TableMan) constructor.newInstance();
					HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
					man.process(request);
					// Runs after process so the reselect comes after the change. Any failure goes
					// to ci.comm.Error.handler, and the page continues.
					selectCiTable();
				}
				catch (Exception e)
				{
					ci.comm.Error.handler(e);
				}
			}
		return EVAL_PAGE;
	}

	@Override
	public void doInitBody() throws JspException
	{
		super.doInitBody();

	}

	/**
	 * 完成基本属性的处理
	 */
	@Override
	public int doStartTag() throws JspException
	{
		// 查询数据表，并输出内部属性的隐藏域控件
		selectCiTable();
		JspWriter out = pageContext.getOut();

		try
		{
			//额外输出一个隐藏域，用以标记TablePage 主表标签控件。
			if (pageContext.getRequest().getAttribute(mainCiDataTable) == null)
			{
				// Only the first such tag in a request writes the marker, because the request
				// attribute is set before anything is printed.
				pageContext.getRequest().setAttribute(mainCiDataTable, id);
				out.print(String.format("<input  id=\"%s\" name=\"%s\" type=\"hidden\" value=\"%s\"/>", mainCiDataTable, mainCiDataTable, id));
			}
			TablePager table = getTablePager();

			// Each field is named hidden_<id>_<key>. For id list, the page index is posted as
			// hidden_list_pindex and read back by selectCiTable.
			outHiddenField(out, "pindex", pindex);
			outHiddenField(out, "where", where);
			outHiddenField(out, "CiTrid", citrid);
			outHiddenField(out, "CiEditMode", cieditmode);
			outHiddenField(out, "CiTableMan", citableman);
			outHiddenField(out, "RowCount", table.Rows.length);
			outHiddenField(out, "PageCount", table.pageCount);
			outHiddenField(out, "PageNumber", table.pageIndex);
			outHiddenField(out, "PagerCmd", "");
			outHiddenField(out, "includeParent", includeParent);
		}
		catch (IOException e)
		{
			errorHandler(e);
		}

		selectCiDataRow();

		DataRow dataRow = getCiDataRow();
		// If there is no row at the selected index, the body is skipped entirely.
		if (dataRow == null)
			return SKIP_BODY;
		else
			return EVAL_BODY_INCLUDE;
	}

	public String getCieditmode()
	{
		return cieditmode;
	}

	public String getCitableman()
	{
		return citableman;
	}

	public String getCitrid()
	{
		return citrid;
	}

	public String getFrom()
	{
		return from;
	}

	public String getGroup()
	{
		return group;
	}

	public String getHaving()
	{
		return having;
	}

	/***
	 * 获取当前控件隐藏域名称
	 * 
	 * @param hiddenKey
	 * @return
	 */
	public String getHiddenName(String hiddenKey)
	{
		return String.format("hidden_%s_%s", id, hiddenKey);
	}

	/***
	 * 根据指定项，获取隐藏域中的内容。
	 * 
	 * @param hiddenKey
	 * @return
	 */
	public String getHiddenValue(String hiddenKey)
	{
		// Reads request parameters, so these values exist only when the browser posted the hidden
		// fields back.
		return pageContext.getRequest().getParameter(getHiddenName(hiddenKey));
	}

	/***
	 * 获取当前控件，指定隐藏域值，如果不存在则，使用默认值。
	 * 
	 * @param hiddenKey
	 * @param defaultValue
	 * @return
	 */
	public String getHiddenValue(String hiddenKey, String defaultValue)
	{
		String result = pageContext.getRequest().getParameter(getHiddenName(hiddenKey));

		if (result == null)
			return defaultValue;
		else
			return result;
	}

	public String getOrder()
	{
		return order;
	}

	public String getPindex()
	{
		return pindex;
	}

	public String getPnumber()
	{
		return pnumber;
	}

	public String getPsize()
	{
		return psize;
	}

	public String getResid()
	{
		return resid;
	}

	public String getSelect()
	{
		return select;
	}

	String getSessionUniqeName(String key)
	{
		return getSessionUniqeName(pageContext.getPage(), id, key);
	}

	String getSessionValue(String key)
	{
		key = getSessionUniqeName(key);
		return (String) getSession().getAttribute(key);
	}

	public TablePager getTablePager()
	{
		return (TablePager) pageContext.getRequest().getAttribute(id);
	}

	public String getWhere()
	{
		return where;
	}

	/***
	 * 输出一个隐藏HTML 控件
	 * 
	 * @param out
	 * @param ctrlId
	 * @param value
	 * @throws JspException
	 */
	public void outHiddenField(JspWriter out, String ctrlId, Object value) throws JspException
	{

		try
		{
			ctrlId = getHiddenName(ctrlId);
			out.print(String.format("<input  id=\"%s\" name=\"%s\" type=\"hidden\" value=\"%s\"/>", ctrlId, ctrlId, CiDataTable.escapeHtml(value)));
		}
		catch (IOException e)
		{
			errorHandler(e);
		}
	}

	void saveSessionValue(String key, String value)
	{
		key = getSessionUniqeName(key);
		// Builds the same key that getSessionValue builds, so selectCiTable reads this entry on
		// the next non-postback request.
		getSession().setAttribute(key, pindex);
	}

	public void selectCiTable()
	{
		// Defaults are page 0, 10 rows a page, and empty where, group, having and order clauses.
		if (StringUtils.isEmptyOrBlank(pindex))
			pindex = "0";
		if (StringUtils.isEmptyOrBlank(psize))
			psize = "10";
		if (pnumber == null)
			pnumber = "0";

		if (where == null)
			where = "";
		if (group == null)
			group = "";
		if (having == null)
			having = "";
		if (order == null)
			order = "";

		// 在非POST 回发的情况下，获取保存在session 中的pindex 值。
		if (!isPostBack())
		{
			// The page index is resolved in rising priority: tag attribute, session, posted hidden
			// field, then the request attribute hidden_<id>_pindex. The request attribute can
			// replace where in the same way.
			String sessionPindex = getSessionValue("pindex");
			if (!StringUtils.isEmptyOrBlank(sessionPindex))
				pindex = sessionPindex;
		}

		pindex = getHiddenValue("pindex", pindex);

		where = Utils.getAttrStr(getRequest(), getHiddenName("where"), where);//获取request的Where的内容值，如果没有，则使用where 原有值。
		pindex = Utils.getAttrStr(getRequest(), getHiddenName("pindex"), pindex);//获取request的Pindex的内容值，如果没有，则使用原有值。

		TablePager tablePager = getTablePager();
		// If a pager is already stored under the tag id, the method stops here and leaves that
		// pager unchanged.
		if (tablePager != null)// 若通过其他方式（如CiDataSource 标签）获取了数据表就不用绑定数据表了。
			return;
		if (isPostBack())
		{
			// A non-numeric pindex throws NumberFormatException here.
			int intpindex = Integer.valueOf(pindex);
			String pagerCmd = getHiddenValue("PagerCmd");
			// PagerCmd moves the page. With pindex 2, Next gives 3 and Priv gives 1; First gives
			// 0, Last gives the posted PageCount, and Goto gives the posted PageNumber.
			if (pagerCmd != null)
			{
				if (pagerCmd.equals("First"))
					intpindex = 0;
				else if (pagerCmd.equals("Priv"))
					intpindex--;
				else if (pagerCmd.equals("Next"))
					intpindex++;
				else if (pagerCmd.equals("Last"))
					intpindex = Integer.parseInt(getHiddenValue("PageCount"));//获取最大页索引
				else if (pagerCmd.equals("Goto"))
				{
					pnumber = getHiddenValue("PageNumber");
					if (pnumber != null)
						intpindex = Integer.parseInt(pnumber);
				}
			}
			pindex = Integer.toString(intpindex);
		}

		select = select == null ? "*" : select;
		// The from attribute is overwritten, so the query always reads ut_cat_rescata.
		from = " ut_cat_rescata ";
		order = (order != null) && (!"".equals(order.trim())) ? order : "TRNO DESC";

		//每一页都按resid 限定资源范围，不取回传的where。
		if(includeParent==null){//如果为空，则递归取下级资源
			where = (where != null) && (!"".equals(where.trim())) 
					? where + " and trid in(select crscid from ut_cat_rscrsc start with crscid=" + resid + " connect by prior crscid=prscid and ISINCLUDE is null) and trid <>" + resid 
					: " trid in(select crscid from ut_cat_rscrsc start with crscid=" + resid + " connect by prior crscid=prscid and ISINCLUDE is null)";
		}else{//如果非空，则取直接的资源。
			where = (where != null) && (!"".equals(where.trim())) ? where 
			+ " and trid in(select t.crscid from ut_cat_rscrsc t where t.prscid=" + resid + " and ISINCLUDE is null) and trid <>" + resid 
			: " trid in(select t.crscid from ut_cat_rscrsc t where t.prscid=" + resid + " and ISINCLUDE is null)";
		}
		// With includeParent null, an Oracle hierarchical subquery starts at resid and follows
		// link rows whose prscid is the prior crscid and whose ISINCLUDE is null. Otherwise, only
		// link rows with prscid equal to resid are taken. With where a=1 and resid 7, the clause
		// becomes a=1 and trid in(...crscid=7...) and trid <>7. An empty where adds no trid <>
		// exclusion.
		tablePager = Query.getTablePager(Integer.parseInt(psize), Integer.parseInt(pindex), select, from, where, group, having, order);
		// The page index the pager reports replaces pindex; that value is saved in the session and
		// later written to the hidden field.
		pindex = Integer.toString(tablePager.pageIndex);
		saveSessionValue("pindex", pindex);//在session中保存pindex值
		// Naming the pager and storing it under the tag id is what lets getTablePager and
		// getCiDataRow find it.
		tablePager.Name = id;
		setTablePager(tablePager);
	}

	/**
	 * 设置当前要显示的行，若未指定，则定位到第一行。用于绑定独立列使用，或者单独指定某一行。
	 */
	public void selectCiDataRow()
	{
		// Null and -1 both start at row 0; any other value must parse as an integer.
		if (rowindex == null)
			setCiDataRowIndex(0);
		else if ("-1".equals(rowindex))
		{
			setCiDataRowIndex(0);
		}
		else
		{
			setCiDataRowIndex(Integer.parseInt(rowindex));
		}
	}

	String getPageUniqeName(String key)
	{
		return getPageUniqeName(pageContext.getPage(), id, key);
	}

	public static String getPageUniqeName(Object page, String id, String key)
	{
		// page is ignored, so id list and key CiDataRowIndex give list_CiDataRowIndex, stored in
		// page scope.
		return id + "_" + key;
	}

	/***
	 * Foreach 循环过程中，当前行索引。
	 */
	public int getCiDataRowIndex()
	{
		String ciDataRowIndex = getPageUniqeName("CiDataRowIndex");
		// selectCiDataRow or setCiDataRowIndex must store the index first; otherwise the attribute
		// is null and toString throws.
		return Integer.parseInt(pageContext.getAttribute(ciDataRowIndex).toString());
	}

	public void setCiDataRowIndex(int index)
	{
		String ciDataRowIndex = getPageUniqeName("CiDataRowIndex");
		pageContext.setAttribute(ciDataRowIndex, index);
	}

	public int incCiDataRowIndex()
	{
		int index = getCiDataRowIndex();
		index++;
		setCiDataRowIndex(index);
		return index;
	}

	/***
	 * Foreash 循环时，可以选取当前行的内容，不会自动累加。如果超出行索引，则返回Null;
	 */
	public DataRow getCiDataRow()
	{

		TablePager tablePager = (TablePager) pageContext.getRequest().getAttribute(id);
		if (tablePager == null)//说明目前循环的表表标签没有获取任何数据表，返回NULLL;
			return null;
		DataRow row = tablePager.getDataRowByIndex(getCiDataRowIndex());
		if (row == null)//说明当前循环的索引，没有对应的行数据表，返回NULL;
			return null;

		String[] cols = row.rowTable.Cols;
		ServletRequest request = pageContext.getRequest();
		// Every column is also set as an upper-cased request attribute, so column trid can be read
		// in the body as TRID, holding this row's value.
		for (int i = 0; i < cols.length; i++)
		{
			String colName = cols[i].toUpperCase();
			request.setAttribute(colName, row.getValue(colName));//必须大写
		}

		return row;
	}

	public DataRow getNextCiDataRow()
	{

		Table table = getTablePager();
		if (table == null)
			return null;

		// A fixed rowindex shows only one row, so the loop ends after the first pass through the
		// body.
		if (rowindex != null)
			return null;

		int index = incCiDataRowIndex();
		// The index is checked against the rows of the current page only, so iteration stops at
		// the end of the page.
		if (index >= table.Rows.length)
			return null;

		return getCiDataRow();
	}

	@Override
	public void setBodyContent(BodyContent bodyContent)
	{
		super.setBodyContent(bodyContent);
	}

	public void setCieditmode(String cieditmode)
	{
		this.cieditmode = cieditmode;
	}

	public void setCitableman(String citableman)
	{
		this.citableman = citableman;
	}

	public void setCitrid(String citrid)
	{
		this.citrid = citrid;
	}

	public void setFrom(String from)
	{
		this.from = from;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public void setHaving(String having)
	{
		this.having = having;
	}

	public void setOrder(String order)
	{
		this.order = order;
	}

	public void setPindex(String pindex)
	{
		this.pindex = pindex;
	}

	public void setPnumber(String pnumber)
	{
		this.pnumber = pnumber;
	}

	public void setPsize(String psize)
	{
		this.psize = psize;
	}

	public void setResid(String resid)
	{
		this.resid = resid;
	}

	public void setSelect(String select)
	{
		this.select = select;
	}

	public void setTablePager(TablePager table)
	{
		pageContext.getRequest().setAttribute(id, table);
	}

	@Override
	public int doAfterBody() throws JspException
	{
		// Repeats the body while getNextCiDataRow moves to another row; it returns null once the
		// page is used up.
		if (getNextCiDataRow() == null)
			return SKIP_BODY;
		else
			return EVAL_BODY_AGAIN;
	}

	public void setWhere(String where)
	{
		this.where = where;
	}

	public String getRowindex()
	{
		return rowindex;
	}

	public void setRowindex(String rowindex)
	{
		this.rowindex = rowindex;
	}

}
