/*
 * Describes one request: target URL, post text, a mode and a flag number, and optional error and
 * success callbacks. The longer constructors chain to the shorter ones and each adds one field.
 */
package com.fennenex.connect;

public class Connect_Holder {

	private String url = "", post = "";
	private int mode, flag = 0;
	private Runnable run_if_error, run_if_ok;
	
	public Connect_Holder(String url, String post) {
		this.url = url;
		this.post = post;
	}
	
	public Connect_Holder(String url, String post, int mode){
		this(url, post);
		this.mode = mode;
		
	}
	
	public Connect_Holder(String url, String post, int mode, Runnable run_if_error){
		this(url, post, mode);
		this.run_if_error = run_if_error;
	}
	
	public Connect_Holder(String url, String post, int mode, Runnable run_if_error, Runnable run_if_ok){
		this(url, post, mode, run_if_error);
		this.run_if_ok = run_if_ok;
	}
	
	/**
	 * Sets the OK callback directly rather than chaining through the five-argument constructor,
	 * then adds the flag.
	 */
	public Connect_Holder(String url, String post, int mode, Runnable run_if_error, Runnable run_if_ok, int flag){
		this(url, post, mode, run_if_error);
		this.run_if_ok = run_if_ok;
		this.flag = flag;
	}
	
	public String getURL(){
		return url;
	}
	
	public String getPOST(){
		// A null post is reported as "", so callers always get a string.
		return post==null? "" : post;
	}
	
	public int getMode(){
		return mode;
	}
	
	public Runnable getRunIfError(){
		return run_if_error;
	}
	
	public Runnable getRunIfOk(){
		return run_if_ok;
	}
	
	public int getFlag(){
		return flag;
	}
	
}
