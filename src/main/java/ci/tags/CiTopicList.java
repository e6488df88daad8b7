/*
 * Renders a JSP tag listing the child categories of the category whose id is given in resid, found
 * through the ut_cat_rscrsc parent-to-child link table. doStartTag runs one query, then writes a
 * left sidebar with one table row per child name, a hidden dialog with one checkbox per child, and
 * a jQuery script that opens the dialog from a button. The body is always included, even when
 * writing fails.
 */
package ci.tags;

import ci.adp.Query;
import ci.adp.Table;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * 服务列表标签
 * 
 *
 */
public class CiTopicList  extends CiTag{
	private static final long serialVersionUID = 1L;
	private String resid;
	public CiTopicList(){
        super("!--");
    }
	public String getResid() {
		return resid;
	}
	public void setResid(String resid) {
		this.resid = resid;
	}
	@Override
	public int doStartTag(  ) {
		try 
		{
			// resid goes straight into the SQL text, so only numeric ids are let through
			String safeResid = (resid != null && resid.matches("-?\\d+")) ? resid : "null";
			// For example "12" passes unchanged, while "12a" or a null resid becomes the literal
			// null; then t2.trid=null matches no row in SQL and both loops render nothing.
			Table topList=Query.select(
					"select rcname,trid from ut_cat_rescata where trid in(select t1.crscid from ut_cat_rscrsc t1,ut_cat_rescata t2 "
					+ "where t1.prscid=t2.trid and t2.trid="+safeResid+")");

			JspWriter out=pageContext.getOut();
			out.println("<div  style=\"width:1000px;margin-top:10px;margin-left:auto;margin-right:auto; \"><div  style=\"float:left; \"><div style=\"width:185px;height:100%;\">");
			out.println( "<div style=\"width:185px;height:33px;border-top:solid 1px #EFEFEF;border-bottom:solid 1px #EFEFEF;background-color:#F4F4F4;\">");
			out.println("<div style=\"width:16px;height:17px;margin-top:9px;margin-left:22px;background:url(images/4962/11.jpg);float:left;\">");
			out.println("</div>");                      
			out.println(" <div style=\"font-size:16px;color:#D41D26;float:left;margin-top:5px;margin-left:22px;\" id='divShow'>");
			out.println("服务主题");
			out.println("</div>");
			out.println("</div>");
			out.println("<div id=\"tableft\" style=\"width:185px;background-color:#F5F5F5;\">");
			out.println(" <table style=\"height:15px;width:185px;font-size:14px;color:#6B6B6B;\">");
			// Column 0 is rcname and column 1 is trid, following the order in the select list.
			for(int i=0;i<topList.Rows.length;i++){
			out.println("<tr>");
			out.println("<td class=\"blueClass\"  onclick=\"this.className='clickClass'\" onmouseover=\"this.className='greenClass'\" style=\"font-size:14px;\" onmouseout=\"this.className='blueClass'\">"	+ topList.Rows[i][0]);
			out.println("</td></tr>");
			}
			out.println(" </table>");
			out.print("<input type=\"button\" style='float:right;' id=\"openEidt\" value=\" 设置\"  />");
			out.print(" <div id='dialogEdit' title='服务领域主题设置' style='display:none;'>");
			        for(int i=0;i<topList.Rows.length;i++){
			        // Each checkbox carries the child's trid as its value and shows rcname as its
			        // label.
			        out.println("<input type='checkbox' value='"+topList.Rows[i][1]+"' name='checkbox' class='checkbox' style='font-size:14px;'/>"+topList.Rows[i][0]+"<br/>");
			        }
			out.println("</div>");
			out.print("</div>");                                       
			out.println(" </div></div>"); 
			out.println("<script type=\"text/javascript\">");
			
	        out.println("$(function(){");
	        // Both statements run after DOM ready; autoOpen false keeps the dialog hidden until
	        // the button is clicked.
	        out.println("$(\"#openEidt\").click(function(){$(\"#dialogEdit\").dialog(\"open\");}); ");
	        out.println("$(\"#dialogEdit\").dialog({autoOpen: false, draggable:true, bgiframe: true,width:270,height:460,position:['top','right'], zIndex: 3999 ,modal:true,buttons: {\"确定\":function(){fun();$(this).dialog(\"close\"); }} });");
	       // Confirming only alerts the array of checked trid values; the shown script sends
	       // nothing to the server.
	       out.println( "function fun(){var chk_value =[];  $('input[name=\"checkbox\"]:checked').each(function(){ chk_value.push($(this).val());});alert(chk_value);alert(\"设置成功!\");};");
	        out.println("});");
			out.println("</script>");
			return EVAL_BODY_INCLUDE;
			
		} 
		catch (IOException e) 
		{e.printStackTrace();}
		
		// Reached only after an IOException, so the body is still included.
		return EVAL_BODY_INCLUDE;
	}
}
