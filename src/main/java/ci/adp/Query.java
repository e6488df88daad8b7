/*
 * Runs SQL through JDBC as static helpers and copies the results into in-memory Table and
 * TablePager objects. Each query method either uses a connection passed in or opens one through
 * Conn.Create. It binds arguments with setParams and reads each column's name, type and precision
 * from the result metadata. It collects every row as an Object array and hands the rows to
 * setRows, and closeAll releases the statement and result set, closing the connection only when
 * the method opened it itself. Paging calls a SELECTDATA stored procedure with positional in/out
 * parameters or, for the MySQL driver, runs a count query followed by a limit query, and
 * large-object columns are read and written by table name, TRID and column name using casts chosen
 * from SqlConf settings. SQL errors go to ci.comm.Error.handler instead of being rethrown here, so
 * callers see false, an empty or null table, or an empty string.
 */
package ci.adp;

import ci.comm.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import oracle.jdbc.OracleTypes;

/**
 * Every member is static and the class declares no fields, so an instance carries no state of its
 * own.
 */
public class Query {

    /**
     * Returns a new instance; with only static members, the instance is useful just as an object
     * reference.
     */
    public static Query create() {
        return new Query();
    }

    /**
     * Parses the argument's string form, so Integer 5 and String "5" both give 5; null throws
     * NullPointerException and text such as "5.0" throws NumberFormatException, neither caught
     * here.
     */
    public static int getInt(Object old) {
        return Integer.parseInt(old.toString());
    }

    /**
     * DateFormat.getInstance uses the default locale with SHORT style for both date and time, so
     * the text must match that pattern; on ParseException the handler is called and null is
     * returned if the handler returns.
     */
    public static Date getDate(Object old) {
        Date date = null;
        try {
            date = DateFormat.getInstance().parse(old.toString());
        } catch (ParseException e) {
            ci.comm.Error.handler(e);
        }
        return date;
    }

    /// <summary>
    /// 根据表名取表
    /// </summary>
    /// <param name="tableName">表名</param>
    public static Table getTable(String tableName) {
        // The table name is formatted straight into the SQL and rows are ordered by TRNO, so the
        // table must have that column; Name is set afterwards because select(sql) builds the table
        // with an empty name.
        Table table = Query
                .select(String.format("select * from %s order by TRNO", tableName));
        table.Name = tableName;
        return table;
    }

    /// <summary>
    /// 设置表格中的数据
    /// </summary>
    /// <param name="table">表</param>
    /// <param name="rows">行数据</param>
    static void setRows(Table table, ArrayList<Object> rows) {
        // Cols must already be set because it sizes each row; for 3 fetched rows and 4 columns
        // this allocates Rows[3][4], copying cell by cell and leaving cells past a shorter source
        // row as null.
        table.Rows = new Object[rows.size()][table.Cols.length];
        for (int i = 0; i < rows.size(); i++) {
            Object vals[] = (Object[]) rows.get(i);
            for (int j = 0; j < vals.length; j++) {
                table.Rows[i][j] = vals[j];
            }
        }
    }

    /// <summary>
    /// 设置SQL参数
    /// </summary>
    /// <param name="statement">SQL命令</param>
    /// <param name="params">参数</param>
    static void setParams(PreparedStatement statement, Object[] params) {
        // A null array means there are no placeholders to bind, and the statement is left
        // untouched.
        if (params == null)
            return;
        try {
            // JDBC parameter indexes start at 1, so array element 0 binds to the first '?',
            // element 1 to the second, and so on.
            for (int i = 0; i < params.length; i++) {
                // Converting to Timestamp keeps the time of day; java.sql.Date and
                // java.sql.Timestamp values, being subclasses of java.util.Date, also take this
                // branch.
                if (params[i] instanceof Date) {
                    Date d = (Date) params[i];
                    Timestamp t = new Timestamp(d.getTime());

                    statement.setObject(i + 1, t, Types.TIMESTAMP);
                } else if (params[i] instanceof Integer) {
                    statement.setObject(i + 1, params[i], Types.INTEGER);

                } else if (params[i] instanceof BigDecimal) {
                    statement.setObject(i + 1, params[i], Types.NUMERIC);
                } else if (params[i] instanceof Double) {
                    statement.setObject(i + 1, params[i], Types.DOUBLE);

                } else if (params[i] instanceof Float) {
                    statement.setObject(i + 1, params[i], Types.FLOAT);

                } else if (params[i] instanceof Long) {
                    statement.setObject(i + 1, params[i], Types.BIGINT);

                } else if (params[i] instanceof Number) {
                    statement.setObject(i + 1, params[i], Types.NUMERIC);

                } else if (params[i] instanceof String) {
                    statement.setObject(i + 1, params[i], Types.VARCHAR);

                } else if (params[i] == null) {
                    statement.setObject(i + 1, null, Types.NULL);

                } else {
                    // Any other type is bound without an explicit SQL type, leaving the driver to
                    // infer it.
                    statement.setObject(i + 1, params[i]);
                }
            }
        } catch (SQLException e) {
            // A failure on one parameter ends the loop, so later parameters stay unbound while the
            // caller still goes on to execute the statement.
            ci.comm.Error.handler(e);
        }
    }

    /// <summary>
    /// 设置表的字段、列类型[数据类型]、内容
    /// </summary>
    /// <param name="table">表</param>
    /// <param name="resultSet">查询结果</param>
    static void setResultSet(Table table, ResultSet resultSet) throws Exception {
        // Fills a table from a result set that the caller already holds, as the paging procedures
        // return; unlike select it keeps column names as the driver reports them, lets exceptions
        // propagate and does not close the result set.
        ResultSetMetaData rsmd;

        rsmd = resultSet.getMetaData();

        // 根据模型统计出类型
        table.Cols = new String[rsmd.getColumnCount()];
        table.ColTypes = new int[rsmd.getColumnCount()];
        table.ColLens = new int[rsmd.getColumnCount()];
        for (int i = 0; i < table.Cols.length; i++) {
            String colName = rsmd.getColumnName(i + 1);
            table.Cols[i] = colName;
            table.ColTypes[i] = rsmd.getColumnType(i + 1);
            // Under JDBC, getPrecision is the declared size for character columns and the digit
            // count for numeric ones.
            table.ColLens[i] = rsmd.getPrecision(i + 1);
        }

        // 开始填充数据
        ArrayList<Object> rows = new ArrayList<Object>();

        // getObject keeps each value's Java type as the driver maps it, with no conversion.
        while (resultSet.next()) {
            Object vals[] = new Object[table.Cols.length];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = resultSet.getObject(i + 1);

            }
            rows.add(vals);
        }
        // setRows must run after Cols is assigned because it sizes rows from Cols.length.
        setRows(table, rows);
        table.clearStates();
    }

    /**
     * Opens its own connection and binds no parameters; tname becomes the table's name.
     */
    public static Table select(String sql, String tname) {
        return select(null, sql, null, tname);
    }

    /**
     * Same as the overload above but with an empty table name.
     */
    public static Table select(String sql) {
        return select(null, sql, null, "");
    }

    /**
     * Opens its own connection and binds params in array order to the placeholders in sql.
     */
    public static Table select(String sql, Object[] params) {
        return select(null, sql, params, "");
    }

    /**
     * Central query path: a null connParam makes the method open and later close its own
     * connection, while a supplied connection is left open for the caller, for example to keep
     * several calls in one transaction.
     */
    public static Table select(Connection connParam, String sql, Object[] params, String tname) {
        Table table = new Table(tname, false);

        // true means the caller owns the connection, which closeAll then leaves open.
        boolean isExtConn = true;

        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        if (connParam == null) {
            conn = Conn.Create();
            isExtConn = false;
        } else {
            conn = connParam;
        }
        // Declared outside the try so that rows read before a failure are still passed to setRows.
        ArrayList<Object> rows = new ArrayList<Object>();

        try {
            statement = conn.prepareStatement(sql);
            setParams(statement, params);

            resultSet = statement.executeQuery();

            ResultSetMetaData rsmd;

            rsmd = resultSet.getMetaData();

            // 根据模型统计出类型
            table.Cols = new String[rsmd.getColumnCount()];
            table.ColTypes = new int[rsmd.getColumnCount()];
            table.ColLens = new int[rsmd.getColumnCount()];
            for (int i = 0; i < table.Cols.length; i++) {
                // Column names are upper-cased so lookups by upper-case name work whatever case
                // the driver reports.
                String colName = rsmd.getColumnName(i + 1).toUpperCase();
                table.Cols[i] = colName;
                table.ColTypes[i] = rsmd.getColumnType(i + 1);
                table.ColLens[i] = rsmd.getPrecision(i + 1);
            }

            // 开始填充数据

            while (resultSet.next()) {
                Object vals[] = new Object[table.Cols.length];
                for (int i = 0; i < vals.length; i++) {
                    vals[i] = resultSet.getObject(i + 1);

                }
                rows.add(vals);
            }

        } catch (SQLException e) {
            ci.comm.Error.handler(e);
            // On failure the SQL and its parameters are printed and the method still returns the
            // table with whatever rows were collected.
            System.out.println("ERROR_QUERY_SQL:" + sql);
            if (params != null) {
                for (Object param : params) {
                    // Parameters are printed with no separator, so 1 and "a" appear as "1a".
                    System.out.print(param);
                }

            }
            System.out.println();

        } finally {
            // Runs on every path, closing the statement and result set, and the connection only
            // when it was opened here.
            closeAll(resultSet, statement, conn, isExtConn);
        }
        // Runs after the connection may already be closed; the values were copied into arrays by
        // getObject during the loop.
        setRows(table, rows);
        table.clearStates();
        return table;
    }

    /**
     * Same steps as select but builds a TablePager; the MySQL paging branch calls it with its own
     * connection so the page query shares that connection.
     */
    public static TablePager selectTablePager(Connection connParam, String sql, Object[] params, String tname) {
        TablePager table = new TablePager(tname);
        boolean isExtConn = true;

        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        if (connParam == null) {
            conn = Conn.Create();
            isExtConn = false;
        } else {
            conn = connParam;
        }
        ArrayList<Object> rows = new ArrayList<Object>();

        try {
            statement = conn.prepareStatement(sql);
            setParams(statement, params);
            resultSet = statement.executeQuery();

            ResultSetMetaData rsmd;

            rsmd = resultSet.getMetaData();

            // 根据模型统计出类型
            table.Cols = new String[rsmd.getColumnCount()];
            table.ColTypes = new int[rsmd.getColumnCount()];
            table.ColLens = new int[rsmd.getColumnCount()];
            for (int i = 0; i < table.Cols.length; i++) {
                String colName = rsmd.getColumnName(i + 1).toUpperCase();
                table.Cols[i] = colName;
                table.ColTypes[i] = rsmd.getColumnType(i + 1);
                table.ColLens[i] = rsmd.getPrecision(i + 1);
            }

            // 开始填充数据

            while (resultSet.next()) {
                Object vals[] = new Object[table.Cols.length];
                for (int i = 0; i < vals.length; i++) {
                    vals[i] = resultSet.getObject(i + 1);

                }
                rows.add(vals);
            }

        } catch (SQLException e) {
            ci.comm.Error.handler(e);
            System.out.println("ERROR_QUERY_SQL:" + sql);
            if (params != null) {
                for (Object param : params) {
                    System.out.print(param);
                }

            }
            System.out.println();
        } finally {
            closeAll(resultSet, statement, conn, isExtConn);
        }
        setRows(table, rows);
        table.clearStates();
        return table;
    }

    /// <param name="resultSet">可为空</param>
    /// <param name="statement">可为空</param>
    public static void closeAll(ResultSet resultSet, Statement statement, Connection conn) {
        // Passes false for isExtConn, so the connection is always treated as owned and closed.
        closeAll(resultSet, statement, conn, false);
    }

    /**
     * Statement, result set and connection are each closed in their own try, so a failure closing
     * one does not skip the others; any may be null.
     */
    public static void closeAll(ResultSet resultSet, Statement statement, Connection conn, boolean isExtConn) {

        try {
            if (statement != null) {
                statement.close();
                // Assigning null only clears the local parameter; the caller's variable still
                // refers to the closed object.
                statement = null;
            }

        } catch (SQLException e) {
            ci.comm.Error.handler(e);
        }

        try {
            if (resultSet != null) {
                // Under JDBC, closing the statement has usually closed its result set already, and
                // closing a closed result set is a no-op.
                resultSet.close();
                resultSet = null;
            }

        } catch (SQLException e) {
            ci.comm.Error.handler(e);
        }

        try {
            if (!isExtConn) {
                if (conn != null) {
                    if (!conn.isClosed()) {
                        // Turning auto-commit back on commits any open transaction under JDBC
                        // rules, so pending work on an owned connection is committed just before
                        // close.
                        if (!conn.getAutoCommit())
                            conn.setAutoCommit(true);
                        conn.close();

                    }
                    conn = null;
                }
            }
        } catch (SQLException e) {
            ci.comm.Error.handler(e);
        }

    }

    public static Table select(String tableName, int trid) {
        // For ("T", 7) this runs "SELECT * FROM T WHERE TRID=7" and names the result table T.
        return select(String.format("SELECT * FROM %s WHERE TRID=%d", tableName, trid), tableName);
    }

    public static Table selecet(String tableName, String fieldName, String value) {
        // The value is bound as a parameter while the table and field names are formatted into the
        // SQL text.
        return select(null, String.format("select * from %s where %s=?", tableName, fieldName),
                new Object[] { value }, tableName);
    }

    public static Table selecet(String tableName, String fieldName, int value) {
        // The int overload formats the value directly into the SQL, for example "select * from T
        // where AGE=30".
        return select(String.format("select * from %s where %s=%d", tableName, fieldName, value), tableName);
    }

    /// <summary>
    /// 根据表名和ID取一行
    /// </summary>
    /// <param name="tableName">表名</param>
    /// <param name="trid">ID</param>
    static Object[] selectRow(String tableName, int trid) {
        // Returns the first row's array, or null when no row has that TRID.
        String sql = String.format("select * from %s where TRID=%d", tableName, trid);
        Table table = select(sql, tableName);
        if (table.Rows.length > 0)
            return table.Rows[0];

        return null;
    }

    public static DataRow selectDataRow(String tableName, int trid) {
        String sql = String.format("select * from %s where TRID=%d", tableName, trid);
        Table table = select(sql, tableName);
        // Takes the row at index 0; what happens when the query returns no rows is left to
        // getDataRowByIndex.
        return table.getDataRowByIndex(0);
    }

    /**
     * Runs arbitrary SQL on its own connection and takes the first row of the result the same way.
     */
    public static DataRow selectDataRow(String sql) {

        Table table = select(sql);
        return table.getDataRowByIndex(0);
    }

    public static boolean execute(String sql) {
        // Uses its own connection with no parameters.
        return execute(null, sql, null);
    }

    public static boolean execute(String sql, Object[] params) {

        return execute(null, sql, params);
    }

    public static boolean executeUpdate(String sql) {
        return executeUpdate(null, sql, null);
    }

    public static boolean executeUpdate(String sql, Object[] params) {

        return executeUpdate(null, sql, params);
    }

    /**
     * statement.execute accepts any statement, including DDL; true means only that no SQLException
     * reached the catch, and any result set or update count is discarded.
     */
    public static boolean execute(Connection connParam, String sql, Object[] params) {

        boolean result = false;
        boolean isExtConn = true;

        Connection conn = null;
        if (connParam == null) {
            conn = Conn.Create();
            isExtConn = false;
        } else {
            conn = connParam;
        }

        PreparedStatement statement = null;
        try {
            statement = conn.prepareStatement(sql);
            setParams(statement, params);
            statement.execute();
            // Set only after execute returns, so a failed prepare, bind or execute leaves it
            // false.
            result = true;

        } catch (SQLException e) {
            ci.comm.Error.handler(e);
        } finally {
            closeAll(null, statement, conn, isExtConn);
        }

        return result;
    }

    /**
     * Differs from execute only in calling executeUpdate, which JDBC rejects for statements that
     * return a result set; the affected-row count is discarded, so an update that matches no rows
     * still returns true.
     */
    public static boolean executeUpdate(Connection connParam, String sql, Object[] params) {

        boolean result = false;
        boolean isExtConn = true;

        Connection conn = null;
        if (connParam == null) {
            conn = Conn.Create();
            isExtConn = false;
        } else {
            conn = connParam;
        }

        PreparedStatement statement = null;
        try {
            statement = conn.prepareStatement(sql);
            setParams(statement, params);

            statement.executeUpdate();
            result = true;
        } catch (SQLException e) {
            ci.comm.Error.handler(e);
        } finally {
            closeAll(null, statement, conn, isExtConn);
        }

        return result;
    }

    public static boolean update(String tableName, int trid, String fieldName, Object value) {
        // For ("T", 3, "NAME", "x") this runs "update T set NAME=? where TRID=3" with "x" bound.
        return execute(String.format("update %s set %s=? where TRID=%d", tableName, fieldName, trid),
                new Object[] { value });
    }

    public static TablePager getTablePager(int pageSize, int pageIndex, String select, String from, String where,
            String groupBy, String having, String orderBy) {
        // Opens and closes its own connection for the paging call.
        return getTablePager(null, pageSize, pageIndex, select, from, where, groupBy, having, orderBy);
    }

    /**
     * Page numbers are zero-based; the driver class name in SqlConf.DefClassForName, compared in
     * lower case, picks the Oracle procedure, SQL Server procedure or MySQL count-plus-limit path,
     * and any other driver gets back only the defaults set below with no rows.
     */
    public static TablePager getTablePager(Connection connectionParam, int pageSize, int pageIndex, String select,
            String from, String where, String groupBy, String having, String orderBy) {
        TablePager table = new TablePager(null);
        // Non-positive sizes fall back to 10 rows and negative indexes become 0, so (0, -2)
        // becomes size 10, page 0.
        if (pageSize <= 0)
            pageSize = 10;
        if (pageIndex <= 0)
            pageIndex = 0;

        table.pageSize = pageSize;
        table.pageIndex = pageIndex;
        // These starting values go to the procedure as the inputs of its in/out parameters 1 to 7.
        table.pageCount = 0;
        table.queryRowCount = 0;
        table.maxKeyValue = 0;
        table.querySql = "";
        table.keyField = "";
        // The raw from text becomes the table's name; the MySQL branch later rewrites the local
        // from string.
        table.Name = from;
        ResultSet resultSet = null;
        CallableStatement callStatement = null;
        boolean isExtConn = true;

        Connection conn = null;
        if (connectionParam == null) {
            conn = Conn.Create();
            isExtConn = false;
        } else {
            conn = connectionParam;
        }
        if (SqlConf.DefClassForName.toLowerCase().equals("oracle.jdbc.driver.oracledriver")) {
            try {
                // Fifteen positions: 1 to 7 are in/out paging values, 8 to 13 the clause texts, 14
                // an in/out string and 15 the returned cursor.
                String sql = "{call SELECTDATA(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
                callStatement = conn.prepareCall(sql);
                callStatement.setInt(1, table.pageSize);
                callStatement.setInt(2, table.pageIndex);
                callStatement.setInt(3, table.pageCount);
                callStatement.setInt(4, table.queryRowCount);
                callStatement.setInt(5, table.maxKeyValue);
                callStatement.setString(6, table.querySql);
                callStatement.setString(7, table.keyField);
                callStatement.registerOutParameter(1, Types.INTEGER);
                callStatement.registerOutParameter(2, Types.INTEGER);
                callStatement.registerOutParameter(3, Types.INTEGER);
                callStatement.registerOutParameter(4, Types.INTEGER);
                callStatement.registerOutParameter(5, Types.INTEGER);
                callStatement.registerOutParameter(6, Types.VARCHAR);
                callStatement.registerOutParameter(7, Types.VARCHAR);

                // This second binding of index 7 replaces the setString above, so this check
                // decides what the procedure receives.
                if (StringUtils.isEmptyOrBlank(table.keyField)) {
                    callStatement.setNull(7, Types.NULL);
                } else {
                    callStatement.setString(7, table.keyField);
                }
                // Empty or blank clauses are sent as SQL NULL instead of blank text, and the same
                // rule applies to each clause below.
                if (StringUtils.isEmptyOrBlank(select)) {
                    callStatement.setNull(8, Types.NULL);
                } else {
                    callStatement.setString(8, select);
                }
                if (StringUtils.isEmptyOrBlank(from)) {
                    callStatement.setNull(9, Types.NULL);
                } else {
                    callStatement.setString(9, from);
                }
                if (StringUtils.isEmptyOrBlank(where)) {
                    callStatement.setNull(10, Types.NULL);
                } else {
                    callStatement.setString(10, where);
                }
                if (StringUtils.isEmptyOrBlank(groupBy)) {
                    callStatement.setNull(11, Types.NULL);
                } else {
                    callStatement.setString(11, groupBy);
                }
                if (StringUtils.isEmptyOrBlank(having)) {
                    callStatement.setNull(12, Types.NULL);
                } else {
                    callStatement.setString(12, having);
                }
                if (StringUtils.isEmptyOrBlank(orderBy)) {
                    callStatement.setNull(13, Types.NULL);
                } else {
                    callStatement.setString(13, orderBy);
                }
                callStatement.setString(14, "");
                callStatement.registerOutParameter(14, Types.VARCHAR);
                // OracleTypes.CURSOR is the Oracle driver's type code for a REF CURSOR, so the
                // rows come back through out parameter 15 instead of from executeQuery.
                callStatement.registerOutParameter(15, OracleTypes.CURSOR);
                callStatement.execute();

                // Out values are read through toString and parsed, so any numeric type the driver
                // returns works; a null out value throws, which the catch below turns into a null
                // result.
                table.pageSize = Integer.parseInt(callStatement.getObject(1).toString());
                table.pageIndex = Integer.parseInt(callStatement.getObject(2).toString());
                table.pageCount = Integer.parseInt(callStatement.getObject(3).toString());
                table.queryRowCount = Integer.parseInt(callStatement.getObject(4).toString());
                table.maxKeyValue = Integer.parseInt(callStatement.getObject(5).toString());
                table.querySql = callStatement.getObject(6).toString();
                table.keyField = (String) callStatement.getObject(7);
                table.note = "";
                // The cursor is read with setResultSet, which keeps column names in the case the
                // driver reports instead of upper-casing them.
                resultSet = (ResultSet) callStatement.getObject(15);
                setResultSet(table, resultSet);

            } catch (Exception e) {
                System.out.println("select:" + select);
                System.out.println("from:" + from);
                System.out.println("where:" + where);
                // Unlike select, any exception here makes the method return null instead of an
                // empty table.
                table = null;
                ci.comm.Error.handler(e);
            } finally {
                closeAll(resultSet, callStatement, conn, isExtConn);
            }
        } else if (SqlConf.DefClassForName.toLowerCase().equals("com.microsoft.sqlserver.jdbc.sqlserverdriver")) {
            try {
                // Fourteen positions with no cursor; the rows come back as ordinary result sets.
                String sql = "{call SELECTDATA(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
                callStatement = conn.prepareCall(sql);
                callStatement.setInt(1, table.pageSize);
                callStatement.setInt(2, table.pageIndex);
                callStatement.setInt(3, table.pageCount);
                callStatement.setInt(4, table.queryRowCount);
                callStatement.setInt(5, table.maxKeyValue);
                callStatement.setString(6, table.querySql);

                if (StringUtils.isEmptyOrBlank(table.keyField)) {
                    callStatement.setNull(7, Types.NULL);
                } else {
                    callStatement.setString(7, table.keyField);
                }
                callStatement.registerOutParameter(1, Types.INTEGER);
                callStatement.registerOutParameter(2, Types.INTEGER);
                callStatement.registerOutParameter(3, Types.INTEGER);
                callStatement.registerOutParameter(4, Types.INTEGER);
                callStatement.registerOutParameter(5, Types.INTEGER);
                callStatement.registerOutParameter(6, Types.VARCHAR);
                callStatement.registerOutParameter(7, Types.VARCHAR);

                if (StringUtils.isEmptyOrBlank(select)) {
                    callStatement.setNull(8, Types.VARCHAR);
                } else {
                    callStatement.setString(8, select);
                }
                if (StringUtils.isEmptyOrBlank(from)) {
                    callStatement.setNull(9, Types.VARCHAR);
                } else {
                    callStatement.setString(9, from);
                }
                if (StringUtils.isEmptyOrBlank(where)) {
                    callStatement.setNull(10, Types.VARCHAR);
                } else {
                    callStatement.setString(10, where);
                }
                if (StringUtils.isEmptyOrBlank(groupBy)) {
                    callStatement.setNull(11, Types.VARCHAR);
                } else {
                    callStatement.setString(11, groupBy);
                }
                if (StringUtils.isEmptyOrBlank(having)) {
                    callStatement.setNull(12, Types.VARCHAR);
                } else {
                    callStatement.setString(12, having);
                }
                if (StringUtils.isEmptyOrBlank(orderBy)) {
                    callStatement.setNull(13, Types.NULL);
                } else {
                    callStatement.setString(13, orderBy);
                }
                callStatement.setString(14, "");
                // executeQuery takes the procedure's first result set and setResultSet fills Cols
                // and Rows from it.
                resultSet = callStatement.executeQuery();
                setResultSet(table, resultSet);

                // If a second result set follows, the first is closed and the table is rebuilt
                // from the second, so when two sets come back only the second remains.
                if (callStatement.getMoreResults()) {
                    resultSet.close();
                    resultSet = callStatement.getResultSet();
                    setResultSet(table, resultSet);
                }

                // The out parameters are read only after the result sets are processed, which is
                // the order in which the SQL Server driver makes them available.
                table.pageSize = Integer.parseInt(callStatement.getObject(1).toString());
                table.pageIndex = Integer.parseInt(callStatement.getObject(2).toString());
                table.pageCount = Integer.parseInt(callStatement.getObject(3).toString());
                table.queryRowCount = Integer.parseInt(callStatement.getObject(4).toString());
                table.maxKeyValue = Integer.parseInt(callStatement.getObject(5).toString());
                table.querySql = (String) callStatement.getObject(6);
                table.keyField = (String) callStatement.getObject(7);
                table.note = "";

            } catch (Exception e) {
                System.out.println("select:" + select);
                System.out.println("from:" + from);
                System.out.println("where:" + where);
                ci.comm.Error.handler(e);
                table = null;
            } finally {
                closeAll(resultSet, callStatement, conn, isExtConn);
            }
        } else if (SqlConf.DefClassForName.toLowerCase().equals("com.mysql.jdbc.driver")) {
            // MySQL: count the rows first, then fetch the page with limit
            String sqlStr = "";

            // Each clause is rebuilt with its keyword, and an empty one becomes a single space;
            // for example a where of "A=1" becomes " where A=1" and an empty select becomes " * ".
            if (StringUtils.isEmptyOrBlank(select)) {
                select = " * ";
            } else {
                select = " " + select;
            }
            // from gets its keyword unconditionally; the table Name set earlier keeps the raw
            // value.
            from = " from " + from;

            if (StringUtils.isEmptyOrBlank(where)) {
                where = " ";
            } else {
                where = " where " + where;
            }

            if (StringUtils.isEmptyOrBlank(groupBy)) {
                groupBy = " ";
            } else {
                groupBy = " group by " + groupBy;
            }

            if (StringUtils.isEmptyOrBlank(having)) {
                having = " ";
            } else {
                having = " having " + having;
            }

            if (StringUtils.isEmptyOrBlank(orderBy)) {
                orderBy = " ";
            } else {
                orderBy = " order by " + orderBy;
            }
            // The full query is wrapped as a derived table aliased temp, so grouped queries count
            // groups; select "ID", from "T" and where "A=1" give "select count(*) from (select  ID
            // from T  where A=1 ...) temp".
            sqlStr = String.format("select count(*) from (select %s %s %s %s %s %s) temp", select, from, where, groupBy,
                    having, orderBy);

            // The count runs on the same connection that the page query uses below.
            table.queryRowCount = Scalar.scalarInt(conn, sqlStr, 0);
            if (table.pageIndex < 0)
                table.pageIndex = 0;
            // The page size is capped at the row count: size 10 with 4 matching rows becomes size
            // 4 and a single page.
            if (table.pageSize < 0 || table.pageSize > table.queryRowCount)
                table.pageSize = table.queryRowCount;
            if (table.queryRowCount == 0) {
                table.pageIndex = 0;
                table.pageSize = 0;
                table.pageCount = 0;
            } else {
                // Rounds up, so 25 rows at size 10 give 3 pages.
                table.pageCount = (int) Math.ceil(1.0 * table.queryRowCount / table.pageSize);
            }

            // An index past the end moves to the last page, so index 5 with 3 pages becomes 2.
            if (table.pageIndex >= table.pageCount) {
                table.pageIndex = table.pageCount - 1;
            }

            // With size 10 and index 2 the offset is 20, giving "limit 20 ,10" for rows 21 to 30;
            // with zero rows the size is 0, so the offset is 0 whatever the index.
            int rowNumStart = table.pageSize * table.pageIndex;
            sqlStr = String.format("select %s %s %s %s %s %s limit %d ,%d", select, from, where, groupBy, having,
                    orderBy, rowNumStart, table.pageSize);
            // The page rows come back in a new TablePager named with the null passed here; only
            // page count, index, size, row count and SQL are copied onto it, so fields such as
            // Name from the earlier table are not carried over.
            TablePager tableTemp = selectTablePager(conn, sqlStr, null, null);
            tableTemp.pageCount = table.pageCount;
            tableTemp.pageIndex = table.pageIndex;
            tableTemp.pageSize = table.pageSize;
            tableTemp.queryRowCount = table.queryRowCount;
            tableTemp.querySql = sqlStr;
            table = tableTemp;

            // resultSet and callStatement are still null in this branch, so this closes only the
            // connection, and only if it was opened here.
            closeAll(resultSet, callStatement, conn, isExtConn);
        } else {
            // Unknown driver: nothing is queried and the connection is closed if it was opened
            // here.
            closeAll(null, null, conn, isExtConn);
        }

        return table;
    }

    /**
     * Same procedure calls as getTablePager, but Oracle is picked by SqlConf.getIsOracle and every
     * other driver goes through the 14-parameter call, with no count-plus-limit path.
     */
    public static TablePager getTablePagerByProcedure(Connection connectionParam, int pageSize, int pageIndex, String select,
            String from, String where,String groupBy, String having, String orderBy) {
        TablePager table = new TablePager(null);
        if (pageSize <= 0)
            pageSize = 10;
        if (pageIndex <= 0)
            pageIndex = 0;

        table.pageSize = pageSize;
        table.pageIndex = pageIndex;
        table.pageCount = 0;
        table.queryRowCount = 0;
        table.maxKeyValue = 0;
        table.querySql = "";
        table.keyField = "";
        table.Name = from;
        ResultSet resultSet = null;
        CallableStatement callStatement = null;
        boolean isExtConn = true;

        Connection conn = null;
        if (connectionParam == null) {
            conn = Conn.Create();
            isExtConn = false;
        } else {
            conn = connectionParam;
        }
        // Identical to the Oracle branch of getTablePager: 15 positions, with the rows read from
        // the REF CURSOR at index 15.
        if (SqlConf.getIsOracle()) {
            try {
                String sql = "{call SELECTDATA(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
                callStatement = conn.prepareCall(sql);
                callStatement.setInt(1, table.pageSize);
                callStatement.setInt(2, table.pageIndex);
                callStatement.setInt(3, table.pageCount);
                callStatement.setInt(4, table.queryRowCount);
                callStatement.setInt(5, table.maxKeyValue);
                callStatement.setString(6, table.querySql);
                callStatement.setString(7, table.keyField);
                callStatement.registerOutParameter(1, Types.INTEGER);
                callStatement.registerOutParameter(2, Types.INTEGER);
                callStatement.registerOutParameter(3, Types.INTEGER);
                callStatement.registerOutParameter(4, Types.INTEGER);
                callStatement.registerOutParameter(5, Types.INTEGER);
                callStatement.registerOutParameter(6, Types.VARCHAR);
                callStatement.registerOutParameter(7, Types.VARCHAR);

                if (StringUtils.isEmptyOrBlank(table.keyField)) {
                    callStatement.setNull(7, Types.NULL);
                } else {
                    callStatement.setString(7, table.keyField);
                }
                if (StringUtils.isEmptyOrBlank(select)) {
                    callStatement.setNull(8, Types.NULL);
                } else {
                    callStatement.setString(8, select);
                }
                if (StringUtils.isEmptyOrBlank(from)) {
                    callStatement.setNull(9, Types.NULL);
                } else {
                    callStatement.setString(9, from);
                }
                if (StringUtils.isEmptyOrBlank(where)) {
                    callStatement.setNull(10, Types.NULL);
                } else {
                    callStatement.setString(10, where);
                }
                if (StringUtils.isEmptyOrBlank(groupBy)) {
                    callStatement.setNull(11, Types.NULL);
                } else {
                    callStatement.setString(11, groupBy);
                }
                if (StringUtils.isEmptyOrBlank(having)) {
                    callStatement.setNull(12, Types.NULL);
                } else {
                    callStatement.setString(12, having);
                }
                if (StringUtils.isEmptyOrBlank(orderBy)) {
                    callStatement.setNull(13, Types.NULL);
                } else {
                    callStatement.setString(13, orderBy);
                }
                callStatement.setString(14, "");
                callStatement.registerOutParameter(14, Types.VARCHAR);
                callStatement.registerOutParameter(15, OracleTypes.CURSOR);
                callStatement.execute();

                table.pageSize = Integer.parseInt(callStatement.getObject(1).toString());
                table.pageIndex = Integer.parseInt(callStatement.getObject(2).toString());
                table.pageCount = Integer.parseInt(callStatement.getObject(3).toString());
                table.queryRowCount = Integer.parseInt(callStatement.getObject(4).toString());
                table.maxKeyValue = Integer.parseInt(callStatement.getObject(5).toString());
                table.querySql = callStatement.getObject(6).toString();
                table.keyField = (String) callStatement.getObject(7);
                table.note = "";
                resultSet = (ResultSet) callStatement.getObject(15);
                setResultSet(table, resultSet);

            } catch (Exception e) {
                System.out.println("select:" + select);
                System.out.println("from:" + from);
                System.out.println("where:" + where);
                table = null;
                ci.comm.Error.handler(e);
            } finally {
                closeAll(resultSet, callStatement, conn, isExtConn);
            }
        } else {
            try {
                // Identical to the SQL Server branch of getTablePager, used here for every
                // non-Oracle driver.
                String sql = "{call SELECTDATA(?,?,?,?,?,?,?,?,?,?,?,?,?,?)}";
                callStatement = conn.prepareCall(sql);
                callStatement.setInt(1, table.pageSize);
                callStatement.setInt(2, table.pageIndex);
                callStatement.setInt(3, table.pageCount);
                callStatement.setInt(4, table.queryRowCount);
                callStatement.setInt(5, table.maxKeyValue);
                callStatement.setString(6, table.querySql);

                if (StringUtils.isEmptyOrBlank(table.keyField)) {
                    callStatement.setNull(7, Types.NULL);
                } else {
                    callStatement.setString(7, table.keyField);
                }
                callStatement.registerOutParameter(1, Types.INTEGER);
                callStatement.registerOutParameter(2, Types.INTEGER);
                callStatement.registerOutParameter(3, Types.INTEGER);
                callStatement.registerOutParameter(4, Types.INTEGER);
                callStatement.registerOutParameter(5, Types.INTEGER);
                callStatement.registerOutParameter(6, Types.VARCHAR);
                callStatement.registerOutParameter(7, Types.VARCHAR);

                if (StringUtils.isEmptyOrBlank(select)) {
                    callStatement.setNull(8, Types.VARCHAR);
                } else {
                    callStatement.setString(8, select);
                }
                if (StringUtils.isEmptyOrBlank(from)) {
                    callStatement.setNull(9, Types.VARCHAR);
                } else {
                    callStatement.setString(9, from);
                }
                if (StringUtils.isEmptyOrBlank(where)) {
                    callStatement.setNull(10, Types.VARCHAR);
                } else {
                    callStatement.setString(10, where);
                }
                if (StringUtils.isEmptyOrBlank(groupBy)) {
                    callStatement.setNull(11, Types.VARCHAR);
                } else {
                    callStatement.setString(11, groupBy);
                }
                if (StringUtils.isEmptyOrBlank(having)) {
                    callStatement.setNull(12, Types.VARCHAR);
                } else {
                    callStatement.setString(12, having);
                }
                if (StringUtils.isEmptyOrBlank(orderBy)) {
                    callStatement.setNull(13, Types.NULL);
                } else {
                    callStatement.setString(13, orderBy);
                }
                callStatement.setString(14, "");
                resultSet = callStatement.executeQuery();
                setResultSet(table, resultSet);

                // As above, a second result set replaces the first in the table.
                if (callStatement.getMoreResults()) {
                    resultSet.close();
                    resultSet = callStatement.getResultSet();
                    setResultSet(table, resultSet);
                }

                table.pageSize = Integer.parseInt(callStatement.getObject(1).toString());
                table.pageIndex = Integer.parseInt(callStatement.getObject(2).toString());
                table.pageCount = Integer.parseInt(callStatement.getObject(3).toString());
                table.queryRowCount = Integer.parseInt(callStatement.getObject(4).toString());
                table.maxKeyValue = Integer.parseInt(callStatement.getObject(5).toString());
                table.querySql = (String) callStatement.getObject(6);
                table.keyField = (String) callStatement.getObject(7);
                table.note = "";

            } catch (Exception e) {
                System.out.println("select:" + select);
                System.out.println("from:" + from);
                System.out.println("where:" + where);
                ci.comm.Error.handler(e);
                table = null;
            } finally {
                closeAll(resultSet, callStatement, conn, isExtConn);
            }
        }

        // Null when either branch caught an exception; otherwise the table with the paging values
        // the procedure returned.
        return table;
    }

    /**
     * Reads in 4096-character chunks and appends only the count actually read, so 5000 characters
     * arrive as 4096 then 904 with no stale data; the reader is closed only after a full read.
     */
    public static void readBuffer(Reader reader, StringBuffer buffer) {

        char[] cbuffer = new char[4096];
        int count = 0;
        try {
            while ((count = reader.read(cbuffer)) != -1) {
                buffer.append(cbuffer, 0, count);
            }
            reader.close();
        } catch (IOException e) {
            ci.comm.Error.handler(e);
        }

    }

    /**
     * Writes the whole string, then flushes and closes, so the writer cannot be used after this
     * call.
     */
    public static void writeBuffer(Writer writer, String buffer) {

        try {
            writer.write(buffer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            ci.comm.Error.handler(e);
        }

    }

    /**
     * Returns the column text for the row with that trid, trimmed, or "" when no row matches, when
     * the SqlConf.getDataConn and driver combination matches no branch below, or after an error;
     * colName is used both in the SQL text and as the label passed to getClob.
     */
    public static String getClobValue(String tableName, int trid, String colName) {
        String result = "";
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Clob clob = null;
        Reader reader = null;
        Connection conn = Conn.Create();
        try {
            String sql = String.format("select %s from %s where trid=%d", colName, tableName, trid);
            statement = conn.prepareStatement(sql);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                StringBuffer contentStrBuffer = new StringBuffer();
                // The container name from SqlConf.getDataConn, after trimming, picks how the
                // result set is unwrapped, and within each container the MySQL driver uses a
                // standard Clob while Oracle uses a driver-specific CLOB.
                if (SqlConf.getDataConn().trim().equals("tomcat")) {
                    if (SqlConf.DefClassForName.toLowerCase().equals("com.mysql.jdbc.driver")) {
                        clob = resultSet.getClob(colName);
                        if (clob != null) {
                            reader = clob.getCharacterStream();
                            readBuffer(reader, contentStrBuffer);
                            // Clob.free releases the locator's resources once the text has been
                            // copied.
                            clob.free();
                        }
                    }

                    if (SqlConf.DefClassForName.toLowerCase().equals("oracle.jdbc.driver.oracledriver")) {
                        // The result set is cast to DBCP's DelegatingResultSet and the Clob to
                        // oracle.sql.CLOB, so this path works only when the pool hands back that
                        // wrapper around an Oracle result set.
                        oracle.sql.CLOB oracleClob = (oracle.sql.CLOB) ((org.apache.tomcat.dbcp.dbcp.DelegatingResultSet) resultSet)
                                .getClob(colName);
                        if (oracleClob != null) {
                            reader = oracleClob.getCharacterStream();
                            readBuffer(reader, contentStrBuffer);
                            oracleClob.close();
                        }
                    }
                } else if (SqlConf.getDataConn().trim().equals("weblogic")) {
                    if (SqlConf.DefClassForName.toLowerCase().equals("com.mysql.jdbc.driver")) {
                        clob = resultSet.getClob(colName);
                        if (clob != null) {
                            reader = clob.getCharacterStream();
                            readBuffer(reader, contentStrBuffer);
                            clob.free();
                        }
                    }
                    if (SqlConf.DefClassForName.toLowerCase().equals("oracle.jdbc.driver.oracledriver")) {
                        // The Clob is cast to WebLogic's wrapper class before its stream is read.
                        weblogic.jdbc.wrapper.Clob weblogicClob = (weblogic.jdbc.wrapper.Clob) resultSet.getClob(colName);
                        if (weblogicClob != null) {
                            reader = weblogicClob.getCharacterStream();
                            readBuffer(reader, contentStrBuffer);
                        }
                    }
                } else if (SqlConf.getDataConn().trim().equals("sqlconf")) {
                    if (SqlConf.DefClassForName.toLowerCase().equals("com.mysql.jdbc.driver")) {
                        clob = resultSet.getClob(colName);
                        if (clob != null) {
                            reader = clob.getCharacterStream();
                            readBuffer(reader, contentStrBuffer);
                            clob.free();
                        }
                    }
                    if (SqlConf.DefClassForName.toLowerCase().equals("oracle.jdbc.driver.oracledriver")) {
                        // Cast straight to OracleResultSet, so the connection from Conn.Create
                        // must be an unwrapped Oracle connection in this mode.
                        oracle.sql.CLOB oracleClob = (oracle.sql.CLOB) ((oracle.jdbc.OracleResultSet) resultSet)
                                .getClob(colName);
                        if (oracleClob != null) {
                            reader = oracleClob.getCharacterStream();
                            readBuffer(reader, contentStrBuffer);
                            oracleClob.close();
                        }
                    }
                }

                // Leading and trailing whitespace is removed from the stored text before it is
                // returned.
                result = contentStrBuffer.toString().trim();
            }
        } catch (Exception e) {
            System.out.println(String.format("ERROR_GetClobValue: tableName:%s, trid:%d, colName:%s", tableName, trid,
                    colName));
            ci.comm.Error.handler(e);

        } finally {
            closeAll(resultSet, statement, conn);
        }
        return result;
    }

    /**
     * A null value is stored as ""; the method returns silently when queryDataRow finds no row for
     * trid, and any update error goes to the handler.
     */
    public static void setClobValue(String tableName, int trid, String colName, String colValue) {
        if (colValue == null) {
            colValue = "";
        }
        Table table = new Table(tableName, false);
        DataRow dr = table.queryDataRow(trid);
        if (dr == null) {
            return;
        }

        Connection conn = Conn.Create();

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {

            statement = conn
                    .prepareStatement(String.format("UPDATE %s set %s=? WHERE TRID=%d", tableName, colName, trid));
            // getBytes with no argument encodes with the platform default charset, whereas
            // setBlobValue encodes as UTF-8.
            statement.setBytes(1, colValue.getBytes());

            statement.executeUpdate();
            statement.clearParameters();
            // Closing here and again in closeAll is harmless, because JDBC treats closing a closed
            // statement as a no-op.
            statement.close();

        } catch (Exception e) {
            System.out.println(String.format("ERROR_SetClobValue: tableName:%s, trid:%d, colName:%s", tableName, trid,
                    colName));
            ci.comm.Error.handler(e);

        } finally {
            closeAll(resultSet, statement, conn);
        }
    }

    /**
     * For the tomcat and sqlconf modes the bytes from the Oracle BLOB are decoded as UTF-8,
     * matching how setBlobValue encodes them; the weblogic mode returns the wrapper's toString,
     * and a missing row, an unlisted mode or an error leaves "".
     */
    public static String getBlobValue(String tableName, int trid, String colName) {
        String result = "";
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        Connection conn = Conn.Create();
        try {
            String sql = String.format("select %s from %s where trid=%d", colName, tableName, trid);
            statement = conn.prepareStatement(sql);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                if (SqlConf.getDataConn().trim().equals("tomcat")) {
                    oracle.sql.BLOB oracleBlob = (oracle.sql.BLOB) ((org.apache.tomcat.dbcp.dbcp.DelegatingResultSet) resultSet)
                            .getBlob(colName);
                    // A NULL column makes oracleBlob null, so this call throws and the catch
                    // leaves result as "".
                    byte[] bytes = oracleBlob.getBytes();
                    result = new String(bytes, "utf-8");
                    oracleBlob.close();
                } else if (SqlConf.getDataConn().trim().equals("weblogic")) {
                    weblogic.jdbc.wrapper.Blob weblogicBlob = (weblogic.jdbc.wrapper.Blob) resultSet.getBlob(colName);
                    result = weblogicBlob.toString();

                } else if (SqlConf.getDataConn().trim().equals("sqlconf")) {
                    oracle.sql.BLOB oracleBlob = (oracle.sql.BLOB) ((oracle.jdbc.OracleResultSet) resultSet)
                            .getBlob(colName);
                    byte[] bytes = oracleBlob.getBytes();
                    result = new String(bytes, "utf-8");
                    oracleBlob.close();
                }
            }
        } catch (Exception e) {
            System.out.println(String.format("ERROR_GetClobValue: tableName:%s, trid:%d, colName:%s", tableName, trid,
                    colName));
            ci.comm.Error.handler(e);

        } finally {
            closeAll(resultSet, statement, conn);
        }
        return result;
    }

    /**
     * Writing takes two connections in a fixed order: the column is reset to empty_blob() so the
     * row holds a writable locator, then a second connection with auto-commit off locks the row
     * with SELECT ... FOR UPDATE, writes the bytes through the locator and commits.
     */
    public static void setBlobValue(String tableName, int trid, String colName, String colValue) {
        Table table = new Table(tableName, false);
        DataRow dr = table.queryDataRow(trid);
        // Returns without touching the database when no row has this trid.
        if (dr == null) {
            return;
        }

        Connection conn = Conn.Create();

        Statement statement = null;
        ResultSet resultSet = null;
        // Runs on its own connection, so the reset is committed before the locking select: either
        // auto-commit is on, or closeAll's switch back to auto-commit commits it.
        Query.execute(String.format("UPDATE %s set %s=empty_blob() WHERE TRID=%d", tableName, colName, trid));

        try {

            // Auto-commit must be off so that the FOR UPDATE lock and the locator stay valid until
            // the commit below.
            conn.setAutoCommit(false);
            statement = conn.createStatement();
            String sql = String.format("SELECT %s FROM %s WHERE TRID =%d FOR UPDATE", colName, tableName, trid);
            resultSet = statement.executeQuery(sql);
            if (resultSet.next()) {
                try {

                    if (SqlConf.getDataConn().equals("tomcat") || SqlConf.getDataConn().equals("sqlconf")) {
                        oracle.sql.BLOB oracleBlob = (oracle.sql.BLOB) resultSet.getBlob(colName);
                        // The text is encoded as UTF-8, the encoding getBlobValue decodes with.
                        oracleBlob.setBytes(colValue.getBytes("UTF-8"));
                        oracleBlob.close();
                    } else if (SqlConf.getDataConn().equals("weblogic")) {
                        weblogic.jdbc.wrapper.Blob weblogicBlob = (weblogic.jdbc.wrapper.Blob) resultSet.getClob(colName);
                        // getVendorObj unwraps the WebLogic wrapper to the Oracle BLOB so the same
                        // setBytes call can be used.
                        oracle.sql.BLOB oracleBlob = (oracle.sql.BLOB) weblogicBlob.getVendorObj();
                        oracleBlob.setBytes(colValue.getBytes("UTF-8"));
                        oracleBlob.close();
                    }
                    // The commit makes the write durable and releases the row lock; auto-commit is
                    // then restored for whoever closes the connection.
                    conn.commit();
                    conn.setAutoCommit(true);
                } catch (Exception e) {
                    // Rollback undoes only the locator write; the empty_blob() reset was committed
                    // on another connection, so a failed write leaves the column empty.
                    conn.rollback();
                    conn.setAutoCommit(true);
                    ci.comm.Error.handler(e);
                }
            }

        } catch (Exception e) {
            System.out.println(String.format("ERROR_SetClobValue: tableName:%s, trid:%d, colName:%s", tableName, trid,
                    colName));
            ci.comm.Error.handler(e);

        } finally {
            // The three-argument closeAll treats this connection as owned and closes it, after
            // turning auto-commit back on if the inner handlers did not.
            closeAll(resultSet, statement, conn);
        }
    }
}
