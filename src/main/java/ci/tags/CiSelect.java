/*
 * Renders a select whose visible control has id and name "<id>_select". doEndTag adds a hidden
 * input that carries the chosen value under the tag's own id and name. Options come from the bound
 * data source when there is one, otherwise from the selvalues string. The onchange handler copies
 * each choice into the hidden input, so the server reads the value from there.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.TablePager;
import ci.comm.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiSelect extends CiCtrl {

	private static final long serialVersionUID = 1L;
	
	public CiSelect() {
		super("select");
	}

	@Override
	public int doStartTag() throws JspException {
		
		// 初始化时，如果回传，则使用回传值，否则以当前绑定数据行的值为默认值
		
		int result = EVAL_BODY_INCLUDE;
		DataRow rowData = getDataRowTagObj();
		// Without valcol neither tag method writes anything; doEndTag checks it too, so no lone
		// closing tag appears.
		if (valcol == null) return result;
		if (selectedValue == null) selectedValue = "";

		// 回传或数据行赋值
		if (isPostBack() && name != null) {
			selectedValue = getPostValue();
		}else if(rowData!=null&&rowData.getValueStr(valcol)!="") {
			selectedValue = rowData.getValueStr(valcol);
		}
		
		JspWriter out = pageContext.getOut();
		
		try {
			// 选择列表初始化
			

			out.print("<select ");

			String ctrlId = String.format("%s_select", id);
			out.print("id=\"");
			out.print(ctrlId);
			out.print("\" ");
			out.print("name=\"");
			out.print(ctrlId);
			out.print("\" ");

			// Passing false keeps the dynamic attributes in the lists after they are printed.
			outHtmlAttributes(out, false);

			out.print(String
					.format(new StringBuilder(
							" onchange=\"var selectVal = document.getElementById('")
							.append(ctrlId)
							.append("').value;")
							.append("document.getElementById('")
							.append(id)
							.append("').value = selectVal;\"")
							.toString()));
			out.print(">");

			// 绑定数据
			TablePager tableCiDataSource = getCiDataSource();

			if (tableCiDataSource != null) {
				// 按行循环
				for (int i = 0; i < tableCiDataSource.Rows.length; i++) {

					// A source with fewer than two columns gives no options; column 0 is the text
					// and column 1 the value.
					if (tableCiDataSource.Cols.length < 2)
						continue;

					DataRow row = tableCiDataSource.getDataRowByIndex(i);
					String selectText = row.getValueStr(0);
					String selectValue = row.getValueStr(1);

					// 输出控件选项
					out.print("<option ");
					out.print(" value=\"");
					out.print(selectValue);
					out.print("\"");

					// 首个选项，若值不存在，则设其值选中
					if (i == 0 && "".equals(selectedValue))
						selectedValue = selectValue;

					if (selectValue.equals(selectedValue)) {
						out.print(" selected=\"selected\"");
					}

					out.print(">");
					out.print(selectText);
					out.print("</option>");
				}


				return result;
			}

			// 通过字符串初始化下拉选项，格式形如：a;b;c 或 文本:值;文本:值
			if (StringUtils.isNotEmptyAndBlank(selvalues)) {

				String[] selvaluesArray = selvalues.split(";");
				
				// 通过字符串分隔没有值，则将值设为空
				if(selvaluesArray[0].equals(""))
					selvaluesArray=new String[] {""};
					
				for (int i = 0; i < selvaluesArray.length; i++) {
					String selectText = selvaluesArray[i];
					String selectValue = selectText;

					String[] selectKeyValues = selectText.split(":");
					if (selectKeyValues.length == 2) {
						selectText = selectKeyValues[0];
						selectValue = selectKeyValues[1];
					}

					out.print("<option ");

					if (i == 0 && "".equals(selectedValue))
						selectedValue = selectValue;

					if (selectValue.equals(selectedValue))
						out.print(" selected=\"selected\"");

					out.print(" value=\"");
					out.print(selectValue);
					out.print("\">");
					out.print(selectText);
					out.print("</option>");
				}

				return result;
			}
		} catch (IOException e) {
			errorHandler(e);
		}

		return result;
	}

	@Override
	public int doEndTag() throws JspException {
		int result = EVAL_PAGE;
		if (valcol == null) return result;
		JspWriter out = pageContext.getOut();
		try {
			out.print("</select>");
			out.print("<input type=\"hidden\"");
			out.print(String.format(" id=\"%s\"",id));
			out.print(String.format(" name=\"%s\"",name));
			out.print(String.format(" value=\"%s\"/>",CiDataTable.escapeHtml(selectedValue)));

		} catch (IOException e) {
			errorHandler(e);
		}
		return result;
	}
}
