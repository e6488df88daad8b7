/*
 * Writes option elements from every row of the table behind the bound data row, taking values from
 * valcol and labels from textcol. The selected option is the one whose value, as a string, equals
 * selValue. On a POST with a name, selValue is replaced by the posted value.
 */
package ci.tags;

import ci.adp.DataRow;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiSelecttext extends CiCtrl{

	protected String selValue;
	private static final long serialVersionUID = 6972445483210852358L;

    public String getSelValue() {
        return selValue;
    }

    public void setSelValue(String selValue) {
        this.selValue = selValue;
    }

    public CiSelecttext(){
		super("select");
	}
	
	@Override
    public int doStartTag() throws JspException {
		int result = super.doStartTag();
		if (valcol == null) return result;
		
		if (isPostBack() && name != null) {
		    // 默认选中值的设置，从已提交的表单中获取
		    selValue = getPostValue();
        }
		
		JspWriter out = pageContext.getOut();
		
		try {
			
			// Without textcol, the label column is the value column.
			if(textcol == null){
				textcol = valcol;
			}
			
			// 选择条目数据初始化
			DataRow dataRow = getDataRowTagObj();
			
			// 通过数据填充	
			if (dataRow != null) {
				
				// 按行循环
				for (int i = 0; i < dataRow.rowTable.Rows.length; i++) {
					DataRow row = dataRow.rowTable.getDataRowByIndex(i);
					out.print("<option value=\"");
					
					Object value = row.getValue(valcol);
					
					out.print(value);
					out.print("\"");
					
					// Null values never match, so they are never marked selected.
					if (value != null && value.toString().equals(selValue)) {
						out.print(" selected=\"selected\"");
					}
					
					out.print(">");
					out.print(row.getValue(textcol));
					out.print("</option>");
				}
				return result;
			}
		} 
		catch (IOException e) {
			errorHandler(e);
		}
		return result;
	}
	 
}
