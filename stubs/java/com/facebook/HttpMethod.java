/* Stand-in for the Facebook Android SDK 3.x HttpMethod: the method a graph Request is made with. */
package com.facebook;

public enum HttpMethod {
	GET,
	POST,
	DELETE
}
