/*
 * Renders a one-row table with the current page, page count and row count of the TablePager under
 * cidatatable, followed by first, previous, next and last links and a jump box. Each link only
 * stores a command in hidden_<cidatatable>_PagerCmd and submits $('form'). The tag computes no
 * page window of its own and shows the TablePager's pageIndex plus one.
 */
package ci.tags;

import ci.adp.TablePager;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

// 
// this class is used to display pager grid data by page
// 
public class CiPagerThree extends CiCtrl {
	private static final long serialVersionUID = -3575655003263478309L;

	public CiPagerThree() {
		super("div");
	}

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
			// pageIndex is zero-based, so it is printed plus one; the header reads "page X of Y (Z
			// items)".
			out.print(String.format(
					"<table border='0' style='margin:auto;text-align:center;'>"
							+ "<tr><th>第%d页 共%d页（共%d项）</th>",
					this.getCiTable().pageIndex + 1,
					this.getCiTable().pageCount,
					this.getCiTable().queryRowCount));
			out.print("<th>" + this.getHref("首页", this.getHrefCmd("First")) + "</th>");
			out.print("<th>" + this.getHref("上一页", this.getHrefCmd("Priv")) + "</th>");
			out.print("<th>" + this.getHref("下一页", this.getHrefCmd("Next")) + "</th>");
			out.print("<th>" + this.getHref("末页", this.getHrefCmd("Last")) + "</th>");
			String pageNumberCtrlId = this.getHiddenName("PageNumber");
			// The id becomes text_hidden_<cidatatable>_PageNumber, which geBtnCmd reads.
			out.print("<th>" + String.format(
					"<input id=\"text_%s\" name=\"text_%s\" type=\"text\" value=\"\" "
							+ "style=\"width:30px; margin-left:5px; margin-right:5px;\"/>",
							pageNumberCtrlId, pageNumberCtrlId)
					+ "</th>");
			out.print("<th>" + this.getHref("跳转", this.geBtnCmd("Goto")) + "</th></tr></table>");
		} catch (IOException e) {
			// I/O failures are rethrown wrapped in a JspException.
			throw new JspException(e);
		}
		return Tag.EVAL_BODY_INCLUDE;
	}

	public String getHrefCmd(String cmd) {
		return String.format(
				"javascript:$('#hidden_%s_PagerCmd').val('%s');$('form').submit();",
				this.cidatatable, cmd);
	}

	/**
	 * Subtracts one from the typed page to get a zero-based PageNumber, then sets PagerCmd to Goto
	 * and submits. An empty box yields -1, since '' - 1 is -1 in JavaScript.
	 */
	public String geBtnCmd(String cmd) {
		String pageNumberCtrlId = this.getHiddenName("PageNumber");
		return String.format(
				"javascript:$('#hidden_%s_PageNumber').val($('#text_%s').val()-1);"
						+ "$('#hidden_%s_PagerCmd').val('Goto');$('form').submit();",
						this.cidatatable, pageNumberCtrlId, this.cidatatable);
	}

	public String getHref(String text, String href) {
		return String.format("<a class='button info' href=\"%s\">%s</a>", href,
				text);
	}

	public String getHiddenName(String key) {
		return String.format("hidden_%s_%s", this.cidatatable, key);
	}

	public String getHiddenValue(String key) {
		String result;
		result = this.pageContext.getRequest().getParameter(this.getHiddenName(key));
		return result;
	}

	public TablePager getCiTable() {
		return (TablePager) this.pageContext.getRequest().getAttribute(
				this.cidatatable);
	}
}
