/*
 * Plain holder of the id, client options and zone id strings for AdColony, plus the inherited
 * enabled flag; each string stays null until set.
 */
package com.fennenex.libftbads.config;

public class AdColonyConfig extends AbstractAdsConfig{

	private String _id;
	private String _clientOptions;
	private String _zoneId;
	
	public String getClientOptions() {
		return _clientOptions;
	}
	
	public void setClientOptions(String _clientOptions) {
		this._clientOptions = _clientOptions;
	}
	
	public String getZoneId() {
		return _zoneId;
	}
	
	public void setZoneId(String _zoneId) {
		this._zoneId = _zoneId;
	}
	
	public String getId() {
		return _id;
	}
	
	public void setId(String _id) {
		this._id = _id;
	}
	
}
