/*
 * A JSP tag that renders a search button and, after it, a draggable search panel with one text
 * input per entry in fields. The panel also carries generated JavaScript. getSearchWhere<id>
 * builds a SQL-style where string from the inputs and stores it in the hidden field
 * hidden_<cidatatable>_where before the form submits. resetSearchWhere<id> puts back the original
 * where string. Three hidden inputs keep that original string and the search state across
 * postbacks, and each typed value is refilled from the request. Every element id and function name
 * is derived from the tag id, so the panel is written only when id is set.
 */
package ci.tags;

import ci.comm.StringUtils;
import ci.page.Utils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiBSearch extends CiCtrl {
	private static final long serialVersionUID = 6972445483210852358L;
	
	/**
	 * Format is "COL:Label;COL2:Label2". A leading underscore on COL marks a date bound rendered
	 * with a date picker.
	 */
	String fields;
	String value;
	
	public CiBSearch() {
		super("input");
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}
	
	String[] fieldsValues = null;
	String[] fieldsArray = null;

	@Override
	public int doStartTag() throws JspException {
		this.setDynamicAttribute(null, "type", "button");
		
		// Opens the panel that doEndTag writes with the id "div" plus this tag's id.
		this.setDynamicAttribute(null, "onclick", String.format("showSearchDiv('div%s');", this.id));
		
		// With a blank value the button is hidden; otherwise value is both its caption and the
		// panel title.
		if(StringUtils.isEmptyOrBlank(this.value))
			this.setDynamicAttribute(null, "style", "display:none;");
		else
			this.setDynamicAttribute(null, "value", value);

		
		return super.doStartTag();
	}

	@Override
	public int doEndTag() throws JspException
	{
		// The parent end tag runs first so the button is closed before the panel markup follows
		// it.
		int result = super.doEndTag();
		JspWriter out = this.pageContext.getOut();
		
		// Each entry is later split on ':' and its second part is read as the label, so every
		// entry needs a colon.
		fieldsArray = fields.split(";");
		

		
		try {			
			if(this.id != null){
				out.println("<div id=\"div" + this.id + "\" class=\"divsrchdrag\" style=\"clear: both; \">");
				out.println("<div class=\"divnavbar\" onmouseover=\"DragParent(this);\" style=\"background: url(../../../images/filetag/navbg.gif) top left repeat-x; height: 26px; \">");
				out.println("<div style=\"color:#FFFFFF; padding: 4px; float: left;\">");
				out.println("⊙ ");   
				if(StringUtils.isEmptyOrBlank(this.value))
					out.println("搜索");
				else
					out.println(this.value);
				
				out.println("</div>");
				out.println("<img alt=\"\" style=\"text-align: center; padding: 0px; border: none; float: right; cursor: pointer;\" src=\"../../../images/btn16/close.gif\" " +  
						"onclick=\"document.getElementById('div" + this.id + "').style.display='none';\" />");
				out.println("</div>");

				out.println("<div style=\"text-align: right; clear: both; padding:15px; margin:3px;\">");
				String hiddenCidatatableWhereId = "hidden_"+this.cidatatable+"_where";
				String hiddenOrgValId = "hidden_"+this.cidatatable+"_orgVal";
				String hiddenOrgValIsRegId = "hidden_"+this.cidatatable+"_orgValIsReg";
				String hiddenHasSearchId = "hidden_" + this.id + "_HasSearchId";
				String searchScript = "";
				String userSearchStr = "";
				String resetScript="";
				// Counts the underscore fields seen so far. The first becomes a lower date bound
				// and the second an upper one.
				int flag=0;
				for(int i=0;i<fieldsArray.length;i++)
				{
					fieldsValues = fieldsArray[i].split(":");
					out.println("<div><table style=\"width:250px;\"><tr>");
					out.println("<td style=\"text-align: right; width:70px;\"><span style=\"font-weight:bold;\">"+fieldsValues[1]+"：</span></td>");
					String fieldId = fieldsValues[0];
					
					String oldFieldId = fieldId;
					if(fieldId.startsWith("_") ){
						fieldId = fieldId.substring(1, fieldId.length());
						flag++;
					}
					
					// The index is appended so two bounds on the same column get distinct ids; id
					// "s1" with "_INFODATE" at index 2 gives "s1_INFODATE2".
					String fieldHtmlId = this.id+"_"+fieldId+i;
					
					// The value posted for this input is written back into it, so the typed
					// criteria survive the postback.
					String hiddenSearchValue = Utils.getParaStr(getRequest(), fieldHtmlId, "");
					
					out.println("<td style=\"text-align: left;\">");
					
					if(!oldFieldId.equals(fieldId)){//日期范围使用日期选择控件
						out.println("<input style=\" width:130px;\" type=\"text\" id=\""+fieldHtmlId+"\" name=\""+fieldHtmlId+"\" onfocus=\"WdatePicker({el:'"+fieldHtmlId+"'})\" value=\""+escapeHtml(hiddenSearchValue)+"\"/>");
					}
					else{						
						out.println("<input style=\" width:130px;\" type=\"text\" id=\""+fieldHtmlId+"\" name=\""+fieldHtmlId+"\" value=\""+escapeHtml(hiddenSearchValue)+"\"/>");
					}
					out.println("</td>");
					out.println("</tr></table></div>");
					
					resetScript += String.format("$('#%s').val('');",fieldHtmlId);
					
					// Adds a condition only for non-empty inputs and prefixes " and " when
					// searchWhere already has text. Single quotes are doubled in the browser.
					// Typing ab for NAME appends " NAME like '%ab%'".
					searchScript+="if($('#"+fieldHtmlId+"').val()!=\"\"){";
					searchScript+="if(searchWhere!=''){searchWhere+=' and '; }";
					if(!oldFieldId.equals(fieldId))//日期范围
					{
						// For a date bound, the first underscore field appends "> 'date 00:00:00'"
						// and the second "< 'date 23:59:59'".
						if(flag==1){
							searchScript+="searchWhere+=\" "+fieldId + " > '\"+$('#"+fieldHtmlId+"').val().replace(/'/g,\"''\")+\" 00:00:00'\";";
						}
						else if(flag==2){
							searchScript+="searchWhere+=\" "+fieldId + " < '\"+$('#"+fieldHtmlId+"').val().replace(/'/g,\"''\")+\" 23:59:59'\";";
						}
					}
					else 
					{
							searchScript+="searchWhere+=\" "+fieldId + " like '%\"+$('#"+fieldHtmlId+"').val().replace(/'/g,\"''\")+\"%'\";";
								
					}
					searchScript+="}";
					
					
					if(userSearchStr != "")
						userSearchStr+=" and ";
					
					// This server-side string chooses a range comparison by the column name
					// INFODATE, not by the underscore prefix.
					if("INFODATE".equals(fieldId)){
						if(flag==1){
							userSearchStr +=(fieldId + " > '"+hiddenSearchValue+" 00:00:00'");
						}
						else if(flag==2){
							userSearchStr +=(fieldId + " < '"+hiddenSearchValue+" 23:59:00'");
						}
					}else{
						userSearchStr +=(fieldId + " like '%"+hiddenSearchValue+"%'");
					}
				}
				out.println("</div>");
				out.println("<div style=\"text-align: center; padding: 15px\">");
					
				// The three state values are read back from the posted form, so a search started
				// before the postback stays registered.
				String hiddenOrgValValue = Utils.getParaStr(getRequest(), hiddenOrgValId, "");
				String hiddenOrgValIsRegValue = Utils.getParaStr(getRequest(), hiddenOrgValIsRegId, "");
				String hiddenHasSearchValue = Utils.getParaStr(getRequest(), hiddenHasSearchId, "");
				
				String resetDisplay = "";
				// The cancel button stays hidden until a search has set the has-search flag.
				if("".equals(hiddenHasSearchValue)){
					resetDisplay = "display:none;";
				}
				
				out.println("<input id='"+hiddenOrgValId+"'"+" name='"+hiddenOrgValId+"' type='hidden' value=\""+escapeHtml(hiddenOrgValValue)+"\"/>");
				out.println("<input id='"+hiddenOrgValIsRegId+"'"+" name='"+hiddenOrgValIsRegId+"' type='hidden' value='"+escapeHtml(hiddenOrgValIsRegValue)+"'/>");
				out.println("<input id='"+hiddenHasSearchId+"'"+" name='"+hiddenHasSearchId+"' type='hidden' value='"+escapeHtml(hiddenHasSearchValue)+"'/>");
								
				out.println("<script type='text/javaScript'>");
				
				// Copies the saved original where string back into the where field, clears the
				// has-search flag and every input, and hides the panel.
				out.println("function resetSearchWhere"+this.id+"(){");
				out.println("$('#"+hiddenCidatatableWhereId+"').val($('#"+hiddenOrgValId+"').val());");
				out.println("$('#"+hiddenHasSearchId+"').val('');");
				out.println("hideSearchDiv('div"+this.id+"');");
				out.println(resetScript);
				out.println("}");
				
				out.println("function getSearchWhere"+this.id+"(){");
				out.println("$('#"+hiddenHasSearchId+"').val('true');");
				
				// Only the first search copies the current where string into orgVal and marks it
				// registered. Later searches therefore start from the original string instead of
				// adding onto an earlier search.
				out.println("if($('#"+hiddenOrgValIsRegId+"').val()==''){");
				out.println("var searchWhereVal = $('#"+hiddenCidatatableWhereId+"').val();");
				out.println("$('#"+hiddenOrgValId+"').val(searchWhereVal);");
				out.println("$('#" + hiddenOrgValIsRegId + "').val('true');}");
				
				// If the original where string is empty, the first condition gets no leading " and
				// ".
				out.println("var searchWhere=$('#"+hiddenOrgValId+"').val(); ");

				out.println(searchScript);
			
				out.println("$('#"+hiddenCidatatableWhereId+"').val(searchWhere);");
				out.println("hideSearchDiv('div"+this.id+"');");
				// Returning true lets the submit button post the form with the new where string.
				out.println("return true;");
				out.println("}");
				out.println("</script>");
				out.println("<input id=\"buttonSearch\" name=\"buttonSearch\" type=\"submit\" value=\"开始搜索\" " +
						"style=\"margin-left: 5px; margin-right: 5px;\" onclick=\"return getSearchWhere"+this.id+"()\"/>");
				out.println("<input id=\"buttonReset\" name=\"buttonReset\" type=\"submit\" value=\"取消搜索\" " +
						"style=\"margin-left: 5px; margin-right: 5px;"+resetDisplay+"\" onclick=\"resetSearchWhere"+this.id+"()\"/>");
				out.println("</div>");
				
				out.println("</div>");
			}
		} catch (Exception e) {
			// Any exception while writing the panel goes to the shared handler, and the parent's
			// end-tag result is still returned.
			ci.comm.Error.handler(e);
		}		
		return result;
	}

	/**
	 * 转义HTML属性值中的特殊字符
	 */
	private static String escapeHtml(String text) {
		// "&" is replaced first so the entities made by the later replacements are not escaped a
		// second time. Null is passed through as null.
		if(text == null)
			return null;
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
}
