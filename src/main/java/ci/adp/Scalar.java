/*
 * Runs a query and returns the first column of its first row, with typed wrappers that turn an
 * absent value into a caller-supplied default. Every overload ends in scalar(Connection, String,
 * Object[]). When no connection is given, it gets one from Conn.Create, binds parameters through
 * Query.setParams and then calls Query.closeAll with a flag saying whether the connection came
 * from the caller. A SQLException is printed with the SQL text and passed to
 * ci.comm.Error.handler, so callers see it as null.
 */
package ci.adp;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Scalar
{
  public Scalar()
  {
  }
  
  public static Object scalar(String sql)
  {
    return scalar(null, sql, null);
  }

  public static Object scalar(Connection conn, String sql, Object[] params)
  {
    Object obj = null;
    // Stays true for a caller-supplied connection so that closeAll can tell it apart from one
    // opened here.
    boolean isExtConn = true;
    if (conn == null)
    {
      conn = Conn.Create();
      isExtConn = false;
    }

    PreparedStatement pstmt = null;
    ResultSet rs = null;

    try
    {

      pstmt = conn.prepareStatement(sql);
      Query.setParams(pstmt, params);
      rs = pstmt.executeQuery(); 
      // Only the first row and column are read; an empty result leaves obj null, and so does a SQL
      // NULL in that cell.
      if (rs.next())
        obj = rs.getObject(1);
    }
    catch (SQLException sqlex) {
      System.out.println("ERROR_SCALAR_SQL:"+sql);
      ci.comm.Error.handler(sqlex);  
    }
    finally
    {
      Query.closeAll(rs, pstmt, conn, isExtConn);
    }

    return obj;
  }
  
  public static int scalarInt(String sql, Object[] params, int def)
  {
    Object obj = scalar(null, sql, params);
    if (obj == null)
      return def;
    // The value is parsed from its text, so it must print as a plain integer: a count of 42 gives
    // 42, while text such as "42.5" raises NumberFormatException.
    return Integer.parseInt(obj.toString());
  }
  
  public static String scalarStr(String sql, Object[] params, String def)
  {
    Object obj = scalar(null, sql, params);
    if (obj == null)
      return def;
    return obj.toString();
  }
  
  public static Date scalarDate(String sql, Object[] params, Date def)
  {
    Object obj = scalar(null, sql, params);
    if (obj == null)
      return def;
    // Date.valueOf needs yyyy-mm-dd text; any other text raises IllegalArgumentException.
    return Date.valueOf(obj.toString());
  }
  

  public static int scalarInt(String sql,int def)
  {
    Object obj = scalar(null, sql, null);
    if (obj == null)
      return def;
    return Integer.parseInt(obj.toString());
  }
  
 
  public static int scalarInt(Connection conn, String sql,int def)
  {
    Object obj = scalar(conn, sql, null);
    if (obj == null)
      return def;
    return Integer.parseInt(obj.toString());
  }

  public static String scalarStr(String sql,String def)
  {
    Object obj = scalar(null, sql, null);
    if (obj == null)
      return def;
    return obj.toString();
  }
  
 
  public static String scalarStr(Connection conn, String sql,String def)
  {
    Object obj = scalar(conn, sql, null);
    if (obj == null)
      return def;
    return obj.toString();
  }
  
  public static Date scalarDate(String sql,String def)
  {
    Object obj = scalar(null, sql, null);
    // No row, or an error, gives def.
    if (obj == null)
    	return def == null ? null : Date.valueOf(def);
    return Date.valueOf(obj.toString());
  }
  
 
  public static Date scalarDate(Connection conn, String sql,String def)
  {
    Object obj = scalar(conn, sql, null);
    if (obj == null)
    	return def == null ? null : Date.valueOf(def);
    return Date.valueOf(obj.toString());
  }
}
