/*
 * Renders a Chinese-labelled pager: total rows and pages, first and previous links, a run of
 * numbered page links, next and last links, and a jump box for the TablePager under cidatatable.
 * doStartTag takes the zero-based index from the pindex hidden field, caps it at the last page and
 * stores it. showPage then calls processPage to make the index one-based and compute the
 * startindex..endindex window that its number loop walks. Each link writes a zero-based target
 * index into hidden_<cidatatable>_pindex and calls the emitted sbPage script.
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
public class CiPagerTwo extends CiCtrl {
	private static final long serialVersionUID = -3575655003263478309L;

	public CiPagerTwo() {
		super("div");
	}

	/**
	 * Copied from the TablePager in doStartTag.
	 */
	private int countpage;
	private int endindex;

	private String formname;
	private int rowCount; // 总记录数
	private int maxPageIndex;

	/**
	 * Zero-based until processPage runs, one-based after.
	 */
	private int nowpage = 0;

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
		JspWriter out = this.pageContext.getOut();
		try {
			String result = null;
			out.print("<div class=\"digg\">");
			String pageIndex = Utils.getAttrStr(this.getRequest(), this.getHiddenName("pindex"),
					this.getHiddenValue("pindex"));
			// 取得页数
			countpage = this.getCiTable().pageCount;
			setRowCount(this.getCiTable().getQueryRowCount());
			// Blank means index 0. Only the upper bound is applied, so a negative index reaches
			// setNowpage as is.
			if (StringUtils.isEmptyOrBlank(pageIndex)) {
				pageIndex = "0";
			} else {
				// Example: countpage 5 and a requested "5" or "7" become "4", the last zero-based index.
				if (Integer.parseInt(pageIndex) >= countpage) {
					pageIndex = Integer.toString(countpage - 1);
				}
			}
			// showPage must follow once, because processPage increments nowpage in place.
			setNowpage(Integer.parseInt(pageIndex));
			result = showPage();
			out.print(result);
			out.print("</div>");
		} catch (IOException e) {
			this.errorHandler(e);
		}
		return Tag.EVAL_BODY_INCLUDE;
	}

	/**
	 * The attribute must be set before the tag runs; doStartTag reads pageCount from it directly.
	 */
	public TablePager getCiTable() {
		return (TablePager) this.pageContext.getRequest().getAttribute(this.cidatatable);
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

	public String getHiddenName(String key) {
		return String.format("hidden_%s_%s", this.cidatatable, key);
	}

	public String getHiddenValue(String key) {
		String result;
		result = this.pageContext.getRequest().getParameter(this.getHiddenName(key));
		return result;
	}

	public String getHref(String text, String href) {
		return String.format("<a href=\"%s\" style=\"cursor:pointer; margin-left:5px; margin:5px;\">%s</a>", href,
				text);
	}

	/**
	 * formname goes into the jQuery selector exactly as given.
	 */
	public String getHrefCmd(String cmd) {
		return String.format(
				"javascript:$('#hidden_%s_PagerCmd').val('%s');$('" + this.formname + "').submit();", this.cidatatable,
				cmd);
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
	 * Both branches add one, making nowpage a one-based page number.
	 */
	public void processPage() {
		if (nowpage == 0) {
			nowpage = 1;
		} else {
			nowpage++;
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
					startindex = nowpage - maxPageIndex / 2 + 1;
					endindex = maxPageIndex / 2 + nowpage;
					// Example: page 19 gives 15..24, which is shifted back by 4 to 11..20 so it
					// ends on the last page.
					if (endindex > countpage) {
						int offset = endindex - countpage;
						endindex = countpage;
						startindex = startindex - offset;
					}
				}
			} else {
				// Odd width example, width 9 and countpage 20: page 7 gives 3..11, and page 19
				// gives 15..23, shifted back by 3 to 12..20.
				if (nowpage <= maxPageIndex / 2 + 1) {
					startindex = 1;
					endindex = maxPageIndex;
				} else {
					startindex = nowpage - maxPageIndex / 2;
					endindex = maxPageIndex / 2 + nowpage;
					if (endindex > countpage) {
						int offset = endindex - countpage;
						endindex = countpage;
						startindex = startindex - offset;
					}
				}
			}
		} else {
			// Fewer pages than the width: countpage 4 lists 1..4.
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
	 * Blank text selects width 10; other text must be an integer or parseInt throws.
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
		// Makes nowpage one-based and fills startindex and endindex for the loop below.
		processPage();
		int i_index = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("<script language=\"javascript\">\n");
		sb.append(" function sbPage( curPage ){\n");
		sb.append("	var rootpath = \"\";curPage=encodeURIComponent(curPage); \n");
		sb.append("	var url = document.forms[0].action; \n");
		sb.append("	var startpos = 0; \n");
		// The action rewrite sits inside this branch. An action containing '/def/def/' is cut from
		// there, prefixed with '/ptl' and given a fresh pageNumber; any other action is submitted
		// unchanged.
		sb.append("	if(url.indexOf('/def/def/')>-1){ \n");
		sb.append("	  startpos = url.indexOf('/def/def/'); \n");
		sb.append("	  rootpath = '/ptl'; \n");
		sb.append("	var pos = url.indexOf('&_cimake=false&pageNumber='); \n");
		sb.append("	if(pos>-1){ \n");
		sb.append("	document.forms[0].action = rootpath+\"\"+url.substring(startpos,pos) + \"&_cimake=false&pageNumber=\"+curPage ;\n"); // 先清理之前已经赋值的页码图参数，再重新加上去
		sb.append("	}else{\n");
		sb.append("	document.forms[0].action = rootpath+\"\"+url.substring(startpos) + \"&_cimake=false&pageNumber=\"+curPage ;\n");
		sb.append("	}\n");
		sb.append("	}else{ \n");
		sb.append("	  startpos = url.indexOf('/ut/'); \n");
		sb.append("	  rootpath = ''; \n");
		sb.append("	}\n");
		sb.append("	document.forms[0].submit();\n");
		sb.append("} \n");
		sb.append("</script>\n");
		sb.append("<span class=\"rowCount\">共 " + this.getRowCount() + "条&nbsp;&nbsp;</span>");
		// Shows the page count; the current page appears as the highlighted entry of the number
		// run.
		sb.append("<span class=\"pageCount\">共 " + countpage + "页</span>");
		if (countpage != 1 && nowpage - 1 > 0) {
			sb.append("<a href=\"javascript:$('#hidden_" + this.cidatatable + "_pindex').val('0');sbPage('0');\"");
			sb.append(">首页</a>");
		} else {
			sb.append("<span class='disabled'>首页</span>");
		}
		// nowpage is one-based, so nowpage - 2 is the previous zero-based index: page 3 links to
		// index 1.
		if (nowpage - 1 <= 0) {
			sb.append("<span class='disabled'>上一页</span>");
		} else {
			sb.append("<a href=\"javascript:$('#hidden_" + this.cidatatable + "_pindex').val('" + (nowpage - 2)
					+ "');sbPage (" + (nowpage - 2) + ");\"");
			sb.append(">上一页</a>");
		}
		// With width 10, countpage 20 and page 8, this lists 4..13. The current page is a
		// span.current; the others link to i_index - 1, so number 5 sets index 4.
		for (i_index = startindex; i_index <= endindex; i_index++) {
			if (nowpage == i_index) {
				sb.append("\r\n<span class='current'>" + nowpage + "</span>");
			} else {
				sb.append("<a href=\"javascript:$('#hidden_" + this.cidatatable + "_pindex').val('" + (i_index - 1)
						+ "');sbPage('" + (i_index - 1) + "');\"");
				sb.append(">");
				sb.append(i_index + " ");
				sb.append("</a>");
			}
		}
		// nowpage equals the next page's zero-based index: page 3 of 5 links to index 3, page 4.
		if (nowpage < countpage) {
			sb.append("<a href=\"javascript:$('#hidden_" + this.cidatatable + "_pindex').val('" + (nowpage) + "');sbPage('"
					+ nowpage + "');\"");
			sb.append(">");
			sb.append("下一页</a>");
		} else {
			sb.append("<span class='disabled'>下一页</span>");
		}
		if (countpage != 1 && nowpage < countpage) {
			// countpage - 1 is the last zero-based index.
			sb.append("<a href=\"javascript:$('#hidden_" + this.cidatatable + "_pindex').val('" + (countpage - 1) + "');sbPage("
					+ (countpage - 1) + ");\"");
			sb.append(">末页</a>");
		} else {
			sb.append("<span class='disabled'>末页</span>");
		}
		// 跳转可输入
		sb.append("<input id=\"text_" + nowpage + "\" name=\"text_" + nowpage
				+ "\" type=\"text\" value=\"\"  onkeyup=\"value=value.replace(/[^0-9]/g,'')\" "
				+ "onchange=\"value=value.replace(/[^0-9]/g,'')\" "
				+ "style=\"width:30px; margin-left:5px; margin-right:5px;\"/>");

		// An empty box counts as page 1; the typed number minus one goes into pindex and
		// PageNumber, PagerCmd becomes Goto, then sbPage submits.
		sb.append("<a href=\"javascript:var textVal= $('#text_" + nowpage + "').val();" + "if(textVal==''){textVal=1;}"
				+ "$('#hidden_" + this.cidatatable + "_pindex').val(textVal-1);" + "$('#hidden_" + this.cidatatable
				+ "_PageNumber').val(textVal-1);" + "$('#hidden_" + this.cidatatable + "_PagerCmd').val('Goto');"
				+ "sbPage(textVal-1);\" style=\"cursor:pointer; margin-left:5px; margin:5px;\">跳转</a>");

		return sb.toString();
	}

}
