/*
 * Holds a shared, lazily created list of exceptions and renders it into a JSP page, while the
 * logging helpers only print stack traces.
 */
package ci.comm;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class Error {
	public static ArrayList<Exception> errorList;
	public static ArrayList<Exception> getErrorList() {
		// Created on first call, so code that reads the field directly can still see null.
		if (errorList == null) {
			errorList = new ArrayList<Exception>();
		}
		return errorList;
	}

	public static void handler(Exception e) {
		e.printStackTrace();
	}

	public static void add(Exception e) {
		e.printStackTrace();
	}
	public static void println(JspWriter out, HttpServletRequest request)
			throws IOException {
		ArrayList<Exception> list = getErrorList();
		out.print("错误消息：");
		if (list.size() == 0) {
			out.println("详情请查看服务器错误日志！");
		} else {
			for (int i = 0; i < list.size(); i++) {
				out.println(list.get(i).getLocalizedMessage());
				out.println("<br/>");

				StackTraceElement[] strs = list.get(i).getStackTrace();
				for (int j = 0; j < strs.length; j++) {
					out.println(strs[j].toString());
					out.println("<br/>");
				}
			}
			// Clearing after rendering shows each stored exception once; an empty list gets the
			// log hint instead.
			list.clear();
		}
	}
}
