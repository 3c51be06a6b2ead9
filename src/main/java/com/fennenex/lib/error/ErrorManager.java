/*
 * Reads only the numeric "status" field of a reply to classify it as an error or a success.
 */
package com.fennenex.lib.error;

import org.json.JSONObject;

/**
 * Tells whether a server reply is an error. It only reads the reply; showing the matching
 * message is left to ErrorHandler.
 */
public class ErrorManager {
	
	/** Status of a reply without error. */
	private static final int STATUS_OK = 0;
	/** Status of a successful reply that also carries a message to show. */
	private static final int STATUS_OK_MESSAGE = 99;
	
	private static ErrorManager instance;
	
	private ErrorManager() {
	}
	
	public static ErrorManager getInstance() {
		if (instance == null) instance = new ErrorManager();
		return instance;
	}
	
	/**
	 * Returns true when the reply is an error: a null reply, or any "status" other than 0 and 99
	 * (the two codes ErrorHandler treats as success). A missing "status" reads as 0, as in
	 * ErrorHandler.
	 */
	public boolean check(JSONObject receivedData) {
		if (receivedData == null) return true;
		
		// optInt gives 0 both for a missing status and for text that is not a number, so such
		// replies count as success. {"status":99} is a success and {"status":1} is an error.
		switch (receivedData.optInt("status")) {
		case STATUS_OK:
		case STATUS_OK_MESSAGE:
			return false;
		default:
			return true;
		}
	}
}
