/*
 * Darkens its image with a translucent black colour filter while pressed and removes the filter on
 * release.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used as a button: while pressed its image is darkened.
 */
public class ImageViewPulsado extends ImageView {

	private static final int PRESSED_FILTER = Color.parseColor("#88000000");

	private boolean shownPressed = false;

	public ImageViewPulsado(Context context) {
		super(context);
	}

	public ImageViewPulsado(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewPulsado(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// drawableStateChanged also runs for focus, selection and other states, so this check acts
		// only when the pressed state flips.
		if(isPressed() == shownPressed) return;
		shownPressed = isPressed();
		// SRC_ATOP tints only the image's opaque pixels, so its transparent parts stay clear.
		if(shownPressed)
			setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
		else
			setColorFilter(null);
	}
}
