/*
 * Static screen-size helpers. getDisplayMetrics fills a DisplayMetrics from the window manager's
 * default display, and getDisplayHeightWithoutStatusBar subtracts the status bar height from its
 * height.
 */
package com.fennenex.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

	/**
	 * Metrics of the default display (size in pixels, density) as the window manager reports
	 * them.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
	
	/**
	 * Display height in pixels minus the height of the system status bar (taken from the
	 * platform's status_bar_height dimension; 0 when the platform has none).
	 */
	public static int getDisplayHeightWithoutStatusBar(Activity activity) {
		int statusBarHeight = 0;
		// Looked up by name because the dimension is not in the public R class; getIdentifier
		// returns 0 when it does not exist.
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		}
		// E.g. a 1920px display with a 72px status bar gives 1848.
		return getDisplayMetrics(activity).heightPixels - statusBarHeight;
	}
}
