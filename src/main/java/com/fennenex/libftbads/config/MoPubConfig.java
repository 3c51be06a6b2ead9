/*
 * Maps an ad type to its MoPub ad key. Adding a type again replaces its key, and an unknown type
 * returns null.
 */
package com.fennenex.libftbads.config;

import java.util.HashMap;

public class MoPubConfig extends AbstractAdsConfig {

	private HashMap<String, String> _keys = new HashMap<String, String>();

	public void addAdKey(String tipo, String key){
		_keys.put(tipo, key);
	}
	
	public String getAdKey(String tipo){
		return _keys.get(tipo);
	}
	

}
