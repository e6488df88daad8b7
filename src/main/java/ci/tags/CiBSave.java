/*
 * A JSP tag that renders a submit input and, when the posted form was sent by this button, saves
 * it through TableMan. It first sets the input's type and value. On a postback where this button's
 * name is in the request, it passes the request to TableMan.process. If that succeeds, it writes
 * an onload alert chosen by command, with an optional redirect to succhref. Rendering of the
 * element itself is left to CiCtrl.doStartTag, which runs after the processing.
 */
package ci.tags;

import ci.adp.TableMan;
import ci.page.Utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * CI保存按钮
 *
 */
public class CiBSave  extends CiCtrl {
	private static final long serialVersionUID = 3859783918502144695L;
	/**
	 * Command
	 */
	protected String command = null;
	/**
	 * Argment
	 */
	protected String argment = null;
	
	protected String succhref = null;
	protected String citrid = null;
	
	/**
	 * 以input标签初始化
	 */
	public CiBSave() {
		super("input");
	}
	
	public CiBSave(String tagName){
		super(tagName);
	}
	
	/**
	 * 是否点击
	 * @return
	 */
	public Boolean isClick(){
		// A browser posts a submit button's name only for the button that was pressed, so a
		// non-null parameter means this control sent the form.
		if(pageContext.getRequest().getParameter(this.name) != null){
			return true;
		}
		return false;
	}
	/**
	 * 是否点击
	 * @return
	 */
	public Boolean isClick(String ctrlName){
		if(pageContext.getRequest().getParameter(ctrlName) != null){
			return true;
		}
		return false;
	}
	@Override
	public int doStartTag() throws JspException {
		
		// Type is forced to submit so that a click posts the form together with this button's
		// name, which isClick then detects.
		this.setDynamicAttribute(null, "type", "submit");
		
		if(this.valcol != null){
			Object obj = this.valcol;
			obj = this.format(obj);
			this.setDynamicAttribute(null, "value", obj);
		}
		
		// Only runs on a postback caused by this button, so other buttons on the same form do not
		// trigger a save.
		if(this.isPostBack() && (this.isClick())){
			TableMan tableman = new TableMan();
			HttpServletRequest request = (HttpServletRequest)this.pageContext.getRequest();
			
			if (tableman.process(request)) {
				JspWriter out = this.pageContext.getOut();
				try {
					// With succhref "list.jsp" and citrid "7" this builds alert then
					// location='list.jsp?trid=7'. With no succhref, only the alert is kept.
					String insert = String.format("alert('保存成功！');location='%s?trid=%s';", this.succhref, this.citrid); 
					if(succhref == null){
						insert = "alert('保存成功！');"; 
					}
					// command picks which of the three scripts is written; a value other than
					// Insert, Update or Delete writes no script.
					if(this.command.equals("Insert"))
						Utils.clientOnload(out, insert);
					
					String update = String.format("alert('更改成功！');location='%s?trid=%s';", this.succhref, this.citrid); 
					if(succhref == null){
						update = "alert('更改成功！');"; 
					}
					if(this.command.equals("Update"))
						Utils.clientOnload(out, update);
					String delete = String.format("alert('删除成功！');location='%s?trid=%s';", this.succhref, this.citrid);
					if(succhref == null){
						delete = "alert('删除成功！');";
					}
					if(this.command.equals("Delete"))
						Utils.clientOnload(out, delete);
				} catch (Exception e) {
					// Failures while writing the script are passed to the shared error handler and
					// are not rethrown.
					ci.comm.Error.handler(e);
				}
			}
		}
		
		
		return super.doStartTag();
	}

	@Override
	public int doEndTag() throws JspException {
		// EVAL_PAGE lets the rest of the JSP page continue after the tag.
		return Tag.EVAL_PAGE;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getArgment() {
		return argment;
	}

	public void setArgment(String argment) {
		this.argment = argment;
	}

	public String getSucchref() {
		return succhref;
	}

	public void setSucchref(String succhref) {
		this.succhref = succhref;
	}

	public String getCitrid() {
		return citrid;
	}

	public void setCitrid(String citrid) {
		this.citrid = citrid;
	}
	
	
}
