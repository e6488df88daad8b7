package ci.page;

/**
 * JqueryEasyUI的应用组件
 *
 */
public class Jquery {
	/**
	 * 加载Jquery类库，path为网站部署目录，
	 * 打印方式，直接<%= Jquery.loadJquery(path) %>
	 * @param path 部署路径
	 * @return 用于加载JqueryUI js到HTML中的脚本
	 */
	public static String loadJquery(String path){
		String str="<script src=\""+path+"js/JqueryUI/jquery-1.7.min.js\"></script>"
	           +"<script src=\""+path+"js/JqueryUI/jquery.easyui.min.js\"></script>";
		return str;
	}
	/**
	 * ajax相关组件，输出postForm脚本函数
	 * @return
	 */
	public static String ajax(){
		String str = "<script type=\"text/javascript\">";
		str += "function postForm(id,url)";
		str += "{";
		str += "$.post(url,{data:$(\"#\"+id).find(\"input\").serialize()},function(data){";
		str += "alert(data);";
		str += "});";
		str += "}";
		str += "</script>";
		return str;
	}
	/**
	 * 提交表单，不进行任何验证，表单验证需要自己写。
	 * 打印方式：<%= Jquery.postForm(id, url) %>
	 * @param id
	 * @param url
	 * @return 用于按钮提交表单的脚本
	 */
	public static String postForm(String id,String url){
		return "postForm('"+id+"','"+url+"')";
	}
}
