/*
 * Formats the current date and time with a new SimpleDateFormat on each call, either as
 * year-month-day or in a caller-given pattern.
 */
package ci.comm;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeNow {

	/**
	 * 获取当前时间（年月日）
	 * 
	 * @return 返回格式：2010-12-09
	 */
	public static String getTimeNow() {
		SimpleDateFormat simpdate = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		return simpdate.format(c.getTime());
	}
	
	/**
	 * 返回自定义日期格式
	 * 
	 * @param pattern 日期格式   如：yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getTimeNow(String pattern) {
		// An invalid pattern throws IllegalArgumentException.
		SimpleDateFormat simpdate = new SimpleDateFormat(pattern);
		Calendar c = Calendar.getInstance();
		return simpdate.format(c.getTime());
	}

}
