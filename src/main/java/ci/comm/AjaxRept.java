/*
 * Answers a client's duplicate-value check: proccClientCmd echoes clientCmd and idext, and for
 * isRept looks up whether any row of the named table already holds the given value in the named
 * column. The result is 存在 when found, 空 for blank input and 无 otherwise.
 */
package ci.comm;

import ci.adp.Table;

import net.sf.json.JSONObject;

/**
 * <p>Description: 防重工具类 </p>
 */
public class AjaxRept {
	public static String proccClientCmd(JSONObject obj){
		//客户端是否已为重复
		//返回:格式JSON
		String clientCmd=obj.getString("clientCmd");
		
		//调用http请求方
		String idext=obj.getString("idext");
	
    	//是否为重复
    	String sResult="无";
    	
    	//生成json对象
    	JSONObject result=new JSONObject();
    	result.put("clientCmd",clientCmd);
    	result.put("idext",idext);

    	//是否为重复
    	if(clientCmd.equals("isRept")){
    		sResult=isRept(obj, result);
    	}

    	result.put("sResult", sResult);
		return result.toString();
	}
	
	/**
	 * Note:判断是否为重复
	 * @param obj
	 * @param result
	 * @return String
	 */
	public static String isRept(JSONObject obj,JSONObject result){
		String tagId=obj.getString("tagId");
		String cont=obj.getString("cont");
		result.put("tagId", tagId);
		result.put("cont", cont);
		
		if(StringUtils.isEmptyOrBlank(cont)){
			return "空";
		}
		
		// tagId has the form TABLE.COLUMN split at the last dot, e.g. ORDERS.CODE; a tagId with no
		// dot makes substring throw.
		int indexValue=tagId.lastIndexOf(".");
    	
    	String tableName=tagId.substring(0,indexValue);
    	String colName=tagId.substring(indexValue+1);
    	
    	// Both parts may hold only letters, digits, underscores and dots, since they are placed in
    	// the query text.
    	if(!isIdentifier(tableName)||!isIdentifier(colName)){
    		return "无";
    	}
    	
    	//按列值查询数据表
    	Table table=new Table(tableName);
    	String tableColName=null;
    	if(table.Cols!=null){
    		for(int i=0;i<table.Cols.length;i++){
    			String name=table.Cols[i];
    			// The column is matched case-insensitively and the table's own spelling is used in
    			// the condition, while cont goes in as a bind value.
    			if(name.equalsIgnoreCase(colName)){
    				tableColName=name;
    				break;
    			}
    		}
    	}
    	if(tableColName==null){
    		return "无";
    	}
    	table.selectWhere(tableColName+"=?",new Object[]{cont});

    	if(table.Rows.length>0){
    		return "存在";
    	}else{
			return "无";    		
    	}
	}

	private static boolean isIdentifier(String name){
		if(name==null||name.length()==0) return false;
		for(int i=0;i<name.length();i++){
			char c=name.charAt(i);
			if(!Character.isLetterOrDigit(c)&&c!='_'&&c!='.') return false;
		}
		return true;
	}
}
