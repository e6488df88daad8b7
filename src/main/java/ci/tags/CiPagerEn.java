/*
 * Renders an English pager with First, Previous, Next and Last links and a jump box for the
 * TablePager stored as a request attribute under cidatatable. doStartTag gets the requested
 * zero-based page index through Utils.getAttrStr from the pindex hidden name and its request
 * parameter, clamps it to the table's page count and stores it. showPage then calls processPage to
 * make the index one-based before building the HTML. Each generated link writes a zero-based
 * target index into hidden_<cidatatable>_pindex and calls the emitted sbPage script, which
 * rewrites the first form's action with a pageNumber parameter and submits it.
 */
package ci.tags;

import ci.adp.TablePager;
import ci.comm.StringUtils;
import ci.page.Utils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

// 
// this class is used to display pager grid data by page
// 
public class CiPagerEn extends CiCtrl {
	private static final long serialVersionUID = -3575655003263478309L;

	/**
	 * Copied from the TablePager on each doStartTag; it bounds the clamped index and the Next and
	 * Last links.
	 */
	private int countpage;

	public CiPagerEn() {
		super("div");
	}

	/**
	 * Inclusive, one-based end of the page window that processPage computes, paired with
	 * startindex.
	 */
	private int endindex;

	private String formname;
	/**
	 * Width of the page window; processPage replaces 0 with 10.
	 */
	private int maxPageIndex;

	/**
	 * Zero-based when set by doStartTag or the setters, one-based once processPage has run.
	 */
	private int nowpage = 0;

	private int rowCount;

	private int startindex;

	@Override
	public int doEndTag() throws JspException {
		return super.doEndTag();
	}

	// 
	// 在遇到标记起始标签时调用
	// 
	@Override
	public int doStartTag() throws JspException {
		this.setDynamicAttribute(null, "class", "divpager");
		super.doStartTag();
		JspWriter out = pageContext.getOut();
		try {
			out.print("<div class=\"digg\">");
			String pageIndex = Utils.getAttrStr(this.getRequest(),
					this.getHiddenName("pindex"),
					this.getHiddenValue("pindex"));
			// 取得页数
			countpage = this.getCiTable().pageCount;
			setRowCount(this.getCiTable().getQueryRowCount());
			// A blank index selects the first page. Non-numeric text makes Integer.parseInt throw
			// NumberFormatException, which leaves doStartTag because only IOException is caught.
			if (StringUtils.isEmptyOrBlank(pageIndex)) {
				pageIndex = "0";
			} else {
				// Example: countpage 5 and a requested "5" or "7" become "4", the last zero-based index;
				// a negative index becomes "0".
				if (Integer.parseInt(pageIndex) >= countpage)
					pageIndex = Integer.toString(countpage - 1);
				else if (Integer.parseInt(pageIndex) < 0)
					pageIndex = "0";
			}
			// Still zero-based here; showPage must run once afterwards because processPage
			// increments nowpage in place.
			setNowpage(Integer.parseInt(pageIndex));
			String result = showPage();
			out.print(result);
			out.print("</div>");
		} catch (IOException e) {
			this.errorHandler(e);
		}
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * The attribute must be set before the tag runs, since doStartTag reads pageCount from the
	 * result directly.
	 */
	public TablePager getCiTable() {
		return (TablePager) this.pageContext.getRequest().getAttribute(
				this.cidatatable);
	}

	public int getCountpage() {
		return countpage;
	}

	public int getEndindex() {
		return endindex;
	}

	public String getFormname() {
		return formname;
	}

	/**
	 * Example: cidatatable "grid" and key "pindex" give "hidden_grid_pindex", the field the
	 * generated links write to.
	 */
	public String getHiddenName(String key) {
		return String.format("hidden_%s_%s", this.cidatatable, key);
	}

	public String getHiddenValue(String key) {
		String result;
		result = this.pageContext.getRequest().getParameter(
				this.getHiddenName(key));
		return result;
	}

	public String getHref(String text, String href) {
		return String
				.format("<a href=\"%s\" style=\"cursor:pointer; margin-left:5px; margin:5px;\">%s</a>",
						href, text);
	}

	/**
	 * formname goes into the jQuery selector exactly as given.
	 */
	public String getHrefCmd(String cmd) {
		return String
				.format("javascript:$('#hidden_%s_PagerCmd').val('%s');$('"
						+ this.formname + "').submit();", this.cidatatable, cmd);
	}

	public int getMaxPageIndex() {
		return maxPageIndex;
	}

	public int getNowpage() {
		return nowpage;
	}

	public int getStartindex() {
		return startindex;
	}

	/**
	 * Both branches add one, turning the zero-based index into a page number; a second call would
	 * shift nowpage again.
	 */
	public void processPage() {
		if (nowpage == 0) {
			nowpage = 1;
		} else {
			nowpage = nowpage + 1;
		}
		if (maxPageIndex == 0) {
			maxPageIndex = 10;
		}
		if (countpage >= maxPageIndex) {
			if (maxPageIndex % 2 == 0) {
				// Even width: for width 10, pages 1 to 5 keep the window at 1..10.
				if (nowpage <= maxPageIndex / 2) {
					startindex = 1;
					endindex = maxPageIndex;
				} else {
					// Example with maxPageIndex 10 and countpage 20: page 8 gives 4..13.
					startindex = nowpage - (maxPageIndex / 2) + 1;
					endindex = (maxPageIndex / 2) + nowpage;
					// Example: page 19 gives 15..24, which is shifted back by 4 to 11..20.
					if (endindex > countpage) {
						int offset = endindex - countpage;
						endindex = countpage;
						startindex = startindex - offset;
					}
				}
			} else {
				// Odd width example, width 9 and countpage 20: pages 1..5 show 1..9, page 7 gives
				// 3..11, and page 19 gives 15..23, shifted back by 3 to 12..20.
				if (nowpage <= (maxPageIndex / 2) + 1) {
					startindex = 1;
					endindex = maxPageIndex;
				} else {
					startindex = nowpage - (maxPageIndex / 2);
					endindex = (maxPageIndex / 2) + nowpage;
					if (endindex > countpage) {
						int offset = endindex - countpage;
						endindex = countpage;
						startindex = startindex - offset;
					}
				}
			}
		} else {
			// Fewer pages than the width: countpage 4 gives 1..4.
			startindex = 1;
			endindex = countpage;
		}
	}

	public void setCountpage(int countpage) {
		this.countpage = countpage;
	}

	public void setEndindex(int endindex) {
		this.endindex = endindex;
	}

	public void setFormname(String formname) {
		this.formname = formname;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * Blank text selects width 10; any other text must be an integer or parseInt throws.
	 */
	public void setMaxPageIndex(String maxPageIndex) {
		if (StringUtils.isEmptyOrBlank(maxPageIndex)) {
			this.maxPageIndex = 10;
		} else {
			this.maxPageIndex = Integer.parseInt(maxPageIndex);
		}
	}

	// 
	// 设置当前页数,注意该页数是从0开始的
	// 
	public void setNowpage(int nowpage) {
		this.nowpage = nowpage;
	}

	/**
	 * Any value below 1, and any unparsable text, becomes 0.
	 */
	public void setNowpage(String nowpage) {
		try {
			this.nowpage = Integer.parseInt(nowpage);
			if (this.nowpage < 1) {
				this.nowpage = 0;
			}
		} catch (NumberFormatException e) {
			this.nowpage = 0;
		}
	}

	public void setStartindex(int startindex) {
		this.startindex = startindex;
	}

	public String showPage() {
		if (StringUtils.isEmptyOrBlank(formname)) {
			formname = "'form'";
		}
		// Everything below relies on nowpage being one-based.
		processPage();
		StringBuffer sb = new StringBuffer();
		sb.append("<script language=\"javascript\">");
		sb.append(" function sbPage( curPage ){");
		// sbPage always works on document.forms[0], whatever formname holds.
		sb.append("	var rootpath = \"\";curPage=encodeURIComponent(curPage); ");
		sb.append("	var url = document.forms[0].action; ");
		sb.append("	var startpos = 0; ");
		// The action is kept from '/def/def/' on with '/ptl' in front, otherwise from
		// '/ut/cat/catinfo/' on; if neither is found, startpos is -1, which JavaScript substring
		// treats as 0.
		sb.append("	if(url.indexOf('/def/def/')>-1){ ");
		sb.append("	  startpos = url.indexOf('/def/def/'); ");
		sb.append("	  rootpath = '/ptl'; ");
		sb.append("	}else{ ");
		sb.append("	  startpos = url.indexOf('/ut/cat/catinfo/'); ");
		sb.append("	  rootpath = ''; ");
		sb.append("	}");
		sb.append("	var pos = url.indexOf('&_cimake=false&pageNumber='); ");
		sb.append("	if(pos>-1){ ");
		sb.append("	document.forms[0].action = rootpath+\"\"+url.substring(startpos,pos) + \"&_cimake=false&pageNumber=\"+curPage ;"); // 先清理之前已经赋值的页码图参数，再重新加上去
		sb.append("	}else{");
		sb.append("	document.forms[0].action = rootpath+\"\"+url.substring(startpos) + \"&_cimake=false&pageNumber=\"+curPage ;");
		sb.append("	}");
		sb.append("	document.forms[0].submit();");
		sb.append("} ");
		sb.append("</script>");
		sb.append("<span class=\"rowCount\">Total: " + this.getRowCount() + "&nbsp;&nbsp;</span>");
		sb.append("<span class=\"pageCount\">Page: " + nowpage + "</span>&nbsp;&nbsp;");
		// Linked only past page 1 when there is more than one page; it targets index 0.
		if (countpage != 1 && nowpage - 1 > 0) {
			sb.append("<a href=\"javascript:$('#hidden_" + cidatatable + "_pindex').val('0');sbPage('0');\"");
			sb.append(">First</a>");
		} else {
			sb.append("<span class='disabled'>First</span>");
		}
		sb.append("&nbsp;");
		if (nowpage - 1 <= 0) {
			sb.append("<span class='disabled'>Previous</span>");
		} else {
			// nowpage is one-based, so nowpage - 2 is the previous page's zero-based index: page 3
			// links to index 1, page 2.
			sb.append("<a href=\"javascript:$('#hidden_" + cidatatable + "_pindex').val('" + (nowpage - 2) + "');sbPage ("
					+ (nowpage - 2) + ");\"");
			sb.append(">Previous</a>");
		}
		sb.append("&nbsp;");
		// For the same reason nowpage is the next page's zero-based index: page 3 of 5 links to
		// index 3, page 4.
		if (nowpage < countpage) {
			sb.append("<a href=\"javascript:$('#hidden_" + cidatatable + "_pindex').val('" + (nowpage) + "');sbPage('"
					+ nowpage + "');\"");
			sb.append(">");
			sb.append("Next</a>");
		} else {
			sb.append("<span class='disabled'>Next</span>");
		}
		sb.append("&nbsp;");
		if (countpage != 1 && nowpage < countpage) {
			sb.append("<a href=\"javascript:$('#hidden_" + cidatatable + "_pindex').val('" + (countpage-1) + "');sbPage("
					+ (countpage-1) + ");\"");
			sb.append(">Last</a>");
		} else {
			sb.append("<span class='disabled'>Last</span>");
		}
		sb.append("&nbsp;");
		// 跳转可输入
		sb.append("<input id=\"text_" + nowpage + "\" name=\"text_" + nowpage
				+ "\" type=\"text\" value=\"\"  onkeyup=\"value=value.replace(/[^0-9]/g,'')\" "
				+ "onchange=\"value=value.replace(/[^0-9]/g,'')\" "
				+ "style=\"width:30px; margin-left:5px; margin-right:5px;\"/>");

		// An empty box counts as page 1; the typed number minus one goes into pindex and
		// PageNumber, PagerCmd becomes Goto, then sbPage submits.
		sb.append("<a href=\"javascript:var textVal= $('#text_" + nowpage + "').val();"
				+ "if(textVal==''){textVal=1;}"
				+ "$('#hidden_" + cidatatable + "_pindex').val(textVal-1);"
				+ "$('#hidden_" + cidatatable + "_PageNumber').val(textVal-1);"
				+ "$('#hidden_" + cidatatable + "_PagerCmd').val('Goto');"
				+ "sbPage(textVal-1);\" style=\"cursor:pointer; margin-left:5px; margin:5px;\">Skip</a>");

		return sb.toString();
	}

}
