/*
 * Returns one dot per unit of count, a decimal integer given as text; zero or less gives an empty
 * string.
 */
package ci.el;

public class CiElFunction {
	public static String dotString(String count){
		String result = "";
		int counter = Integer.parseInt(count);
	    for(int i=0; i<counter; i++){
	    	result = result + ".";
	    }
		return result;
	}
 
}
