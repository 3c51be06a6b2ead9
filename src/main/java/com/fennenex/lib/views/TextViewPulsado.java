/*
 * Halves the view's alpha while pressed and, on release, puts back the alpha saved at the press.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used as a button: while pressed it is drawn at half its alpha.
 */
public class TextViewPulsado extends TextView {

	private static final float PRESSED_ALPHA_FACTOR = 0.5f;

	private boolean shownPressed = false;
	/** Alpha the view had before the press, given back on release. */
	private float alphaBeforePress = 1f;

	public TextViewPulsado(Context context) {
		super(context);
	}

	public TextViewPulsado(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewPulsado(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// drawableStateChanged runs again for other states while the view is pressed. Without this
		// check a second call would save 0.4 and halve it again, so 0.8 would go to 0.4 and then
		// 0.2, and release would restore only 0.4.
		if(isPressed() == shownPressed) return;
		shownPressed = isPressed();
		if(shownPressed) {
			alphaBeforePress = getAlpha();
			setAlpha(alphaBeforePress * PRESSED_ALPHA_FACTOR);
		} else {
			setAlpha(alphaBeforePress);
		}
	}
}
