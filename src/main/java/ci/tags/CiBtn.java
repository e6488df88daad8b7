/*
 * A JSP tag that renders a plain button input. It sets the type to button and, when valcol is
 * present, sets the formatted value as the caption, then leaves rendering to CiCtrl. isClick
 * checks whether a given name was posted with the request. command and argment are only stored for
 * use elsewhere.
 */
package ci.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * CI按钮
 *
 */
public class CiBtn  extends CiCtrl {
	private static final long serialVersionUID = 3859783918502144695L;
	/**
	 * Command
	 */
	protected String command = null;
	/**
	 * Argment
	 */
	protected String argment = null;
	
	/**
	 * 以input标签初始化
	 */
	public CiBtn() {
		super("input");
	}
	
	public CiBtn(String tagName){
		super(tagName);
	}
	
	/**
	 * 是否点击
	 * @return
	 */
	public Boolean isClick(){
		// Non-null means the request carries a parameter with this control's name.
		if(this.pageContext.getRequest().getParameter(this.name) != null){
			return true;
		}
		return false;
	}
	/**
	 * 是否点击
	 * @return
	 */
	public Boolean isClick(String ctrlName){
		if(this.pageContext.getRequest().getParameter(ctrlName) != null){
			return true;
		}
		return false;
	}
	@Override
	public int doStartTag() throws JspException {
		
		// Type button does not submit the form by itself, unlike the submit input of the save tag.
		this.setDynamicAttribute(null, "type", "button");
		
		if(this.valcol != null){
			Object obj = this.valcol;
			obj = this.format(obj);
			this.setDynamicAttribute(null, "value", obj);
		}
		return super.doStartTag();
	}

	@Override
	public int doEndTag() throws JspException {
		// The page continues after the tag; no end markup is written here.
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
	
	
}
