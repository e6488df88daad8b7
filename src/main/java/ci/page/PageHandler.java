/*
 * Base for page handlers that hold the request, response, session and writer of a JSP and route
 * the request to overridable hooks. The four-argument constructor stores those objects, calls
 * pageInit, then doGet for GET or doPost for POST, and finally pageDestroy; the hooks do nothing
 * unless a subclass overrides them. The form accessors and redirect helpers all read the stored
 * request or response, so when another constructor is used, setJspObject must be called before
 * them.
 */
package ci.page;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;

public class PageHandler {
	protected HttpServletRequest request;
	protected HttpServletResponse response;
	protected HttpSession session;
	protected JspWriter out;

	/**
	 * 处理Ajax服务器端
	 * @param request
	 * @param response
	 * @param session
	 * @param out
	 */
	public boolean ajaxService(HttpServletRequest request, HttpServletResponse response,
			HttpSession session, JspWriter out) throws Exception {
		return false;
	}
	protected PageHandler(HttpServlet page)
	{
		;
	}


	public void setJspObject(HttpServletRequest request, HttpServletResponse response,
							 HttpSession session, JspWriter out){
		this.request = request;
		this.response = response;
		this.session = session;
		this.out = out;
	}
	/// <summary>
	/// 是否有Ajax json生成
	/// </summary>
	public boolean hasAjaxJson() {
		// True only when the ajax parameter is exactly "json"; the empty default makes a missing
		// parameter false.
		return Utils.getParaStr(request, "ajax", "").equals("json");
	}





	public PageHandler()
	{
		;
	}
	public String getContextPath(){
		return  request.getContextPath();

	}
	public void sendRedirect(String location) throws IOException {
		// Paths starting with "/" are made relative to the web app, e.g. context /app and
		// /login.jsp redirect to /app/login.jsp; other locations go out unchanged.
		if (location.startsWith("/")) {
			response.sendRedirect(request.getContextPath() + location);
		} else {
			response.sendRedirect(location);
		}
	}

	/// <summary>
	/// 加载网页
	/// </summary>
	public PageHandler(HttpServletRequest request, HttpServletResponse response,
					   HttpSession session, JspWriter out) throws IOException {

		// The hooks run inside this constructor, before a subclass's own field initializers have
		// run, so overrides cannot rely on subclass fields that are set that way.
		setJspObject(request, response, session, out);
		pageInit();
		// 按请求方式分派到doGet或doPost
		if (Utils.isGet(request)) {
			doGet();
		}
		else if (Utils.isPost(request)) {
			doPost();
		}
		// Runs after either branch, and also when the method is neither GET nor POST; an
		// IOException from a hook skips it.
		pageDestroy();
	}
	public boolean isPostBack(){

		return Utils.isPost(request);
	}
	public String getFormValue( String formId, String defaultStr){
		return Utils.getParaStr(request,formId,defaultStr);

	}
	public String getFormStr( String formId) {
		return Utils.getParaStr(request,formId,"");

    	}
	public String getFormStr( String formId, String defaultStr) {
    		return Utils.getParaStr(request,formId,defaultStr);
    	}
	public int getFormInt( String formId, int defaultInt) {
		return Utils.getParaInt(request,formId,defaultInt);
    	}
	public int getFormInt( String formId) {
		// Passes -1 as the fallback when the caller gives no default.
		return Utils.getParaInt(request, formId, -1);
	}
	public Date getFormDate(String formId, Date defaultVal){
		return Utils.getParaDate(request, formId, defaultVal);
	}
	public Date getFormDate(String formId){
		// The fallback passed here is new Date(0), the epoch, rather than null.
		return Utils.getParaDate(request, formId, new java.util.Date(0));
	}
	public boolean isButtonClicked(String buttonName){

		return Utils.isButtonClicked(request,buttonName);
	}
	public  void pageDestroy() throws IOException {

	}
	/// <summary>
	/// 初始化
	/// </summary>
	public void pageInit() throws IOException {

	}
	/// <summary>
	/// 处理页面GET请求
	/// </summary>
	public void doGet() throws IOException {

	}
	/// <summary>
	/// 处理页面POST请求
	/// </summary>
	public  void doPost() throws IOException {

	}



}
