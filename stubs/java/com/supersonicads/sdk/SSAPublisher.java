/* Stand-in for the Supersonic Ads SDK publisher (SSAPublisher): offerwall and rewarded videos. No ad
 * is fetched or played; what the code asks for is reported through the listener it passes, on the
 * main looper as the SDK does. The offerwall opens (onOWShowSuccess) and is closed (onOWAdClosed),
 * crediting nothing, as no offer was completed. A rewarded-video init finds one video ready, worth
 * one credit (onRVInitSuccess); showing it reports it watched (onRVAdCredited) and closed
 * (onRVAdClosed); showing again before a new init finds none left (onRVNoMoreOffers). With no
 * activity resumed (after onPause or release) the offerwall fails to show and the init fails. */
package com.supersonicads.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonicads.sdk.data.AdUnitsReady;
import com.supersonicads.sdk.listeners.OnOfferWallListener;
import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

import java.util.Map;

public class SSAPublisher {
	private static final int VIDEO_CREDITS = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Activity mActivity;
	private OnRewardedVideoListener mVideoListener;
	private int mVideosReady;

	SSAPublisher() {
	}

	public void onResume(Activity activity) {
		mActivity = activity;
	}

	public void onPause(Activity activity) {
		if (mActivity == activity) mActivity = null;
	}

	public void release(Activity activity) {
		mActivity = null;
		mVideoListener = null;
		mVideosReady = 0;
	}

	/**
	 * Here, as in initRewardedVideo, the application key, user id and extra parameters are
	 * ignored, while the SDK sends them with its requests.
	 */
	public void showOfferWall(String applicationKey, String applicationUserId, Map<String, String> extraParameters, final OnOfferWallListener listener) {
		final boolean shown = mActivity != null;
		mHandler.post(new Runnable() {
			public void run() {
				if (shown) {
					listener.onOWShowSuccess();
					listener.onOWAdClosed();
				}
				else {
					listener.onOWShowFail("No activity to show the offerwall in");
				}
			}
		});
	}

	public void initRewardedVideo(String applicationKey, String applicationUserId, Map<String, String> extraParameters, final OnRewardedVideoListener listener) {
		mVideoListener = listener;
		final boolean ready = mActivity != null;
		mVideosReady = ready ? 1 : 0;
		mHandler.post(new Runnable() {
			public void run() {
				if (ready) listener.onRVInitSuccess(new AdUnitsReady(1, VIDEO_CREDITS));
				else listener.onRVInitFail("No activity to show videos in");
			}
		});
	}

	public void showRewardedVideo() {
		final OnRewardedVideoListener listener = mVideoListener;
		if (listener == null) return;
		final boolean available = mVideosReady > 0;
		if (available) mVideosReady--;
		mHandler.post(new Runnable() {
			public void run() {
				if (available) {
					listener.onRVAdCredited(VIDEO_CREDITS);
					listener.onRVAdClosed();
				}
				else {
					listener.onRVNoMoreOffers();
				}
			}
		});
	}
}
