/*
 * Renders a page-navigation bar inside a div for the TablePager stored as a request attribute
 * named by cidatatable. Each link writes a command into the hidden field
 * hidden_<cidatatable>_PagerCmd and submits via $('form'). The Goto link also copies the typed
 * page number, minus one, into hidden_<cidatatable>_PageNumber.
 */
package ci.tags;

import ci.adp.TablePager;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class CiPager extends CiCtrl{
	private static final long serialVersionUID = -3575655003263478309L;
	public CiPager() {
		super("div");
	}


	@Override
	public int doStartTag() throws JspException {

		// Set before super.doStartTag so the class is among the dynamic attributes when the
		// superclass runs.
		setDynamicAttribute(null, "class", "divpager");
		super.doStartTag();
		JspWriter out = this.pageContext.getOut();
		try {
			// getCiTable must find the request attribute or this line throws. With zero pages, no
			// bar is written.
			if (getCiTable().pageCount>0)  {
				// pageIndex is zero-based, so index 0 shows as page 1.
				out.print(String.format("<table border='0' style='margin:auto;text-align:center;'><tr><th>第%d页 共%d页（共%d项）</th>", getCiTable().pageIndex+1,  getCiTable().pageCount, getCiTable().queryRowCount ));
				out.print(String.format("<th>%s</th>", getHref("首页", getHrefCmd("First"))));
				out.print(String.format("<th>%s</th>", getHref("上一页", getHrefCmd("Priv"))));
				out.print(String.format("<th>%s</th>", getHref("下一页", getHrefCmd("Next"))));
				out.print(String.format("<th>%s</th>", getHref("末页", getHrefCmd("Last"))));
				// With cidatatable t1 this is hidden_t1_PageNumber, and the text box gets id
				// text_hidden_t1_PageNumber, which geBtnCmd reads.
				String pageNumberCtrlId = getHiddenName("PageNumber");
				out.print(String.format("<th>%s</th>", 
						String.format("<input id=\"text_%s\" name=\"text_%s\" type=\"text\" value=\"\" style=\"width:30px; margin-left:5px; margin-right:5px;\"/>", pageNumberCtrlId, pageNumberCtrlId)
						));
				out.print(String.format("<th>%s</th>", getHref("跳转", geBtnCmd("Goto"))));
				out.print("</tr></table>");
			}
		} catch (IOException e) {
			// IOException is wrapped and thrown rather than passed to errorHandler.
			throw new JspException(e);
		}
		return Tag.EVAL_BODY_INCLUDE;
		
	}
	public String getHrefCmd(String cmd){
		return String.format("javascript:$('#hidden_%s_PagerCmd').val('%s');$('form').submit();", this.cidatatable, cmd);
	}
	
	public String geBtnCmd(String cmd){
		String pageNumberCtrlId = getHiddenName("PageNumber");
		// The typed number is reduced by one to match the zero-based pageIndex, and the command
		// written is Goto.
		return String.format("javascript:$('#hidden_%s_PageNumber').val($('#text_%s').val()-1);$('#hidden_%s_PagerCmd').val('Goto');$('form').submit();", 
				this.cidatatable, pageNumberCtrlId, this.cidatatable);
	}
	public String getHref(String text, String href){
		return String.format("<a href=\"%s\" style=\"cursor:pointer; margin-left:5px; margin:5px;\">%s</a>",  href,  text);
	}

	
	public String getHiddenName(String name){
		return String.format("hidden_%s_%s", this.cidatatable,  name);
	}
	public String getHiddenValue(String name){
		// Null when the request has no parameter of that name.
		return this.pageContext.getRequest().getParameter(getHiddenName(name));
	}
	public TablePager getCiTable(){
		return (TablePager) this.pageContext.getRequest().getAttribute(this.cidatatable);
	}
	
	@Override
	public int doEndTag() throws JspException {
		return super.doEndTag();
	}

}
