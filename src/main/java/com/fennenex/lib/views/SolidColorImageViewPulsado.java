/*
 * Tints its whole image with one colour through a colour filter. It picks the plain team colour, a
 * darker shade of it, or a neutral darkening, depending on whether a team colour is set and
 * whether the view is pressed. setTeamColor and press changes both go through applyColor.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView used as a button whose image is painted in one solid colour (the team colour).
 * While pressed the image takes a darker shade of that colour.
 */
public class SolidColorImageViewPulsado extends ImageView {

	/** Colour for a press before setTeamColor has been called: the image is darkened. */
	private static final int PRESSED_FILTER = Color.parseColor("#88000000");

	/**
	 * null until setTeamColor is called.
	 */
	private Integer teamColor = null;
	private boolean shownPressed = false;

	public SolidColorImageViewPulsado(Context context) {
		super(context);
	}

	public SolidColorImageViewPulsado(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SolidColorImageViewPulsado(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setTeamColor(int color) {
		teamColor = color;
		applyColor();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if(isPressed() == shownPressed) return;
		shownPressed = isPressed();
		applyColor();
	}

	private void applyColor() {
		// With SRC_ATOP every opaque pixel takes the filter colour, so the image shows as a
		// silhouette in the team colour.
		if(teamColor != null)
			setColorFilter(shownPressed ? darkenColor(teamColor) : teamColor, PorterDuff.Mode.SRC_ATOP);
		else if(shownPressed)
			setColorFilter(PRESSED_FILTER, PorterDuff.Mode.SRC_ATOP);
		else
			setColorFilter(null);
	}

	/**
	 * Scales HSV brightness by 0.8, keeping hue and saturation.
	 */
	private int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Scaling V scales each RGB channel by the same factor, so #FF0000 becomes #CC0000. Alpha
		// is kept as it was.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
