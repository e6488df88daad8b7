/*
 * A JSP tag that renders checkboxes during doStartTag, but only when a current DataRow and valcol
 * are both available. With textcol set, it writes one checkbox linked to a hidden input that holds
 * one of two values from selvalues. Without textcol, it writes one checkbox per data source row,
 * or failing that, one per "label:value" entry of selvalues. Posted values decide which boxes are
 * checked. Every path returns EVAL_BODY_INCLUDE.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.TablePager;
import ci.comm.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * CI复选框
 *
 */
public class CiCheck extends CiCtrl{
	private static final long serialVersionUID = 6737673126401042470L;
	/**
	 * 以input标签初始化
	 */
	public CiCheck() {
		super("input");
	}
	
	@Override
	public int doStartTag() throws JspException {
		int result = Tag.EVAL_BODY_INCLUDE;
		//全局记录
		DataRow rowData = this.getDataRowTagObj();
		if (rowData != null) {
			if (this.valcol != null) {
				
				
				// The values posted for this control, compared against each checkbox value in the
				// list modes.
				String[] checkedValues = this.getPostValues();
				//输出内容
				JspWriter out = this.pageContext.getOut();
				
				try {
					//如果单个栏位，检测配置
					if(StringUtils.isNotEmptyAndBlank(this.textcol)){
						
						// In single mode the starting value comes from the valcol column of the
						// current row.
						String checkedValue = rowData.getValueStr(this.valcol);
						
						//检测值
						String[] selvaluesArray = StringUtils.isEmptyOrBlank(this.selvalues) ? new String[0] : this.selvalues.split(";");
						if(selvaluesArray.length == 0)
							selvaluesArray = new String[]{"是","否"};
						else if(selvaluesArray.length == 1)
							selvaluesArray = new String[]{selvaluesArray[0],selvaluesArray[0]};
						
						// On a postback the posted hidden value replaces the row value, so the
						// user's last choice is shown.
						if(this.isPostBack()){
							//设置选中值
							checkedValue = this.getPostValue();
						}
						//输出隐藏值
						out.print("<input type=\"hidden\"");
						//取得ID
						out.print(String.format(" id=\"%s\"", this.id)); 
						//name
						out.print(String.format(" name=\"%s\"", this.name));
						//checkedValue
						out.print(String.format(" value=\"%s\"/>", escapeHtml(checkedValue)));
						
						
						out.print("<input type=\"checkbox\"");

						//取得ID
						String _id = String.format("%s_check", this.id);
						//name
						String _name = this.textcol;
						String _value = checkedValue;
						
						//取得ID
						out.print("id=\"");
						out.print(_id);
						out.print("\" ");
						//name
						out.print("name=\"");
						out.print(_id);
						out.print("\" ");
						
						this.outHtmlAttributes(out,false);
						//value
						out.print(" value=\"");
						out.print(escapeHtml(checkedValue));
						out.print("\"");
						
						// The click handler copies the first or second selvalues entry into the
						// hidden input, according to the checked state.
						out.print(String.format(" onclick=\"var obj=%s;if(this.checked){obj.value='%s'}else{obj.value='%s';}\"", "document.getElementById('" + this.id + "')",selvaluesArray[0],selvaluesArray[1]));
							
						
						//checked
						if(_value.equals(selvaluesArray[0])){
							out.print(" checked=\"checked\"");
						}
						//结束符
						out.print("/>");
						
						out.print("<label style=\"cursor:pointer\" for=\"");
						out.print(_id);
						out.print("\">");
						out.print(_name);
						out.print("</label>");
					}
					else{
					
					
						//声明变量
						TablePager ciDataSource = this.getCiDataSource();
						//判断是否可用
						if (ciDataSource != null) {
							//循环记录
							for (int i = 0; i < ciDataSource.Rows.length; i++) {
								//如果小于2列，退出
								if(ciDataSource.Cols.length < 2){
									// A data source with fewer than two columns renders no
									// checkboxes. Column 0 is the label and column 1 the value.
									break;
								}
								//取得一行数据
								DataRow drow = ciDataSource.getDataRowByIndex(i);
								//name
								String _name = drow.getValueStr(0);
								//value
								String _value = drow.getValueStr(1);

								//复选框开始标记
								out.print("<input type=\"checkbox\"");
								//取得ID
								String _id = String.format("%s_%s", id, i);
								
								//name是空的，取得ID来命名
								if(this.name == null)
									this.name = _id;
								//取得ID
								out.print("id=\"");
								out.print(_id);
								out.print("\" ");
								//name
								out.print("name=\"");
								out.print(this.name);
								out.print("\" ");
								
								this.outHtmlAttributes(out,false);
								//value
								out.print(" value=\"");
								out.print(escapeHtml(_value));
								out.print("\"");
								
								// A blank value is never marked checked.
								if(StringUtils.isNotEmptyAndBlank(_value)){
									//检测是否为选中值
									for(int j=0;j<checkedValues.length;j++){
										//checked
										if(checkedValues[j].equals(_value)){
											out.print(" checked=\"checked\"");
											
										}
									}
								}
									

								//结束符
								out.print("/>");
								
								out.print("<label style=\"cursor:pointer\" for=\"");
								out.print(_id);
								out.print("\">");
								out.print(escapeHtml(_name));
								out.print("</label>");
							}
							// When a data source exists, selvalues is not used.
							return result;
						} else{
							//设置值
							if(this.selvalues == null){
								//直接退出
								return result;
							}
						}
						//设置值
						if(this.selvalues != null){
							//声明变量
							String[] selvaluesArray = this.selvalues.split(";");
							//循环记录
							for (int i = 0; i < selvaluesArray.length; i++) {
								//分割值、名
								String[] nameValue = selvaluesArray[i].split(":");
								//如果有值
								if(nameValue.length > 0){
									//名
									String _name = nameValue[0];
									//如果有值
									String _value = null;
									if(nameValue.length > 1){
										_value = nameValue[1];
									}
									else{
										_value = _name;
									}

									//复选框开始标记
									out.print("<input type=\"checkbox\"");
									//取得ID
									String _id = String.format("%s_%s", id, i);
									//name是空的，取得ID来命名
									if(this.name == null)
										this.name = _id;
									//取得ID
									out.print("id=\"");
									out.print(_id);
									out.print("\" ");
									//name
									out.print("name=\"");
									out.print(this.name);
									out.print("\" ");
									
									this.outHtmlAttributes(out,false);
									//value
									out.print(" value=\"");
									out.print(_value);
									out.print("\"");
									
									if(StringUtils.isNotEmptyAndBlank(_value)){
										//检测是否为选中值
										for(int j=0;j<checkedValues.length;j++){
											//checked
											if(checkedValues[j].equals(_value)){
												out.print(" checked=\"checked\"");
												
											}
										}
									}
										

									//结束符
									out.print("/>");
									
									out.print("<label style=\"cursor:pointer\" for=\"");
									out.print(_id);
									out.print("\">");
									out.print(_name);
									out.print("</label>");
								}
							}
						}
						
					}
				}
				catch (IOException e) {
					// Write errors are passed to the control's error handler, and the method still
					// returns EVAL_BODY_INCLUDE.
					this.errorHandler(e);
				}
				
			}
		}
		
		return result;
	}

	/**
	 * 转义HTML属性值中的特殊字符
	 */
	private static String escapeHtml(String text) {
		// "&" is replaced first so later entities are not escaped twice. Null stays null.
		if(text == null)
			return null;
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
}
