/*
 * A JSP tag that loads one page of rows into a TablePager and stores it as a request attribute
 * named by the tag id. It also writes hidden form fields that carry the paging state, so the next
 * post can move to another page. selectCiTable merges the page index, page size and filter from
 * tag attributes, the session, request parameters and request attributes. It then applies any
 * pager command and chooses a query by edit mode. doStartTag calls selectCiTable and writes the
 * fields; doEndTag, on a post that has an edit mode, runs a TableMan class loaded by name and then
 * calls selectCiTable again. Hidden field names follow hidden_<id>_<key> and session keys follow
 * <page>_<id>_<key>.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.Query;
import ci.adp.TableMan;
import ci.adp.TablePager;
import ci.comm.StringUtils;
import ci.page.Utils;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.sql.Types;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;

public class CiDataTable extends CiTag {
	private static final long serialVersionUID = 1L;
	//多页显示的属性

	private String	cieditmode;
	private String	citableman;
	private String	citrid;
	private String	from;
	private String	group;
	private String	having;
	private String	order;	
	private String	pindex;
	private String 	psize;
	private String	select;
	private String	where	= null;

	private String 	pnumber;	//请求页数号
	private String	inumber;	//跳转记录数
	private String  initval;
	private String loadid;

	/**
	 * Request attribute and hidden field name that record the id of the first CiDataTable rendered
	 * in a request; later tables on the same page do not write it again.
	 */
	public static final String mainCiDataTable = "hidden_CiDataTable";


	public CiDataTable() {
		super("!--");
	}

	@Override
	public void doInitBody() throws JspException {
		super.doInitBody();
	}

	/**
	 * Writes a hidden input whose id and name are both hidden_<id>_<ctrlId>, with the value
	 * escaped; an IOException goes to errorHandler instead of propagating. Example: id "list",
	 * ctrlId "pindex" and value 3 give name hidden_list_pindex and value "3".
	 */
	public void outHiddenField(JspWriter out, String ctrlId, Object value) throws JspException {
		try {
			ctrlId = this.getHiddenName(ctrlId);
			out.print(String.format("<input  id=\"%s\" name=\"%s\" type=\"hidden\" value=\"%s\"/>", ctrlId, ctrlId, escapeHtml(value)));
		} catch (IOException e) {
			errorHandler(e);
		}
	}

	// 转义HTML属性值中的特殊字符
	static String escapeHtml(Object value) {
		// String.valueOf turns a null value into the text "null". The ampersand is replaced first,
		// so the entities added by the later replacements are not escaped a second time.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
	}

	String getSessionUniqeName(String key) {
		return getSessionUniqeName(this.pageContext.getPage(), this.id, key);
	}

	/**
	 * Example: a page whose toString is "P@1a", id "t1" and key "where" give "P@1a_t1_where". The
	 * insert helpers pass a class name here, so their key is shared by every instance of that page
	 * class.
	 */
	public static String getSessionUniqeName(Object page, String id, String key) {
		return page + "_" + id + "_" + key;
	}

	public static void setRequestHiddenWhere(HttpServletRequest request, String id, String value) {
		String hiddenFieldWhere = getHiddenName(id, "where");
		request.setAttribute(hiddenFieldWhere, value);
	}

	/**
	 * Reads the request attribute named hidden_<id>_where, which matches what the instance
	 * getHiddenName builds for key "where".
	 */
	public static String getRequestHiddenWhere(HttpServletRequest request, String id) {
		return (String) request.getAttribute(String.format("hidden_%s_where", id));
	}

	/**
	 * Keeps one pager per page class and table in the session, so an insert form survives posts. A
	 * GET clears it, so each fresh visit starts over. A new pager comes from a query filtered on
	 * TRID<0 and gets one new row through newDataRow. The pager is also exposed as a request
	 * attribute named after the table.
	 */
	public static TablePager prepareTablePagerForInsert(Object obj, HttpServletRequest request, HttpSession session, String tableName) {
		TablePager table = null;
		String sessionKey = getSessionUniqeName(obj.getClass().getName(), tableName, "Insert");
		if (Utils.isGet(request)) {
			session.setAttribute(sessionKey, null);
		}
		if (session.getAttribute(sessionKey) != null) {
			table = (TablePager) session.getAttribute(sessionKey);
		}
		if (table == null) {
			table = Query.getTablePager(1, 0, "*", tableName, "TRID<0", "", "", "");
			table.setTableName(tableName);
			table.newDataRow();
			session.setAttribute(sessionKey, table);
		}
		request.setAttribute(tableName, table);
		return table;
	}

	/**
	 * Same as the Object overload, except that the session key uses the JSP page's class and the
	 * request attribute is set through pageContext.
	 */
	public static TablePager prepareTablePagerForInsert(PageContext pageContext, HttpServletRequest request, HttpSession session, String tableName) {
		TablePager table = null;
		String sessionKey = getSessionUniqeName(pageContext.getPage().getClass().getName(), tableName, "Insert");
		if (Utils.isGet(request)) {
			session.setAttribute(sessionKey, null);
		}
		if (session.getAttribute(sessionKey) != null) {
			table = (TablePager) session.getAttribute(sessionKey);
		}
		if (table == null) {
			table = Query.getTablePager(1, 0, "*", tableName, "TRID<0", "", "", "");
			table.setTableName(tableName);
			table.newDataRow();
			session.setAttribute(sessionKey, table);
		}
		pageContext.getRequest().setAttribute(tableName, table);
		return table;
	}

	void saveSessionValue(String key, String value) {
		key = getSessionUniqeName(key);
		this.getSession().setAttribute(key, this.pindex);
	}

	/**
	 * Returns null when nothing is stored under the key built from this page, id and key.
	 */
	String getSessionValue(String key) {
		key = getSessionUniqeName(key);
		return (String) this.getSession().getAttribute(key);
	}

	@Override
	public int doStartTag() throws JspException {
		selectCiTable();


		JspWriter out = pageContext.getOut();
		try {
			if (pageContext.getRequest().getAttribute(CiDataTable.mainCiDataTable) == null) {
				pageContext.getRequest().setAttribute(CiDataTable.mainCiDataTable, this.id);
				out.print(String.format("<input  id=\"%s\" name=\"%s\" type=\"hidden\" value=\"%s\"/>", CiDataTable.mainCiDataTable, CiDataTable.mainCiDataTable, this.id));
			}

			// selectCiTable has just stored the pager for this id, so it is read back from the
			// request here.
			TablePager table = this.getTablePager();
			this.outHiddenField(out, "pindex", pindex);
			this.outHiddenField(out, "where", where);
			this.outHiddenField(out, "CiTrid", citrid);
			this.outHiddenField(out, "CiEditMode", cieditmode);
			this.outHiddenField(out, "CiTableMan", citableman);

			// RowCount is the number of rows on this page, not a total. selectCiTable reads these
			// fields back on the next post: PageCount for Last, PageNumber for Goto, and
			// InfoNumber as the page size.
			this.outHiddenField(out, "RowCount", table.Rows.length);
			this.outHiddenField(out, "PageCount", table.pageCount);
			this.outHiddenField(out, "PageNumber", table.pageIndex);
			this.outHiddenField(out, "InfoNumber", table.pageSize);

			// Written empty. selectCiTable recognizes First, Priv, Next, Last, Goto and GoInfo
			// when the field comes back set.
			this.outHiddenField(out, "PagerCmd", "");
		} catch (IOException e) {
			errorHandler(e);
		}
		// EVAL_BODY_INCLUDE renders the tag body straight into the page output.
		return EVAL_BODY_INCLUDE;
	}

	public String getPnumber() {
		return pnumber;
	}
	public void setPnumber(String pnumber) {
		this.pnumber = pnumber;
	}


	public String getInumber() {
		return inumber;
	}
	public void setInumber(String inumber) {
		this.inumber = inumber;
	}

	public String getCieditmode() {
		return cieditmode;
	}
	public void setCieditmode(String cieditmode) {
		this.cieditmode = cieditmode;
	}

	public String getCitableman() {
		return citableman;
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
	public String getHiddenName(String key) {
		return String.format("hidden_%s_%s", this.id, key);
	}

	public String getHiddenValue(String key) {
		return this.pageContext.getRequest().getParameter(this.getHiddenName(key));
	}
	/**
	 * A missing pindex parameter yields "0" whatever default is passed. On a post without that
	 * field this overrides the index restored from the session and goes back to the first page.
	 */
	public String getHiddenValue(String key, String defaultValue) {
		String result = this.pageContext.getRequest().getParameter(this.getHiddenName(key));
		if (result == null) {
			if (key.equals("pindex")) {
				return "0";
			}
			return defaultValue;
		}
		return result;
	}
	// 加载分页数据
	public void selectCiTable() throws JspException {
		// A blank page index becomes 0 and a blank size becomes 10. Null filter parts become empty
		// strings, so the later replaceAll and query calls never get null.
		if (StringUtils.isEmptyOrBlank(pindex))
		{
			pindex = "0";
		}
		if (StringUtils.isEmptyOrBlank(psize))
		{
			psize = "10";
		}
		if(pnumber==null)
		{
			pnumber="0";
		}
		if(where==null)
		{
			where="";
		}
		if(group==null)
		{
			group="";
		}
		if(having==null)
		{
			having="";
		}
		if(order==null)
		{
			order="";
		}


		// On a first load, the last page index saved in the session is restored; on a post, the
		// last saved filter is restored instead.
		if(!isPostBack())
		{
			String sessionPindex = getSessionValue("pindex");
			if(!StringUtils.isEmptyOrBlank(sessionPindex))
			{
				pindex =  sessionPindex;
			}
		}
		if(isPostBack())
		{
			String sessionWhere = getSessionValue("where");
			if(sessionWhere!=null)
			{
				where = sessionWhere;
			}
		}
		where =  getHiddenValue("where", where);
		pindex =  getHiddenValue("pindex", pindex);
		// The page size comes from the InfoNumber field, which doStartTag fills with the pager's
		// pageSize.
		psize =  getHiddenValue("InfoNumber", psize);
		
		where=Utils.getAttrStr(getRequest(), getHiddenName("where"), where);
		// Request attributes, such as one set through setRequestHiddenWhere, override the form
		// parameters. After that, a session attribute searchSessionWhere, when present, overrides
		// the filter last of all.
		pindex=Utils.getAttrStr(getRequest(), getHiddenName("pindex"), pindex);
		
		where=getSearchSession(getSession(),"searchSessionWhere",where);


		// Once a pager is stored under this id in the request, later calls return here without
		// querying.
		TablePager tablePager = getTablePager();
		if (null != tablePager)
		{
			return;
		}

		// Pager commands apply only on a post or when loadid is set. Example: with pindex "2",
		// Next gives 3, Priv gives 1 and First gives 0. Last uses PageCount as the index, Goto
		// uses PageNumber, and GoInfo replaces the page size with InfoNumber. A non-numeric value
		// throws NumberFormatException.
		if(isPostBack() || loadid!=null)
		{

			int intpindex=Integer.valueOf(pindex);

			int intinfonum=Integer.valueOf(psize);
			String pagerCmd = getHiddenValue("PagerCmd");
			if(pagerCmd!=null)
			{
				if(pagerCmd.equals("First"))
				{
					intpindex=0;
				}
				else if(pagerCmd.equals("Priv"))
				{
					intpindex--;
				}
				else if(pagerCmd.equals("Next"))
				{
					intpindex++;
				}
				else if(pagerCmd.equals("Last"))
				{
					intpindex=Integer.parseInt(getHiddenValue("PageCount"));
				}
				else if(pagerCmd.equals("Goto"))
				{
					pnumber=getHiddenValue("PageNumber");
					if(pnumber!=null)
					{
						intpindex=Integer.parseInt(pnumber);
					}
				}
				else if(pagerCmd.equals("GoInfo"))
				{
					inumber=getHiddenValue("InfoNumber");
					if(inumber!=null)
					{
						intinfonum=Integer.parseInt(inumber);
					}
				}

			}
			pindex=Integer.toString(intpindex);
			psize=Integer.toString(intinfonum);
		}
		// pnowsize keeps the requested size for the check further down. Parsing and re-printing
		// pindex normalizes input such as "03" to "3".
		int pnowsize=Integer.parseInt(psize);
		pindex=Integer.parseInt(pindex)+"";

		where = where.replaceAll(";", "");
		where = where.replaceAll("--", "");

		// Semicolons and double dashes were just removed from the filter. Insert uses the session
		// pager and takes its new row's TRID. Delete and Update filter on TRID=citrid. View does
		// the same but first requires citrid to be numeric, otherwise it throws JspException. Any
		// other mode runs the merged filter.
		if("Insert".equals(cieditmode))
		{
			where = "TRID<0";
			tablePager = prepareTablePagerForInsert(this.pageContext, this.getRequest(), this.pageContext.getSession(), from);
			citrid = tablePager.getValueStr(0, "TRID");
		}
		else if ("Delete".equals(cieditmode))
		{
			where = "TRID="+citrid;
			tablePager =  Query.getTablePager(Integer.parseInt(psize),Integer.parseInt(pindex),select,from,where,group,having,order);
		}
		else if("Update".equals(cieditmode))
		{
			where = "TRID="+citrid;
			tablePager =  Query.getTablePager(Integer.parseInt(psize),Integer.parseInt(pindex),select,from,where,group,having,order);
		}
		else if("View".equals(cieditmode))
		{
			if (!StringUtils.isNumber(citrid)) throw new JspException("citrid={"+citrid+"} 数据有误,请验证!");
			where = "TRID="+citrid;
			tablePager  =  Query.getTablePager(Integer.parseInt(psize),Integer.parseInt(pindex),select,from,where,group,having,order);
		}
		else {
			tablePager = Query.getTablePager(Integer.parseInt(psize),Integer.parseInt(pindex),select,from,where,group,having,order);
		}
		// Outside Insert, every LONGVARCHAR or CLOB column is fetched again for each row through
		// Query.getClobValue, by row id and upper-cased column name. The result replaces the value
		// the pager holds, so this runs one query per row per such column.
		if (!"Insert".equals(cieditmode)) {
			for (int i = 0; i < tablePager.Cols.length; i++) {
				if (tablePager.ColTypes[i] == Types.LONGVARCHAR || tablePager.ColTypes[i] == Types.CLOB) {
					String colName = tablePager.Cols[i];
					colName = colName.toUpperCase();
					for (int j = 0; j < tablePager.Rows.length; j++) {
						DataRow rowClob = tablePager.getDataRowByIndex(j);
						String resultClob = Query.getClobValue(from, rowClob.getRowId(), colName);
						rowClob.setValue(colName, resultClob);
					}
				}
			}
		}
		// If the pager reports a smaller page size than requested, for example 4 against 10, it is
		// raised to 10. The InfoNumber field then keeps the requested size.
		if (tablePager.pageSize < pnowsize)
		{
			tablePager.pageSize = pnowsize;
		}

		// The index saved to the session comes from the pager, not from the value computed above.
		pindex=Integer.toString(tablePager.pageIndex);
		saveSessionValue("pindex", pindex);
		this.getSession().setAttribute(getSessionUniqeName("where"), where);

		tablePager.Name = this.id;
		setTablePager(tablePager);
	}

	//检测Session里的where
	public String getSearchSession(HttpSession session,String Key,String DefaultVal)
	{
		// Returns the session value's toString when one is set, otherwise the default. The key
		// passed from selectCiTable is not tied to a tag id.
		String resultVal="";
		if(session.getAttribute(Key)==null)
		{
			resultVal=DefaultVal;

		}
		else {
			resultVal=session.getAttribute(Key).toString();
		}
		return resultVal;

	}

	public void setTablePager(TablePager table) {
		this.pageContext.getRequest().setAttribute(this.id, table);
	}

	public TablePager getTablePager() {
		return (TablePager) this.pageContext.getRequest().getAttribute(this.id);
	}
	@Override
	/**
doEndTag()
当JSP page实现碰到一个自定义Tag的结束标记时，就会调用该方法。

返回值	EVAL_PAGE
或 SKIP_PAGE
可选，默认为EVAL_PAGE。
EVAL_PAGE表示按正常程序继续处理JSP页面的余下部分，
SKIP_PAGE表示立即停止执行本 个JSP页面。
	 */
	public int doEndTag() throws JspException {
		// Runs only on a post with an edit mode. citableman defaults to ci.adp.TableMan. The named
		// class needs a public no-argument constructor and must be a TableMan; any failure goes to
		// ci.comm.Error.handler and the page still renders.
		if (this.isPostBack() && this.cieditmode != null) {
			try {
				if (this.citableman == null) {
					this.citableman = "ci.adp.TableMan";
				}
				Class<?> myClass = Class.forName(citableman);
				// GetConstructor
				Constructor<?> constructor = myClass.getConstructor();
				// Create
				TableMan man = (TableMan) constructor.newInstance();
				// Process
				HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
				man.process(request,this.id);
				//更新资料
				selectCiTable();
			} catch (Exception e) {
				ci.comm.Error.handler(e);
			}
		}


		return EVAL_PAGE;
	}

	@Override
	public void setBodyContent(BodyContent bodyContent) {
		super.setBodyContent(bodyContent);
	}
	public void setCitableman(String citableman) {
		this.citableman = citableman;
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
	public String getInitval() {
		return initval;
	}
	public void setInitval(String initval) {
		this.initval = initval;
	}
	public String getLoadid() {
		return loadid;
	}
	public void setLoadid(String loadid) {
		this.loadid = loadid;
	}
}
