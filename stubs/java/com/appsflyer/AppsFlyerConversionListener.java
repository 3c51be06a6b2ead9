/* Stand-in for the AppsFlyer Android SDK (old static API) AppsFlyerConversionListener: the callbacks
 * that receive the install's attribution (conversion) data. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	public void onInstallConversionDataLoaded(Map<String, String> conversionData);

	public void onInstallConversionFailure(String errorMessage);

	public void onAppOpenAttribution(Map<String, String> attributionData);
}
