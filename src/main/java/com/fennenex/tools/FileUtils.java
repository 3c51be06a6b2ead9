/*
 * Text hashing helper for MD5.
 */
package com.fennenex.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

	/**
	 * MD5 of the UTF-8 bytes of the text, as 32 lower-case hex digits.
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(s.getBytes("UTF-8"));
			
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (int i = 0; i < hash.length; i++) {
				// 0xFF & turns the signed byte into 0..255. Single-digit values get a leading 0 so
				// every byte is two digits; e.g. 10 gives "0a".
				String h = Integer.toHexString(0xFF & hash[i]);
				if (h.length() == 1) hex.append('0');
				hex.append(h);
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 or UTF-8 is unavailable, in which case the result is empty.
		return "";
	}
}
