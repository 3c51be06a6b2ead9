/*
 * Pairs a connection status with its JSON reply; both are set in the constructor and, with no
 * setters, never change afterwards.
 */
package com.fennenex.connect;

import org.json.JSONObject;

/**
 * Result of one server call: the status of the connection (0 when a reply arrived, -1 when it
 * did not) and the JSON reply itself.
 */
public class Response_Holder {

	private int status;
	private JSONObject response;
	
	public Response_Holder(int status, JSONObject response) {
		this.status = status;
		this.response = response;
	}
	
	public int getStatus(){
		return status;
	}
	
	public JSONObject getResponse(){
		return response;
	}
	
}
