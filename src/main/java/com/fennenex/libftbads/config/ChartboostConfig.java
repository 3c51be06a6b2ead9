/*
 * Holds a Chartboost id and signature beside the inherited enabled flag; both strings stay null
 * until their setters run.
 */
package com.fennenex.libftbads.config;

public class ChartboostConfig extends AbstractAdsConfig {
	private String _id;
	private String _signature;
	
	public String getSignature() {
		return _signature;
	}
	
	public void setSignature(String signature) {
		this._signature = signature;
	}
	
	public String getId() {
		return _id;
	}
	
	public void setId(String id) {
		this._id = id;
	}
	
}
