/*
 * Prints one column value of the current data row as escaped text. At the start, the tag writes
 * only its HTML attributes and skips the body. At the end, the valcol value is truncated by
 * subTitle when maxlen is set, turned into date text by format, mapped by doValStrans using
 * full-width-colon pairs, then HTML-escaped. Nothing is printed when there is no row or no valcol.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.comm.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiOut extends CiCtrl{
	private static final long serialVersionUID = 6972445483210852358L;
	private String maxlen;  //字符最长长度
	private String addstr; //超过maxlen后在后边添加的字符串
	private String formatstr; //日期格式显示方式
	private String valtrans;    //值翻译，使用全角冒号如："1：是;0：否"
	
	@Override
	public String getValtrans() {
		return valtrans;
	}
	@Override
	public void setValtrans(String valtrans) {
		this.valtrans = valtrans;
	}
	public String getFormatstr() {
		return formatstr;
	}
	public void setFormatstr(String formatstr) {
		this.formatstr = formatstr;
	}
	public String getAddstr() {
		return addstr;
	}
	public void setAddstr(String addstr) {
		this.addstr = addstr;
	}
	
	

	public CiOut() {
		super("label");
	}

	public String getMaxlen() {
		return maxlen;
	}
	public void setMaxlen(String maxlen) {
		this.maxlen = maxlen;
	}

	@Override
	public int doStartTag() throws JspException {
		// Writes the HTML attributes at the start. The tag body is not evaluated.
		JspWriter out = this.pageContext.getOut();
		try {
			out.print("");
			outHtmlAttributes(out);
		} catch (IOException e) {
			errorHandler(e);
		}
		return SKIP_BODY;
		
	}
	@Override
	public int doEndTag() throws JspException {
		// Unlike CiLabel, the row is always looked up; there is no civalue or oldformat path.
		DataRow row = getDataRowTagObj();
		if (row != null && this.valcol != null){
			JspWriter out = this.pageContext.getOut();
			try {
				Object obj = row.getValue(valcol); 
				// A non-numeric maxlen throws NumberFormatException here; only IOException is
				// handled.
				if (StringUtils.isNotEmptyAndBlank(maxlen) && obj != null){
					obj  = subTitle(obj.toString(), Integer.parseInt(maxlen), addstr) ;
				}
				obj = this.format(obj);
				obj = this.doValStrans(obj);
				out.print(escapeHtml(String.valueOf(obj)));
			} catch (IOException e) {
				errorHandler(e);
			}
		}
		// Returns EVAL_PAGE directly; super.doEndTag is not called.
		return EVAL_PAGE;
	}
	/**
	 * The same five-entity escape is applied after translation, so valtrans display text is also
	 * escaped.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	//日期格式化
	@Override
	public Object format(Object obj){	
		if(obj == null){
			obj="";
			return obj;
		}
		
		// Only these exact classes are formatted. A formatstr dynamic attribute overrides the
		// setter value and stays in the field for later calls; the midnight default does not.
		if(obj.getClass().equals(Date.class) || obj.getClass().equals(java.util.Date.class) || obj.getClass().equals(Timestamp.class)){
			java.util.Date date = (java.util.Date) obj;
			int formatIndex =keys.indexOf("formatstr");
			if(formatIndex>=0){
				formatstr = getValue("formatstr").toString();
			}
			
			String pattern = formatstr;
			// With no pattern, a value at exactly 00:00:00 prints as yyyy-MM-dd and any other time
			// adds HH:mm:ss.
			if(pattern == null){
				if (date.getHours()==0 && date.getMinutes()==0 && date.getSeconds()==0)
					pattern = "yyyy-MM-dd" ;
				else
					pattern = "yyyy-MM-dd HH:mm:ss" ;				
			}
			
			SimpleDateFormat tempDate = new SimpleDateFormat(pattern);
			String dateStr = tempDate.format(date);

			obj = dateStr;

		}	
		return obj;
	}
	//值替换，使用全角冒号分隔原值与显示值
	@Override
	public Object doValStrans(Object obj){
		if (obj == null) return "";
		if(valtrans==null) {
			return obj;
		}else{
			String val = obj.toString();
			String result = val;
			
			for(String namevalues:valtrans.split(";")){
				// Pairs split on the full-width colon, not '=', so with valtrans "1：是;0：否" the
				// value 1 prints 是. The -1 limit keeps empty display values, and the first
				// matching entry wins.
				String [] namevalue	= namevalues.split("：", -1);  //全角冒号
				if (namevalue.length  > 1 ){
					if (namevalue[0].equals(val)){
						return namevalue[1];
					}
				}
			}
			// result is never changed, so unmatched values return their string form.
			return result;
		}
	}
}
