/*
 * Unit tests of the data layer against a live database; each test starts from twelve notes, TRID
 * 9001-9012 with TRNO 1-12 and titles title1-title12, with the even ones in the second state. They
 * read and write rows through Table, DataRow, Query, Scalar and TableMan, and check that both id
 * routes advance one counter in UT_SYS_TIDS. They also page with LIMIT and by procedure, and open
 * connections by each configured route, using a fake JNDI factory for the container modes.
 */
package ci.adp;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Jobs 1-7 of the data layer against the MariaDB database of sqlconf.properties. */
public class DataLayerTest {
	static final String T = "UT_CI_NOTE";

	@Before
	public void twelveRows() {
		Query.execute("delete from UT_CI_NOTE");
		for (int i = 1; i <= 12; i++)
			Query.execute("insert into UT_CI_NOTE(TRID,TRNO,TITLE,PUBSTATE) values(?,?,?,?)",
					new Object[] { 9000 + i, i, "title" + i, i % 2 == 0 ? "发布" : "待发" });
	}

	static String title(int trid) {
		return Scalar.scalarStr("select TITLE from UT_CI_NOTE where TRID=?", new Object[] { trid }, null);
	}

	/**
	 * IDVAL is the id the counter will give out next, or -1 if T has no counter row; tests read it
	 * before inserting to know the new row's TRID.
	 */
	static int nextIdval() {
		return Scalar.scalarInt("select IDVAL from UT_SYS_TIDS where TNAME=?", new Object[] { T }, -1);
	}

	/** JNDI as a container gives it: every name is a DataSource on the sqlconf connection. */
	public static class NamingFactory implements InitialContextFactory {
		/**
		 * Name passed to the last lookup; it is static so the test can read it after Conn.Create.
		 */
		static String lastName;

		/**
		 * Every DataSource method call opens a fresh DriverManager connection with the sqlconf
		 * defaults; every lookup on the Context returns that DataSource, and every other Context
		 * method returns null.
		 */
		public Context getInitialContext(Hashtable<?, ?> env) {
			DataSource ds = (DataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { DataSource.class }, (p, m, a) -> DriverManager.getConnection(
							SqlConf.getDefConnString(), SqlConf.getDefUserName(), SqlConf.getDefPassword()));
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class },
					(p, m, a) -> {
						if (m.getName().equals("lookup"))
							lastName = (String) a[0];
						return m.getName().equals("lookup") ? ds : null;
					});
		}
	}

	@Test
	public void connectsByEachRoute() throws Exception {
		// sqlconf is the default mode, and Conn.test hands back a connection that is already
		// closed.
		assertEquals("sqlconf", SqlConf.getDataConn());
		Connection conn = Conn.Create();
		assertFalse(conn.isClosed());
		conn.close();
		assertTrue(Conn.test().isClosed());

		// The factory is picked up through the system property, so the finally block must clear it
		// and restore the mode, or later tests would keep the fake naming.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, NamingFactory.class.getName());
		try {
			SqlConf.setDataConn("tomcat");
			Conn.Create().close();
			// Each container mode looks up its own JNDI name.
			assertEquals("java:/comp/env/jdbc/ci", NamingFactory.lastName);
			SqlConf.setDataConn("weblogic");
			Conn.Create().close();
			assertEquals("jdbc/ci", NamingFactory.lastName);
			// With mode none, Create returns null and test throws.
			SqlConf.setDataConn("none");
			assertNull(Conn.Create());
			try {
				Conn.test();
				fail("no connection must throw");
			} catch (Exception expected) {
			}
		} finally {
			SqlConf.setDataConn("sqlconf");
			System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
		}
	}

	@Test
	public void readsRows() {
		Table table = new Table(T, false);
		assertEquals(12, table.select());
		assertEquals("TRID", table.Cols[0]);
		assertEquals(12, table.getRowCount());
		// Six of the twelve rows are even and carry the second state.
		assertEquals(6, table.getRowCount("PUBSTATE=?", new Object[] { "发布" }));
		assertEquals(12, table.getMaxTrno());
		assertEquals(3, table.selectWhere("TRNO<=?", new Object[] { 3 }));
		assertEquals("9001,9002,9003", table.cellToStr("TRID"));
		// Column names match case-insensitively, and an unknown column reads as an empty string.
		DataRow row = table.getDataRowById(9002);
		assertEquals("title2", row.getValueStr("title"));
		assertEquals(2, row.getValueInt("TRNO"));
		assertEquals("", row.getValue("NOSUCH"));
		// getDataRowById searches only the rows of the last select, here TRNO<=3, so 9012 gives
		// null.
		assertNull(table.getDataRowById(9012));
		assertEquals(1, table.getTableWhere("TITLE=?", new Object[] { "title5" }).Rows.length);
		assertEquals("title7", new Table(T).queryDataRow(9007).getValueStr("TITLE"));
		assertEquals("title8", Query.selectDataRow(T, 9008).getValueStr("TITLE"));
		assertEquals(12, Query.getTable(T).Rows.length);
		assertEquals(4, Query.select("select * from UT_CI_NOTE where TRNO>?", new Object[] { 8 }).Rows.length);
		assertEquals("title1", title(9001));
		// No row has TRID 1, so scalarInt returns its default and scalarDate parses its default
		// string.
		assertEquals(-1, Scalar.scalarInt("select TRNO from UT_CI_NOTE where TRID=?", new Object[] { 1 }, -1));
		assertEquals(java.sql.Date.valueOf("2020-01-02"), Scalar.scalarDate("select INFODATE from UT_CI_NOTE where TRID=1", "2020-01-02"));
		// A fractional parameter matches no integer TRNO.
		assertEquals(0, Query.select("select * from UT_CI_NOTE where TRNO=?", new Object[] { new java.math.BigDecimal("2.5") }).Rows.length);
	}

	@Test
	public void writesRows() {
		int next = nextIdval();
		Table table = new Table(T);
		// newDataRow takes the next id from the counter, uses it as both row id and row number,
		// and fills UUID with 32 characters.
		DataRow row = table.newDataRow();
		assertEquals(next, row.getRowId());
		assertEquals(next, row.getRowNo());
		assertEquals(32, row.getValueStr("UUID").length());
		row.setValue("TITLE", "new");
		// The first updateDataRow inserts the new row; later calls and row.update() change it in
		// place.
		assertTrue(table.updateDataRow(row));
		assertEquals("new", title(next));
		row.setValue("TITLE", "changed");
		row.update();
		assertEquals("changed", title(next));
		row.setValue("TITLE", "again");
		assertTrue(table.updateDataRow(row));
		// A bad column makes execute return false rather than throw.
		assertFalse(Query.execute("update UT_CI_NOTE set NOSUCH=1"));

		Table all = new Table(T, false);
		all.selectWhere("TRID=?", new Object[] { 9001 });
		all.setValue(0, "TITLE", "edited");
		all.update();
		assertEquals("edited", title(9001));
		assertTrue(Query.executeUpdate("update UT_CI_NOTE set TITLE=? where TRID=?", new Object[] { "x", 9002 }));
		assertEquals("x", title(9002));
		assertTrue(Query.update(T, 9003, "TITLE", "y"));
		assertEquals("y", title(9003));
		all.deleteRowById(9004);
		all.deleteRowByWhere("TRID>?", new Object[] { 9010 });
		assertEquals(10, all.getRowCount());

		all.selectWhere("TRID between ? and ?", new Object[] { 9005, 9007 });
		all.setValue(0, "TITLE", "e5");
		// State D marks a row for deletion by the next update, while rows changed by setValue are
		// written: 9006 goes, and 9005 and 9007 change.
		all.States[1] = "D";
		all.setValue(2, "TITLE", "e7");
		all.update();
		assertEquals("e5", title(9005));
		assertNull(title(9006));
		assertEquals("e7", title(9007));
		all.States[2] = "D";
		all.update();
		assertNull(title(9007));
	}

	@Test
	public void bothIdRoutesShareOneCounter() {
		int first = Trid.getNextId(T);
		// getNextId and getNextIdBySql draw from the same counter row, and the lower-case name
		// reaches the counter of the upper-case one.
		assertEquals(first + 1, Trid.getNextId(T));
		assertEquals(first + 2, Trid.getNextIdBySql(T.toLowerCase()));
		assertEquals(first + 3, nextIdval());

		String fresh = "UT_NEW_" + System.nanoTime();
		// For a name with no counter yet, the first id equals the TRID of the counter row created
		// for it under the upper-case name, and the next unknown name starts one higher.
		int counterRow = Trid.getNextId(fresh);
		assertEquals(counterRow, Scalar.scalarInt("select TRID from UT_SYS_TIDS where TNAME=?",
				new Object[] { fresh.toUpperCase() }, -1));
		assertEquals(counterRow + 1, Trid.getNextId(fresh));
		String other = fresh + "B";
		assertEquals(counterRow + 1, Trid.getNextIdBySql(other));
		assertEquals(counterRow + 2, Trid.getNextIdBySql(other));
	}

	@Test
	public void pagesByLimitAndByProcedure() {
		// Five rows per page at index 1 gives rows 6-10 by TRNO, so title6 comes first; 12 rows
		// make 3 pages.
		TablePager page = Query.getTablePager(5, 1, "TRID,TITLE", T, "TRNO>0", "", "", "TRNO");
		assertEquals(12, page.getQueryRowCount());
		assertEquals(3, page.pageCount);
		assertEquals(1, page.pageIndex);
		assertEquals(5, page.Rows.length);
		assertEquals("title6", page.getValueStr(0, "TITLE"));

		// Index 9 is past the end, and both routes clamp it to the last page, index 2, which holds
		// title11 and title12; the procedure's SQL ends in limit 10 ,5, an offset of 2 × 5.
		TablePager last = Query.getTablePager(5, 9, "TRID,TITLE", T, "TRNO>0", "", "", "TRNO");
		TablePager proc = Query.getTablePagerByProcedure(null, 5, 9, "TRID,TITLE", T, "TRNO>0", "", "", "TRNO");
		for (TablePager p : new TablePager[] { last, proc }) {
			assertEquals(2, p.pageIndex);
			assertEquals(3, p.pageCount);
			assertEquals(12, p.queryRowCount);
			assertEquals(2, p.Rows.length);
			assertEquals("title12", p.getValueStr(1, "TITLE"));
		}
		assertTrue(proc.querySql.endsWith("limit 10 ,5"));

		// Grouping by PUBSTATE with count(*)>1 gives two groups of six rows each.
		TablePager grouped = Query.getTablePagerByProcedure(null, 10, 0, "PUBSTATE,count(*) N", T, null,
				"PUBSTATE", "count(*)>1", "PUBSTATE");
		assertEquals(2, grouped.queryRowCount);
		assertEquals("6", grouped.getValueStr(0, "N"));

		// When no row matches, there are zero pages and zero rows, even with null select, group,
		// having and order.
		TablePager none = Query.getTablePager(5, 0, null, T, "TRNO>100", null, null, null);
		assertEquals(0, none.pageCount);
		assertEquals(0, none.Rows.length);
	}

	@Test
	public void readsAndWritesText() {
		Table table = new Table(T);
		// CONTENT is written and read through Table, Query and TableMan alike; a row with no text
		// reads as an empty string.
		table.setClobValue(9001, "CONTENT", "长文本\nline 2");
		assertEquals("长文本\nline 2", table.getClobValue(9001, "CONTENT"));
		assertEquals("长文本\nline 2", Query.getClobValue(T, 9001, "CONTENT"));
		Query.setClobValue(T, 9002, "CONTENT", "two");
		assertEquals("two", new Table(T).queryDataRow(9002).getValueStr("CONTENT"));
		new TableMan().updateClob(9003, "CONTENT", "three", T);
		assertEquals("three", Query.getClobValue(T, 9003, "CONTENT"));
		assertEquals("", Query.getClobValue(T, 9004, "CONTENT"));
	}

	/**
	 * Builds the POST that a DataTable form sends: the table name, its edit mode and the row id,
	 * in hidden fields named after T.
	 */
	static MockHttpServletRequest form(String mode, int trid) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.addParameter("hidden_CiDataTable", T);
		request.addParameter("hidden_" + T + "_CiEditMode", mode);
		request.addParameter("hidden_" + T + "_CiTrid", String.valueOf(trid));
		return request;
	}

	@Test
	public void tableManSavesTheForm() throws Exception {
		int next = nextIdval();
		MockHttpServletRequest insert = form("Insert", -1);
		// Two values posted for one field are saved joined by a comma.
		insert.addParameter(T + ".TITLE", "a", "b");
		assertTrue(new TableMan().process(insert));
		assertEquals("a,b", title(next));

		MockHttpServletRequest update = form("Update", 9001);
		update.addParameter(T + ".TITLE", "u");
		update.addParameter(T + ".TRNO", "77");
		// Text values are converted to the column types: 77 becomes an int, and a bare date
		// becomes a timestamp at midnight.
		update.addParameter(T + ".INFODATE", "2026-01-02");
		assertTrue(new TableMan().process(update));
		DataRow row = Query.selectDataRow(T, 9001);
		assertEquals("u", row.getValueStr("TITLE"));
		assertEquals(77, row.getValueInt("TRNO"));
		assertEquals("2026-01-02 00:00:00", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(row.getValueDate("INFODATE")));
		update = form("Update", 9001);
		// An empty value for TRNO leaves the stored 77 as it is.
		update.addParameter(T + ".TRNO", "");
		assertTrue(new TableMan().process(update));
		assertEquals(77, Query.selectDataRow(T, 9001).getValueInt("TRNO"));

		// A table with a DATE column checks that a posted date is saved as a plain day; the form
		// is pointed at it by replacing hidden_CiDataTable.
		Query.execute("create table if not exists UT_CI_DAY(TRID INT PRIMARY KEY, TRNO INT, DAY DATE)");
		Query.execute("replace into UT_CI_DAY(TRID,TRNO) values(1,1)");
		MockHttpServletRequest day = form("Update", 1);
		day.setParameter("hidden_CiDataTable", "UT_CI_DAY");
		day.addParameter("hidden_UT_CI_DAY_CiEditMode", "Update");
		day.addParameter("hidden_UT_CI_DAY_CiTrid", "1");
		day.addParameter("UT_CI_DAY.DAY", "2026-03-04");
		assertTrue(new TableMan().process(day));
		assertEquals("2026-03-04", Scalar.scalarStr("select DAY from UT_CI_DAY where TRID=1", null));

		assertTrue(new TableMan().process(form("Delete", 9002)));
		assertNull(title(9002));
	}
}
