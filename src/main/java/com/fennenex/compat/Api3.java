/*
 * Keeps the deprecated Display.getOrientation call in one place, with its warning suppressed, for
 * devices before getRotation.
 */
package com.fennenex.compat;

import android.view.Display;

/**
 * Calls available since API level 3, used by Compatibility on older devices.
 */
@SuppressWarnings("deprecation")
public class Api3
{
	/** Rotation of the screen through the old getOrientation call (same constants as getRotation). */
	public static int Display_getRotation(Display display)
	{
		return display.getOrientation();
	}
}
