/* Stand-in for the MoPub Android SDK MoPubView, the banner view (a FrameLayout). No ad is fetched:
 * loading a banner for an ad unit shows nothing and reports "no fill" to the banner listener, on the
 * main looper as the SDK does, unless the view was destroyed first. */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
	public interface BannerAdListener {
		public void onBannerLoaded(MoPubView banner);

		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		public void onBannerClicked(MoPubView banner);

		public void onBannerExpanded(MoPubView banner);

		public void onBannerCollapsed(MoPubView banner);
	}

	private String mAdUnitId;
	private BannerAdListener mBannerAdListener;
	private boolean mDestroyed;

	public MoPubView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mBannerAdListener = listener;
	}

	public void loadAd() {
		if (mDestroyed || mAdUnitId == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mDestroyed && mBannerAdListener != null) {
					mBannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		mDestroyed = true;
		mBannerAdListener = null;
		removeAllViews();
	}
}
