/*
 * Renders a text input whose value is the posted value on a POST with a name. Otherwise the value
 * is the bound row's valcol value passed through format, with an onchange attribute from
 * getValidStr for that column.
 */
package ci.tags;

import ci.adp.DataRow;

import javax.servlet.jsp.JspException;

public class CiText extends CiCtrl2 {

    private static final long serialVersionUID = 6972445483210852358L;

    public CiText() {
        super("input");
    }

    @Override
    public int doStartTag() throws JspException {

        setDynamicAttribute(null, "type", "text"); // 设置输入框类型

        // 回传或数据行赋值
        if (isPostBack() && name != null) {
        	String value = getPostValue();
        	setDynamicAttribute(null, "value", value);
        }
        
        //否则从数据源填充
        else {
            DataRow row = getDataRowTagObj();
            if (row != null && valcol != null) {
            	Object obj = row.getValue(valcol);
                setDynamicAttribute(null,"onchange",getValidStr(row,valcol));
                obj = format(obj);
                
                setDynamicAttribute(null, "value", obj); // 设置初始值
            }
        }
        
        // The attributes are set before super.doStartTag so they are in place when the opening tag
        // is written.
        return super.doStartTag();
    }
}
