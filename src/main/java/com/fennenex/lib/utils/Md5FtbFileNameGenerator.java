/*
 * Turns an image URL into a fixed-length file name for the Universal Image Loader disc cache by
 * hashing the URL's UTF-8 bytes with MD5.
 */
package com.fennenex.lib.utils;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names cache files after the MD5 of the image URL, written as 32 lower-case hex digits.
 */
public class Md5FtbFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(imageUri.getBytes("UTF-8"));
			
			StringBuilder name = new StringBuilder(hash.length * 2);
			for (int i = 0; i < hash.length; i++) {
				// Masking with 0xFF makes the byte unsigned, and a single digit gets a leading
				// zero, so byte 0x0A becomes "0a" and byte -1 becomes "ff".
				String h = Integer.toHexString(0xFF & hash[i]);
				if (h.length() == 1) name.append('0');
				name.append(h);
			}
			return name.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Without MD5 the hash code keeps names distinct, as UIL's HashCodeFileNameGenerator does.
		return String.valueOf(imageUri.hashCode());
	}
}
