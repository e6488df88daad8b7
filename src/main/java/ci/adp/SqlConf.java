/*
 * Holds the application's database and path settings as public static fields. They are loaded
 * once, when the class is first used, from the classpath resource /sqlconf.properties, and are
 * read and written through static getters and setters. Conn reads DataConn, DataSource and the
 * Def* connection values from here to decide how to connect. Two flags are worked out at load
 * time: isOracle from the driver class name and RunBackThread from the IsRunBackThread text.
 * Setters change the shared values for every later reader, and setting DefClassForName or
 * IsRunBackThread does not recompute those flags.
 */
package ci.adp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SqlConf
{

  public static String DefClassForName = null;// driver class name:
  public static String DataConn        = null;//数据库连接配置方式
  public static String DataSource      = null;//数据源名称，在DataConn="weblogic","tomcat"时使用
  public static String FileUploadPath  = null;//上传附件存放路径
  public static String TempPath        = null;

  public static String DefConnString = null;//数据连接字符串
  public static String DefUserName   = null;
  public static String DefPassword   = null;

  public static String MoviePath   = null;//视频文件路径
  public static String webcenterUrl = null;
  /**
   * These initial values remain only when loadProperties stops before its own assignments reach
   * them.
   */
  public static boolean isOracle    = true;

  public static String IsRunBackThread  = "true";//是否运行后台线程
  public static boolean RunBackThread=true;
  
  
  /**
   * Runs on first use of the class, so callers already see the file's values.
   */
  static
  {
    loadProperties();
  }

  public SqlConf()
  {
  }
  

  public static String getIsRunBackThread() {
	return IsRunBackThread;
}



public static void setIsRunBackThread(String isRunBackThread) {
	IsRunBackThread = isRunBackThread;
}



public static void setOracle(boolean isOracle) {
	SqlConf.isOracle = isOracle;
}



public static String getWebcenterUrl()
  {
    return webcenterUrl;
  }
  
  public static void setWebcenterUrl(String webcenterUrl)
  {
    SqlConf.webcenterUrl = webcenterUrl;
  }


  public static void loadProperties()
  {
    String sqlconffile = "/sqlconf.properties"; //配置文件名
    InputStream is = null;
    Properties pp = new Properties();

    try
    {
      is = SqlConf.class.getResourceAsStream(sqlconffile);
      pp.load(is);
      DefClassForName = pp.getProperty("DefClassForName");
      DataConn = pp.getProperty("DataConn");
      DataSource = pp.getProperty("DataSource");
      FileUploadPath = pp.getProperty("FileUploadPath");
      TempPath = pp.getProperty("TempPath");
      // The key is lower-case "moviePath", unlike the field name.
      MoviePath = pp.getProperty("moviePath"); 
      DefConnString = pp.getProperty("DefConnString");
      DefUserName = pp.getProperty("DefUserName");
      DefPassword = pp.getProperty("DefPassword");
      webcenterUrl = pp.getProperty("webcenterUrl");
      IsRunBackThread=pp.getProperty("IsRunBackThread");
      
      // Case-insensitive substring test: a driver name such as oracle.x.Driver contains "oracle."
      // and gives true, and any name without it gives false.
      isOracle= (DefClassForName.toLowerCase().indexOf("oracle.") > -1);
      // Only "true" in any letter case turns the flag on; values such as "yes" or "1" leave it
      // off.
      RunBackThread=IsRunBackThread.toLowerCase().equals("true");


    }
    catch (IOException err)
    {
      ci.comm.Error.handler(err);
    }
    finally
    {
      try
      {
        if (is != null)
        {
          is.close();
        }
      }
      catch (Exception err)
      {
        ci.comm.Error.handler(err);
      }
    }
  }


  /**
   * Names the database family from the driver class by testing for mysql, then oracle, then
   * sqlserver without regard to case, and returns "" when none matches. For example,
   * x.sqlserver.Driver gives "sqlserver".
   */
  public static String getDbtype()
  {
    String Dbtype = "";
    String defclassforname = getDefClassForName();
    if (defclassforname.toLowerCase().indexOf("mysql") > -1)
      Dbtype = "mysql";
    else if (defclassforname.toLowerCase().indexOf("oracle") > -1)
      Dbtype = "oracle";
    else if (defclassforname.toLowerCase().indexOf("sqlserver") > -1)
      Dbtype = "sqlserver";
    return Dbtype;
  }
  
  
  public static boolean getIsOracle() {
	return isOracle;
  }

  /**
   * Writes the same field as setOracle.
   */
  public static void setIsOracle(boolean isOracle) {
	SqlConf.isOracle = isOracle;
}

public static String getDefClassForName()
  {
    return DefClassForName;
  }
  
  public static void setDefClassForName(String defClassForName)
  {
    SqlConf.DefClassForName = defClassForName;
  }
  
  public static String getDataConn()
  {
    // Storing "" here keeps null out of Conn.Create's string comparisons, and an unset value then
    // selects no connection method.
    if (DataConn == null)
      DataConn = "";
    return DataConn;
  }
  
  public static void setDataConn(String dataConn)
  {
    DataConn = dataConn;
  }
  
  public static String getDataSource()
  {
    return DataSource;
  }
  
  public static void setDataSource(String dataSource)
  {
    DataSource = dataSource;
  }
  
  public static String getFileUploadPath()
  {
    return FileUploadPath;
  }
  
  public static void setFileUploadPath(String fileUploadPath)
  {
    FileUploadPath = fileUploadPath;
  }
  
  public static String getTempPath()
  {
    return TempPath;
  }
  
  public static void setTempPath(String tempPath)
  {
    TempPath = tempPath;
  }
  public static String getMoviePath()
  {
    return MoviePath;
  }
  public static void setMoviePath(String moviePath)
  {
    MoviePath = moviePath;
  }
  
  /**
   * Used together with DefUserName and DefPassword by Conn.getSqlConfConnection when DataConn is
   * "sqlconf".
   */
  public static String getDefConnString()
  {
    return DefConnString;
  }
  
  public static void setDefConnString(String defConnString)
  {
    DefConnString = defConnString;
  }
  
  public static String getDefUserName()
  {
    return DefUserName;
  }
  
  public static void setDefUserName(String defUserName)
  {
    DefUserName = defUserName;
  }
  
  public static String getDefPassword()
  {
    return DefPassword;
  }
  
  public static void setDefPassword(String defPassword)
  {
    DefPassword = defPassword;
  }
}
