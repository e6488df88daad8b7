/*
 * Renders an iframe whose src is srcValue rewritten into a static .html path.
 */
package ci.tags;

import ci.comm.StringUtils;

import javax.servlet.jsp.JspException;

public class CiIframe extends CiCtrl2 {
    private static final long serialVersionUID = 6972445483210852358L;
    private String srcValue;

    public CiIframe() {
        super("iframe");
    }

    @Override
    public int doStartTag() throws JspException {
        if (StringUtils.isNotEmptyAndBlank(srcValue)) {
            // For example, list.jsp?id=5&t=2 becomes list_ci_id_5-t_2.html; the srcValue field
            // itself is overwritten.
            srcValue = srcValue.replace(".jsp", "").replace("?", "_ci_").replace("&", "-").replace("=", "_");
            this.setDynamicAttribute(null, "src", srcValue + ".html");
        }
        return super.doStartTag();
    }

    public String getSrcValue() {
        return srcValue;
    }

    public void setSrcValue(String srcValue) {
        this.srcValue = srcValue;
    }
}
