/*
 * Writes a textarea's content: the posted value on a POST with a name, otherwise the bound row's
 * valcol value. Both are HTML-escaped, so markup characters show as text.
 */
package ci.tags;

import ci.adp.DataRow;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiTbox extends CiCtrl2 {
    private static final long serialVersionUID = 6972445483210852358L;

    public CiTbox() {
        super("textarea");
    }

    @Override
    public int doStartTag() throws JspException {
        // The content is printed after super.doStartTag, so it follows whatever opening markup
        // that call writes.
        int result = super.doStartTag();

        JspWriter out = pageContext.getOut();

        try {
            // 回传或数据行赋值
            if (isPostBack() && name != null) {    
            	String value = getPostValue();
            	if(value != null){
            		out.print(CiDataTable.escapeHtml(value));
            	}
            }
            
            //否则从数据源填充
            else{
                DataRow row = getDataRowTagObj();
                if(row != null && valcol != null){
                	out.print(CiDataTable.escapeHtml(row.getValue(valcol)));
                }
            }
        }
        catch (IOException e) {
            errorHandler(e);
        }

        return result;
    }

}
