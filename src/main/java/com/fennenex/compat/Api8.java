/*
 * Forwards to Display.getRotation and returns its rotation constant unchanged.
 */
package com.fennenex.compat;

import android.view.Display;

/**
 * Calls that exist from API level 8 (FROYO) on; Compatibility only calls them on such devices.
 */
public class Api8
{
	public static int Display_getRotation(Display display)
	{
		return display.getRotation();
	}
}
