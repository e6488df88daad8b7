/*
 * Turns a 32-character hardware code into sixteen digits in four dash-separated groups, or returns
 * an error message for any other length.
 */
package ci.comm;

public class CareateAuthnum {
	static String message="";
	
	public String getAuthnum(String hwnum){
		hwnum=hwnum.trim();
		String authnumTmp="";
		String authnum="";
		if(hwnum.length()!=32) {	message="硬件编码格式不正确，请核对。。。"; return message; }
		// 首尾字符两两相加取个位
		char[] hwnumArray=hwnum.toCharArray();
		int j=hwnumArray.length-1;
		for(int i=0;i<hwnumArray.length/2;i++){
			// Characters add by code: '0' (48) plus 'F' (70) is 118, giving digit 8.
			authnumTmp+=(hwnumArray[i]+hwnumArray[j])%10;
			j--; 
		}
		
		// 每4位以"-"分隔
		for(int flag=0;(flag+4)<=authnumTmp.length();flag+=4){
			authnum=authnum+authnumTmp.subSequence(flag, flag+4)+"-";
		}
		authnum=(String) authnum.subSequence(0, authnum.length()-1);
		return authnum;
	}
}
