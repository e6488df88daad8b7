/*
 * Renders an anchor whose text is a column value from the current data row, optionally shortened
 * by maxlen. doStartTag sets href and target as dynamic attributes before delegating to CiCtrl.
 * doEndTag prints the processed value and then runs the base end handling.
 */
package ci.tags;

import ci.adp.DataRow;
import ci.comm.StringUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiHref extends CiCtrl {
    private static final long serialVersionUID = 6972445483210852358L;

    private String maxlen;
    private String href;
    private String target;
    private String addstr;

    /**
     * @return the addstr
     */
    public String getAddstr() {
        return addstr;
    }

    /**
     * @param addstr the addstr to set
     */
    public void setAddstr(String addstr) {
        this.addstr = addstr;
    }

    public CiHref() {
        super("a");
    }

    public String getMaxlen() {
        return maxlen;
    }

    public void setMaxlen(String maxlen) {
        this.maxlen = maxlen;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public int doStartTag() throws JspException {
        this.setDynamicAttribute(null, "href", this.href);
        this.setDynamicAttribute(null, "target", this.target);
        return super.doStartTag();
    }

    @Override
    public int doEndTag() throws JspException {
        DataRow row = this.getDataRowTagObj();
        // Without a row or a valcol nothing is printed, and only the base end handling runs.
        if (row == null || valcol == null)
            return super.doEndTag();

        JspWriter out = pageContext.getOut();

        try {
            Object obj = row.getValue(this.valcol);
            // Shortening runs only for a non-blank maxlen and a non-null value, before format and
            // doValStrans. maxlen must parse as an int, or parseInt throws NumberFormatException,
            // which the IOException catch does not handle.
            if (StringUtils.isNotEmptyAndBlank(maxlen) && obj != null)
                obj = subTitle(obj.toString(), Integer.parseInt(maxlen), addstr);

            obj = format(obj);
            obj = this.doValStrans(obj);
            out.print(obj);

        } catch (IOException e) {
            this.errorHandler(e);
        }

        return super.doEndTag();
    }
}
