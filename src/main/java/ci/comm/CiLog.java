/*
 * Appends timestamped text to cilog/log.txt under a given base directory, creating the directory
 * when needed; main writes five sample entries under d:/.
 */
package ci.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

/**
 * <p>Description: 日志文件</p>
 */
public class CiLog {

	public static CiLog create(){ return new CiLog(); }
	
	@SuppressWarnings("deprecation")
	public void writeLog(String filePath,String str) {
		OutputStreamWriter fileWriter=null;
		// filePath must end with a separator because cilog/ is appended directly, e.g. d:/ gives
		// d:/cilog/log.txt.
		try {

		    //文件夹地址
		    filePath=(filePath+"cilog/");
	    
		    //文件夹
			File filew=new File(filePath);	
			
			//文件夹不存在，创建
			if(!filew.exists()) { 
				filew.mkdirs();
			}  

			//文件地址
		    filePath=filePath+"log.txt";
				
			//为true时文件不会被覆盖而是在原文件的末尾加入新的内容
			FileOutputStream outputStream = new FileOutputStream(new File(filePath),true); 
	    
			fileWriter=new OutputStreamWriter(outputStream,"utf8");  
	        
			//生成要显示的内容
			Date date=new Date();
			String dateStr=date.toLocaleString();
 
			// Each entry is prefixed by the locale date text and a colon; no line separator is
			// added.
			str=dateStr+":"+str;
	        
			//写入
			fileWriter.write(str);
	
			//关闭  
			fileWriter.close();

		} catch (Exception e) {
			// Any error is only printed to standard error; the caller is not told.
			System.err.print(e.getMessage());
		}
    
	}
  
	public static void main(String args[]){ 
		CiLog cilog=new CiLog();
		
		cilog.writeLog("d:/","aaaaaaaaaaa1");
		cilog.writeLog("d:/","aaaaaaaaaaa2");
		cilog.writeLog("d:/","aaaaaaaaaaa3");
		cilog.writeLog("d:/","aaaaaaaaaaa4");
		cilog.writeLog("d:/","aaaaaaaaaaa5");
	}  
}
