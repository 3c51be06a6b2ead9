/*
 * Holds the settings TapJoyAdsLoader passes to the Tapjoy SDK: the app id, secret key, user id and
 * a flag table. It also keeps switches for videos, offerwall, incentivized and promo offerwall
 * content. The booleans start false and the strings start null.
 */
package com.fennenex.libftbads.config;

import java.util.Hashtable;

public class TapJoyConfig extends AbstractAdsConfig{

	private boolean _enabledVideos;
	private boolean _enabledOfferwall;
	private boolean _enabledIncentivized;
	private String _id;
	private String _secretKey;
	private String _userId;
	private boolean _enabledPromoOfferwall;
	
	/**
	 * Created once in the constructor and never replaced, so getFlags always returns the same
	 * table.
	 */
	private Hashtable<String, Object> _flags;

	public boolean is_enabledPromoOfferwall() {
		return _enabledPromoOfferwall;
	}

	public void set_enabledPromoOfferwall(boolean _enabledPromoOfferwall) {
		this._enabledPromoOfferwall = _enabledPromoOfferwall;
	}

	public TapJoyConfig() {
		_flags = new Hashtable<String, Object>();
	}	
	public boolean isEnabledIncentivized() {
		return _enabledIncentivized;
	}
	public void setEnabledIncentivized(boolean _enabledIncentivized) {
		this._enabledIncentivized = _enabledIncentivized;
	}
	public boolean isEnabledOfferwall() {
		return _enabledOfferwall;
	}
	public void setEnabledOfferwall(boolean _enabledOfferwall) {
		this._enabledOfferwall = _enabledOfferwall;
	}
	/**
	 * Returns the live table, not a copy. Entries put into it, like the loader's
	 * disable_persistent_ids flag, go straight into the connect request. Hashtable rejects null
	 * keys and values.
	 */
	public Hashtable<String, Object> getFlags() {
		return _flags;
	}
	public String getSecretKey() {
		return _secretKey;
	}
	public void setSecretKey(String _secretKey) {
		this._secretKey = _secretKey;
	}
	public String getId() {
		return _id;
	}
	public void setId(String _id) {
		this._id = _id;
	}
	public String getUserId() {
		return _userId;
	}
	public void setUserId(String _id) {
		this._userId = _id;
	}
	public boolean isEnabledVideos() {
		return _enabledVideos;
	}
	public void setEnabledVideos(boolean _enabledVideos) {
		this._enabledVideos = _enabledVideos;
	}
}
