/*
 * Serves JSON edit and paging requests against the table named in the post: the request parameter
 * json carries from, cieditmode, Items and paging fields, and the same object is written back as
 * the response. Insert and Update read rows keyed Item0, Item1 and so on from Items, Delete
 * removes the row whose id is citrid, and Select appends the result page to the Items array.
 */
package ci.comm;

import ci.adp.DataRow;
import ci.adp.Query;
import ci.adp.Table;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AjaxJsonServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public void destroy() {
		super.destroy(); 
	}
	public JSONObject postitems=null;
	public Table jsonTable=null;
	public AjaxJsonServlet() {
		super();
	}
	public void doGet(final HttpServletRequest request, final HttpServletResponse response)throws ServletException, IOException {
		doPost(request, response);
	}
	/**
	 * doPost is synchronized because postitems and jsonTable live on the servlet instance and
	 * would otherwise be overwritten by concurrent requests.
	 */
	public synchronized void doPost(final HttpServletRequest request, final HttpServletResponse response)throws ServletException, IOException {
		
		String str = null;  
		response.setContentType("application/json;charset=utf-8");
		
		//获取jsonpost数据	
		postitems=JSONObject.fromObject(request.getParameter("json"));
		
    	//创建要操作的数据库表结构
		jsonTable=new Table(postitems.getString("from"),true);
    	
    	//获取操作类型 insert update dele select 
		String state=postitems.getString("cieditmode");
    	if(state.equals("Insert")){
    		
			JSONObject jsonrows=postitems.getJSONObject("Items");
    			//动态生成项
			for (int i=0;i<jsonrows.size();i++) {
				
				// Keys must run from Item0 to Item(n-1) without gaps, since n is the number of
				// entries in Items.
				JSONObject jsonrow=jsonrows.getJSONObject("Item"+i);
				DataRow jsonDataRow=jsonTable.newDataRow();
				for(int j=0;j<jsonTable.Cols.length;j++){
					
					// TRID is skipped so the new row keeps its own id; every other column takes
					// the JSON value of the same name.
					if(!jsonTable.Cols[j].equals("TRID"))
						jsonDataRow.setValue(jsonTable.Cols[j],jsonrow.get(jsonTable.Cols[j]));
				}
				jsonTable.updateDataRow(jsonDataRow);  
    		}
    		
    	}else if(state.equals("Update")){
    	
    		//获取要操作的数据信息
			JSONObject jsonrows=postitems.getJSONObject("Items");
			
			//动态生成项
			for (int i=0;i<jsonrows.size();i++) {
				JSONObject jsonrow=jsonrows.getJSONObject("Item"+i);
				// The row to change is located by the TRID given in each item.
				DataRow jsonDataRow=jsonTable.getDataRowById(jsonrow.getInt("TRID"));
				for(int j=0;j<jsonTable.Cols.length;j++){
					if(!jsonTable.Cols[j].equals("TRID"))
						jsonDataRow.setValue(jsonTable.Cols[j],jsonrow.get(jsonTable.Cols[j]));
				}
    			jsonTable.updateDataRow(jsonDataRow);  
    		}
			
    	}else if(state.equals("Delete")||state.equals("Detele")){
    		//删除数据
    		jsonTable.deleteRowById(Integer.valueOf(postitems.getString("citrid")));
    	}else if(state.equals("Select")){
			Select();
		}
		 
		PrintWriter out = response.getWriter();
		// The response is the posted JSON itself; only Select adds to it.
		str=postitems.toString(); 
	    out.print(str);
	}

	public  void Select(){
	
			// psize and pindex must be numeric strings; optString turns absent optional clauses
			// into empty strings.
			jsonTable=getTable(Integer.parseInt(postitems.getString("psize")), 
								Integer.parseInt(postitems.getString("pindex")),
								postitems.optString("select"), 
								postitems.getString("from"),
								postitems.optString("where"),
								postitems.optString("group"),
								postitems.optString("having"),
								postitems.optString("order"));
			
			if(jsonTable.Rows.length>0){
				
				// The post must already hold an Items array; each result row is added as an object
				// mapping column name to its getValueStr text.
				JSONArray items=postitems.getJSONArray("Items");
				
				for (int i=0;i<jsonTable.Rows.length ;i++) {
					JSONObject item=new JSONObject();

					for (int j=0;j<jsonTable.Cols.length;j++) {
						item.put(jsonTable.Cols[j],jsonTable.getValueStr(i, jsonTable.Cols[j]));
					}
					items.add(item);
				}
			}
			
	}
	
	public void init() throws ServletException {
		
	}
	/**
	 * Passes the select, from, where, group, having and order parts in that order to
	 * Query.getTablePager.
	 */
	public  Table getTable(int pSize, int pIndex, String ciColList,
			String ciColMeta, String ciColProperty, String ciColStyle,
			String ciPagerXY, String ciBtnList) {
		return Query.getTablePager(pSize, pIndex, ciColList, ciColMeta, ciColProperty, ciColStyle, ciPagerXY, ciBtnList);
	}

}
