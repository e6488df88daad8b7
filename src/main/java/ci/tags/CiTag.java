/*
 * Base JSP tag that writes an opening and closing HTML element named by tagName, with dynamic
 * attributes kept in two parallel lists. setDynamicAttribute records name/value pairs, and
 * outHtmlAttributes prints them as name="value" and by default clears them. doStartTag writes the
 * opening tag with the id and those attributes. It also gives subclasses the request, session and
 * response, and the POST check they use to choose between posted and bound values.
 */
package ci.tags;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class CiTag extends BodyTagSupport implements DynamicAttributes {

    private static final long serialVersionUID = 1L;
    /**
     * keys and values stay index-aligned: the value for keys.get(i) is values.get(i), in the order
     * the names were first set.
     */
    protected ArrayList<String> keys = new ArrayList<String>();
    protected ArrayList<Object> values = new ArrayList<Object>();

    protected String tagName;

    public CiTag() {
        super();
        tagName = "div";
    }
	
	public CiTag(String tagName) {
		super();
		this.tagName = tagName;
	}

	public void errorHandler(Exception e) {
		ci.comm.Error.handler(e);
	}
    public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
        // Setting a name again replaces its value in place, so the name keeps its first position
        // and is printed once.
        int index = keys.indexOf(localName);

        if (index == -1) {
            keys.add(localName);
            values.add(value);
        } else {
            // 属性值替换掉
            values.set(index, value);
        }

    }

    @Override
    public void release() {
        super.release();

        keys.clear();
        values.clear();
        // The lists are dropped rather than just emptied, so the handler holds no attribute values
        // once released.
        keys = null;
        values = null;
    }

    /**
     * 输出一些通用的Html属性
     * 
     * @param out
     *            输出流
     * @throws JspException
     */
    public void outHtmlAttributes(JspWriter out) throws JspException {
        outHtmlAttributes(out, true);
    }

    /**
     * 输出一些通用的Html属性
     * 
     * @param out
     * @param isClear
     *            是否清空动态属性，当用于某些只想输出动态属性，其本身在dostartTag中没有调用到
     * @throws JspException
     */
    public void outHtmlAttributes(JspWriter out, boolean isClear) throws JspException {

        try {
            // 所有组件均有的属性
            for (int index = 0; index < keys.size(); index++) {
                out.print(keys.get(index));
                out.print("=\"");
                out.print(values.get(index));
                out.print("\" ");
            }
        } catch (IOException e) {
            errorHandler(e);
        }

        // Clearing after printing stops attributes set for one start tag from being printed again
        // by the next; CiSelect passes false to keep them.
        if (isClear) {
            keys.clear();
            values.clear();
        }
    }

    @Override
    public int doStartTag() throws JspException {
    	int result = EVAL_BODY_INCLUDE;

        // A null tagName makes both doStartTag and doEndTag write nothing.
        if (tagName == null)
            return result;

        JspWriter out = pageContext.getOut();

        // id不为空才输出该字串
        try {
            out.print("<");
            out.print(tagName);
            out.print(" ");
            if (id != null) {
                out.print("id=\"");
                out.print(id);
                out.print("\" ");
            }
            // 输出html属性
            outHtmlAttributes(out);
            out.print(">");

        } catch (IOException e) {
            errorHandler(e);
        }
        return result;
    }
    
    @Override
    public int doEndTag() throws JspException {
    	
    	int result = EVAL_PAGE;
    	
        if (tagName == null)
            return result;
        
        JspWriter out = pageContext.getOut();
        
        try {
            out.print("</");
            out.print(tagName);
            out.print(">");
        } catch (IOException e) {
        	// doStartTag only logs an IOException, but a failed closing tag is thrown to the JSP
        	// container as a JspException.
        	throw new JspException (e);
        }
        
        return result;
    }
    
    @Override
    public void doInitBody() throws JspException {
    	super.doInitBody();
    }
    
	@Override
	public void setBodyContent(BodyContent bodyContent) {
		super.setBodyContent(bodyContent);
	}
	
	
	/**
	 * 返回隐藏字段名字
	 * @param id
	 * @param field
	 * @return
	 */
	public static String getHiddenName(String id,String field){
		// Example: id "grid" and field "where" give "hidden_grid_where", the pattern CiSearchBoot
		// uses for its where field.
		return String.format("hidden_%s_%s", id,field);
	}
	
    /**
     * 以隐藏字段的方式，获取被选中的按钮值
     * 
     * @param request
     * @param id
     * @param field
     * @return
     */
    public static String getHiddenValue(HttpServletRequest request,String id,String field) {
    	// getParameter returns null when the request has no such parameter.
    	String result =request.getParameter( getHiddenName(id, field));
    	return result;
    }
    
    /**
     * 设置标签名
     * 
     * @param tagName
     */
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagName() {
        return tagName;
    }
    
    public Boolean isPostBack(){
    	// The HTTP method is upper-cased before the comparison, so only POST counts as a postback.
    	return getRequest().getMethod().toUpperCase().equals("POST");
    }
    
    public HttpSession getSession() {
    	
    	return pageContext.getSession();
    }
    
    
    public HttpServletRequest getRequest() {
    	return (HttpServletRequest) pageContext.getRequest();
    }
    
    public ServletResponse getResponse(){
    	return pageContext.getResponse();
    }
    
}
