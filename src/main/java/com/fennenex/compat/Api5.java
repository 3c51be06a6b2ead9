/*
 * Static pass-throughs that take the target object first and forward every argument unchanged to
 * the platform method of the same name.
 */
package com.fennenex.compat;

import android.app.Activity;
import android.widget.ScrollView;

/**
 * Calls that exist from API level 5 on; Compatibility only calls them on such devices.
 */
public class Api5
{
	public static void Activity_overridePendingTransition(Activity me, int enterAnim, int exitAnim)
	{
		me.overridePendingTransition(enterAnim, exitAnim);
	}
	
	public static void ScrollView_setScrollbarFadingEnabled(ScrollView me, boolean fadeScrollbars)
	{
		me.setScrollbarFadingEnabled(fadeScrollbars);
	}
}
