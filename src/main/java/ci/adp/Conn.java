/*
 * Opens a JDBC connection in one of three ways, chosen by the DataConn setting from SqlConf.
 * "sqlconf" loads the configured driver class and calls DriverManager with the configured URL,
 * user and password. "tomcat" looks up the configured data source name under java:/comp/env/
 * through JNDI, and "weblogic" looks it up by the name as given. Any other value, or a failure on
 * the way, gives null, and failures go to ci.comm.Error.handler rather than being thrown.
 */
package ci.adp;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

//定义位置：在sqlconf.properties文件中
//数据库连接有2种方式，1是直接使用用户名，口令，连接的数据库的连接字符串的方式连接。在配置文件中确定。
//                     2是通过dataconn的配置，可以采用weblogic的数据源，或者tomcat的数据源进行连接。

public class Conn
{

    public Conn()
    {
    }

    public static Connection Create()
    {

        String dataconn = "";
        Connection conn = null;
        try {
            dataconn = SqlConf.getDataConn();

        } catch (Exception err) {
            err.printStackTrace();

        }


        // getDataConn turns a missing setting into "", so these comparisons never see null; e.g.
        // DataConn=tomcat with DataSource=jdbc/app looks up java:/comp/env/jdbc/app.
        if (dataconn.equals("sqlconf")) {
            conn = getSqlConfConnection();
        }
        if (dataconn.equals("tomcat")) {
            conn = getDataSourceConnection("java:/comp/env/" + SqlConf.getDataSource());
        }
        if (dataconn.equals("weblogic")) {
            conn = getDataSourceConnection(SqlConf.getDataSource());

        }

        return conn;
    }

    public static Connection test() throws Exception
    {

        Connection mConn = Create();
        if (mConn == null) {
            throw new Exception("系统无法连接到数据库服务器，可能是服务器没有启动，或配置错误！");
        }
        mConn.close();
        return mConn;
    }

    public static Connection getSqlConfConnection()
    {
        Connection conn = null;
        try {
            // Loading the class lets the driver register itself with DriverManager before
            // getConnection is called.
            Class.forName(SqlConf.getDefClassForName()).newInstance();
            conn = DriverManager.getConnection(SqlConf.getDefConnString(), SqlConf.getDefUserName(),
                    SqlConf.getDefPassword());
        } catch (Exception err) {
            ci.comm.Error.handler(err);
        }

        return conn;
    }

    public static Connection getDataSourceConnection(String dataSourceName)
    {
        Context context = null;
        DataSource dataSource = null;
        Connection conn = null;

        try {
            context = new InitialContext();
            dataSource = (DataSource) context.lookup(dataSourceName);
            conn = dataSource.getConnection();
        } catch (Exception err) {
            ci.comm.Error.handler(err);
        } finally {
            try {
                if (context != null)
                    context.close();
            } catch (Exception err) {
                ci.comm.Error.handler(err);
            }
        }

        return conn;
    }

    public static void freeConnection(Connection conn)
    {
        // A null connection is skipped, so the result of a failed Create can be passed here as is.
        if (conn == null)
            ;
        else {
            try {
                conn.close();
            } catch (Exception err) {
                ci.comm.Error.handler(err);
            }
        }
    }
}
