/*
 * Renders a radio-button group from the first list available: the CiDataSource rows' first column,
 * the semicolon-separated selvalues, or a default two-item list. A hidden input named after the
 * tag carries the chosen value. The radios use a separate name, and their onclick handlers copy
 * the clicked value into the hidden input, so the form posts one value under name. The initially
 * checked value is the posted value on postback, and otherwise the bound row's valcol column.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.TablePager;
import ci.comm.StringUtils;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiRadio extends CiCtrl
{
	private static final long serialVersionUID = 1L;

	public CiRadio()
	{
		super("input");
	}

	@Override
	public int doStartTag() throws JspException
	{
		int result = 1;
		JspWriter out = pageContext.getOut();
		String[] selvaluesArray = null;
		String curSelValue = "";
		// Set to empty so the later equals check against it never meets null.
		if (selectedValue == null)
			selectedValue = "";
		try
		{
			TablePager tableCiDataSource = getCiDataSource();
			if (tableCiDataSource != null)//若指定了CiDataSource 标签，则从CiDataSource标签获取列表。
			{
				selvaluesArray = new String[tableCiDataSource.Rows.length];
				for (int i = 0; i < tableCiDataSource.Rows.length; i++)
				{
					DataRow row = tableCiDataSource.getDataRowByIndex(i);
					selvaluesArray[i] = row.getValueStr(0);
				}
			}
			else if (!StringUtils.isEmptyOrBlank(selvalues))//否则从自定义列表value中获取
			{
				// Empty items between separators become a placeholder label, so "a;;b" gives a,
				// placeholder, b. String.split drops trailing empty items.
				selvaluesArray = selvalues.split(";");
				for (int i = 0; i < selvaluesArray.length; i++)
					if (selvaluesArray[i].equals(""))
						selvaluesArray[i] = "[空]";
			}
			else
			{
				selvaluesArray = new String[] { "是", "否" };//默认列表
			}
			if (isPostBack())
				curSelValue = getPostValue();
			else
			{
				// With no postback and no valcol, curSelValue stays empty, so no radio is checked
				// and selectedValue is never consulted.
				if (!StringUtils.isEmptyOrBlank(valcol))
				{
					DataRow rowData = getDataRowTagObj();
					if (rowData == null)
						throw new JspException(String.format("标签对象“%s”已经设置了valcol属性但没有绑定数据行对象。", id));
					curSelValue = rowData.getValueStr(valcol);
					//检查获取的curSelValue值是否在列表中已经存在，如果不存在，则取列表中的第一个值。
					boolean isFinded = false;
					for (String value : selvaluesArray)
					{
						if (value.equals(curSelValue))
							isFinded = true;
					}
					// selectedValue matters only when the bound value is missing from the list. In
					// that case it replaces the first item, but only if it matches an entry.
					if (!isFinded && selvaluesArray.length > 0)
					{
						curSelValue = selvaluesArray[0];//若不存在，默认为列表中的第一个值。

						//若selectedValue非空且在列表中，则使用selectedValue的值。
						if (!"".equals(selectedValue))
						{
							for (String value : selvaluesArray)
							{
								if (value.equals(selectedValue))
									curSelValue = selectedValue;
							}
						}

					}
				}
			}
			out.print(String.format("<input type=\"hidden\" id=\"%s\" name=\"%s\" value=\"%s\"/>", id, name, CiDataTable.escapeHtml(curSelValue)));
			for (int i = 0; i < selvaluesArray.length; i++)
			{
				{
					String ctrName = String.format("%s_radio", name);
					// For name sex, item 1 gets the id sex_radio_1, and every item shares the name
					// sex_radio, which keeps the radios out of the posted sex field.
					String ctrlId = String.format("%s_radio_%d", name, i);
					out.print(String.format("<input type=\"radio\" id=\"%s\" name=\"%s\" ", ctrlId, ctrName));
					out.print(String.format(" value=\"%s\" ", selvaluesArray[i]));
					if (curSelValue.equals(selvaluesArray[i]))
						out.print(" checked=\"checked\" ");
					outHtmlAttributes(out, false);
					out.print(String.format(
							" onclick=\"var obj=document.getElementById('%s');if(this.checked){obj.value='%s';}\"/>", id, selvaluesArray[i]));//当单击radio时，改变隐藏控件值。
					out.print(String.format("<label for=\"%s\" onclick=\"var obj=document.getElementById('%s');obj.value='%s';\">%s</label>", ctrlId, id,
							selvaluesArray[i], selvaluesArray[i]));//当单击标签时，改变隐藏控件值。
				}
			}
			return result;
		}
		catch (Exception e)
		{
			throw new JspException(e);
		}
	}

	@Override
	public int doEndTag() throws JspException
	{
		// 6 is Tag.EVAL_PAGE, so the rest of the page is processed.
		return 6;
	}
}
