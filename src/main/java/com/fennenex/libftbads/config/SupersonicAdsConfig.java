/*
 * Stores Supersonic ads settings: switches for videos, offerwall and promo offerwall, plus a user
 * id and an app key, beside the inherited enabled flag. The switches start false and the strings
 * start null until set.
 */
package com.fennenex.libftbads.config;

public class SupersonicAdsConfig extends AbstractAdsConfig {

	private boolean _enabledVideos;
	private boolean _enabledOfferwall;
	private String _userId;
	private boolean _enabledPromoOfferwall;
	/**
	 * Package-private, unlike the other fields, so classes in this package can read it directly as
	 * well as through getAppKey.
	 */
	String appKey = null;


	public boolean is_enabledPromoOfferwall() {
		return _enabledPromoOfferwall;
	}

	public void set_enabledPromoOfferwall(boolean _enabledPromoOfferwall) {
		this._enabledPromoOfferwall = _enabledPromoOfferwall;
	}

	public String getAppKey() 
	{
		return appKey;
	}

	public void setAppKey(String key) {
		appKey = key;
	}

	public String getUserId() {
		return _userId;
	}

	public void setUserId(String _id) {
		this._userId = _id;
	}

	public boolean isEnabledOfferwall() {
		return _enabledOfferwall;
	}

	public void setEnabledOfferwall(boolean enabled) {
		this._enabledOfferwall= enabled;
	}

	public boolean isEnabledVideos() {
		return _enabledVideos;
	}

	public void setEnabledVideos(boolean enabled) {
		this._enabledVideos= enabled;
	}

}
