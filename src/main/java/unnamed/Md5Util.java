/*
 * Hashes a string's bytes, in the platform default charset, with MD5 and returns 32 lowercase hex
 * characters, or null if MD5 is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	/**
	 * Compute MD5 from string
	 * 
	 * @param md5
	 * @return
	 */
	public static String md5(String md5) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5.getBytes());
			byte[] result = md.digest();
			StringBuffer hash = new StringBuffer();
			for (byte b : result) {
				// Negative bytes sign-extend (-1 gives "ffffffff"), so only the last two digits
				// are kept, and values below 16 get a leading zero.
				String str = Integer.toHexString(b);
				int len = str.length();
				if (len >= 2) {
					hash.append(str.substring(len - 2, len));
				} else {
					hash.append("0");
					hash.append(str);
				}
			}
	        return hash.toString();
		} catch (NoSuchAlgorithmException e) {
			ExceptionLogger.logException(e);
		}
		return null;
	}
}
