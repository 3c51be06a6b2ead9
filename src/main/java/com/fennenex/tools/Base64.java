/*
 * Static helpers that wrap android.util.Base64, turning bad input into a checked exception and
 * producing single-line output.
 */
package com.fennenex.tools;

/**
 * Plain Base64 codec (standard alphabet, with padding, no line breaks) on top of
 * android.util.Base64.
 */
public class Base64 {

	/**
	 * Decodes Base64 data.
	 * @throws Base64DecoderException when the data is not valid Base64
	 */
	public static byte[] decode(byte[] source) throws Base64DecoderException {
		try {
			// android.util.Base64 reports bad input with IllegalArgumentException. It is turned
			// into the checked Base64DecoderException so callers must handle it.
			return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
	
	/**
	 * Encodes the bytes as Base64 text on a single line.
	 */
	public static String encode(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
