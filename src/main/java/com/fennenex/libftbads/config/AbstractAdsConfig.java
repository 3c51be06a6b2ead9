/*
 * Base config holding one enabled flag, which stays false until setEnabled is called.
 */
package com.fennenex.libftbads.config;

public abstract class AbstractAdsConfig {
	private boolean _enabled;

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean _enabled) {
		this._enabled = _enabled;
	}

	
}
