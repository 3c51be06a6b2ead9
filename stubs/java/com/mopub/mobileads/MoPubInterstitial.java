/* Stand-in for the MoPub Android SDK MoPubInterstitial. No ad is fetched: load() reports "no fill"
 * to the interstitial listener, on the main looper as the SDK does, so the interstitial is never
 * ready and showing it shows nothing. */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
	public interface InterstitialAdListener {
		public void onInterstitialLoaded(MoPubInterstitial interstitial);

		public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		public void onInterstitialShown(MoPubInterstitial interstitial);

		public void onInterstitialClicked(MoPubInterstitial interstitial);

		public void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private InterstitialAdListener mListener;
	private boolean mDestroyed;

	/**
	 * Ignores both arguments, while the SDK keeps them to request and show ads.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		if (mDestroyed) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	/** Whether an ad has loaded; the stand-in never loads one. */
	public boolean isReady() {
		return false;
	}

	/** Shows the loaded ad, if any: with none loaded, nothing is shown and false is returned. */
	public boolean show() {
		return isReady();
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}
}
