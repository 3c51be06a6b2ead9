/*
 * Holds one shared int sentinel, DEFAULT_VALUE, set to -99999.
 */
package com.fennenex.ads;

public class AdsDialogs {
	public static int DEFAULT_VALUE = -99999;
}
