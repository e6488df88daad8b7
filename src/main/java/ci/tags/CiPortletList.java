/*
 * Renders a tabbed portlet for one fixed resource category. It reads that category's name, then
 * the categories linked below it, and prints a header bar with one tab per child name. Under the
 * header it prints one panel per tab, filled three links to a row from ut_cat_mddata for that
 * category id. Tab i and panel divtab i share the index i, so list and idlist must stay in step.
 * Only the first panel is visible at first; the others are written with display:none.
 */
package ci.tags;

import ci.adp.Query;
import ci.adp.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class CiPortletList extends CiTag 
{
	private static final long serialVersionUID=1;
	@Override
	public int doStartTag() throws JspException
	{
		  //查询指定栏目的名称及其下级栏目列表
		Table table=Query.select("select RCNAME from ut_cat_rescata t where t.trid=4305333");
		// Only the first row is read; its name becomes the header title.
		String name=table.getValueStr(0,"RCNAME");
		// Oracle START WITH / CONNECT BY follows the prscid-to-trid links from the fixed id.
		// Column 0 of the result is trid and column 1 is the name.
		table=Query.select("select trid,rcname from (select ut_cat_rscrsc.prscid,ut_cat_rscrsc.crscid,UT_CAT_RESCATA.* from UT_CAT_RESCATA ,ut_cat_rscrsc where UT_CAT_RESCATA.Trid = ut_cat_rscrsc.crscid) tab start with tab.trid='4305333' connect by  tab.prscid  = prior tab.trid");
		JspWriter out=pageContext.getOut();
		List<String> list=new ArrayList<String>();
		List<Integer> idlist=new ArrayList<Integer>();
		for(int i=0;i<table.Rows.length;i++)
		{
			// A row with exactly this name is left out of both lists, so no tab or panel is made
			// for it.
			if(!table.Rows[i][1].equals("热门服务"))
			{
				list.add(table.Rows[i][1]+"");
				// idlist runs parallel to list: entry i is the category id whose links fill panel
				// i.
				idlist.add(Integer.valueOf(table.Rows[i][0]+""));
			}
		}
   		try
		{
   			out.print("");
			out.print("<div class=\"portlet\" id=\"ptl2\">");
			out.print("<div class=\"portlet-content\">");
			out.print("<div id=\"zijiachechuxing\" style=\"float:right; \"><div style=\"width:800px;height:32px;background-color:#F4F4F4;margin-top:10px;border-right:solid 1px #EDEDED;border-left:solid 1px #EDEDED;border-top:solid 1px #EDEDED;\">");
			out.print("<div style=\"float:left;\">");
			out.print("<div style=\"width:14px;height:14px;margin-top:9px;margin-left:13px;background:url(images/4962/12.jpg);float:left;\">");
			out.print("</div>");
			out.print("<div style=\"font-size:16px;color:#D41D26;float:left;margin-top:4px;margin-left:14px;\">"+name+"</div>");
			out.print("</div>");
			out.print("<div style=\"height: 32px; line-height: 32px; border-left: 1px #CFCFCF solid;float:right;\">");
			out.print("<ul id=\"ulNav\" class=\"ULNav\">");
			for(int i=0;i<list.size();i++)
			{
				// Each tab passes its previous index, its own index and the last index to the page
				// script. With three tabs, tab 1 calls ChangeLiStyle('ulNav',0,1,2), and its
				// showdiv names the panel divtab1 printed below.
				out.print("<li id=\"litab"+i+"\" showdiv=\"divtab"+i+"\" class=\"SelLi\" onclick=\"ChangeLiStyle('ulNav',"+(i-1)+","+i+","+(list.size()-1)+");\" onmouseover=\"ChangeBackColor(this);\" onmouseout=\"DelBackColor(this);\">");
				out.print(list.get(i));
				out.print("</li>");
			}
			out.print("</ul>");
			out.print("</div>");
			out.print("</div>");
			out.print("<div style=\"width:800px;border-left:solid 1px #EDEDED;border-right:solid 1px #EDEDED;border-bottom:solid 1px #EDEDED;\">");
			out.print("<div id=\"divtab0\" style=\"height:327px;width:800px;\">");
			out.print("<table>");
			Table table2=Query.select("select INFONAME,ONLINEAD from ut_cat_mddata t where t.rscid="+idlist.get(0));
			if(table2.Rows.length!=0)
			{
				// Each pass uses up to three rows, because i is also advanced twice inside the
				// loop. With 5 rows, the first table holds rows 0 to 2 and the second holds rows 3
				// and 4 plus an empty third cell.
				for(int i=0;i<table2.Rows.length;i++)
				{
					out.print("<table style=\"width:800px;height:105px;margin-left:1px;\" cellpadding=\"0\" cellspacing=\"0\">");
					out.print("<tbody>");
					out.print("<tr>");
					out.print("<td>");
					out.print("<a href=\""+table2.Rows[i][1]+"\" target=\"_blank\">"+table2.Rows[i][0]+"</a>");
					out.print("</td>");
					i++;
					out.print("<td>");
					if(i<table2.Rows.length) out.print("<a href=\""+table2.Rows[i][1]+"\" target=\"_blank\">"+table2.Rows[i][0]+"</a>");
					out.print("</td>");
					i++;
					out.print("<td>");
					if(i<table2.Rows.length) out.print("<a href=\""+table2.Rows[i][1]+"\" target=\"_blank\">"+table2.Rows[i][0]+"</a>");
					out.print("</td>");
					out.print("</tr>");
					out.print("</tbody>");
					out.print("</table>");
				}
				
			}
			out.print("</table>");
			out.print("</div>");
			// Panels from 1 onward repeat the panel-0 layout but start hidden, and each runs its
			// own query with idlist.get(i).
			for(int i=1;i<list.size();i++)
			{
				out.print("<div id=\"divtab"+i+"\" style=\"height:327px;width:800px;display:none;\">");
				table2=Query.select("select INFONAME,ONLINEAD from ut_cat_mddata t where t.rscid="+idlist.get(i));
				if(table2.Rows.length!=0)
				{
					for(int j=0;j<table2.Rows.length;j++)
					{
						out.print("<table style=\"width:800px;height:105px;margin-left:1px;\" cellpadding=\"0\" cellspacing=\"0\">");
						out.print("<tbody>");
						out.print("<tr>");
						out.print("<td>");
						out.print("<a href=\""+table2.Rows[j][1]+"\" target=\"_blank\">"+table2.Rows[j][0]+"</a>");
						out.print("</td>");
						j++;
						out.print("<td>");
						if(j<table2.Rows.length) out.print("<a href=\""+table2.Rows[j][1]+"\" target=\"_blank\">"+table2.Rows[j][0]+"</a>");
						out.print("</td>");
						j++;
						out.print("<td>");
						if(j<table2.Rows.length) out.print("<a href=\""+table2.Rows[j][1]+"\" target=\"_blank\">"+table2.Rows[j][0]+"</a>");
						out.print("</td>");
						out.print("</tr>");
						out.print("</tbody>");
						out.print("</table>");
					}
					
				}
				out.print("</div>");
			}
			
			out.print("</div>");
			// 1 is Tag.EVAL_BODY_INCLUDE, so any tag body is rendered after this markup.
			return 1;
		}
		catch (IOException e)
		{
			// A write failure is only printed; the method still returns 1, and the partly written
			// markup stays in the output.
			e.printStackTrace();
		}
		return 1;
	}
}
