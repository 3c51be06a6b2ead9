/*
 * Static helpers for views: resizing a view through its existing layout params, building Runnables
 * that change a view's visibility when they run later, and reading the default display's metrics
 * for an activity.
 */
package com.fennenex.commons;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

public class UI {
	/**
	 * Truncates both sizes to whole pixels and writes them into the view's current layout params,
	 * so the view must already have layout params.
	 */
	public static void setSize(View v, float width, float height){
		v.getLayoutParams().width = (int)width;
		v.getLayoutParams().height = (int)height;
	}

	public static Runnable callbackDoVisible(View view){
		return doVisible(view, true);
	}

	public static Runnable callbackDoInVisible(View view){
		return doVisible(view, false);
	}

	public static Runnable callbackDoGone(View view){
		return doVisible(view, null);
	}

	// null = GONE, true = VISIBLE, false = INVISIBLE
	private static Runnable doVisible(final View view, final Boolean doVisible) {
		return new Runnable() {
			@Override
			public void run() {
				if(doVisible == null)
					view.setVisibility(View.GONE);
				else if(doVisible)
					view.setVisibility(View.VISIBLE);
				else
					view.setVisibility(View.INVISIBLE);
			}
		};
	}


	public static DisplayMetrics getScreenMetrics(Activity context) {
		DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
