/*
 * Connects to the Supersonic publisher SDK for an offerwall and rewarded videos. onCreate obtains
 * the publisher; the lifecycle methods forward to it only once it exists, while showOfferwall,
 * loadRewardedVideo and showRewardedVideo use it directly, so onCreate must come first. Offerwall
 * callbacks are handled here by logging, and rewarded-video callbacks are relayed to the listener
 * given to loadRewardedVideo.
 */
package com.fennenex.libftbads;

import android.app.Activity;
import android.util.Log;

import com.fennenex.libftbads.config.SupersonicAdsConfig;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class SupersonicAdsLoader implements OnOfferWallListener,
		OnRewardedVideoListener
{
	private SupersonicAdsConfig _config = new SupersonicAdsConfig();

	SSAPublisher ssaPub;
	/**
	 * Receives every relayed rewarded-video event; each relay checks it for null, and a later
	 * loadRewardedVideo call replaces it.
	 */
	OnRewardedVideoListener videoCallback;

	public void onCreate(Activity activity)
	{
		ssaPub = SSAFactory.getPublisherInstance(activity);
	}

	protected void onResume(Activity activity)
	{
		if (ssaPub != null)
			ssaPub.onResume(activity);
	}

	protected void onPause(Activity activity)
	{
		if (ssaPub != null)
			ssaPub.onPause(activity);
	}

	protected void onDestroy(Activity activity)
	{
		if (ssaPub != null)
		{
			ssaPub.release(activity);
		}
	}

	public SupersonicAdsConfig getConfig()
	{
		return _config;
	}

	public void showOfferwall()
	{
		Map<String, String> params = new HashMap<String, String>();
		// Asks the SDK for client-side callbacks; this object is passed as the offerwall listener.
		params.put("useClientSideCallbacks", "true");
		ssaPub.showOfferWall(_config.getAppKey(), _config.getUserId(), params,
				this);
	}

	public void loadRewardedVideo(OnRewardedVideoListener _callback)
	{
		videoCallback = _callback;
		// This object, not the caller's listener, is registered with the SDK so that it can relay
		// each event.
		ssaPub.initRewardedVideo(_config.getAppKey(), _config.getUserId(),
				null, this);
	}

	public void showRewardedVideo()
	{
		ssaPub.showRewardedVideo();
	}

	// Offerwall callbacks
	@Override
	public void onOWShowSuccess()
	{
		Log.d("Supersonic", "offerwall exito");
	}

	@Override
	public void onOWShowFail(String error)
	{
		Log.e("Supersonic", error);

	}

	@Override
	public boolean onOWAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
	{
		return false;
	}

	@Override
	public void onGetOWCreditsFailed(String error)
	{
		Log.e("Supersonic", error);
	}

	@Override
	public void onOWAdClosed()
	{

	}

	@Override
	public void onOWGeneric(String type, String message)
	{
		Log.d("Supersonic", type + "; " + message);
	}

	// Videos callbacks
	@Override
	public void onRVInitSuccess(AdUnitsReady adUnitsReady)
	{
		// Forwarded only when a listener was set through loadRewardedVideo.
		if (videoCallback != null)
			videoCallback.onRVInitSuccess(adUnitsReady);
	}

	@Override
	public void onRVInitFail(String error)
	{
		if (videoCallback != null)
			videoCallback.onRVInitFail(error);
	}

	@Override
	public void onRVNoMoreOffers()
	{
		if (videoCallback != null)
			videoCallback.onRVNoMoreOffers();
	}

	@Override
	public void onRVAdCredited(int credits)
	{
		if (videoCallback != null)
			videoCallback.onRVAdCredited(credits);
	}

	@Override
	public void onRVAdClosed()
	{
		if (videoCallback != null)
			videoCallback.onRVAdClosed();

	}

	@Override
	public void onRVGeneric(String type, String message)
	{
		if (videoCallback != null)
			videoCallback.onRVGeneric(type, message);

	}
}
