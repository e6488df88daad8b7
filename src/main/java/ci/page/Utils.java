/*
 * Static helpers for servlet and JSP pages. They build JavaScript blocks for page output, most of
 * them registered to run when the window finishes loading through addEventListener or the older
 * attachEvent. They read request parameters, request attributes and session attributes, falling
 * back to a default and converting to int or to Date in the pattern "yyyy-MM-dd HH:mm:ss". They
 * also derive URLs from the request and keep per-tag values in request attributes under prefixed
 * keys. The class has no fields, so every method works only on the request, session, response or
 * writer it is given. Writer and parse failures mostly go to ci.comm.Error.handler instead of
 * being thrown.
 */
package ci.page;

import ci.comm.StringUtils;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Utils {

	/**
	 * JS脚本封装
	 * 
	 * @param script
	 * @return
	 */
	public static String getWindowOnloadAlert(String script) {
		// The generated name is "Js_" plus the current time as HHmmss, for example "Js_143005" at
		// 14:30:05. The caller's script becomes that function's body, and the same name is then
		// registered as the load listener.
		String funName = getUniFunName();
		script = String.format("function %s(){%s}", funName, script);
		// The first %s receives the whole function definition. The other two receive the function
		// name, once for addEventListener and once for the attachEvent fallback with "onload".
		String result = "<script language='javascript' type='text/javascript'>%s \r\n if (window.addEventListener) {window.addEventListener(\"load\", %s, false);} else if (window.attachEvent) {window.attachEvent(\"onload\", %s); }</script>";

		result = String.format(result, script, funName, funName);

		return result;
	}

	/**
	 * JS脚本封装
	 * 
	 * @param funName
	 * @param script
	 * @return
	 */
	public static String getWindowSelScript(String funName, String script) {
		// The script is inserted unchanged, so it must already define a function named funName;
		// the Set*Init methods build such a definition and pass its name here.
		String result = "<script language='javascript' type='text/javascript'>%s \r\n if (window.addEventListener) {window.addEventListener(\"load\", %s, false);} else if (window.attachEvent) {window.attachEvent(\"onload\", %s); }</script>";

		result = String.format(result, script, funName, funName);

		return result;
	}

	/**
	 * JS脚本封装
	 * 
	 * @param script
	 * @return
	 */
	public static String getWindowOnloadScript(String script) {
		String funName = getUniFunName();
		// Wrapping the body in try/catch turns any runtime error into an alert that shows the
		// error, instead of the handler stopping without a message.
		String funcBody = String.format(
				"function %s(){try{%s}catch(e){alert('脚本错误：'+e);}}", funName,
				script);

		String result = "<script language='javascript' type='text/javascript'>%s \r\n if (window.addEventListener) {window.addEventListener(\"load\", %s, false);} else if (window.attachEvent) {window.attachEvent(\"onload\", %s); }</script>";

		result = String.format(result, funcBody, funName, funName);

		return result;
	}

	/**
	 * Prints the wrapped load script to the JSP writer; any exception from the writer goes to the
	 * error handler and is not thrown.
	 */
	public static void windowOnloadScript(JspWriter out, String script) {
		try {
			out.print(getWindowOnloadScript(script));
		} catch (Exception e) {
			ci.comm.Error.handler(e);
		}

	}

	public static String getUniFunName() {
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe, so
		// concurrent requests never share one.
		SimpleDateFormat simpdate = new SimpleDateFormat("HHmmss");

		Calendar c = Calendar.getInstance();
		String tName = simpdate.format(c.getTime());
		return String.format("Js_%s", tName);
	}

	/**
	 * Select的选中
	 * 
	 * @param id
	 * @param selValue
	 */
	public static String SetSelectInit(String id, String selValue) {
		// Builds a load handler that selects the option whose visible text matches in the select
		// element with the given id, and deselects every other option; if no element has that id,
		// the handler returns without doing anything.
		StringBuilder builder = new StringBuilder();
		String funName = getUniFunName();

		builder.append(String.format("function %s() {", funName));
		builder.append(String.format(" var obj = document.getElementById('%s');", id));
		builder.append("if (!obj) return;");
		builder.append(" var i = 0;");
		builder.append(" for (i = 0; i < obj.options.length; i++) {");
		// selValue is spliced in as a JavaScript expression and is not quoted here, so a string
		// comparison needs the quotes inside the argument itself, for example "'Red'".
		builder.append(String.format(" if (obj.options[i].text == %s) {", selValue));
		builder.append(" obj.options[i].selected = true;");
		builder.append(" } else obj.options[i].selected = false;}}");

		return getWindowSelScript(funName, builder.toString());
	}

	/**
	 * Works like SetSelectInit but compares option values rather than text, against the value read
	 * at load time from the element with id hiddenid; if either element is missing, nothing
	 * changes.
	 */
	public static String SetSelectInitbyHiddenid(String selid, String hiddenid) {
		StringBuilder builder = new StringBuilder();
		String funName = getUniFunName();

		builder.append(String.format("function %s() {", funName));
		builder.append(String.format(" var obj = document.getElementById('%s');", selid));
		builder.append("var selValue=null;");
		builder.append(String.format(" var hiddenid = document.getElementById('%s');", hiddenid));
		builder.append("if (!obj) return;");
		builder.append("if (!hiddenid) return;");
		builder.append("selValue=hiddenid.value;");
		builder.append(" var i = 0;");
		builder.append(" for (i = 0; i < obj.options.length; i++) {");
		builder.append(" if (obj.options[i].value == selValue) {");
		builder.append(" obj.options[i].selected = true;");
		builder.append(" } else obj.options[i].selected = false;}}");

		return getWindowSelScript(funName, builder.toString());
	}

	/**
	 * RADIO分组的选中
	 * 
	 * @param groupname
	 * @param hiddenid
	 * @return
	 */
	public static String SetRadioInitbyHiddenid(String groupname,
			String hiddenid) {
		// Checks the radio button in group groupname whose value equals the hidden element's
		// value. It never unchecks the others, because the browser already keeps one selection per
		// radio group.
		StringBuilder builder = new StringBuilder();
		String funName = getUniFunName();

		builder.append(String.format("function %s() {", funName));
		builder.append(String.format("var hid = document.getElementById('%s');  ", hiddenid));
		builder.append(String.format("var rad = document.getElementsByName('%s'); ", groupname));
		builder.append("if (!hid) return;");
		builder.append("if (!rad) return;");
		builder.append("var len = rad.length;");
		builder.append(" for (var i = 0; i < len; i++) {");
		builder.append(" if (rad[i].value == hid.value) {");
		builder.append(" rad[i].checked = true;");
		builder.append("  }");
		builder.append(" }");
		builder.append("}");

		return getWindowSelScript(funName, builder.toString());
	}

	/**
	 * JS脚本封装
	 * 
	 * @param script
	 * @return
	 */
	public static String getClientScript(String script) {
		// Runs where the block appears in the page, not on load, so any element it touches must
		// already be parsed above it; errors become an alert.
		return String
				.format("<script language='javascript' type='text/javascript'>try{%s}catch(e){alert('脚本错误：'+e);}</script>",
						script);
	}
	
	/**
	 * JS脚本封装
	 * 
	 * @param out
	 * @param script
	 */
	public static void clientScript(JspWriter out, String script) {
		try {
			out.write(getClientScript(script));
		} catch (Exception e) {
			ci.comm.Error.handler(e);
		}

	}

	/**
	 * JS脚本输出
	 * 
	 * @param out
	 * @param script
	 */
	public static void clientSelScript(JspWriter out, String script) {
		try {
			// Writes the string unchanged, which suits the complete script blocks returned by
			// SetSelectInit and the other getWindowSelScript callers.
			out.write(script);
		} catch (Exception e) {
			ci.comm.Error.handler(e);
		}

	}

	/**
	 * JS OnLoad脚本封装
	 * 
	 * @param out
	 * @param script
	 */
	public static void clientOnload(JspWriter out, String script) {
		try {
			out.write(getWindowOnloadScript(script));
		} catch (Exception e) {
			ci.comm.Error.handler(e);
		}

	}

	/**
	 * 获取Request参数
	 * 
	 * @param request
	 * @param id
	 * @param defValue
	 * @return
	 */
	public static String getParaStr(HttpServletRequest request, String id,
			String defValue) {
		// An absent parameter and an empty one both give defValue; a whitespace-only value is
		// returned unchanged.
		String value = request.getParameter(id);

		if (value == null || value.equals("")) {
			return defValue;
		} else {
			return value;
		}
	}

	/**
	 * 获取Request参数
	 * 
	 * @param request
	 * @param id
	 * @param defValue
	 * @return
	 */
	public static int getParaInt(HttpServletRequest request, String id,
			int defValue) {
		String value = request.getParameter(id);

		if (value == null || value == "") {
			return defValue;
		}

		// Starting from defValue means an unparsable value keeps the default, for example "abc" or
		// "99999999999" with default 0 returns 0.
		int result = defValue;

		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
			// unparsable values fall back to defValue
		}

		return result;
	}

	/**
	 * 获取Request参数
	 * 
	 * @param request
	 * @param id
	 * @param defValue
	 * @return
	 */
	public static Date getParaDate(HttpServletRequest request, String id,
			Date defValue) {
		String value = request.getParameter(id);

		if (value == null || value.equals("")) {
			return defValue;
		}

		// The value must contain both date and time. A value with only the date part fails to
		// parse, so the handler is called and defValue is returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sdf.parse(value);
		} catch (ParseException e) {
			ci.comm.Error.handler(e);
		}
		return defValue;
	}

	/**
	 * 设置Attribute
	 * 
	 * @param key
	 * @param value
	 */
	public static void setAttrValue(HttpServletRequest request, String key,
			Object value) {
		request.setAttribute(key, value);
	}

	/**
	 * 设置Session
	 * 
	 * @param key
	 * @param value
	 */
	public static void setSessionValue(HttpSession session, String key,
			Object value) {
		session.setAttribute(key, value);
	}

	/**
	 * 设置Tags Session
	 * 
	 * @param id
	 * @param attribute
	 * @param value
	 */
	public static void setTagsSession(HttpSession session, String id,
			String attribute, Object value) {
		// Keys take the form "cises_<id>_<attribute>", so id "grid" with attribute "page" becomes
		// "cises_grid_page".
		session.setAttribute(String.format("cises_%s_%s", id, attribute), value);
	}

	/**
	 * 获取Tags Session（从Request的Attribute中读取）
	 * 
	 * @param id
	 * @param attribute
	 * @param defValue
	 */
	public static String getTagsSession(HttpServletRequest request, String id,
			String attribute, Object defValue) {
		// Reads request attributes, not the session, with the same key format as setTagsSession,
		// so it finds only values that have been placed on the request. A stored value and
		// defValue must both be a String or null, or the cast throws ClassCastException.
		String result = (String) request.getAttribute(String.format(
				"cises_%s_%s", id, attribute));

		if (result == null) {
			result = (String) defValue;
		}

		return result;
	}

	/**
	 * 获取Attribute
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getAttrStr(HttpServletRequest request, String key,
			String defValue) {
		Object obj = request.getAttribute(key);

		// obj.equals("") is true only for an empty String; any other non-null object is cast to
		// String, which throws ClassCastException if it is not one.
		if (obj == null || obj.equals("")) {
			return defValue;
		}

		return (String) obj;
	}

	/**
	 * 获取Attribute
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getAttrInt(HttpServletRequest request, String key,
			int defValue) {
		Object obj = request.getAttribute(key);

		if (obj == null || obj.equals("")) {
			return defValue;
		}

		int result = defValue;

		try {
			// toString lets an attribute stored as an Integer or as a numeric String both parse,
			// for example Integer 5 or "5" both give 5.
			result = Integer.parseInt(obj.toString());
		} catch (Exception e) {
			// unparsable values fall back to defValue
		}

		return result;
	}

	/**
	 * 获取Attribute
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 * @throws ParseException
	 */
	public static Date getAttrDate(HttpServletRequest request, String key,
			Date defValue) throws ParseException {
		Object obj = request.getAttribute(key);

		if (obj == null || obj == "") {
			return defValue;
		}

		// The attribute's toString must match the full date-time pattern; unlike getParaDate, a
		// mismatch throws ParseException to the caller.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(obj.toString());
	}

	/**
	 * 获取session
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static String getSessionStr(HttpSession session, String key,
			String defValue) {
		Object obj = session.getAttribute(key);

		// Only null falls back here; an empty string in the session is returned as it is.
		if (obj == null) {
			return defValue;
		}

		return (String) obj;
	}

	/**
	 * 获取session
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getSessionInt(HttpSession session, String key,
			int defValue) {
		Object obj = session.getAttribute(key);

		if (obj == null || obj == "") {
			return defValue;
		}

		int result = defValue;

		try {
			result = Integer.parseInt(obj.toString());
		} catch (Exception e) {
			// unparsable values fall back to defValue
		}

		return result;
	}

	/**
	 * 获取session
	 * 
	 * @param key
	 * @param defValue
	 * @return
	 * @throws ParseException
	 */
	public static Date getSessionDate(HttpSession session, String key,
			Date defValue) throws ParseException {
		Object obj = session.getAttribute(key);

		if (obj == null || obj == "") {
			return defValue;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(obj.toString());
	}

	/**
	 * 是否是POST提交
	 * 
	 * @param request
	 * @return
	 */
	public static boolean isPost(HttpServletRequest request) {
		// The comparison is exact, so GET, HEAD, PUT or any other method gives false.
		if ("POST".equals(request.getMethod())) {
			return true;
		}

		return false;
	}

	/**
	 * 是否是GET提交
	 * 
	 * @param request
	 * @return
	 */
	public static boolean isGet(HttpServletRequest request) {
		if ("GET".equals(request.getMethod())) {
			return true;
		}

		return false;
	}

	/**
	 * 按钮是否点击
	 * 
	 * @param request
	 * @param buttonName
	 * @return
	 */
	public static boolean isButtonClicked(HttpServletRequest request,
			String buttonName) {
		// A browser sends a submit button's name only when that button submitted the form, so
		// finding the parameter on a POST tells which button was pressed.
		if ("POST".equals(request.getMethod())
				&& request.getParameter(buttonName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 按钮是否点击
	 * 
	 * @param request
	 * @param buttonName
	 * @return
	 */
	public static boolean isButtonClicked(HttpServletRequest request,
			Object buttonName) {
		// buttonName.toString() throws NullPointerException if buttonName is null.
		if ("POST".equals(request.getMethod())
				&& request.getParameter(buttonName.toString()) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 当前路径
	 * 
	 * @param request
	 * @return
	 */
	public static String getCurPath(HttpServletRequest request) {
		String path = request.getRequestURI();
		String[] strs = path.split("/");

		path = "";

		for (int i = 0; i < strs.length - 1; i++) {
			path += strs[i] + "/";
		}

		return request.getScheme() + "://" + request.getServerName() + ":"
				+ request.getServerPort() + path;
	}

	/**
	 * 当前路径
	 * 
	 * @param request
	 * @return
	 */
	public static String getCurPathShort(HttpServletRequest request) {
		// Returns the same directory part as getCurPath, for example "/app/sys/", without scheme,
		// host or port.
		String path = request.getRequestURI();
		String[] strs = path.split("/");

		path = "";

		for (int i = 0; i < strs.length - 1; i++) {
			path += strs[i] + "/";
		}
		return path;
	}

	/**
	 * 当前页面及查询串
	 * 
	 * @param request
	 * @return
	 */
	public static String getShortUrl(HttpServletRequest request) {
		// Keeps only the last segment, so "/app/sys/list.jsp" with query "id=3" gives
		// "list.jsp?id=3". For a URI ending in "/", split drops the trailing empty string, so the
		// last directory name is returned.
		String path = request.getRequestURI();
		String[] strs = path.split("/");

		path = strs[strs.length - 1];

		if (!StringUtils.isEmptyOrBlank(request.getQueryString())) {
			path = String.format("%s?%s", path, request.getQueryString());
		}

		return path;
	}

	/**
	 * 当前路径
	 * 
	 * @param request
	 * @param jsp
	 * @return
	 */
	public static String getCurPath(HttpServletRequest request,
			String jsp) {
		String path = request.getRequestURI();
		String[] strs = path.split("/");

		path = "";

		for (int i = 0; i < strs.length - 1; i++) {
			path += strs[i] + "/";
		}

		return request.getScheme() + "://" + request.getServerName() + ":"
				+ request.getServerPort() + path + jsp;
	}

	/**
	 * set Tag Attribute
	 * 
	 * @param request
	 * @param id
	 * @param attribute
	 * @param value
	 */
	public static void setTagAttribute(HttpServletRequest request, String id,
			String attribute, String value) {
		// Keys take the form "citags_<id>_<attribute>" and are read back by getTagAttribute.
		request.setAttribute(String.format("citags_%s_%s", id, attribute),
				value);
	}

	/**
	 * get Tag Attribute
	 * 
	 * @param request
	 * @param id
	 * @param attribute
	 * @param defValue
	 */
	public static String getTagAttribute(HttpServletRequest request, String id,
			String attribute, Object defValue) {
		String result = (String) request.getAttribute(String.format(
				"citags_%s_%s", id, attribute));

		if (result == null) {
			result = (String) defValue;
		}

		return result;
	}

	/**
	 * set Tag Hidden Value
	 * 
	 * @param request
	 * @param id
	 * @param attribute
	 * @param value
	 */
	public static void setTagHiddenValue(HttpServletRequest request, String id,
			String attribute, String value) {
		// Keys take the form "hidden_<id>_<attribute>"; the add, get and remove methods below use
		// the same key.
		request.setAttribute(String.format("hidden_%s_%s", id, attribute),
				value);
	}

	/**
	 * add Tag Hidden Value
	 * 
	 * @param request
	 * @param id
	 * @param attribute
	 * @param value
	 */
	public static String addTagHiddenValue(HttpServletRequest request,
			String id, String attribute, String value) {
		// The "" default means the first append starts from empty. Appends are plain concatenation
		// with no separator, so "a" then "b" gives "ab".
		String result = getTagHiddenValue(request, id, attribute, "");

		result += value;

		request.setAttribute(String.format("hidden_%s_%s", id, attribute),
				result);

		return result;
	}

	/**
	 * add Tag Hidden Value
	 * 
	 * @param request
	 * @param id
	 * @param attribute
	 * @param colName
	 * @param operator
	 * @param cond
	 * @param andOr
	 */
	public static String addTagHiddenValue(HttpServletRequest request,
			String id, String attribute, String colName, String operator,
			String cond, String andOr) {
		// Each call adds "colName operator 'cond'" to the condition already stored, joined by
		// andOr. A blank colName or a blank cond leaves the stored value unchanged and returns it,
		// which may be null. cond goes through StringUtils.safeCheck before it is quoted.
		String result = getTagHiddenValue(request, id, attribute, null);

		if (StringUtils.isEmptyOrBlank(colName)) {
			return result;
		}

		if (StringUtils.isEmptyOrBlank(cond)) {
			return result;
		}

		cond = StringUtils.safeCheck(cond);

		if ("like".equals(operator)) {
			// For the "like" operator the value is wrapped in percent signs, so cond "abc" becomes
			// '%abc%'.
			cond = "%" + cond + "%";
		}

		// The separator is added only when something is already stored. For example, stored "name
		// = 'x'" plus colName "age", operator "=", cond "3" and andOr "and" gives "name = 'x' and
		// age = '3'".
		if (!StringUtils.isEmptyOrBlank(result)) {
			result += String.format(" %s ", andOr);
		}
		// The getter's default is null, so without this the concatenation below would start with
		// the text "null".
		if (result == null) {
			result = "";
		}
		result += String.format("%s %s '%s'", colName, operator, cond);

		request.setAttribute(String.format("hidden_%s_%s", id, attribute),
				result);

		return result;
	}

	/**
	 * get Tag Hidden Value
	 * 
	 * @param request
	 * @param id
	 * @param attribute
	 * @param defValue
	 */
	public static String getTagHiddenValue(HttpServletRequest request,
			String id, String attribute, Object defValue) {
		// A stored value and defValue must each be a String or null, or the cast throws
		// ClassCastException.
		String result = (String) request.getAttribute(String.format(
				"hidden_%s_%s", id, attribute));

		if (result == null) {
			result = (String) defValue;
		}

		return result;
	}

	/**
	 * remove Tag Hidden Value
	 * 
	 * @param request
	 * @param id
	 * @param attribute
	 */
	public static void removeTagHiddenValue(HttpServletRequest request,
			String id, String attribute) {
		// After removal, the next addTagHiddenValue call starts a fresh value.
		request.removeAttribute(String.format("hidden_%s_%s", id, attribute));
	}

	/**
	 * 获取编辑的id
	 * 
	 * @param request
	 * @param defValue
	 * @return
	 */
	public static String getRequestId(HttpServletRequest request, String defValue) {
		String result = request.getParameter("id");

		// Unlike getParaStr, an empty "id" is returned as an empty string and is not replaced by
		// defValue.
		if (result == null) {
			result = defValue;
		}

		return result;
	}

	/**
	 * 获取编辑的id
	 * 
	 * @param request
	 * @return
	 */
	public static int getRequestId(HttpServletRequest request) {
		String result = request.getParameter("id");

		if (result == null) {
			// -1 means the parameter is absent; a non-numeric id throws NumberFormatException from
			// parseInt.
			return -1;
		}

		return Integer.parseInt(result);
	}
	
	/**
	 * 获取编辑的id
	 * 
	 * @param request
	 * @return -1表示id不存在，否则为编辑的id
	 */
	public static int requestIdToAttribute(HttpServletRequest request) {
		String result = request.getParameter("id");

		if (result == null) {
			result = "-1";
		}
		
		// The raw id string, or "-1" when absent, is stored as "CIROWID" before parsing, so the
		// attribute is set even when parseInt then throws.
		request.setAttribute("CIROWID", result);

		return Integer.parseInt(result);
	}

	/**
	 * 获取Form Action地址
	 * @param request
	 * @return
	 */
	public static String getFormAction(HttpServletRequest request) {
		String thisForm = null;

		// Uses the full request URL and adds the query string when it is not blank, so a form
		// posting here returns to the same page with the same parameters.
		if (StringUtils.isEmptyOrBlank(request.getQueryString())) {
			thisForm = request.getRequestURL().toString();
		} else {
			thisForm = String.format("%s?%s", request.getRequestURL()
					.toString(), request.getQueryString());
		}

		return thisForm;
	}

	/**
	 * 格式化时间
	 * 
	 * @param string
	 * @return String
	 */
	public static String formatStr(String string) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date rDate = null;

		try {
			// Parsing and then formatting rewrites the text in the pattern. The default lenient
			// parsing rolls out-of-range fields over, so hour 25 becomes 01 of the next day. On a
			// parse failure the input is returned unchanged after the handler runs.
			rDate = sdf.parse(string);
		} catch (ParseException e) {
			ci.comm.Error.handler(e);
			return string;
		}

		return sdf.format(rDate);
	}

	/**
	 * 获取JAVASCRIPT控制焦点函数
	 * 
	 * @param tagId
	 * @return
	 */
	public static String getScriptFocus(String tagId) {
		// The element must appear earlier in the page, because getClientScript runs the script at
		// once rather than on load.
		return getClientScript(String.format(
				"document.getElementById('%s').focus(); ", tagId));
	}
	
	/**
	 * Reponse打印
	 * 
	 * @param response
	 * @param o
	 */
	public static void clientOut(HttpServletResponse response,Object o) {
		PrintWriter out;
		try {
			out = response.getWriter();
			// PrintWriter.print(Object) writes String.valueOf(o), so a null o prints "null".
			out.print(o);
		} catch (Exception e) {
			ci.comm.Error.handler(e);
		}
	}
	
	/**
	 * 获取Request的json（每个参数只取第一个值）
	 * @param request
	 * @return
	 */
	public static JSONObject getRequestJson(HttpServletRequest request) {
		
		JSONObject jsonObject = new JSONObject();
		
		try {
			Map parameterMap = request.getParameterMap();

			Iterator paIter = parameterMap.keySet().iterator();
			while (paIter.hasNext()) {
			    String key = paIter.next().toString();
			    // Only the first value of each parameter is kept, and parameter map keys are
			    // unique, so accumulate adds each key once and never builds an array.
			    String[] values = (String[]) parameterMap.get(key);
			    jsonObject.accumulate(key, values[0]);
			}
			
			return jsonObject;
		} catch (Exception e) {
			// If an exception is thrown partway, the keys collected so far are still returned.
			ci.comm.Error.handler(e);
		}
		
		return jsonObject;
	}

	/**
	 * Ajax请求，返回结果
	 * @return
	 */
	public static JSONArray getAjaxSuccResult() {
		JSONArray array = new JSONArray();
		JSONObject json = new JSONObject();
		
		// Callers get a one-element array, [{"succ":true}].
		json.put("succ", true);
		array.add(0, json);
		
		return array;
	}
	
    /*
     * 设置请求的 basePath
     * @param request HttpServletRequest
     * 将 rootPath ,basePath 存入Request的Attribute
     */  
    public static void setBasePath(HttpServletRequest request) { 
    	String rootPath = request.getContextPath();
		if (!rootPath.endsWith("/")) {
			rootPath += "/";
		}

		String basePath = request.getScheme() + "://"
				+ request.getServerName() + ":" + request.getServerPort()
				+ rootPath;
		
		request.setAttribute("rootPath", rootPath);
		request.setAttribute("basePath", basePath);
    }   	
}
