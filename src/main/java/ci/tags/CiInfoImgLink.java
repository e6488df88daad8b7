/*
 * Renders an anchor wrapping an image, both taken from a DataRow stored as a request attribute
 * named by dataRowId. doStartTag sets the link from the row's ONLINEAD column and the target from
 * the target attribute. doEndTag writes an img tag whose src is the imgColName column value. Both
 * methods look the row up separately; without a row the href is set to empty and no image is
 * written.
 */
package ci.tags;

import ci.adp.DataRow;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * 点击图片超级链接
 */
public class CiInfoImgLink extends CiCtrl {
    private static final long serialVersionUID = 6972445483210852358L;
    private String maxlen;
    private String href;
    private String target;
    private String addstr;
    private String infoId;
    /**
     * Name of the request attribute that holds the DataRow read in both tag phases.
     */
    private String dataRowId;
    private String imgColName;
    private String imgStyle;

    /**
     * @return the infoId
     */
    public String getInfoId() {
        return infoId;
    }

    /**
     * @param infoId the infoId to set
     */
    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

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

    public CiInfoImgLink() {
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
        String hrefLink = "";
        // The attribute must hold a DataRow, or the cast throws ClassCastException; an absent
        // attribute yields null and an empty href.
        DataRow row = (DataRow) pageContext.getRequest().getAttribute(this.getDataRowId());
        if (row != null)
            hrefLink = row.getValueStr("ONLINEAD");
        this.setDynamicAttribute(null, "href", hrefLink);
        this.setDynamicAttribute(null, "target", this.target);
        return super.doStartTag();
    }

    @Override
    public int doEndTag() throws JspException {

        // Same lookup as in doStartTag; with no row only the base end handling runs.
        DataRow row = (DataRow) pageContext.getRequest().getAttribute(this.getDataRowId());
        if (row == null)
            return super.doEndTag();

        JspWriter out = pageContext.getOut();

        try {
            Object obj = row.getValue(this.getImgColName());

            // The column value goes through format and doValStrans before it is placed in src, and
            // imgStyle is inserted as given into the style attribute.
            obj = format(obj);
            obj = this.doValStrans(obj);
            obj = new StringBuilder("<img style=\"")
                    .append(this.imgStyle).append("\" src=\"").append(obj).append("\"></img>");
            out.print(obj);

        } catch (IOException e) {
            this.errorHandler(e);
        }

        return super.doEndTag();
    }

    /**
     * @return the dataRowId
     */
    public String getDataRowId() {
        return dataRowId;
    }


    public void setDataRowId(String dataRowId) {
        this.dataRowId = dataRowId;
    }


    /**
     * @return the imgColName
     */
    public String getImgColName() {
        return this.imgColName;
    }


    public void setImgColName(String imgColName) {
        this.imgColName = imgColName;
    }


    /**
     * @return the imgStyle
     */
    public String getImgStyle() {
        return imgStyle;
    }


    public void setImgStyle(String imgStyle) {
        this.imgStyle = imgStyle;
    }
}
