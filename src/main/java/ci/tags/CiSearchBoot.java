/*
 * Renders a search button and a modal dialog that together build a SQL-style where condition in
 * the browser. doStartTag turns the input into a button whose data-target points at the modal with
 * id "myModal"+id, and doEndTag writes that modal after the input. Each entry in fields becomes a
 * text box filled from the request parameter of the same name. The generated getSearchWhere
 * function joins the non-empty boxes into a condition and stores it in the table's hidden where
 * field. Three hidden inputs carry the original where value, whether it was saved, and whether a
 * search ran from one post to the next.
 */
package ci.tags;

import ci.comm.StringUtils;
import ci.page.Utils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * 列表搜索组件
 *
 */
public class CiSearchBoot extends CiCtrl {

	private static final long serialVersionUID = 6972445483210852358L;
    
	public CiSearchBoot(){
		super("input");
	}
	
	/**
	 * Must be set before doEndTag, which splits it outside the try block. Each entry needs a colon
	 * because the label is read from index 1; an entry without one throws inside the try, is
	 * logged, and leaves the modal markup partly written.
	 */
	String fields;	// 列名1:显示名1;列名2:显示名2，列名以_开头表示日期
	String value;	// 显示名字
	
	public String getValue() {return value;}
	public void setValue(String value) {this.value = value;}
	
	public String getFields() {return fields;}
	public void setFields(String fields) {this.fields = fields;}
	
	String[] fieldsValues=null;	 // 当前字段拆分值
	String[] fieldsArray=null;
	
	@Override
	public int doStartTag() throws JspException {
		
		setDynamicAttribute(null,"type", "button");
		setDynamicAttribute(null,"data-toggle", "modal");
		// The target must match the modal id written in doEndTag, so both are built as "myModal" +
		// id.
		setDynamicAttribute(null,"data-target", "#myModal" + id);
		
		// 如果value为空或空格,则,不显示该文本框
		if (StringUtils.isEmptyOrBlank(value))
			setDynamicAttribute(null,"style", "display:none;");
		else{
			setDynamicAttribute(null,"value", value);
		}
		return super.doStartTag();
	}
	
	@Override
	public int doEndTag() throws JspException {
		int result = super.doEndTag();
		JspWriter out = pageContext.getOut();
		
		fieldsArray = fields.split(";");
		
		try {
			// Without an id no modal is written, though the button from doStartTag is still
			// output.
			if(id != null){
				out.println("<div class=\"modal fade\" id=\"myModal" + id + "\" tabindex=\"-1\" role=\"dialog\"" +
                " aria-labelledby=\"myModalLabel\" aria-hidden=\"true\">"+
                "<div class=\"modal-dialog\">" +
                	"<div class=\"modal-content\" style=\"width: 450px;' \">"+
                		"<div style='background-color:#6fb3e0;padding:10px;' id=\"searchtitle\">" +
                			 "<button type=\"button\" class=\"close\" data-dismiss=\"modal\" aria-hidden=\"true\">&times;</button>" +
                			 "<h4 class=\"modal-title\" style='color:#fff'>");
				out.println("高级搜索");
				out.println("</h4></div><div class=\"modal-body\"><div class=\"form-horizontal\" role=\"form\">");
				//隐藏值
				
				String hiddenCidatatableWhereId = "hidden_" + cidatatable + "_where"	;
				String hiddenOrgValId = "hidden_" + cidatatable + "_orgVal";
				String hiddenOrgValIsRegId = "hidden_" + cidatatable + "_orgValIsReg";
				String hiddenHasSearchId = "hidden_" + id + "_HasSearchId";
				
				String searchScript = "";
				String userSearchStr = "";//用户搜索提交不映像到searchwhere
				String resetScript = "";
				
				// flag counts the underscore fields seen so far and is not reset per field. The
				// first date field gets flag 1 and a "greater than" start-of-day bound; the second
				// gets flag 2 and a "less than" end-of-day bound.
				int flag = 0;//0:不是日期；1:大于；2:小于
				for (int i = 0; i < fieldsArray.length; i++) {
					fieldsValues = fieldsArray[i].split(":");
				
					out.println("<div class=\"form-group\" style='padding:2px;'><label  class=\"col-sm-4 control-label text-right\" style=\"width: 110px;\">");
					out.println(fieldsValues[1]);
					out.println("</label><div class=\"col-sm-8\">");
					
					String fieldId = fieldsValues[0];
					String oldFieldId = fieldId;
					
					if(fieldId.startsWith("_")){
						fieldId = fieldId.substring(1,fieldId.length());
						flag++;
					}
					
					// Example: id "s1" and fields "_ctime:From;_ctime:To;name:Name" give
					// s1_ctime0, s1_ctime1 and s1_name2. The index suffix keeps two boxes on the
					// same column distinct.
					String fieldHtmlId = id + "_" + fieldId + i;
					
					//从request中把这些搜索框的值取出
					String hiddenSearchValue = Utils.getParaStr(getRequest(), fieldHtmlId, "");
					
					// A stripped underscore marks a date column, so this box opens a WdatePicker
					// on focus.
					if(!oldFieldId.equals(fieldId)){
						out.println( "<input style=\" width:280px;\" class=\"form-control\" type=\"text\" id=\"" 
									+ fieldHtmlId + "\" name=\"" + fieldHtmlId + "\""
									+ " onfocus=\"WdatePicker({el:'"+fieldHtmlId+"'})\"" 
									+ " value=\""+ CiDataTable.escapeHtml(hiddenSearchValue) + "\"/>");
					}else{
						out.println( "<input style=\" width:280px;\" class=\"form-control\" type=\"text\" id=\""+ fieldHtmlId + "\""
									+ " name=\"" + fieldHtmlId + "\""
									+ " value=\"" + CiDataTable.escapeHtml(hiddenSearchValue) + "\"/>");
					}
						
					out.println("</div></div>");
					
					// resetScript and searchScript collect JavaScript for each field; they are
					// emitted later inside resetSearchWhere and getSearchWhere.
					resetScript += String.format("$('#%s').val('');", fieldHtmlId);
					searchScript += "if($('#"+fieldHtmlId+"').val()!=\"\"){";
					searchScript += "if(searchWhere!=''){searchWhere+=' and '; }"; 
					
					if(!oldFieldId.equals(fieldId)){
						if(flag==1){
							// Single quotes in the typed value are doubled before it goes into the
							// quoted literal. If box s1_ctime0 holds X, this appends " ctime > 'X
							// 00:00:00'".
							searchScript += "searchWhere+=\" "+fieldId+" > '\"+$('#"+fieldHtmlId+"').val().replace(/'/g,\"''\")+\" 00:00:00'\";";
						}else if(flag==2){
							searchScript += "searchWhere+=\" "+fieldId+" < '\"+$('#"+fieldHtmlId+"').val().replace(/'/g,\"''\")+\" 23:59:59'\";";
						}
					}else{
						// Plain columns match anywhere in the value, for example name like
						// '%abc%'.
						searchScript += "searchWhere+=\" "+fieldId+" like '%\"+$('#"+fieldHtmlId+"').val().replace(/'/g,\"''\")+\"%'\";";
					}
					searchScript += "}";

					if(userSearchStr!="") userSearchStr +=" and ";
					
					if(!oldFieldId.equals(fieldId)){
						if(flag==1){
							userSearchStr += fieldId+ " > '"+ hiddenSearchValue +" 00:00:00'";
						}else if(flag==2){
							userSearchStr += fieldId+" < '"+hiddenSearchValue+" 23:59:59'";
						}
					}else{
						userSearchStr += fieldId+" like '%" + hiddenSearchValue + "%'";
					}
				}

				// 添加按钮
				out.println("</div></div><div class=\"modal-footer\" style='padding:3px;text-align:center'>");
				
				// 按钮JS
				// 如果记录原始搜索值
				
				//从request中取出隐藏域的值
				String hiddenOrgValValue = Utils.getParaStr(getRequest(), hiddenOrgValId,"");
				String hiddenOrgValIsRegValue = Utils.getParaStr(getRequest(), hiddenOrgValIsRegId, "");
				String hiddenHasSearchValue = Utils.getParaStr(getRequest(), hiddenHasSearchId, "");

				String resetDisplay = "";	
				// The cancel button is hidden through this class until a search flag comes back in
				// the request.
				if(hiddenHasSearchValue == ""){
					resetDisplay = "hidden";
				}
				
				out.println("<input id='"+ hiddenOrgValId +"'" + " name='" + hiddenOrgValId + "' type='hidden' value=\"" + CiDataTable.escapeHtml(hiddenOrgValValue) + "\"/>");//原始WhereStr
				
				out.println("<input id='"+ hiddenOrgValIsRegId +"'"+ " name='"  + hiddenOrgValIsRegId + "' type='hidden' value='" + CiDataTable.escapeHtml(hiddenOrgValIsRegValue) + "'/>");//原始whereStr是否保存
				
				out.println("<input id='"+ hiddenHasSearchId +"'"+ " name='" + hiddenHasSearchId	+ "' type='hidden' value='" + CiDataTable.escapeHtml(hiddenHasSearchValue) + "'/>");//是否进行过搜索
				
				out.println("<script type='text/javaScript'>");		
				// resetSearchWhere copies the saved original where value back into the table's
				// where field. It then clears the search flag, closes the modal and empties every
				// box.
				out.println("function resetSearchWhere"+id+"(){");//重置按钮点击触发
				out.println("$('#"+hiddenCidatatableWhereId+"').val($('#"+hiddenOrgValId+"').val());");//恢复原始searchWhere
				
				out.println("$('#"+hiddenHasSearchId+"').val('');");//进行了搜索的标记去掉
				out.println("$('#myModal"+id+"').modal('hide');");
				out.println(resetScript);//清空输入框字符
				
				out.println("}");
				
				out.println("function getSearchWhere"+id+"(){");
				out.println("$('#"+hiddenHasSearchId+"').val('true');");//表示点击过搜索按钮,查询时那个地方要用到
				//处理,如果点击了搜索,没事,这里是是否回退的记录点,只能记录一次
				out.println("if($('#"+hiddenOrgValIsRegId+"').val()==''){");
				out.println("var searchWhereVal = $('#"+hiddenCidatatableWhereId+"').val();");
				out.println("$('#"+hiddenOrgValId+"').val(searchWhereVal);");
				out.println("$('#"+hiddenOrgValIsRegId+"').val('true');}");
				//处理searchWhere
				out.println("var searchWhere=$('#"+hiddenOrgValId+"').val(); ");
				out.println(searchScript+"");
				out.println("$('#"+hiddenCidatatableWhereId+"').val(searchWhere);");
				// Returning true lets the submit button post the form carrying the new where
				// value.
				out.println("return true;");
				out.println("}");// getSearchWhere
				
				out.println("</script>");
				
				// 添加按钮
				out.println("<button type=\"submit\" class=\"btn btn-sm btn-danger\" " + "onclick=\"return getSearchWhere"+ id +"()\" style=\"width:80px;\">搜索</button>");
				// Both buttons are submit buttons, so cancelling also posts the form with the
				// restored where value.
				out.println("<button type=\"submit\" class=\"btn btn-sm btn-inverse "+resetDisplay+"\" " +
						"onclick=\"resetSearchWhere"+ id + "()\" style=\"width:80px;\">取消</button>");
				
				out.println("</div>"+"</div>"+"</div>"+"</div>");
			}
		} catch (Exception ex) {
			// 记录日志
			ci.comm.Error.handler(ex);
		}
		return result;
	}
}
