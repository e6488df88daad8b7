/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex digits; a failure goes to
 * Error.handler and returns what was built so far.
 */
package ci.comm;

import java.security.MessageDigest;

/**
 * MD5摘要工具
 */
public class MD5 {

	/**
	 * 返回字符串UTF-8编码的MD5摘要，32位十六进制
	 */
	public static String getMD5String(String str) {
		StringBuilder result = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (byte b : digest) {
				result.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			Error.handler(e);
		}
		return result.toString();
	}
}
