/* Stand-in for the Facebook Android SDK 3.x library resource class com.facebook.android.R. When an app
 * is built with the SDK library, the library's R carries the same values as the app's own R, so the id
 * here is the app's R.id.button. */
package com.facebook.android;

public final class R {
	public static final class id {
		public static final int button = com.fennenex.mlbpamanager14.R.id.button;
	}
}
