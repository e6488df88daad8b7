/*
 * Renders a password input whose value is the posted value on postback, and otherwise the bound
 * data row's valcol column; the base tag then prints it.
 */
package ci.tags;

import ci.adp.DataRow;

import javax.servlet.jsp.JspException;

public class CiPwd extends CiCtrl {
	private static final long serialVersionUID = -3575655003263478309L;

	public CiPwd() {
		super("input");
	}

	@Override
	public int doStartTag() throws JspException {
		setDynamicAttribute(null, "type", "password");
		if (isPostBack() && name != null) {
			String value = getPostValue();
			setDynamicAttribute(null, "value", value);
		} else {
			//如果没有回发，则显示和DataTable的关联字段的值
			DataRow row = getDataRowTagObj();

			if (row != null && valcol != null)
				setDynamicAttribute(null, "value", row.getValue(valcol));
		}

		// 调用基类标签的方法，显示标签。
		return super.doStartTag();
	}
}
