/*
 * Interpolates linearly between the two heights and writes each frame's value into the layout
 * params.
 */
package com.fennenex.animations;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Animates the layout height of a LinearLayout from one value to another. The height is written
 * into the layout params on every frame, so it stays at the final value when the animation ends.
 */
public class HeightAnimation extends Animation {
	private LinearLayout view;
	private int fromHeight;
	private int toHeight;
	
	public HeightAnimation(LinearLayout view, int fromHeight, int toHeight) {
		this.view = view;
		this.fromHeight = fromHeight;
		this.toHeight = toHeight;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// At interpolatedTime 0.5 from 100 to 300 this gives 100 + 200 × 0.5 = 200; the int cast
		// drops any fraction.
		view.getLayoutParams().height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
		// A change to the layout params shows only after a new layout pass.
		view.requestLayout();
	}
	
	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
