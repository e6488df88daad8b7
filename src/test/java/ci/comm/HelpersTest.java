/*
 * Tests of the ci.comm and ci.el helpers, each called with the Spring mock request, response and
 * page objects or with database rows set up first. They cover duplicate checks, cookies, string
 * and time helpers, link paths, XML import, logging and folders, hardware and authorization
 * numbers, and error printing.
 */
package ci.comm;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

import ci.adp.Query;
import ci.adp.Table;
import ci.el.CiElFunction;
import net.sf.json.JSONObject;

/** Jobs 9, 10, 14, 16-19: the helpers of ci.comm and ci.el, called as pages and servlets call them. */
public class HelpersTest {

	/**
	 * Sends an isRept command asking whether cont already exists in the TABLE.COLUMN given as
	 * tagId, and returns the sResult text.
	 */
	static String rept(String tagId, String cont) {
		JSONObject cmd = new JSONObject();
		cmd.put("clientCmd", "isRept");
		cmd.put("idext", "x");
		cmd.put("tagId", tagId);
		cmd.put("cont", cont);
		return JSONObject.fromObject(AjaxRept.proccClientCmd(cmd)).getString("sResult");
	}

	@Test
	public void ajaxReptTellsWhetherAValueExists() {
		Query.execute("delete from UT_CI_NOTE where TRID=?", new Object[] { 8801 });
		Query.execute("insert into UT_CI_NOTE(TRID,TRNO,TITLE) values(?,?,?)", new Object[] { 8801, 1, "重复" });
		assertEquals("存在", rept("UT_CI_NOTE.TITLE", "重复"));
		// Table and column names match case-insensitively; a blank value gets its own answer, and
		// an unknown column or extra SQL in tagId counts as not found.
		assertEquals("无", rept("ut_ci_note.title", "没有"));
		assertEquals("空", rept("UT_CI_NOTE.TITLE", " "));
		assertEquals("无", rept("UT_CI_NOTE.NOSUCH", "重复"));
		assertEquals("无", rept("UT_CI_NOTE.TITLE or 1=1", "重复"));
	}

	@Test
	public void cookiesAndClientFileKeepTheUser() {
		MockHttpServletResponse response = new MockHttpServletResponse();
		CookieUtils.SaveCookie(new MockHttpServletRequest(), response, "张 三");
		Cookie saved = response.getCookie("COOKIE_KEY");
		assertEquals("/", saved.getPath());
		// The cookie lives 10080 seconds under the root path; a request without it reads as an
		// empty string.
		assertEquals(10080, saved.getMaxAge());
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertEquals("", CookieUtils.ReadCookies(request, response));
		request.setCookies(saved);
		assertEquals("张 三", CookieUtils.ReadCookies(request, response));

		CookieUtils.SaveCilent("u01");
		assertEquals("u01", CookieUtils.ReadClient());
	}

	@Test
	public void stringAndTimeHelpers() throws Exception {
		// isNumber accepts the empty string. zeroString pads with zeros on the right up to the
		// length, or keeps the leading digits when the number is longer: 42 to 5 gives 42000, and
		// 12345 to 3 gives 123.
		assertTrue(StringUtils.isNumber("0123"));
		assertTrue(StringUtils.isNumber(""));
		assertFalse(StringUtils.isNumber("1a"));
		assertTrue(StringUtils.isEmptyOrBlank(" \t"));
		assertTrue(new StringUtils().isIndexOfCn("ab中"));
		assertEquals("42000", new StringUtils().zeroString(42, 5));
		assertEquals("123", new StringUtils().zeroString(12345, 3));
		assertEquals("ab00/ab", new StringUtils().zeroFileName("ab", 4));
		// htmlNewline turns spaces into &nbsp; and CRLF or LF into <br/>, and null gives an empty
		// string.
		assertEquals("a&nbsp;b<br/>c<br/>", StringUtils.htmlNewline("a b\r\nc\n"));
		assertEquals("", StringUtils.htmlNewline(null));
		// convertNull trims, and both null and the text null become empty.
		assertEquals("", StringUtils.convertNull("null"));
		assertEquals("x", StringUtils.convertNull(" x "));
		assertEquals("", StringUtils.convertNull(null));
		assertEquals("it''s", StringUtils.safeCheck("it's"));
		assertEquals("中", StringUtils.fromUtf8Buf("中".getBytes(StandardCharsets.UTF_8)));
		assertEquals("中文", StringUtils.fromUtf8Buf(StringUtils.getUtf8Buf("中文")));
		assertTrue(TimeNow.getTimeNow().matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(TimeNow.getTimeNow("HH:mm").matches("\\d{2}:\\d{2}"));
	}

	@Test
	public void infoLinkPathRedirectsLinksAndNamesPages() {
		Query.execute("delete from UT_CAT_MDDATA where TRID in (8801,8802)");
		Query.execute("insert into UT_CAT_MDDATA(TRID,TRNO,MDCID,ONLINEAD) values(?,?,?,?)",
				new Object[] { 8801, 1, 1841, "http://example.org/a" });
		Query.execute("insert into UT_CAT_MDDATA(TRID,TRNO,MDCID,ONLINEAD) values(?,?,?,?)",
				new Object[] { 8802, 2, 7, "" });
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setContextPath("/app");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A row with MDCID 1841 and an ONLINEAD redirects there and returns it; other rows map to
		// a static page under the context path, and an unknown id maps to the 404 page.
		assertEquals("http://example.org/a", new StringUtils().getInfoLinkPath(8801, request, response));
		assertEquals("http://example.org/a", response.getRedirectedUrl());
		assertEquals("/app/websac/cat/8802.html", new StringUtils().getInfoLinkPath(8802, request, response));
		assertEquals("/app/error/404.jsp", new StringUtils().getInfoLinkPath(8803, request, response));
	}

	@Test
	public void writeHtmlImportsXmlRecords() throws Exception {
		Query.execute("delete from UT_GPS_SECTION");
		File xml = File.createTempFile("sections", ".xml");
		Files.write(xml.toPath(), ("<tree><tree_item><parent_id>0</parent_id><id>s1</id><name>一</name></tree_item>"
				+ "<tree_item><parent_id>s1</parent_id><id>s2</id><name>二</name></tree_item></tree>")
				.getBytes(StandardCharsets.UTF_8));
		// Each tree_item becomes a UT_GPS_SECTION row, with parent id, id and name read from the
		// named child elements; ordered by ID, s2 comes second with parent s1.
		new WriteHtml().readXml(xml.getPath(), "tree_item", "parent_id", "id", "name");
		Table table = new Table("UT_GPS_SECTION", false);
		table.selectWhere("1=1", "ID", null);
		assertEquals(2, table.Rows.length);
		assertEquals("s1", table.getValueStr(1, "PARID"));
		assertEquals("二", table.getValueStr(1, "TITLE"));
		xml.delete();
	}

	@Test
	public void logAndFolders() throws Exception {
		File dir = Files.createTempDirectory("cilog").toFile();
		// writeLog appends to cilog/log.txt under the given folder, so both lines are there in
		// call order.
		CiLog.create().writeLog(dir.getPath() + "/", "first");
		CiLog.create().writeLog(dir.getPath() + "/", "second");
		String log = new String(Files.readAllBytes(new File(dir, "cilog/log.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains(":first") && log.indexOf(":second") > log.indexOf(":first"));

		String folder = dir.getPath() + "/made";
		assertTrue(CreateFileder.newFolder(folder));
		// newFolder returns false when the folder already exists, and deleteFolder removes a tree
		// that still holds files.
		assertFalse(CreateFileder.newFolder(folder));
		new File(folder, "f.txt").createNewFile();
		assertTrue(CreateFileder.deleteFolder(dir.getPath()));
		assertFalse(dir.exists());
	}

	@Test
	public void hardwareCodeAndAuthNumber() {
		String hwn = new ServerConfig().getHardWareNum();
		// The hardware code is a 32-digit lowercase hex MD5, and it is the same on each call.
		assertTrue(hwn, hwn.matches("[0-9a-f]{32}"));
		assertEquals(hwn, new ServerConfig().getHardWareNum());
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5String("abc"));
		// An authorization number is four groups of four digits; a code that is not 32 hex digits
		// gets the error message instead.
		assertTrue(new CareateAuthnum().getAuthnum(hwn).matches("\\d{4}-\\d{4}-\\d{4}-\\d{4}"));
		assertEquals("6666-6666-6666-6666", new CareateAuthnum().getAuthnum(" " + repeat("0", 32) + " "));
		assertEquals("硬件编码格式不正确，请核对。。。", new CareateAuthnum().getAuthnum("abc"));
	}

	/**
	 * Returns n copies of s.
	 */
	static String repeat(String s, int n) {
		return new String(new char[n]).replace("\0", s);
	}

	@Test
	public void errorPrintlnAndDotString() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		MockPageContext page = new MockPageContext(null, null, response);
		// println runs once on an empty list and once with an error queued; the output holds the
		// error's message, prints its top frame only once, and printing clears the list.
		Error.println(page.getOut(), null);
		IllegalStateException e = new IllegalStateException("坏了");
		Error.getErrorList().add(e);
		Error.println(page.getOut(), null);
		page.getOut().flush();
		String text = response.getContentAsString();
		assertTrue(text.contains("详情请查看服务器错误日志！"));
		assertTrue(text.contains("坏了"));
		String frame = e.getStackTrace()[0].toString();
		assertEquals(text.indexOf(frame), text.lastIndexOf(frame));
		assertTrue(text.contains(frame));
		assertTrue(Error.getErrorList().isEmpty());
		assertEquals("...", CiElFunction.dotString("3"));
		assertEquals("", CiElFunction.dotString("0"));
	}
}
