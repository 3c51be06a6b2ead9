/*
 * Mirrors animation progress: an input of 0 gives 1, 0.25 gives 0.75 and 1 gives 0, so an
 * animation runs backwards.
 */
package com.fennenex.animations;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

	@Override
	public float getInterpolation(float input) {
		return Math.abs(input - 1f);
	}

}
