/*
 * Renders a pagination bar for a table whose TablePager is stored in a request attribute named by
 * cidatatable. doStartTag reads the page count and row count from that pager, takes the requested
 * zero-based page index from the request, clamps it and stores it in nowpage. showPage calls
 * processPage, which turns nowpage one-based and picks the window of numbered links, then emits an
 * sbPage script and the list items. Each link writes a zero-based index into the
 * hidden_<table>_pindex element and calls sbPage, which reloads the loadid element or resubmits
 * the form, so the next request carries the index back to doStartTag.
 */
package ci.tags;

import ci.adp.TablePager;
import ci.comm.StringUtils;
import ci.page.Utils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiPagerBoot extends CiCtrl {
	private static final long serialVersionUID = -3575655003263478309L;

	private int countpage;
	/**
	 * Holds a zero-based index until processPage runs, then a one-based page number; all link
	 * arithmetic in showPage assumes the one-based form.
	 */
	private int nowpage = 0;
	/**
	 * startindex and endindex bound the inclusive, one-based range of numbered links that showPage
	 * draws.
	 */
	private int startindex;
	private int endindex;
	/**
	 * Width of the numbered-link window; processPage treats 0 as 10.
	 */
	private int maxPageIndex;
	private String formname;
	private int rowCount;
	private boolean psizeable;
	private String loadid; 
	private String formid;
	private String language;
	
	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setMaxPageIndex(int maxPageIndex) {
		this.maxPageIndex = maxPageIndex;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public boolean isPsizeable() {
		return psizeable;
	}

	public void setPsizeable(boolean psizeable) {
		this.psizeable = psizeable;
	}

	public String getLoadid() {
		return loadid;
	}

	public void setLoadid(String loadid) {
		this.loadid = loadid;
	}

	public CiPagerBoot() {
		super("div");
	}

	@Override
	public int doEndTag() throws JspException {
		return super.doEndTag();
	}

	@Override
	public int doStartTag() throws JspException {
		setDynamicAttribute(null, "class", "divpager");
		super.doStartTag();
		
		JspWriter out = pageContext.getOut();
		try {
			String display = "";
			// With one page or none the list is still written, only with the hidden class added.
			if (this.getCiTable().pageCount <= 1){
				//pageCount小于等于1的时候是不需要显示页码的
				display = "hidden";
			}
			out.print("<ul class=\"pagination "+display+"\">");
			String pageIndex = Utils.getAttrStr(getRequest(), getHiddenName("pindex"),getHiddenValue("pindex"));
			countpage = this.getCiTable().pageCount;
			this.setRowCount(this.getCiTable().getQueryRowCount());
			// A blank index means the first page. A non-numeric index makes parseInt throw
			// NumberFormatException, which this try does not catch. With countpage 0 and an index
			// such as "0", the clamp gives -1, which processPage turns into 0, so no numbered link
			// is active.
			if (StringUtils.isEmptyOrBlank(pageIndex)) {
				pageIndex = "0";
			} else {
				// An index at or above countpage is pulled back to the last page's index, countpage - 1.
				if (Integer.parseInt(pageIndex) >= countpage) {
					pageIndex = Integer.toString(countpage - 1);
				}
			}
			// The int overload stores the value as is, without the below-1 check of the String
			// overload.
			this.setNowpage(Integer.parseInt(pageIndex));
			String result = showPage();
			out.print(result);
			out.print("</ul>");
		} catch (IOException e) {
			errorHandler(e);
		}
		// EVAL_BODY_INCLUDE lets the tag body be written after the list.
		return EVAL_BODY_INCLUDE;
	}
	/**
	 * Reads the request attribute again on each call; doStartTag and showPage both need it to hold
	 * a TablePager before the tag runs.
	 */
	public TablePager getCiTable() {
		return (TablePager) pageContext.getRequest().getAttribute(
				cidatatable);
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
	 * For cidatatable "t1" and suffix "pindex" this gives "hidden_t1_pindex", the same pattern the
	 * generated links use as element ids.
	 */
	public String getHiddenName(String suffix) {
		return String.format("hidden_%s_%s", cidatatable, suffix);
	}
	public String getHiddenValue(String suffix) {
		return pageContext.getRequest().getParameter(getHiddenName(suffix));
	}
	
	
	public String getHref(String text, String href) {
		return String.format("<a href=\"%s\" style=\"cursor:pointer; margin-left:5px; margin:5px;\">%s</a>",
				href, text);
	}
	/**
	 * Sets the PagerCmd input and submits the form chosen by formname as it stands when called; a
	 * blank formname is only replaced inside showPage.
	 */
	public String getHrefCmd(String cmd) {
		return String.format("javascript:$('#hidden_%s_PagerCmd').val('%s');$('"+formname+"').submit();",
				cidatatable, cmd);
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
	 * Must run once per rendering: it adds one to nowpage in place, so a second call would move
	 * the highlight a page further. Both branches add one: index 0 becomes page 1, index 4 becomes
	 * page 5.
	 */
	public void processPage() {
		if (this.nowpage == 0) {
			this.nowpage = 1;
		} else {
			this.nowpage = this.nowpage + 1;
		}

		if (maxPageIndex == 0) {
			maxPageIndex = 10;
		}

		// With fewer pages than maxPageIndex, every page is listed. Otherwise the window follows
		// the current page. With the default of 10, countpage 20 and page 8, the even branch gives
		// 4..13. Page 19 first gives 15..24, then is shifted back by 4 to 11..20.
		if (this.countpage >= maxPageIndex) {
			if (maxPageIndex % 2 == 0) {
				int offset;
				if (nowpage <= maxPageIndex / 2) {
					this.startindex = 1;
					this.endindex = maxPageIndex;
				} else {
					this.startindex = this.nowpage  - maxPageIndex/ 2 + 1;
					this.endindex = maxPageIndex / 2 + this.nowpage;
					if (this.endindex > this.countpage) {
						offset = this.endindex - this.countpage;
						this.endindex = countpage;
						this.startindex = this.startindex - offset;
					}
				}
			} else {
				// Odd widths centre the current page. With maxPageIndex 5 and countpage 20, pages
				// 1 to 3 show 1..5, page 10 shows 8..12, and page 20 first gives 18..22, then is
				// shifted back by 2 to 16..20.
				int offset;
				if (nowpage <= maxPageIndex / 2 + 1) {
					this.startindex = 1;
					this.endindex = maxPageIndex;
				} else {
					this.startindex = this.nowpage  - maxPageIndex/ 2;
					this.endindex = maxPageIndex / 2 + this.nowpage;
					if (this.endindex > this.countpage) {
						offset = this.endindex - this.countpage;
						this.endindex = countpage;
						this.startindex = this.startindex - offset;
					}
				}
			}
		} else {
			// With countpage 0 this gives 1..0, so the loops in showPage draw no numbered link.
			this.startindex = 1;
			this.endindex = this.countpage;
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
	 * A blank value sets the default of 10. Below 3, psizeable turns true. This call
	 * overrides anything passed to setPsizeable().
	 */
	public void setMaxPageIndex(String maxPageIndex) {
		if(StringUtils.isEmptyOrBlank(maxPageIndex)){
			//不设置pageSizeMax，默认显示10个
			this.maxPageIndex = 10;
		}else{
			this.maxPageIndex = Integer.parseInt(maxPageIndex);
		}
		
		if(this.maxPageIndex < 3){
			//pageSizeMax<3时允许修改每页显示数据数量
			psizeable = true;
		}else{
			psizeable = false;
		}
	}

	public void setNowpage(int nowpage) {
		this.nowpage = nowpage;
	}
	
	/**
	 * Values below 1 and text that does not parse both store 0.
	 */
	public void setNowpage(String nowpage) {
		try {
			this.nowpage = Integer.parseInt(nowpage);
			if(this.nowpage < 1) {
				this.nowpage = 0;
			}
		}
		catch(NumberFormatException ec) {
			this.nowpage = 0;
		}
	}
	
	public void setStartindex(int startindex) {
		this.startindex = startindex;
	}
	
	public String  showPage() {
		// The default selector "form:first" targets the first form on the page; a non-blank formid
		// overrides any formname.
		if(StringUtils.isEmptyOrBlank(formname)) {
			formname = "form:first";
		}
		if (!StringUtils.isEmptyOrBlank(formid)) {
			formname="#"+formid;
		}
		// Has to run before the markup is built, since the links below use the one-based nowpage
		// and the window it sets.
		processPage();
		String pagesize = this.getCiTable().pageSize+"";
		StringBuffer sb = new StringBuffer();
		sb.append("<script language=\"javascript\">\n");
		sb.append(" function sbPage( curPage ){\n");
		sb.append("\tvar rootpath = \"\";curPage=encodeURIComponent(curPage);  \n");
		sb.append("\tvar url = $('" + formname + "').attr('action');  \n");
		// str_data joins every input of the form as name=encoded-value pairs with '&'. Only the
		// .load paths append it, because a form submit sends the inputs itself.
		sb.append(
		"var str_data=$(\"" + formname + " input\").map(function(){return ($(this).attr(\"name\")+'='+encodeURIComponent($(this).val()));}).get().join(\"&\");\n");
		// Appending '?1=1' to a URL without a query lets every later parameter start with '&'.
		sb.append("\tif(url.indexOf('?')==-1){url+='?1=1';}\n");

		sb.append("\tvar startpos = 0; \n");
		// For a '/def/def/' URL, the part from that marker on is prefixed with '/ptl'. Any earlier
		// '&_cimake=false&pageNumber=' tail is cut at pos, so repeated paging does not pile up
		// pageNumber parameters.
		sb.append("\tif(url.indexOf('/def/def/')>-1){ \n");
		sb.append("\t  startpos = url.indexOf('/def/def/'); \n");
		sb.append("\t  rootpath = '/ptl'; \n");
		
		sb.append("\tvar pos = url.indexOf('&_cimake=false&pageNumber='); \n");
		sb.append("\tif(pos>-1){ \n");
		 if (this.loadid != null) {
			sb.append("\t$(\"#" + this.loadid + "\").load(rootpath+\"\"+url.substring(startpos,pos)"
					+ " + \"&_cimake=false&pageNumber=\"+curPage+\"&\"+str_data) ;\n");
			sb.append("\t}else{\n");
			sb.append("\t$(\"#" + this.loadid + "\").load(rootpath+\"\"+url.substring(startpos)"
					+ " + \"&_cimake=false&pageNumber=\"+curPage+\"&\"+str_data );\n");
			sb.append("\t}\n");
		} else {
			sb.append("\t$('" + formname + "').attr('action',rootpath+\"\"+url.substring(startpos,pos)"
					+ " + \"&_cimake=false&pageNumber=\"+curPage) ;\n");
			sb.append("\t}else{\n");
			sb.append("\t$('" + formname + "').attr('action',rootpath+\"\"+url.substring(startpos)"
					+ " + \"&_cimake=false&pageNumber=\"+curPage);\n");
			sb.append("\t}\n");
			sb.append("\t$('" + formname + "').submit();\n");
		}
		
		sb.append("\t}else{ \n");

		// Here startpos and rootpath are assigned, but the code emitted below uses url unchanged.
		// Without loadid the form is submitted with its action untouched, so the page travels only
		// in the form's inputs, such as the pindex field.
		sb.append("\t  startpos = url.indexOf('/ut/'); \n");
		sb.append("\t  rootpath = ''; \n");

		if (this.loadid != null) {
			sb.append("\tvar pos = url.indexOf('&_cimake=false&pageNumber='); \n");
			sb.append("\tif(pos>-1){ \n");
			sb.append("\t$(\"#" + this.loadid + "\").load(url.substring(0,pos)+\"&_cimake=false&pageNumber=\"+curPage+\"&\"+str_data);\n");
			sb.append("\t}else{\n");
			sb.append("\t$(\"#" + this.loadid + "\").load(url+\"&_cimake=false&pageNumber=\"+curPage+\"&\"+str_data);\n");
			sb.append("\t}\n");
		} else {
			sb.append("\t$('" + formname + "').submit();\n");
		}
		sb.append("\t}\n");
		sb.append("} \n");
		sb.append("</script>\n");
		// Both language branches build the same items in the same order; a change to one usually
		// needs the same change in the other.
		if(language!=null && language.equalsIgnoreCase("en")){
			sb.append("<li class=\"rowCount disabled\"><a href='#'>Total " + getRowCount() + "&nbsp;&nbsp;</a></li>");
			sb.append("<li class=\"pageCount disabled\"><a href='#'>Page " + countpage + "</a></li>");
			// nowpage is one-based and sbPage takes zero-based indices: at page 5 of 20, previous
			// sends 3 (page 4), next sends 5 (page 6), first sends 0 and last sends 19.
			if (countpage != 1 && nowpage - 1>0) {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('0');sbPage('0');\"" + ">first</a></li>");
			} else {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "first" + "</a></li>");
			}
			if (nowpage-1 <= 0) {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "&laquo;" + "</a></li>");
			} else {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(nowpage-2) +"');sbPage (" + (nowpage-2) + ");\"" + ">" + "&laquo;" + "</a></li>");
			}
			for (int i = startindex; i <= endindex; i++) {
				if (nowpage == i) {
					sb.append("\r\n<li class='active'>" + "<a href='#'>" + nowpage + "</a></li>");
				} else {
					sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(i-1) +"');"+"sbPage('" + (i-1) + "');\"" + ">" + i + " " + "</a></li>");
				}
			}
			if (nowpage < countpage) {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(nowpage) +"');"+"sbPage('" + (nowpage) + "');\"" + ">" + "&raquo;" + "</a></li>");
			} else {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "&raquo;" + "</a></li>");
			}
			if (countpage != 1 && nowpage<countpage) {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(countpage-1) +"');sbPage(" + (countpage-1) + ");\"" + ">" + "last" + "</a></li>");
			} else {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "last" + "</a></li>");
			}
			// The input id includes nowpage, and the key handlers strip non-digits. An empty box
			// means page 1; the typed number minus one goes into pindex and PageNumber with
			// PagerCmd set to Goto. A number past the end is pulled back to the last page by
			// doStartTag on the next request.
			sb.append("<li><a style='padding:1px;'><input id=\"text_"+nowpage+"\" name=\"text_"+nowpage+"\" type=\"text\" value=\"\"  onkeyup=\"value=value.replace(/[^0-9]/g,'')\" onchange=\"value=value.replace(/[^0-9]/g,'')\" style=\"width:30px;height:100%;margin:0px auto;\"/></a></li>");
			sb.append("<li>" + "<a href=\"javascript:var textVal= $('#text_"+nowpage+"').val();"
					+ "if(textVal==''){textVal=1;}"
					+ "$('#hidden_" + cidatatable+"_pindex').val(textVal-1);"
					+ "$('#hidden_" + cidatatable+"_PageNumber').val(textVal-1);"
					+ "$('#hidden_" + cidatatable+"_PagerCmd').val('Goto');"+"sbPage(textVal-1);"
					+ "\" >go</a></li>");
			// The page-size box is drawn only when psizeable is true. An empty value becomes 10
			// and 1000 or more becomes 1000; the result goes into InfoNumber with PagerCmd set to
			// GoInfo.
			if(psizeable==true){
				sb.append("<li><a href='javascript:void(0);' title='Perpage "+pagesize+"'>Perpage</a></li>");
				sb.append("<li><a style='padding:1px;height:33px;'><input id=\"text_info_"+nowpage+"\" name=\"text_info_"+nowpage+"\" type=\"text\" value=\"\"  onkeyup=\"value=value.replace(/[^0-9]/g,'')\" onchange=\"value=value.replace(/[^0-9]/g,'')\" style=\"width:30px;height:100%;margin:0px auto;\"/></a></li>");
				sb.append("<li>" + "<a href=\"javascript:var textVal= $('#text_info_"+nowpage+"').val();"
						+ "if(textVal==''){textVal=10;}"
						+ "if(textVal>=1000){textVal=1000;}"
						+ "$('#hidden_" + cidatatable+"_InfoNumber').val(textVal);"
						+ "$('#hidden_" + cidatatable+"_PagerCmd').val('GoInfo');"+"sbPage('"+nowpage+"');"
						+ "\" >GO</a></li>");
			}
		} else {
			// Same items as the English branch, with Chinese labels; psizeable and the window work
			// the same way here.
			sb.append("<li class=\"rowCount disabled\"><a href='#'>共 " + getRowCount() + "条&nbsp;&nbsp;</a></li>");
			sb.append("<li class=\"pageCount disabled\"><a href='#'>共 " + countpage + "页</a></li>");
			if (countpage != 1 && nowpage - 1>0) {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('0');sbPage('0');\"" + ">首页</a></li>");
			} else {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "首页" + "</a></li>");
			}
			if (nowpage-1 <= 0) {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "&laquo;" + "</a></li>");
			} else {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(nowpage-2) +"');sbPage (" + (nowpage-2) + ");\"" + ">" + "&laquo;" + "</a></li>");
			}
			for (int i = startindex; i <= endindex; i++) {
				if (nowpage == i) {
					sb.append("\r\n<li class='active'>" + "<a href='#'>" + nowpage + "</a></li>");
				} else {
					sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(i-1) +"');"+"sbPage('" + (i-1) + "');\"" + ">" + i + " " + "</a></li>");
				}
			}
			if (nowpage < countpage) {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(nowpage) +"');"+"sbPage('" + (nowpage) + "');\"" + ">" + "&raquo;" + "</a></li>");
			} else {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "&raquo;" + "</a></li>");
			}
			if (countpage != 1 && nowpage<countpage) {
				sb.append("<li>" + "<a href=\"javascript:$('#hidden_" + cidatatable+"_pindex').val('"+(countpage-1) +"');sbPage(" + (countpage-1) + ");\"" + ">" + "末页" + "</a></li>");
			} else {
				sb.append("<li class='disabled'>" + "<a href='#'>" + "末页" + "</a></li>");
			}
			sb.append("<li><a style='padding:1px;height:33px;'><input id=\"text_"+nowpage+"\" name=\"text_"+nowpage+"\" type=\"text\" value=\"\"  onkeyup=\"value=value.replace(/[^0-9]/g,'')\" onchange=\"value=value.replace(/[^0-9]/g,'')\" style=\"width:30px;height:100%;margin:0px auto;\"/></a></li>");
			sb.append("<li>" + "<a href=\"javascript:var textVal= $('#text_"+nowpage+"').val();"
					+ "if(textVal==''){textVal=1;}"
					+ "$('#hidden_" + cidatatable+"_pindex').val(textVal-1);"
					+ "$('#hidden_" + cidatatable+"_PageNumber').val(textVal-1);"
					+ "$('#hidden_" + cidatatable+"_PagerCmd').val('Goto');"+"sbPage(textVal-1);"
					+ "\" >跳转</a></li>");
			if(psizeable==true){
				sb.append("<li><a href='javascript:void(0);' title='每页显示"+pagesize+"条'>每页显示</a></li>");
				sb.append("<li><a style='padding:1px;height:33px;'><input id=\"text_info_"+nowpage+"\" name=\"text_info_"+nowpage+"\" type=\"text\" value=\"\"  onkeyup=\"value=value.replace(/[^0-9]/g,'')\" onchange=\"value=value.replace(/[^0-9]/g,'')\" style=\"width:30px;height:100%;margin:0px auto;\"/></a></li>");
				sb.append("<li>" + "<a href=\"javascript:var textVal= $('#text_info_"+nowpage+"').val();"
						+ "if(textVal==''){textVal=10;}"
						+ "if(textVal>=1000){textVal=1000;}"
						+ "$('#hidden_" + cidatatable+"_InfoNumber').val(textVal);"
						+ "$('#hidden_" + cidatatable+"_PagerCmd').val('GoInfo');"+"sbPage('"+nowpage+"');"
						+ "\" >GO</a></li>");
			}
		}
		return sb.toString();
	}
}
