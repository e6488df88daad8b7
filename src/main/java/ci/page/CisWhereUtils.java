/*
 * Appends column conditions to a SQL filter string, joining each new one to any existing text with
 * the given and/or word. String conditions have their single quotes doubled by safeCheck and are
 * wrapped in quotes, while int conditions are written bare. A blank column name, or a blank string
 * condition, leaves the filter unchanged.
 */
package ci.page;

import ci.comm.StringUtils;

/**
 * CisWhere是CiSql的过滤条件字符串，过滤条件用and或or连接
 * 所以采用addCond的方法进行添加条件
 * */
public class CisWhereUtils {
	/**
	 * CisWhere添加条件
	 * @param cisWhere
	 * @param colName
	 * @param cond
	 */
	public static String addCond(String cisWhere,String colName,String cond,String andOr){
		if(StringUtils.isEmptyOrBlank(colName))
			return cisWhere;
		if(StringUtils.isEmptyOrBlank(cond))
			return cisWhere;
		cond=safeCheck(cond);
		// For example addCond("", "name", "abc", "and") gives name = 'abc', and then adding age 3
		// with "or" gives name = 'abc' or age = 3.
		if(!StringUtils.isEmptyOrBlank(cisWhere)){
			cisWhere+=String.format(" %s ", andOr);
		}
		cisWhere+=String.format("%s = '%s'",colName,cond);
		return cisWhere;
	}
	/**
	 * CisWhere添加条件
	 * @param cisWhere
	 * @param colName
	 * @param operator 操作符
	 * @param cond
	 */
	public static String addCond(String cisWhere,String colName,String operator,String cond,String andOr){
		if(StringUtils.isEmptyOrBlank(colName))
			return cisWhere;
		if(StringUtils.isEmptyOrBlank(cond))
			return cisWhere;
		cond=safeCheck(cond);
		if(!StringUtils.isEmptyOrBlank(cisWhere)){
			cisWhere+=String.format(" %s ", andOr);			
		}
		// With operator "LIKE" the condition becomes a contains match, e.g. abc is written as name
		// like '%abc%'.
		operator = operator.toLowerCase();
		if("like".equals(operator))
			cond="%"+cond+"%";
		
		cisWhere+=String.format("%s %s '%s'",colName,operator,cond);
		return cisWhere;
	}
	/**
	 * CisWhere添加条件
	 * @param cisWhere
	 * @param colName
	 * @param cond
	 */
	public static String addCond(String cisWhere,String colName,int cond,String andOr){
		if(StringUtils.isEmptyOrBlank(colName))
			return cisWhere;
		if(!StringUtils.isEmptyOrBlank(cisWhere)){
			cisWhere+=String.format(" %s ", andOr);
		}
		cisWhere+=String.format("%s = %d",colName,cond);
		return cisWhere;
	}
	public static String addCond(String cisWhere,String colName,String operator,int cond,String andOr){
		if(StringUtils.isEmptyOrBlank(colName))
			return cisWhere;
		if(!StringUtils.isEmptyOrBlank(cisWhere)){
			cisWhere+=String.format(" %s ", andOr);
		}
		cisWhere+=String.format("%s %s %d",colName,operator,cond);
		return cisWhere;
	}
	
	
	public static String safeCheck(String str)
	{
		if (str == null){
			return str;
		}
		// Doubling quotes keeps the value inside its quotes: it's becomes it''s.
		str = str.replaceAll("'", "''");
		return str;
	}
}
