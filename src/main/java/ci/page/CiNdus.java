/*
 * Carries the outcome of insert, update and delete steps for a data control through request
 * attributes, and moves values between a table row and page text or form fields. The set methods
 * store a flag, a row id and a failure message under keys made of the control id plus a suffix,
 * and the is methods and getCiRowId read them back from the same request, so a setter has to run
 * first. getCifHead picks the form-field prefix for a column's SQL type, and saveRequest reads
 * form parameters back under those same prefixes. fillCifValue fills {column} placeholders in a
 * template, with optional date patterns, from a value.
 */
package ci.page;

import ci.adp.DataRow;
import ci.adp.Table;

import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

/**
 * CiNDuS Util工具-数据更新
 *
 * 更新数据、插入数据流程中用到。
 */
public class CiNdus {

	/**
	 * 获取插入或者更新数据是否成功
	 * 插入数据后，增成功或者更新失败后应该使用此方法
	 * @param request
	 * @param ctrlId
	 * @return 成功返回true，失败返回false
	 */
	public static boolean isSaveSucc(HttpServletRequest request,String ctrlId){
		// Only the "true" text that setSaveSucc stores counts as success; a missing attribute or
		// the "false" from setSaveFail gives false.
		if (request.getAttribute(String.format("%sIsSaveSucc", ctrlId)) == "true")
			return true;
		return false;
	}
	/**
	 * 获取插入或者更新数据是否成功
	 * 主要应用于多个数据控件采用同一个DBTable
	 * @param request
	 * @param ctrlId
	 * @param ciRowId
	 * @return 成功返回true，失败返回false
	 */
	public static boolean isSaveSucc(HttpServletRequest request,String ctrlId,int ciRowId){
		if (request.getAttribute(String.format("%sIsSaveSucc", ctrlId)) == "true")
			return true;
		return false;
	}
	/**
	 * 保存插入或者更新数据成功,
	 * 插入或者更新数据成功后调用
	 * @param request
	 * @param ctrlId
	 * @param ciRowId 对应数据DBTable的数据ID
	 */
	public static void setSaveSucc(HttpServletRequest request,String ctrlId,int ciRowId){
		// Keys are the control id plus a suffix, so for ctrlId "user" this writes "userCiRowId"
		// and "userIsSaveSucc".
		request.setAttribute(String.format("%sCiRowId", ctrlId), ciRowId);
		request.setAttribute(String.format("%sIsSaveSucc", ctrlId), "true");
	}
	/**
	 * 保存插入或者更新数据失败
	 * 插入或者更新数据失败后调用
	 * @param request
	 * @param ctrlId
	 * @param ciRowId 用于更新时指定DBTable的数据ID，插入时ciRowId=-1
	 * @param failMsg 保存失败的消息，使用Request方式传递信息
	 */
	public static void setSaveFail(HttpServletRequest request,String ctrlId,int ciRowId,String failMsg){
		request.setAttribute(String.format("%sCiRowId", ctrlId), ciRowId);
		request.setAttribute(String.format("%sIsSaveSucc", ctrlId), "false");
		request.setAttribute(String.format("%sSaveFailMsg", ctrlId), failMsg);
	}
	public static Table getSessionTable(HttpServletRequest request,String ctrlId,String from) {
		// For ctrlId "user" and from "edit" the session key is "formnew_user_edit"; null comes
		// back when nothing was stored under it.
		String sessionKeyTable = String.format("formnew_%s_%s", ctrlId,from);
		Table table =(Table)request.getSession().getAttribute(sessionKeyTable);
		return table;
	}

	/**
	 * 获取删除数据是否成功
	 * @param request
	 * @param ctrlId
	 * @param ciRowId
	 * @return 成功返回true，失败返回false
	 */
	public static boolean isDeleSucc(HttpServletRequest request,String ctrlId,int ciRowId){
		if (request.getAttribute(String.format("%sIsDeleSucc", ctrlId)) == "true")
			return true;
		return false;
	}
	/**
	 * 保存删除数据成功,
	 * 删除数据成功后调用
	 * @param request
	 * @param ctrlId
	 * @param ciRowId 对应数据DBTable的数据ID
	 */
	public static void setDeleSucc(HttpServletRequest request,String ctrlId,int ciRowId){
		// The delete outcome has its own IsDeleSucc flag but shares the CiRowId key with the save
		// methods, so the last setter called on the request decides the id that getCiRowId
		// returns.
		request.setAttribute(String.format("%sCiRowId", ctrlId), ciRowId);
		request.setAttribute(String.format("%sIsDeleSucc", ctrlId), "true");
	}
	public static int getCiRowId(HttpServletRequest request,String ctrlId) {
		// Reads the id stored by any of the set methods, passing -1 as the fallback for when none
		// of them ran.
		return Utils.getAttrInt(request, String.format("%sCiRowId", ctrlId), -1);
	}
	/**
	 * 保存删除数据失败
	 * 删除数据失败后调用
	 * @param request
	 * @param ctrlId
	 * @param ciRowId 对应数据DBTable的数据ID
	 * @param failMsg 删除失败的消息，使用Request方式传递信息
	 */
	public static void setDeleFail(HttpServletRequest request,String ctrlId,int ciRowId,String failMsg){
		request.setAttribute(String.format("%sCiRowId", ctrlId), ciRowId);
		request.setAttribute(String.format("%sIsDeleSucc", ctrlId), "false");
		request.setAttribute(String.format("%sDeleFailMsg", ctrlId), failMsg);
	}
	/**
	 * 返回Request请求时的ID，没有获得为-1
	 * 参数提交到要更新的页面上时，使用此方法获得Id
	 * @param request
	 * @return
	 */
	public static int getRequestId(HttpServletRequest request){
		String id = request.getParameter("id");
		// A missing or non-integer id parameter both yield -1, e.g. "12" gives 12 and "abc" gives
		// -1.
		if(id==null)
			return -1;
		int result=-1;
		try{
			result = Integer.parseInt(id);
		}catch(NumberFormatException e)
		{
			result = -1;
	    }
		return result;
	}
	
	
	/**
	 * function:根据字段类型，输出标签标识
	 * @param ftype
	 */
	public static String getCifHead(int ftype) {
		String cif="cifs";
		// Types not listed, such as Types.BIGINT, fall back to the text prefix "cifs"; saveRequest
		// looks for form fields under these same prefixes.
		switch (ftype){
			case Types.VARCHAR:cif="cifs";
				break;
			case Types.INTEGER:cif="cifi";
				break;
			case Types.DATE:cif="cifd";
				break;
			case Types.TIME:cif="cift";
				break;
			case Types.TIMESTAMP:cif="cifm";
				break;
		}
		return cif;
	}

	/**
	 * function:对标签值进行转换 使之直接可以转化为所需要的
	 * @param str
	 */
	public static	String fillCifValue(String str, String colName,int colType, Object value) throws ParseException {
			// Turns the column name into a regex for the literal placeholder, e.g. "name" becomes
			// \{name\}, which matches {name}.
			colName=String.format("\\{%s\\}", colName);
			if(colType!=Types.DATE&&colType!=Types.TIMESTAMP) {
				if(value!=null) {
					String temp = value.toString();
					// Collapses backslashes pairwise until no double backslash remains, so four
					// become two and then one.
					while(temp.indexOf("\\\\")!= -1){
						temp = temp.replace("\\\\", "\\");
					}
					// replaceAll reads $ and backslash in the replacement as group references and
					// escapes, so $ is escaped and any leftover backslash is dropped: "$5" is
					// written as $5 and "C:\dir" as C:dir.
					if(temp.indexOf("\\")==-1) {
						//没有包含反斜线，转义$
						temp = temp.replaceAll("\\$", "\\\\\\$");
					} else {
						//有反斜线去除所有的反斜线 避免\继续转义 并转义$
						temp = temp.replaceAll("\\\\", "").replaceAll("\\$", "\\\\\\$");
					}
					str=str.replaceAll(colName,temp);
				} else {
					str = str.replaceAll(colName,"");
				}
				return str;
				}
				else
				{
					// Patterns are removed longest first, because removing {col}yyyy-MM-dd first
					// would leave " HH:mm:ss" behind from a {col}yyyy-MM-dd HH:mm:ss placeholder.
					if(value==null){
					str=str.replaceAll(colName+"yyyy-MM-dd HH:mm:ss","");
					str=str.replaceAll(colName+"yyyy-MM-dd HH:mm","");
					str=str.replaceAll(colName+"yyyy-MM-dd","");
					str=str.replaceAll(colName,"");
					return str;
				}
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// java.sql Date and Timestamp are subclasses of java.util.Date and pass straight
				// through; any other value must parse as yyyy-MM-dd HH:mm:ss, or the
				// ParseException reaches the caller.
				Date date=value instanceof Date?(Date)value:sdf.parse(value.toString());

				sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Uses the same longest-first order as the null case; formatted dates hold no $ or
				// backslash, so they need no escaping.
				str=str.replaceAll(colName+"yyyy-MM-dd HH:mm:ss",sdf.format(date));

				sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
				str=str.replaceAll(colName+"yyyy-MM-dd HH:mm",sdf.format(date));

				sdf=new SimpleDateFormat("yyyy-MM-dd");
				str=str.replaceAll(colName+"yyyy-MM-dd",sdf.format(date));
				// A bare {col} shows only the day for DATE columns and the full time for
				// TIMESTAMP.
				str=str.replaceAll(colName,new SimpleDateFormat(colType==Types.DATE?"yyyy-MM-dd":"yyyy-MM-dd HH:mm:ss").format(date));
			}
			return str;
	}
	/**
	 * function:根据Request请求的表单元素跟表对象第一列进行比较，存在内容则赋值
	 *
	 */
	public static String saveRequest(HttpServletRequest request,Table table) {
		String result="";
		// Only the first row is filled; when getDataRowByIndex(0) gives null, nothing is read and
		// an empty string comes back.
		DataRow row=table.getDataRowByIndex(0);
		if(row==null)
			return result;
		for(int i=0;i<table.Cols.length;i++)
		{
			String colName=table.Cols[i];
			// Prefixes are tried in the order cifs, cifi, cifd, cift, cifm, and the first
			// parameter present wins; a cifs value is stored trimmed, and the others are parsed.
			String cifval=request.getParameter("cifs"+colName);
			if(cifval!=null){
				row.setValue(colName, cifval.trim());
			} else	{
				cifval=request.getParameter("cifi"+colName);
				if(cifval!=null)
				try {
					row.setValue(colName, Integer.parseInt(cifval));
				}	catch(Exception e){
					// A value that fails to parse leaves the column unchanged and adds a message,
					// so an empty result means every field that was present got stored.
					result += String.format(colName+"数据：“%s”不是数字！",cifval);
				}	else {
					cifval=request.getParameter("cifd"+colName);
							if(cifval!=null)
					try {
						// java.sql.Date.valueOf needs yyyy-[m]m-[d]d, Time.valueOf needs hh:mm:ss
						// and Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss[.f].
						row.setValue(colName, java.sql.Date.valueOf(cifval));
					} catch (Exception e){
						result += String.format(colName+"数据：“%s”不是日期！",cifval);
					}	else {
					cifval=request.getParameter("cift"+colName);
					if(cifval!=null)
					try {
						row.setValue(colName,Time.valueOf(cifval));
					} catch (Exception e){
						result += String.format(colName+"数据：“%s”不是日期！",cifval);
					}	else {
					cifval=request.getParameter("cifm"+colName);
					if(cifval!=null)
					try {
						row.setValue(colName,Timestamp.valueOf(cifval));
					} catch (Exception e){
						result += String.format(colName+"数据：“%s”不是日期！",cifval);
					}
				}
			}
		}
		}
		}
			return result;
	}

}
