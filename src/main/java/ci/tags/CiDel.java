/*
 * A submit-button tag that, when the post carries its own name, applies a batch command to the
 * checked rows. Row ids come from the checkbox parameter named by checkboxname, or from checkdel
 * when that is absent. command chooses between deleting rows and setting PUBSTATE, ISDEL or
 * ISAUDIT, each done through a Table for the table named by cidatatable. An alert is queued
 * through Utils.clientOnload for each command that changed at least one row.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.adp.Table;
import ci.page.Utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiDel extends CiCtrl {

	private static final long serialVersionUID = -3575655003263478399L;

	protected String checkboxname;
	public String getCheckboxname() {
		return checkboxname;
	}

	public void setCheckboxname(String checkboxname) {
		this.checkboxname = checkboxname;
	}

	protected String command=null;
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getSucchref() {
		return succhref;
	}

	public void setSucchref(String succhref) {
		this.succhref = succhref;
	}

	protected String succhref=null;


	protected String citrid=null;

	public CiDel() {
		super ("input");
	}

	@Override
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		// Forced to submit, so clicking posts the form with this control's name, which isClick
		// looks for.
		this.setDynamicAttribute(null, "type", "submit");

		// When valcol is set, its formatted value becomes the button label.
		if(valcol!=null)
		{
			Object obj = valcol;
			obj = format(obj);
			setDynamicAttribute(null, "value",obj);
		}
		try
		{
			if(this.isPostBack() && this.isClick())
			{
				HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
				String[] selValues = request.getParameterValues(this.checkboxname);
				if(selValues==null)
				{
					// Fallback when the checkbox name is unset or nothing under it was checked.
					selValues = request.getParameterValues("checkdel");
				}

				boolean tempDel = false;
				boolean tempUp = false;
				boolean tempDown = false;
				boolean tempAduit = false;
				boolean tempIsDel = false;
				boolean tempRests = false;
				// Commands are compared case-sensitively; an unknown command or an empty selection
				// changes nothing. Each flag records whether at least one id in the batch
				// succeeded, and a false result for one id does not stop the rest.
				if(selValues!=null&& "del".equals(this.command))
				{
					for(int i=0;i<selValues.length;i++)
					{
						if(!delAllValue(selValues[i]))
						{

						}
						else
						{
							tempDel = true;
						}
					}
				}
				else if (selValues!=null&&"up".equals(this.command)) {
					for(int i=0;i<selValues.length;i++)
					{
						if(!updateStateValue(selValues[i],"发布"))
						{

						}
						else {
							tempUp = true;
						}
					}
				}
				else if (selValues!=null&&"down".equals(this.command)) {
					for(int i=0;i<selValues.length;i++)
					{
						if(!updateStateValue(selValues[i],"待发"))
						{

						}
						else {
							tempDown = true;
						}
					}
				}
				else if (selValues!=null&&"rests".equals(this.command)) {
					for(int i=0;i<selValues.length;i++)
					{
						if(!updateIsDel(selValues[i],"否"))
						{

						}
						else {
							tempRests = true;
						}
					}
				}
				else if (selValues!=null&&"isdel".equals(this.command)) {
					for(int i=0;i<selValues.length;i++)
					{
						if(!updateIsDel(selValues[i],"是"))
						{

						}
						else {
							tempIsDel = true;
						}
					}
				}
				else if (selValues!=null&&"audit".equals(this.command)) {//审核按钮
					for(int i=0;i<selValues.length;i++)
					{
						if(!updateAuditValue(selValues[i],"审核"))//执行是否为真  isaudit字段值为审核
						{
							
						}
						else {
							// Only rows whose ISAUDIT update succeeded also get PUBSTATE set; the
							// result of that second update is not checked.
							updateStateValue(selValues[i],"发布");
							tempAduit = true;
						}
					}
				}

				// Each flag is checked on its own.
				if(tempIsDel)
				{
					Utils.clientOnload(out, String.format("alert('%s')","消息已移动到回收站！"));
				}
				if(tempDel)
				{
					Utils.clientOnload(out, String.format("alert('%s')","删除成功！"));
				}
				if(tempUp)
				{
					Utils.clientOnload(out, String.format("alert('%s')","发布成功！"));
				}
				if(tempDown)
				{
					Utils.clientOnload(out, String.format("alert('%s')","撤销成功！"));
				}
				if(tempAduit)
				{
					Utils.clientOnload(out, String.format("alert('%s')","审核成功！"));
				}
				if(tempRests)
				{
					Utils.clientOnload(out, String.format("alert('%s')","还原成功！"));
				}

			}
		}
		catch(Exception e){
			// An exception, such as NumberFormatException from a non-numeric id, is printed and
			// skips the ids left in that loop; the button still renders.
			e.printStackTrace();
		}
		// CiCtrl renders the input element using the attributes set above.
		return super.doStartTag();
	}
	public boolean delAllValue(String trid)
	{
		Table deltable = new Table(cidatatable);
		// Integer.parseInt throws on a non-numeric id, and the caller catches it.
		return deltable.deleteRowById(Integer.parseInt(trid));
	}

	public boolean updateStateValue(String trid,String value)
	{
		Table table = new Table(cidatatable);
		DataRow row = table.queryDataRow(Integer.parseInt(trid));
		row.setValue("PUBSTATE", value);
		// The row from queryDataRow is modified and written back with updateDataRow.
		return table.updateDataRow(row);
	}

	public boolean updateIsDel(String trid,String value)
	{
		Table table = new Table(cidatatable);
		DataRow row = table.queryDataRow(Integer.parseInt(trid));
		row.setValue("ISDEL", value);
		return table.updateDataRow(row);
	}

	public boolean updateAuditValue(String trid,String value)
	{
		Table table = new Table(cidatatable);
		DataRow row = table.queryDataRow(Integer.parseInt(trid));
		row.setValue("ISAUDIT", value);
		return table.updateDataRow(row);
	}

	public String getHrefCmd()
	{
		return String.format("return Delinfo();");
	}




	public String getHref(String text,String href)
	{
		return String.format("<input type=\"submit\" name=\"del\" value=\"%s\" onclick=\"%s\"/>",text,href);
	}

	/**
	 * Built from cidatatable, so the names match the hidden_<id>_<key> fields written by the
	 * CiDataTable with that id.
	 */
	public String getHiddenName(String key) {
		return String.format("hidden_%s_%s", this.cidatatable, key);
	}

	public String getHiddenValue(String key) {
		return this.pageContext.getRequest().getParameter(this.getHiddenName(key));
	}

	public String getCitrid() {
		return citrid;
	}

	public void setCitrid(String citrid) {
		this.citrid = citrid;
	}

	public Boolean isClick()
	{
		// A submit input's name is sent only when that button submitted the form, so this tells
		// which button posted.
		if(this.pageContext.getRequest().getParameter(this.name)!=null)
		{
			return true;
		}
		return false;
	}

	public Boolean isClick(String ctrlName)
	{
		if(this.pageContext.getRequest().getParameter(ctrlName)!=null)
		{
			return true;
		}
		return false;
	}


}
