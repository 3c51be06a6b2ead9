/*
 * Wraps the AdColony SDK for one zone: onCreate configures it and registers this object for
 * rewarded-video callbacks, the lifecycle methods forward pause and resume, and the show methods
 * build and show video ads, each step doing nothing while the config is disabled.
 */
package com.fennenex.libftbads;

import android.app.Activity;

import com.fennenex.libftbads.config.AdColonyConfig;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyAdsLoader implements AdColonyV4VCListener
{
	private AdColonyConfig _config = new AdColonyConfig();

	public void onCreate(Activity activity)
	{
		if (_config.isEnabled())
		{
			AdColony.configure(activity, _config.getClientOptions(),
					_config.getId(), _config.getZoneId());
			AdColony.addV4VCListener(this);
		}
	}

	public void onPause(Activity activity)
	{
		if (_config.isEnabled()) AdColony.pause();
	}

	public void onResume(Activity activity)
	{
		if (_config.isEnabled()) AdColony.resume(activity);
	}

	public void showVideo()
	{
		if (_config.isEnabled())
		{
			AdColonyVideoAd ad = new AdColonyVideoAd(_config.getZoneId());
			ad.show();
		}
	}

	public void showVideo4Coins(boolean confirmDialog, boolean resultDialog)
	{
		if (_config.isEnabled())
		{
			// The rewarded variant optionally adds the SDK's confirmation and results dialogs
			// before showing.
			AdColonyV4VCAd ad = new AdColonyV4VCAd(_config.getZoneId());
			if (confirmDialog) ad.withConfirmationDialog();
			if (resultDialog) ad.withResultsDialog();
			ad.show();
		}
	}

	public AdColonyConfig getConfig()
	{
		return _config;
	}

	/**
	 * Rewards reported by the SDK arrive here and are ignored.
	 */
	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
	{
	}
}
