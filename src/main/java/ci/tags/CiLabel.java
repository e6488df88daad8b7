/*
 * Renders one value as HTML-escaped text when the JSP tag ends. The value comes from the civalue
 * attribute, or else from the valcol column of the row that getDataRowTagObj returns. It passes
 * through subTitle when maxlen is set, then format (dates, or strings parsed with oldformat), then
 * doValStrans, and is escaped last.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.comm.StringUtils;

import java.io.IOException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiLabel extends CiCtrl{
	private static final long serialVersionUID = 6972445483210852358L;
	private String maxlen;
	private String addstr; //超过maxlen后在后边添加的字符串
	public String getOldformat() {
		return oldformat;
	}
	public void setOldformat(String oldformat) {
		this.oldformat = oldformat;
	}
	private String formatstr; //日期格式显示方式

	private String valtrans;    //值翻译，使用如："1=是;0=否"
	private String civalue;		//直接传值
	private String oldformat;	//旧的格式化（需要改成新格式时采用）

	
	public String getCivalue() {
		return civalue;
	}
	public void setCivalue(String civalue) {
		this.civalue = civalue;
	}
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
	
	

	public CiLabel() {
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
		return super.doStartTag();
	}
	@Override
	public int doEndTag() throws JspException {
		DataRow row = null;
		// civalue takes precedence: when it is set, the row is never looked up and valcol is
		// ignored.
		if (this.civalue == null){
			 row = getDataRowTagObj();
		}
		if (this.civalue !=null || (row != null && this.valcol != null)){
			JspWriter out = this.pageContext.getOut();
			try {
				 Object obj = this.civalue;
				 if (obj == null){  
					 obj = row.getValue(valcol);
				 }
				 // maxlen must parse as an int; a non-numeric value throws NumberFormatException,
				 // which the IOException handler does not catch. Because this step runs first,
				 // format and doValStrans see subTitle's result rather than the original value.
				 if (StringUtils.isNotEmptyAndBlank(maxlen) && obj != null){
					obj  = subTitle(obj.toString(), Integer.parseInt(maxlen), addstr) ;
				 }
				 obj = this.format(obj);
				 obj = this.doValStrans(obj);
				 // Escaping comes after translation, so markup inside valtrans display text is
				 // printed literally.
				 out.print(escapeHtml(String.valueOf(obj)));
				 
			} catch (IOException e) {
				errorHandler(e);
			}
		}
		return super.doEndTag();
	}
	/**
	 * Replaces the five characters < > & " ' with entities and copies all others, e.g. a<b becomes
	 * a&lt;b.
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
		
		// The class check is exact, so subclasses other than Timestamp fall through unchanged. A
		// non-null oldformat sends every value, whatever its type, through the parse branch.
		if(obj.getClass().equals(Date.class) || obj.getClass().equals(java.util.Date.class) || obj.getClass().equals(Timestamp.class) || this.oldformat!=null){
			java.util.Date date = null;
			if(oldformat!=null){
				SimpleDateFormat oldDateFormat = new SimpleDateFormat(oldformat);
				try {
					// Parsing uses obj.toString(). On failure the stack trace is printed and the
					// value is returned unformatted, and it still goes on to doValStrans.
					date = oldDateFormat.parse(obj.toString());
				} catch (ParseException e) {
					e.printStackTrace();
					return obj;
				}
			}else{
				date = (java.util.Date) obj;
			}
			
			int formatIndex =keys.indexOf("formatstr");
			if(formatIndex>=0){
				// A formatstr dynamic attribute overwrites the field and stays there for later
				// calls.
				formatstr = getValue("formatstr").toString();
			}
			
			// A time of exactly 00:00:00 prints as yyyy-MM-dd, and any other time adds HH:mm:ss.
			String pattern = formatstr;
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
	//值替换，使用等号分隔原值与显示值
	@Override
	public Object doValStrans(Object obj){
		if (obj == null) return "";
		if(valtrans==null) {
			return obj;
		}else{
			String val = obj.toString();
			
			for(String namevalues:valtrans.split(";")){
				// The -1 limit keeps an empty display value, so with valtrans "1=Yes;0=" the value
				// 0 becomes an empty string. Entries without '=' are skipped and the first
				// matching code wins.
				String [] namevalue	= namevalues.split("=", -1);  //是等号
				if (namevalue.length  > 1 ){
					if (namevalue[0].equals(val)){
						return namevalue[1];
					}
				}
			}
			return val;
		}
	}
}
