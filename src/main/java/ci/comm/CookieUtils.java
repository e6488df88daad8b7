/*
 * Keeps a user id on the client in two ways: as a URL-encoded cookie named COOKIE_KEY, and as a
 * NAME:...@TIME:... text written to a fixed file on a Windows drive. ReadCookies and ReadClient
 * read these back, each returning an empty string when nothing is found.
 */
package ci.comm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtils {

	/**
	 * <p>Description: 保存登录Cookie</p>
	 * @param userId
	 * @return void
	 */
	public static void SaveCookie(HttpServletRequest request,HttpServletResponse response,String userId) {
	    //设置字符编码
	    response.setCharacterEncoding("UTF-8");
	    // The cookie is scoped to this request's host name and lives 10080 seconds, i.e. 168
	    // minutes; URLEncoder.encode without a charset uses the platform default encoding, as does
	    // the decode in ReadCookies.
	    String domain=request.getServerName();
	    //声明类对象cookie,key为COOKIE_KEY,value为URL编码后的userId
        Cookie userIdCookie = new Cookie("COOKIE_KEY",URLEncoder.encode(userId));
        //设置Cookie路径(Cookie保存的路径)，/代表整个应用，设为其他地方只能子应用区域内
        userIdCookie.setPath("/");
        userIdCookie.setDomain(domain);
        //以秒为单位,指明Cookies的最大生存时间
        userIdCookie.setMaxAge(10080);
        //回写到客户端
        response.addCookie(userIdCookie);
	}

	/**
	 * <p>Description: 读取Cookie信息</p>
	 * @return String
	 */
	public static String ReadCookies(HttpServletRequest request,HttpServletResponse response) {
	    //获取request的cookies信息
	    Cookie[] cookies = request.getCookies();
	    //如果有cookie信息则读取
	    if(cookies != null){
	      //遍历cookie读取cookie
	      for(Cookie cookie : cookies){
			// The first cookie named COOKIE_KEY wins; the response parameter is not used.
			if (cookie.getName().equals("COOKIE_KEY")) {
				return URLDecoder.decode(cookie.getValue());
			}
	      }
	    }
	    return "";
	}
	
	public static void SaveCilent(String userId) {
		// 创建文件的IO输出流 FileOutputStream对象  
		FileOutputStream fos=null;  
		//生成写入的字符串
		String clientStr="NAME:"+userId+"@"+"TIME:"+new Date();  
		// The directory is cut at 10 characters before the first dot: the dot of userclient.ddl
		// sits at index 25, so substring(0,15) yields C:\Windows\ddl\.
		String clientPath="C:\\Windows\\ddl\\userclient.ddl";  //客户端位置
		
		// 调用String的substring()方法用来截取文件路径放于变量folder中  
		//目的是为了下一步创建目录  
		File folder=new File(clientPath.substring(0, clientPath.indexOf('.') - 10));
		
		if (!folder.exists())folder.mkdir();                  // 如果目录不存在则创建此目录  
		if (folder.exists()&&!folder.isFile()) {
		     try {  
		    	folder.createNewFile();
		     } catch (IOException e) {  
			   System.out.println("异常消息:File create fail");
		       e.printStackTrace();  
		     }  
		}  
		
		// FileOutputStream without append replaces the file, so only the latest user and time are
		// kept.
		try {  
		    // 创建文件输出流对象  
     	    fos=new FileOutputStream(clientPath);
     	    try {  
     	    	//把user保存到userclient.ddl文件中  
     	    	fos.write(clientStr.getBytes());  
     	    	fos.close();
     	    } catch (IOException e) {  
			   System.out.println("异常消息:Write fail");
               e.printStackTrace();  
     	    }  
		} catch (FileNotFoundException e) {  
			System.out.println("异常消息:FileOutStream create fail");
            e.printStackTrace();  
		}  
	}
	
	public static String ReadClient() {
		String clientPath="C:\\Windows\\ddl\\userclient.ddl";  //客户端位置
		// fis 文件输入流  
		FileInputStream fis=null;  
		// 读取缓冲区
		byte[] readSave = new byte[50];  
		String Value="";
		try {  
		     // 初使化文件输入流  
		     fis=new FileInputStream(clientPath);  
		     // 判读输入流是否为空  
		     if (fis!=null) {  
		    	try {  
		    		// 循环读取数据并汇总
		    		ByteArrayOutputStream content=new ByteArrayOutputStream();
		    		int len;
		    		while ((len=fis.read(readSave))!= -1) {  
		    			content.write(readSave, 0, len);
		            } 
		    		//将读取出来的byte数组转换为字符串  
		    		Value=new String(content.toByteArray());
		    		fis.close(); 
		    	} catch (IOException e) {  
			    	System.out.println("异常消息:read fail");
			    	e.printStackTrace();  
			    }  
		     }  
		} catch (FileNotFoundException e) { 
			System.out.println("异常消息:FileInputStream create fail");
		    e.printStackTrace();  
		}  

		// The part before the first @ is the NAME field and everything after its first colon is
		// returned, e.g. NAME:u01@TIME:... gives u01; a missing file leaves Value empty and the
		// result is an empty string.
		String[] read=Value.split("@");
		
		return read[0].substring(read[0].indexOf(":")+1, read[0].length());
	}
	
	/**
	 * Prints the stored user id for a manual check.
	 */
	public static void main(String agrs[]){
		
		System.out.println(ReadClient());
		
	}
}
