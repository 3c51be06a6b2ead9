/*
 * Drives MoPub banners and a single reusable interstitial. Banners come from a caller-supplied
 * view that must be a MoPubView; showBanner sets its unit id and loads it, and destroyBanner
 * destroys it. The interstitial is created and loaded by loadInterstitial, shown by
 * showInterstitial once ready, and cleared by its own listener so it can be loaded again. InMobi
 * app ids are set globally through static setters.
 */
package com.fennenex.libftbads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.fennenex.libftbads.config.MoPubConfig;
import com.mopub.mobileads.InMobiBanner;
import com.mopub.mobileads.InMobiInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

public class MoPubAdsLoader
{
	private MoPubConfig _config = new MoPubConfig();
	
	public void showBanner(View view, String adId)
	{
		// The cast throws ClassCastException if the view is not a MoPubView.
		MoPubView mAdView = (MoPubView) view;
		mAdView.setAdUnitId(adId);
		mAdView.loadAd();
		
		// The listener is attached after loadAd, and all its callbacks are empty.
		mAdView.setBannerAdListener(new MoPubView.BannerAdListener()
		{

			@Override
			public void onBannerLoaded(MoPubView banner)
			{
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode)
			{
			}

			@Override
			public void onBannerExpanded(MoPubView banner)
			{
			}

			@Override
			public void onBannerCollapsed(MoPubView banner)
			{
			}

			@Override
			public void onBannerClicked(MoPubView banner)
			{
			}

		});
	}

	/**
	 * Package-private; null means nothing has been loaded, or the last ad failed, was dismissed or
	 * was clicked.
	 */
	MoPubInterstitial _interstitial;
	public void showInterstitial()
	{
		// Calling before loadInterstitial only logs; a loaded ad that is not yet ready is skipped
		// silently, so a caller may need to call again later.
		if (_interstitial == null)
			Log.d("MoPub", "INTERSTITIAL SHOULD BE LOADED EARLIER!!");
		else if (_interstitial.isReady())
			_interstitial.show();
	}

	public void destroyBanner(View view)
	{
		MoPubView mAdView = (MoPubView) view;
		mAdView.destroy();
	}

	public MoPubConfig getConfig()
	{
		return _config;
	}
	
	/**
	 * Loads only when no interstitial exists; the field is reset to null once the current one fails,
	 * is dismissed or clicked, so a later call loads a new one.
	 */
	public void loadInterstitial(Activity activity, String adId)
	{
		if(_interstitial == null)
		{
			_interstitial = new MoPubInterstitial(activity, adId);
			_interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {

				@Override
				public void onInterstitialShown(MoPubInterstitial interstitial) {
					
				}

				@Override
				public void onInterstitialLoaded(MoPubInterstitial interstitial) {
					
					
				}

				@Override
				public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
					// Failure, dismissal and click all destroy the interstitial and clear the
					// reference.
					interstitial.destroy();
					// The identity check keeps a callback from an older ad from clearing a newer
					// one.
					if (_interstitial == interstitial) _interstitial = null;
				}

				@Override
				public void onInterstitialDismissed(MoPubInterstitial interstitial) {	
					interstitial.destroy();
					if (_interstitial == interstitial) _interstitial = null;
				}

				@Override
				public void onInterstitialClicked(MoPubInterstitial interstitial) {
					interstitial.destroy();
					if (_interstitial == interstitial) _interstitial = null;
				}
				
			});
			
			_interstitial.load();
		}
	}
	
	public void setInMobiBannerId(String id)
	{
		InMobiBanner.setAppId(id);
	}
	
	public void setInMobiInterstitialId(String id)
	{
		InMobiInterstitial.setAppId(id);
	}
}
