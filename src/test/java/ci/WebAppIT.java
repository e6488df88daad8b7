/*
 * Integration tests that drive the running web app over HTTP. Each test first resets the note,
 * category, link and media tables to a known set of rows, then posts forms or JSON and checks the
 * rendered HTML or JSON and the database rows left behind. The request helper keeps the session
 * cookie and content type of the last response in instance fields, so calls inside one test share
 * a session, while each test method starts without one because JUnit makes a new instance per
 * test. The test pages print marked fragments such as [row:...], which the regex helpers all, one
 * and titles pull out.
 */
package ci;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import ci.adp.Query;
import ci.adp.Scalar;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Jobs 8 and 19-27 through the web app as `mvn jetty:run` serves it (the failsafe run starts it with
 * the pages of src/test/webapp/it): the servlet over HTTP and each tag from a page.
 */
public class WebAppIT {
	/**
	 * The server root can be moved with the ci.test.url system property; paths are appended to it
	 * as given, so the value needs its trailing slash.
	 */
	static final String BASE = System.getProperty("ci.test.url", "http://127.0.0.1:18080/");
	/**
	 * Indexed by i % 2 in the fixture: odd TRIDs (9001, 9003, ...) get the first state, even ones
	 * the second.
	 */
	static final String[] STATES = { "待发", "发布" };
	/**
	 * cookie holds the name=value part of the last Set-Cookie and is sent on every later request;
	 * type is the Content-Type of the last answered request.
	 */
	String cookie, type;

	@Before
	public void fixtures() {
		// Seven notes, TRID 9001-9007 with TRNO 1-7 and titles title1-title7; only 9001 gets an
		// INFODATE.
		Query.execute("delete from UT_CI_NOTE");
		for (int i = 1; i <= 7; i++)
			Query.execute("insert into UT_CI_NOTE(TRID,TRNO,TITLE,PUBSTATE,ISDEL,ISAUDIT) values(?,?,?,?,?,?)",
					new Object[] { 9000 + i, i, "title" + i, STATES[i % 2 == 0 ? 1 : 0], "否", "否" });
		Query.execute("update UT_CI_NOTE set INFODATE=? where TRID=?",
				new Object[] { java.sql.Timestamp.valueOf("2026-03-04 05:06:07"), 9001 });
		Query.execute("delete from UT_CAT_RESCATA");
		Query.execute("delete from UT_CAT_RSCRSC");
		Query.execute("delete from UT_CAT_MDDATA");
		// Category 100 is the root and 101-103 its children through UT_CAT_RSCRSC; only the third
		// link has ISINCLUDE set. Both media rows hang under category 101 with MDCID 7.
		String[] cats = { "根", "甲", "乙", "丙" };
		for (int i = 0; i < 4; i++)
			Query.execute("insert into UT_CAT_RESCATA(TRID,TRNO,RCNAME) values(?,?,?)", new Object[] { 100 + i, i, cats[i] });
		for (int i = 1; i <= 3; i++)
			Query.execute("insert into UT_CAT_RSCRSC(TRID,TRNO,PRSCID,CRSCID,ISINCLUDE) values(?,?,?,?,?)",
					new Object[] { i, i, 100, 100 + i, i == 3 ? "1" : null });
		for (int i = 1; i <= 2; i++)
			Query.execute("insert into UT_CAT_MDDATA(TRID,TRNO,MDCID,RSCID,INFONAME,ONLINEAD) values(?,?,?,?,?,?)",
					new Object[] { i, i, 7, 101, "img" + i + ".png", "http://a/" + i });
	}

	/**
	 * Sends a GET, or a POST when form holds name/value pairs (setDoOutput switches the method),
	 * and returns the body decoded as UTF-8. form must have even length, since an odd count reads
	 * past its end. Any status but 200 fails the test with the path as message, including a
	 * redirect, because redirects are not followed.
	 */
	String request(String path, String... form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(BASE + path).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (cookie != null)
			conn.setRequestProperty("Cookie", cookie);
		if (form.length > 0) {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < form.length; i += 2)
				body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(form[i + 1], "UTF-8"));
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		assertEquals(path, 200, conn.getResponseCode());
		type = conn.getContentType();
		// Only the part before the first ';' is kept, dropping attributes such as Path, so the
		// value can be sent back as a Cookie header.
		String session = conn.getHeaderField("Set-Cookie");
		if (session != null)
			cookie = session.split(";")[0];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bytes.write(buf, 0, n);
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Collects group 1 of every match, so the regex must have a capturing group; DOTALL lets '.'
	 * cross the line breaks of the HTML.
	 */
	static List<String> all(String regex, String text) {
		List<String> found = new ArrayList<String>();
		Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(text);
		while (m.find())
			found.add(m.group(1));
		return found;
	}

	/**
	 * Fails unless the regex matches exactly once, so a duplicated or missing fragment is caught,
	 * then returns that capture.
	 */
	static String one(String regex, String text) {
		List<String> found = all(regex, text);
		assertEquals(regex, 1, found.size());
		return found.get(0);
	}

	/**
	 * The test pages print each row as [row:TITLE|...]; this captures the text up to the first
	 * '|'.
	 */
	static List<String> titles(String page) {
		return all("\\[row:([^|]*)\\|", page);
	}

	/**
	 * Returns null when no note has that TRID, which the delete checks rely on.
	 */
	static String title(int trid) {
		return Scalar.scalarStr("select TITLE from UT_CI_NOTE where TRID=?", new Object[] { trid }, null);
	}

	JSONObject ajax(String json) throws Exception {
		return JSONObject.fromObject(request("ajaxjson", "json", json));
	}

	@Test
	public void servletAnswersEachEditMode() throws Exception {
		// psize 2 and pindex 1 select the second page of TRID>9000 ordered by TRID, that is rows
		// 9003 and 9004, so the first item is title3 and the second has TRID 9004.
		JSONArray items = ajax("{from:'UT_CI_NOTE',cieditmode:'Select',psize:'2',pindex:'1',select:'TRID,TITLE',"
				+ "where:'TRID>9000',order:'TRID',Items:[]}").getJSONArray("Items");
		assertEquals(2, items.size());
		assertEquals("title3", items.getJSONObject(0).getString("TITLE"));
		assertEquals("9004", items.getJSONObject(1).getString("TRID"));
		assertTrue(type, type.startsWith("application/json"));

		// IDVAL is the next id the counter will give out; the two inserted items must land on next
		// and next + 1 in item order.
		int next = Scalar.scalarInt("select IDVAL from UT_SYS_TIDS where TNAME='UT_CI_NOTE'", 0);
		JSONObject answer = ajax("{from:'UT_CI_NOTE',cieditmode:'Insert',Items:{Item0:{TITLE:'来自ajax'},Item1:{TITLE:'two'}}}");
		assertEquals("来自ajax", answer.getJSONObject("Items").getJSONObject("Item0").getString("TITLE"));
		assertEquals("来自ajax", title(next));
		assertEquals("two", title(next + 1));
		// An update naming only TITLE leaves the other columns alone, so 9002 keeps the second
		// state from the fixture.
		ajax("{from:'UT_CI_NOTE',cieditmode:'Update',Items:{Item0:{TRID:9002,TITLE:'改了'}}}");
		assertEquals("改了", title(9002));
		assertEquals("发布", Scalar.scalarStr("select PUBSTATE from UT_CI_NOTE where TRID=9002", null));
		// The 'Detele' spelling is sent as well and must also remove its row.
		ajax("{from:'UT_CI_NOTE',cieditmode:'Detele',citrid:'9003'}");
		assertNull(title(9003));
		ajax("{from:'UT_CI_NOTE',cieditmode:'Delete',citrid:'9004'}");
		assertNull(title(9004));
	}

	@Test
	public void dataTableListsPagesAndTakesConditions() throws Exception {
		// list.jsp shows three rows per page, so seven notes make three pages (7 / 3 rounded up).
		String page = request("it/list.jsp");
		assertEquals("[title1, title2, title3]", titles(page).toString());
		assertEquals("3", one("id=\"hidden_UT_CI_NOTE_PageCount\" name=\"[^\"]*\" type=\"hidden\" value=\"(\\d+)\"", page));
		assertTrue(page.contains("[dots:...]"));

		// Posts back the hidden pager fields as the page would: pindex 0 with Next gives page 1
		// (title4-title6), and Last gives page 2 with only title7.
		String[] postback = { "hidden_UT_CI_NOTE_pindex", "0", "hidden_UT_CI_NOTE_where", "TRID>9000",
				"hidden_UT_CI_NOTE_PageCount", "3", "hidden_UT_CI_NOTE_PagerCmd", "Next" };
		assertEquals("[title4, title5, title6]", titles(request("it/list.jsp", postback)).toString());
		postback[7] = "Last";
		assertEquals("[title7]", titles(request("it/list.jsp", postback)).toString());
		// Goto takes the page from PageNumber, and 1 yields the same rows as Next from page 0;
		// concat leaves postback unchanged for the next step.
		postback[7] = "Goto";
		assertEquals("[title4, title5, title6]", titles(request("it/list.jsp", concat(postback,
				"hidden_UT_CI_NOTE_PageNumber", "1"))).toString());
		// Priv from pindex 2 steps back to page 1.
		postback[1] = "2";
		postback[7] = "Priv";
		assertEquals("[title4, title5, title6]", titles(request("it/list.jsp", postback)).toString());

		// The state query parameter filters on PUBSTATE, leaving the even TRIDs.
		assertEquals("[title2, title4, title6]", titles(request("it/list.jsp?state=" + URLEncoder.encode("发布", "UTF-8"))).toString());
	}

	/**
	 * Copies a and appends b, leaving a as it was so it can be reused.
	 */
	static String[] concat(String[] a, String... b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	@Test
	public void exampleAddsRowsAndPages() throws Exception {
		// Starts from an empty table so that only the six rows added here are listed.
		Query.execute("delete from UT_CI_NOTE");
		List<String> added = new ArrayList<String>();
		for (int i = 1; i <= 6; i++) {
			// Each GET of add.jsp hands out a fresh id in the hidden CiTrid field; the POST that
			// follows saves the title under that id.
			String page = request("add.jsp");
			String trid = one("name=\"hidden_UT_CI_NOTE_CiTrid\" type=\"hidden\" value=\"(\\d+)\"", page);
			page = request("add.jsp", "hidden_CiDataTable", "UT_CI_NOTE", "hidden_UT_CI_NOTE_CiEditMode", "Insert",
					"hidden_UT_CI_NOTE_CiTrid", trid, "UT_CI_NOTE.TITLE", "便笺" + i, "save", "添加");
			assertTrue(page.contains("alert('保存成功！');location='index.jsp"));
			assertEquals("便笺" + i, title(Integer.parseInt(trid)));
			// Inserting at the front keeps added newest first, the order in which index.jsp lists
			// rows.
			added.add(0, trid);
		}
		assertEquals(6, Scalar.scalarInt("select count(*) from UT_CI_NOTE", 0));
		String list = request("index.jsp");
		// index.jsp pages through a table named NOTES, so no hidden field carries the UT_CI_NOTE
		// prefix.
		assertFalse(list.contains("hidden_UT_CI_NOTE_"));
		// Five rows per page: the first page holds the five newest ids.
		assertEquals(added.subList(0, 5), all("<tr><td>(\\d+)</td>", list));
		// pindex 1 gives the second page, which holds only the oldest id, and the pager marks page
		// 2 active.
		String second = request("index.jsp", "hidden_NOTES_pindex", "1", "hidden_NOTES_where", "", "hidden_NOTES_InfoNumber", "5");
		assertEquals(added.subList(5, 6), all("<tr><td>(\\d+)</td>", second));
		assertTrue(second.contains("<li class='active'><a href='#'>2</a></li>"));
		// A posted where narrows the list to one id; the final request without any postback shows
		// the first page again.
		assertEquals(added.subList(2, 3), all("<tr><td>(\\d+)</td>", request("index.jsp", "hidden_NOTES_where", "TRID=" + added.get(2))));
		assertEquals(added.subList(0, 5), all("<tr><td>(\\d+)</td>", request("index.jsp")));
	}

	@Test
	public void dataTableEditModesActOnTheirRow() throws Exception {
		assertTrue(request("it/edit.jsp?trid=9003&mode=View").contains("value=\"title3\""));
		// A raw connection is used because request asserts 200; a non-numeric trid must end in a
		// server error.
		HttpURLConnection bad = (HttpURLConnection) new URL(BASE + "it/edit.jsp?trid=x&mode=View").openConnection();
		assertEquals(500, bad.getResponseCode());
		// The Delete post removes only the row named by CiTrid, while its neighbour 9004 stays.
		request("it/edit.jsp?trid=9003&mode=Delete", "hidden_CiDataTable", "UT_CI_NOTE",
				"hidden_UT_CI_NOTE_CiEditMode", "Delete", "hidden_UT_CI_NOTE_CiTrid", "9003");
		assertNull(title(9003));
		assertEquals("title4", title(9004));
	}

	@Test
	public void valueTagsShowTheRow() throws Exception {
		String page = request("it/list.jsp");
		// Row 9001's full line: the title, two value tags, a link with shortened text, the
		// formatted INFODATE and a final label.
		assertTrue(page.contains("[row:title1|<label >W</label>|<a href=\"view.jsp\" target=\"null\" >titl~</a>|2026/03/04|<label >02.01</label>]"));
		assertTrue(page.contains("[row:title2|<label >P</label>|"));
		assertTrue(page.contains("[more:|<label ></label>|<a href=\"v.jsp\" target=\"null\" ></a>|<a href=\"v.jsp\" target=\"null\" ></a>|<label >bad</label>]"));
		// A title with markup must come back HTML-escaped in the row.
		Query.execute("update UT_CI_NOTE set TITLE=? where TRID=9001", new Object[] { "<b>&" });
		assertTrue(request("it/list.jsp").contains("[row:&lt;b&gt;&amp;|"));
		assertTrue(request("it/edit.jsp?trid=9002").contains("[iframe:<iframe src=\"show_ci_id_1-a_b.html\" ></iframe>]"));
		page = request("it/portal.jsp");
		// One image link per UT_CAT_MDDATA row of the fixture, in TRID order, with ONLINEAD as
		// href and INFONAME as src.
		assertEquals("[<a href=\"http://a/1\" target=\"_blank\" ><img style=\"w\" src=\"img1.png\"></img></a>, "
				+ "<a href=\"http://a/2\" target=\"_blank\" ><img style=\"w\" src=\"img2.png\"></img></a>]",
				all("\\[img:(.*?)\\]", page).toString());
	}

	@Test
	public void inputsShowTheRowAndKeepThePostedValues() throws Exception {
		// A GET fills the inputs from the row in the database.
		String page = request("it/edit.jsp?trid=9001");
		assertTrue(page.contains("required=\"required\" type=\"text\" onchange=\"null\" value=\"title1\" "));
		assertTrue(page.contains("[textTwo:<input name=\"text2\" valType=\"\" type=\"text\" onchange=\"null\" value=\"title1\" >"));
		assertTrue(page.contains("[pwd:<input name=\"pwd\" type=\"password\" value=\"title1\" >"));
		assertTrue(page.contains("onkeyup=\"value=value.replace(/[^0-9]/g,'')\""));
		assertTrue(page.contains("[btn:<input name=\"b\" type=\"button\" value=\"按钮\" >]"));

		// An Update post saves TITLE and CONTENT, and the re-rendered page shows the posted
		// values, including those of text2 and pwd, which map to no column.
		page = request("it/edit.jsp?trid=9001", "hidden_CiDataTable", "UT_CI_NOTE", "hidden_UT_CI_NOTE_CiEditMode", "Update",
				"hidden_UT_CI_NOTE_CiTrid", "9001", "UT_CI_NOTE.TITLE", "新标题", "UT_CI_NOTE.CONTENT", "正文",
				"text2", "t2", "pwd", "pw");
		assertTrue(page.contains("required=\"required\" type=\"text\" value=\"新标题\" "));
		assertTrue(page.contains("value=\"t2\""));
		assertTrue(page.contains("type=\"password\" value=\"pw\""));
		assertTrue(page.contains("[tbox:<textarea name=\"UT_CI_NOTE.CONTENT\" >正文</textarea>]"));
		assertEquals("新标题", title(9001));
		assertEquals("正文", Query.getClobValue("UT_CI_NOTE", 9001, "CONTENT"));
		assertTrue(request("it/edit.jsp?trid=9001").contains("[tbox:<textarea name=\"UT_CI_NOTE.CONTENT\" >正文</textarea>]"));
		// Posted markup is escaped when echoed into the textarea and into a hidden input.
		page = request("it/edit.jsp?trid=9001", "hidden_CiDataTable", "UT_CI_NOTE", "hidden_UT_CI_NOTE_CiEditMode", "Update",
				"hidden_UT_CI_NOTE_CiTrid", "9001", "UT_CI_NOTE.CONTENT", "<b>x</b>", "UT_CI_NOTE.ISDEL", "<i>");
		assertTrue(page.contains("[tbox:<textarea name=\"UT_CI_NOTE.CONTENT\" >&lt;b&gt;x&lt;/b&gt;</textarea>]"));
		assertTrue(page.contains("name=\"UT_CI_NOTE.ISDEL\" value=\"&lt;i&gt;\"/>"));
	}

	@Test
	public void choicesShowTheRowAndKeepThePostedValues() throws Exception {
		// Row 9002 has the second state, so that option is selected, and the hidden audit field
		// carries the row's ISAUDIT value.
		String page = request("it/edit.jsp?trid=9002");
		assertEquals("发布", one("<option  selected=\"selected\" value=\"([^\"]*)\"", page));
		assertTrue(page.contains("<option value=\"title2\" selected=\"selected\">title2</option>") || page.contains("<option value=\"title2\">title2</option>"));
		assertTrue(page.contains("<input type=\"hidden\" id=\"audit\" name=\"UT_CI_NOTE.ISAUDIT\" value=\"否\"/>"));
		assertEquals("否", one("value=\"([^\"]*)\"  checked=\"checked\"", page));
		assertTrue(page.contains("{obj.value='是'}else{obj.value='否';}\"/><label style=\"cursor:pointer\" for=\"c2_check\">x"));
		assertTrue(page.contains("[radio2:<input type=\"hidden\" id=\"r2\" name=\"r2\" value=\"否\"/>]"));

		// After the post every choice tag shows the posted value, and the database holds the new
		// PUBSTATE, ISAUDIT and ISDEL.
		page = request("it/edit.jsp?trid=9002", "hidden_CiDataTable", "UT_CI_NOTE", "hidden_UT_CI_NOTE_CiEditMode", "Update",
				"hidden_UT_CI_NOTE_CiTrid", "9002", "UT_CI_NOTE.PUBSTATE", "草稿", "UT_CI_NOTE.ISAUDIT", "是",
				"UT_CI_NOTE.ISDEL", "是", "tags", "b", "st", "title2");
		assertEquals("草稿", one("<option  selected=\"selected\" value=\"([^\"]*)\"", page));
		assertTrue(page.contains("<input type=\"hidden\" id=\"state\" name=\"UT_CI_NOTE.PUBSTATE\" value=\"草稿\"/>"));
		assertTrue(page.contains("obj.value='否';}\" checked=\"checked\"/><label style=\"cursor:pointer\" for=\"audit_check\">审核"));
		assertTrue(page.contains("value=\"b\" checked=\"checked\"/><label style=\"cursor:pointer\" for=\"tags_1\">乙"));
		assertEquals("是", one("value=\"([^\"]*)\"  checked=\"checked\"", page));
		assertTrue(page.contains("<option value=\"title2\" selected=\"selected\">title2</option>"));
		assertEquals("草稿|是|是", Scalar.scalarStr("select concat(PUBSTATE,'|',ISAUDIT,'|',ISDEL) from UT_CI_NOTE where TRID=9002", null));
		// A title with markup and a double quote must be escaped both in the value attribute and
		// in the label.
		Query.execute("update UT_CI_NOTE set TITLE=? where TRID=9002", new Object[] { "<b>\"" });
		assertTrue(request("it/edit.jsp?trid=9002").contains("id=\"c3_0\" name=\"c3\"  value=\"&lt;b&gt;&quot;\"/><label style=\"cursor:pointer\" for=\"c3_0\">&lt;b&gt;&quot;</label>"));
	}

	@Test
	public void deleteButtonActsOnCheckedRows() throws Exception {
		// del.jsp acts on every posted checkdel id, and the name of the submitted button picks the
		// action: up, down, isdel, rests, audit or del.
		assertTrue(request("it/del.jsp", "checkdel", "9001", "checkdel", "9003", "up", "发布").contains("发布成功！"));
		assertEquals("发布", Scalar.scalarStr("select PUBSTATE from UT_CI_NOTE where TRID=9003", null));
		assertTrue(request("it/del.jsp", "checkdel", "9003", "down", "撤销").contains("撤销成功！"));
		assertEquals("待发", Scalar.scalarStr("select PUBSTATE from UT_CI_NOTE where TRID=9003", null));
		assertTrue(request("it/del.jsp", "checkdel", "9004", "isdel", "回收").contains("消息已移动到回收站！"));
		assertEquals("是", Scalar.scalarStr("select ISDEL from UT_CI_NOTE where TRID=9004", null));
		assertTrue(request("it/del.jsp", "checkdel", "9004", "rests", "还原").contains("还原成功！"));
		assertEquals("否", Scalar.scalarStr("select ISDEL from UT_CI_NOTE where TRID=9004", null));
		// audit also sets PUBSTATE to the second state, as the combined check shows.
		assertTrue(request("it/del.jsp", "checkdel", "9005", "audit", "审核").contains("审核成功！"));
		assertEquals("审核|发布", Scalar.scalarStr("select concat(ISAUDIT,'|',PUBSTATE) from UT_CI_NOTE where TRID=9005", null));
		String page = request("it/del.jsp", "checkdel", "9006", "checkdel", "9007", "del", "删除");
		assertTrue(page.contains("删除成功！"));
		assertNull(title(9006));
		assertNull(title(9007));
		// Checked rows posted without an action button produce no success message.
		assertFalse(request("it/del.jsp", "checkdel", "9001").contains("成功"));
		assertTrue(page.contains("<input name=\"del\" type=\"submit\" value=\"删除\" >"));
	}

	@Test
	public void pagersDrawTheTablesFigures() throws Exception {
		// pindex 1 is the second of three pages of seven rows; the pagers print page numbers
		// counting from 1.
		String page = request("it/list.jsp", "hidden_UT_CI_NOTE_pindex", "1", "hidden_UT_CI_NOTE_where", "TRID>9000");
		assertTrue(page.contains("[pager:<div class=\"divpager\" ><table border='0' style='margin:auto;text-align:center;'><tr><th>第2页 共3页（共7项）</th>"));
		assertTrue(page.contains("$('#hidden_UT_CI_NOTE_PagerCmd').val('Next');$('form').submit();"));
		assertTrue(page.contains("[pagerThree:<div class=\"divpager\" ><table border='0' style='margin:auto;text-align:center;'><tr><th>第2页 共3页（共7项）</th>"));
		String two = one("\\[pagerTwo:(.*?)\\]\\s*\\[pagerThree", page);
		assertTrue(two.contains("<span class=\"rowCount\">共 7条&nbsp;&nbsp;</span><span class=\"pageCount\">共 3页</span>"));
		assertTrue(two.contains("<span class='current'>2</span>"));
		// The next-page link of this pager sets pindex to 2 before submitting.
		assertTrue(two.contains("$('#hidden_UT_CI_NOTE_pindex').val('2');sbPage('2');\">下一页</a>"));
		String en = one("\\[pagerEn:(.*?)\\]\\s*\\[pagerBoot", page);
		assertTrue(en, en.contains("'2'") && en.contains("7"));
		String boot = one("\\[pagerBoot:(.*?)\\]\\s*\\[bSearch", page);
		assertTrue(boot.contains("<li class='active'><a href='#'>2</a></li>"));
		assertTrue(boot.contains("$('#f').submit();"));
		// With only one matching row, the pagination list is rendered with the hidden class.
		assertTrue(request("it/list.jsp", "hidden_UT_CI_NOTE_where", "TRID=9001").contains("<ul class=\"pagination hidden\">"));

		// pindex 3 lies past the last page (index 2); the table shows the last page, title7, and
		// each pager reports page 3.
		page = request("it/list.jsp", "hidden_UT_CI_NOTE_pindex", "3", "hidden_UT_CI_NOTE_where", "TRID>9000");
		assertEquals("[title7]", titles(page).toString());
		assertTrue(one("\\[pagerTwo:(.*?)\\]\\s*\\[pagerThree", page).contains("<span class='current'>3</span>"));
		assertTrue(one("\\[pagerEn:(.*?)\\]\\s*\\[pagerBoot", page).contains("Page: 3<"));
		assertTrue(one("\\[pagerBoot:(.*?)\\]\\s*\\[bSearch", page).contains("<li class='active'><a href='#'>3</a></li>"));
	}

	@Test
	public void searchTagsWriteTheConditionTheTableTakes() throws Exception {
		String page = request("it/list.jsp");
		// Each search tag writes script that puts a TITLE like '%...%' condition into the hidden
		// where field, doubling single quotes in the typed text.
		for (String search : new String[] { "bSearch", "easySearch", "searchBoot" }) {
			// A tag's captured text ends at the next tag marker or at </form>.
			String tag = one("\\[" + search + ":(.*?)\\]\\s*(\\[|</form>)", page);
			assertTrue(search, tag.contains("$('#hidden_UT_CI_NOTE_where').val(searchWhere);"));
			assertTrue(search, tag.contains(" like '%\"+$('#s"));
			assertTrue(search, tag.contains("').val().replace(/'/g,\"''\")+\"%'\";"));
		}
		// The posted where filters down to title7, and the typed search values and orgVal come
		// back HTML-escaped in their inputs.
		page = request("it/list.jsp", "hidden_UT_CI_NOTE_where", "TITLE like '%7%'", "s1_TITLE0", "7",
				"s3_TITLE0", "a\"<b>", "hidden_UT_CI_NOTE_orgVal", "x\"<y>");
		assertEquals("[title7]", titles(page).toString());
		assertTrue(page.contains("id=\"s1_TITLE0\" name=\"s1_TITLE0\" value=\"7\""));
		assertTrue(page.contains("name=\"s3_TITLE0\" value=\"a&quot;&lt;b&gt;\"/>"));
		assertTrue(page.contains("type='hidden' value=\"x&quot;&lt;y&gt;\"/>"));
	}

	@Test
	public void portalTagsListCategoriesAndTopics() throws Exception {
		String page = request("it/portal.jsp");
		// The CATS list shows one category per page, starting with the first child.
		assertEquals("[甲]", all("\\[cat:([^\\]]*)\\]", page).toString());
		assertTrue(page.contains("[noRow:<a href=\"\" target=\"null\" ></a>]"));
		// Next from pindex 0 moves on to the next category even though the posted where is 1=0, so
		// that field does not empty this list.
		page = request("it/portal.jsp", "hidden_CATS_pindex", "0", "hidden_CATS_PagerCmd", "Next", "hidden_CATS_where", "1=0");
		assertEquals("[乙]", all("\\[cat:([^\\]]*)\\]", page).toString());
		// The checkboxes list the three children of category 100.
		assertEquals("[101, 102, 103]", all("<input type='checkbox' value='(\\d+)' name='checkbox'", page).toString());
		// The portlet writes its table and page size as hidden fields and loads its first page by
		// script once the document is ready.
		String portlet = one("\\[portlet:(.*?)\\]", page);
		assertTrue(portlet.contains("name=\"hidden_P_from\" type=\"hidden\" value=\"UT_CI_NOTE\""));
		assertTrue(portlet.contains("name=\"hidden_P_psize\" type=\"hidden\" value=\"2\""));
		assertTrue(portlet.contains("$(document).ready(function(){portletNext('P',true);})"));
		assertTrue(portlet.contains("<a class=\"portal-more\" href=\"more.jsp\">"));
	}
}
