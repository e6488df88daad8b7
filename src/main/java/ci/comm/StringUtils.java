/*
 * Static and instance string helpers: Chinese-character and digit checks, zero padding, quote
 * doubling, UTF-8 and charset conversion, HTML line formatting, and a lookup that resolves a
 * resource's link.
 */
package ci.comm;

import ci.adp.DataRow;
import ci.adp.Query;
import ci.adp.Table;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StringUtils {

	public boolean isIndexOfCn(String str) {
		// The range U+4E00 to U+9FA5 covers the basic CJK ideographs; find() means one such
		// character anywhere makes the result true.
		String regEx = "[\u4e00-\u9fa5]";

		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param str
	 *            要判断的字符串
	 * @return boolean 是否全是数字或者字符串为空
	 */
	public static boolean isNumber(String str) {
		Matcher m = null;
		// matches() needs the whole string to be ASCII digits, so an empty string is true while
		// "-1" or "1.5" are false.
		Pattern p = Pattern.compile("[0-9]*");
		m = p.matcher(str);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 把int 型数字 转换成指定长度的字符串
	 * 
	 * @param n
	 *            要转换的数字
	 * @param len
	 *            字符串的长度
	 * @return String
	 */
	public String zeroString(int n, int len) {
		StringBuilder sBuf = new StringBuilder();

		sBuf.append(n);

		int strlen = sBuf.toString().length();

		if (strlen < len) {
			for (int i = 0; i < len - strlen; i++) {
				// Zeros go on the right: n=7, len=3 gives "700", and n=12345, len=3 is cut to
				// "123".
				sBuf.append("0");
			}

			return sBuf.toString();
		}

		return sBuf.substring(0, len);

	}

	/**
	 * 产生磁盘文件路径
	 * 
	 * @param n
	 *            要转换的数字
	 * @param len
	 *            字符串的长度
	 * @return String
	 */
	public String zeroFileName(int n, int len) {
		return this.zeroFileName(String.valueOf(n), len);
	}

	/**
	 * 产生磁盘文件路径
	 * 
	 * @param fileName
	 *            文件名
	 * @param len
	 *            字符串的长度
	 * @return String
	 */
	public String zeroFileName(String fileName, int len) {
		StringBuilder sBuf = new StringBuilder();

		sBuf.append(fileName);

		int strlen = sBuf.toString().length();

		if (strlen < len) {
			for (int i = 0; i < len - strlen; i++) {
				sBuf.append("0");
			}

			// Padding works as in zeroString, then the full name follows: ("ab",4) gives
			// "ab00/ab", and ("abcdef",3) gives "abc/abcdef".
			return sBuf.append("/").append(fileName).toString();
		}

		return sBuf.substring(0, len) + "/" + fileName;

	}

	public static boolean isEmptyOrBlank(String str) {
		if (str == null) {
			return true;
		}

		return str.trim().equals("");
	}

	public static boolean isNotEmptyAndBlank(String str) {
		return !isEmptyOrBlank(str);
	}

	public static String safeCheck(String str) {
		// null comes back unchanged; otherwise each single quote is doubled for a SQL string
		// literal, so O'Neil becomes O''Neil.
		if (str == null)
			return str;
		// 还有什么除了'号需要转义的

		str = str.replaceAll("'", "''");

		return str;
	}

	public static byte[] getUtf8Buf(String str) {
		// A null str fails both tries, so the result is an empty array.
		try {
			byte[] buf = str.getBytes("UTF-8");
			str = new String(buf, "UTF-8");
		} catch (Exception e) {
			Error.handler(e);
		}
		try {
			return str.getBytes("UTF-8");
		} catch (Exception e) {
			Error.handler(e);
			return new byte[0];
		}
	}

	public static String fromUtf8Buf(byte[] buf) {
		try {
			return new String(buf, "UTF-8");
		} catch (Exception e) {
			Error.handler(e);
		}
		// Reached only when decoding throws, for example on a null buf.
		return null;

	}

	public static String htmlNewline(String s)
	{
		try
		{
			// CRLF is collapsed first so each Windows line break yields a single <br/>. Spaces
			// become &nbsp; so runs of spaces survive. null input gives "".
			s = s.replaceAll("\r\n", "\n");
			// For example "a b" CRLF "c" becomes "a&nbsp;b<br/>c".
			return s.replaceAll(" ", "&nbsp;").replaceAll("\n", "<br/>");
		}
		catch (Exception e )
		{
			return "";
		}
   }
	 public static String convertNull(String strvalue)
	 {
	   try
	   {
	     // The literal text "null" and the empty string give ""; a null argument throws inside the
	     // try and also gives "". The check runs before trimming, so " null " comes back as
	     // "null".
	     if (strvalue.equals("null")||strvalue.length()==0)
	     {
	       return "";
	     }
	     else
	     {
	       return strvalue.trim();
	     }
	   }
	   catch (Exception e)
	   {
	     return "";
	   }
	 }

	 public static String convertCStr(String strvalue)
	   {
	     try
	     {
	       strvalue = convertNull(strvalue);
	       if (strvalue.equals(""))
	       {
	         return "";
	       }

	       // Takes the characters as ISO-8859-1 bytes and decodes those bytes as GB2312; any
	       // failure returns "".
	       strvalue = new String(strvalue.getBytes("ISO8859_1"), "GB2312");
	       return strvalue;
	     }
	     catch (Exception e)
	     {
	       return "";
	     }
	   }
	 /**
	  * 获取资源链接地址
	  * @param trid
	  * @return
	  */
	public String getInfoLinkPath(final int trid, HttpServletRequest request,HttpServletResponse response){
		String result = null;
		final String sql = "select mdcid,ONLINEAD from ut_cat_mddata where trid = "+ trid;
		Table table = Query.select(sql);
		if(table.Rows.length > 0){
			DataRow row = table.getDataRowByIndex(0);
			// Only the first matching row is used.
			int mdcId = row.getValueInt("MDCID");
			//链接类
			if(1841 == mdcId || 4471 == mdcId ||1850 == mdcId){
				result = row.getValueStr("ONLINEAD");

				try {
					// The redirect is sent and the URL is still returned; a failed redirect is
					// only printed.
					response.sendRedirect(result);
				} catch (final Exception e) {

					e.printStackTrace();
				}
			}else{
				result = request.getContextPath() + "/websac/cat/" + trid + ".html";
			}
		}else{
			result = request.getContextPath() + "/error/404.jsp";
		}
		return result;
	}
}
