/* Stand-in for the AdColony Android SDK 2.x AdColonyV4VCAd, a rewarded (V4VC) video of a zone. No
 * video is played and no dialog shown: when the zone was configured and an activity is resumed,
 * show() reports the video as watched, posting a successful reward to the V4VC listeners on the
 * main looper. */
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdColonyV4VCAd {
	private final String zoneId;

	public AdColonyV4VCAd(String zoneId) {
		this.zoneId = zoneId;
	}

	/** The confirmation dialog is not shown by the stand-in. */
	public AdColonyV4VCAd withConfirmationDialog() {
		return this;
	}

	/** The results dialog is not shown by the stand-in. */
	public AdColonyV4VCAd withResultsDialog() {
		return this;
	}

	public void show() {
		if (AdColony.activity == null || !AdColony.zoneIds.contains(zoneId)) return;
		final List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				AdColonyV4VCReward reward = new AdColonyV4VCReward(true);
				for (AdColonyV4VCListener listener : listeners) {
					listener.onAdColonyV4VCReward(reward);
				}
			}
		});
	}
}
