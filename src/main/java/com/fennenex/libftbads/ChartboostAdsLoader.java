/*
 * Forwards Activity lifecycle events and interstitial requests to the static Chartboost SDK, each
 * guarded by the config's enabled flag; onCreate must run first because it starts the SDK with the
 * configured app id and signature.
 */
package com.fennenex.libftbads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.fennenex.libftbads.config.ChartboostConfig;

public class ChartboostAdsLoader
{
	private ChartboostConfig _config = new ChartboostConfig();
	
	public ChartboostAdsLoader()
	{
		
	}
	
	void onCreate(Activity activity)
	{
		if (_config.isEnabled())
		{
			Chartboost.startWithAppId(activity, _config.getId(),
					_config.getSignature());
			Chartboost.onCreate(activity);
			
		}
	}
	
	void onStart(Activity activity)
	{
		if(_config.isEnabled()){
			Chartboost.onStart(activity);
		}
	}
	
	void onPause(Activity activity)
	{
		if (_config.isEnabled())
		{
			Chartboost.onPause(activity);
		}
	}
	
	void onResume(Activity activity)
	{
		if (_config.isEnabled())
		{
			Chartboost.onResume(activity);
		}
	}
	
	void onStop(Activity activity)
	{
		if (_config.isEnabled())
		{
			Chartboost.onStop(activity);
		}
	}
	
	void onDestroy(Activity activity)
	{
		if (_config.isEnabled())
		{
			Chartboost.onDestroy(activity);
		}
	}
	
	void onBackPressed()
	{
		// Unlike the other methods this runs without checking the enabled flag, and its boolean
		// result is not acted on.
		if (Chartboost.onBackPressed())
		{
		}
	}

	public ChartboostConfig getConfig()
	{
		return _config;
	}
	
	public void loadInterstitial(String location)
	{
		if (_config.isEnabled())
		{
			// Caching by location lets a later showInterstitial for the same location display the
			// ad.
			Chartboost.cacheInterstitial(location);
		}
	}

	public void showInterstitial(String location)
	{
		if (_config.isEnabled())
		{
			Chartboost.showInterstitial(location);
		}
	}
}
