/*
 * Drives a PageHandler subclass through mocked servlet requests and checks the static helpers of
 * Utils, CiNdus, CisWhereUtils and Jquery against expected strings and values. Page records each
 * lifecycle hook it runs in a static list that the first test reads and clears. The CiNdus test
 * also writes a row of UT_CI_NOTE through Query and Table, so it needs the database those classes
 * reach.
 */
package ci.page;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

import ci.adp.Query;
import ci.adp.Table;
import net.sf.json.JSONObject;

/** Jobs 11-14: a page's code-behind and the page helpers of ci.page. */
public class PageHelpersTest {

	static class Page extends PageHandler {
		/**
		 * Static, so it is shared by every Page and outlives a single test; the dispatch test
		 * clears it before its second request so that only that request's hooks are compared.
		 */
		static final List<String> calls = new ArrayList<String>();

		Page(MockHttpServletRequest request, MockHttpServletResponse response) throws IOException {
			// The mock request's own session is passed on, so session helpers see the same session
			// object as the request.
			super(request, response, request.getSession(), null);
		}

		@Override
		public void pageInit() {
			// The context path is empty on the first request and "/app" on the second, giving
			// "init" and "init/app".
			calls.add("init" + getContextPath());
		}

		@Override
		public void doGet() {
			calls.add("get:" + getFormStr("name", "none"));
		}

		@Override
		public void doPost() throws IOException {
			// With n=x this records -1, since the expected entry is "post:-1:true:true"; the empty
			// "ok" parameter still counts as a click.
			calls.add("post:" + getFormInt("n") + ":" + isPostBack() + ":" + isButtonClicked("ok"));
			// The redirect gains the context path, giving "/app/done.jsp".
			sendRedirect("/done.jsp");
		}
	}

	@Test
	public void pageHandlerDispatchesAndRedirects() throws Exception {
		MockHttpServletRequest get = new MockHttpServletRequest("GET", "/p.jsp");
		get.addParameter("name", "a");
		// Construction alone runs pageInit and then, for GET, doGet.
		new Page(get, new MockHttpServletResponse());
		assertEquals(Arrays.asList("init", "get:a"), Page.calls);
		Page.calls.clear();

		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/p.jsp");
		post.setContextPath("/app");
		post.addParameter("n", "x");
		post.addParameter("ok", "");
		MockHttpServletResponse response = new MockHttpServletResponse();
		Page page = new Page(post, response);
		assertEquals(Arrays.asList("init/app", "post:-1:true:true"), Page.calls);
		assertEquals("/app/done.jsp", response.getRedirectedUrl());
		// Parameters added after construction are still seen, because the page reads the same mock
		// request.
		post.addParameter("ajax", "json");
		post.addParameter("d", "2026-01-02 03:04:05");
		assertTrue(page.hasAjaxJson());
		// A missing date parameter yields the epoch, new Date(0).
		assertEquals(new Date(0), page.getFormDate("none"));
		assertEquals("2026-01-02 03:04:05", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(page.getFormDate("d")));
	}

	@Test
	public void utilsReadRequestAttributesAndSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/dir/page.jsp");
		request.setQueryString("a=1");
		request.addParameter("a", "1");
		request.addParameter("b", "2", "3");
		request.addParameter("bad", "x");
		assertEquals(1, Utils.getParaInt(request, "a", -1));
		// "x" is not a number, so the default -1 comes back.
		assertEquals(-1, Utils.getParaInt(request, "bad", -1));
		assertEquals("def", Utils.getParaStr(request, "none", "def"));
		Utils.setAttrValue(request, "k", "7");
		assertEquals(7, Utils.getAttrInt(request, "k", 0));
		assertEquals("d", Utils.getAttrStr(request, "none", "d"));
		MockHttpSession session = new MockHttpSession();
		Utils.setSessionValue(session, "s", "5");
		assertEquals(5, Utils.getSessionInt(session, "s", 0));
		assertEquals("5", Utils.getSessionStr(session, "s", null));

		JSONObject json = Utils.getRequestJson(request);
		// For the two values "2" and "3", the JSON keeps the first.
		assertEquals("2", json.getString("b"));
		assertEquals("1", json.getString("a"));
		Utils.setBasePath(request);
		assertEquals("/", request.getAttribute("rootPath"));
		// The base path names port 80 outright, while the form action below leaves it out.
		assertEquals("http://localhost:80/", request.getAttribute("basePath"));
		assertEquals("http://localhost:80/app/dir/", Utils.getCurPath(request));
		assertEquals("page.jsp?a=1", Utils.getShortUrl(request));
		assertEquals("http://localhost/app/dir/page.jsp?a=1", Utils.getFormAction(request));
		assertTrue(Utils.getClientScript("f();").contains("try{f();}catch(e)"));
		assertTrue(Utils.getWindowOnloadScript("g();").contains("window.addEventListener(\"load\", Js_"));
		assertTrue(Utils.SetSelectInit("s", "'a'").contains("if (obj.options[i].text == 'a')"));
		assertEquals("2026-01-02", Utils.formatStr("2026-01-02"));
	}

	@Test
	public void tagHiddenValuesUseOneKey() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The value is stored under the key "hidden_T1_where", built from tag and name.
		Utils.setTagHiddenValue(request, "T1", "where", "A=1");
		assertEquals("A=1", request.getAttribute("hidden_T1_where"));
		// The quote in x'y is doubled and the value quoted, then joined with "and".
		assertEquals("A=1 and B = 'x''y'", Utils.addTagHiddenValue(request, "T1", "where", "B", "=", "x'y", "and"));
		assertEquals("A=1 and B = 'x''y'", Utils.getTagHiddenValue(request, "T1", "where", null));
		// like wraps the value in percent signs and the joiner here is "or".
		assertEquals("A=1 and B = 'x''y' or C like '%z%'", Utils.addTagHiddenValue(request, "T1", "where", "C", "like", "z", "or"));
		assertEquals("A=1 and B = 'x''y' or C like '%z%' and D=2", Utils.addTagHiddenValue(request, "T1", "where", " and D=2"));
		assertEquals("A=1 and B = 'x''y' or C like '%z%' and D=2", request.getAttribute("hidden_T1_where"));
		// A blank value adds no condition and returns the text unchanged.
		assertEquals("A=1 and B = 'x''y' or C like '%z%' and D=2", Utils.addTagHiddenValue(request, "T1", "where", "E", "=", " ", "and"));
		Utils.removeTagHiddenValue(request, "T1", "where");
		assertEquals("none", Utils.getTagHiddenValue(request, "T1", "where", "none"));
		// T2 has its own key and starts empty, so no joiner is put in front.
		assertEquals("F = '1'", Utils.addTagHiddenValue(request, "T2", "where", "F", "=", "1", "and"));
	}

	@Test
	public void ciNdusKeepsStatesAndFillsRows() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		CiNdus.setSaveSucc(request, "T", 5);
		assertTrue(CiNdus.isSaveSucc(request, "T"));
		assertEquals(5, CiNdus.getCiRowId(request, "T"));
		// The failure message is kept under the table name plus "SaveFailMsg", as the next assert
		// reads.
		CiNdus.setSaveFail(request, "T", 6, "bad");
		assertFalse(CiNdus.isSaveSucc(request, "T", 6));
		assertEquals("bad", request.getAttribute("TSaveFailMsg"));
		CiNdus.setDeleSucc(request, "T", 7);
		assertTrue(CiNdus.isDeleSucc(request, "T", 7));
		CiNdus.setDeleFail(request, "T", 7, "no");
		assertFalse(CiNdus.isDeleSucc(request, "T", 7));
		assertEquals(-1, CiNdus.getRequestId(request));

		// Removing row 8701 first lets the insert succeed when the test is run again.
		Query.execute("delete from UT_CI_NOTE where TRID=?", new Object[] { 8701 });
		Query.execute("insert into UT_CI_NOTE(TRID,TRNO,TITLE) values(?,?,?)", new Object[] { 8701, 1, "t" });
		Table table = new Table("UT_CI_NOTE", false);
		table.selectWhere("TRID=?", new Object[] { 8701 });
		request.addParameter("cifsTITLE", " new ");
		request.addParameter("cifiTRNO", "nine");
		request.addParameter("cifmINFODATE", "2026-01-02 03:04:05");
		// The prefixes mark the column kind: cifs text, trimmed; cifi integer; cifm date-time. The
		// bad TRNO produces a message naming the field and value, yet TITLE and INFODATE are still
		// set.
		assertEquals("TRNO数据：“nine”不是数字！", CiNdus.saveRequest(request, table));
		assertEquals("new", table.getValueStr(0, "TITLE"));
		assertEquals(java.sql.Timestamp.valueOf("2026-01-02 03:04:05"), table.getValue(0, "INFODATE"));
		// update writes the changed row back, as the lookup by id 8701 then confirms.
		table.update();
		assertEquals("new", Query.selectDataRow("UT_CI_NOTE", 8701).getValueStr("TITLE"));

		// The argument is a java.sql.Types code: 4 INTEGER gives cifi, 93 TIMESTAMP gives cifm, -1
		// gives cifs.
		assertEquals("cifi", CiNdus.getCifHead(4));
		assertEquals("cifm", CiNdus.getCifHead(93));
		assertEquals("cifs", CiNdus.getCifHead(-1));
		// "$1" is copied literally rather than read as a group reference.
		assertEquals("<b>a$1</b>", CiNdus.fillCifValue("<b>{T}</b>", "T", 12, "a$1"));
		// The date pattern after the placeholder runs up to the period and formats the value; a
		// null value leaves nothing.
		assertEquals("on 2026-01-02.", CiNdus.fillCifValue("on {D}yyyy-MM-dd.", "D", 93, "2026-01-02 03:04:05"));
		assertEquals("on .", CiNdus.fillCifValue("on {D}yyyy-MM-dd HH:mm.", "D", 93, null));
		assertEquals("on 2026-01-02.", CiNdus.fillCifValue("on {D}yyyy-MM-dd.", "D", 91, java.sql.Date.valueOf("2026-01-02")));
	}

	@Test
	public void whereConditionsAndScripts() {
		// The four-argument form uses "=" and quotes the value.
		assertEquals("A = 'x''y'", CisWhereUtils.addCond("", "A", "x'y", "and"));
		assertEquals("A = 1 or B like '%z%'", CisWhereUtils.addCond("A = 1", "B", "LIKE", "z", "or"));
		// A number is written without quotes.
		assertEquals("A = 1 and C >= 3", CisWhereUtils.addCond("A = 1", "C", ">=", 3, "and"));
		// An empty field name leaves the condition unchanged.
		assertEquals("A = 1", CisWhereUtils.addCond("A = 1", "", "v", "and"));
		assertEquals("A = 1", CisWhereUtils.addCond("A = 1", "D", " ", "and"));
		assertEquals("D = 4", CisWhereUtils.addCond(null, "D", 4, "and").replace("null", ""));
		// The prefix passed in comes before "js/" in the script path.
		assertTrue(Jquery.loadJquery("/app/").startsWith("<script src=\"/app/js/JqueryUI/jquery-1.7.min.js\">"));
		assertEquals("postForm('f1','save.jsp')", Jquery.postForm("f1", "save.jsp"));
		assertTrue(Jquery.ajax().contains("function postForm(id,url)"));
	}
}
