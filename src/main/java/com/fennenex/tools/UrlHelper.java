/*
 * Splits the text on single whitespace characters and rebuilds it, wrapping each token that
 * java.net.URL accepts in an HTML link; every token gains a trailing space.
 */
package com.fennenex.tools;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlHelper {
	public static String transformStringUrlsToHtml(String string) {
		String array[] = string.split("\\s");
		String transformedString = "";
		for(String item : array) {
			try {
				URL url = new URL(item);
				transformedString += "<a href=\"" + url + "\">" + url + "</a> ";
			}
			catch (MalformedURLException e) {
				transformedString += item + " ";
			}
		}
		return transformedString;
	}
}
