/*
 * Staggers the entrance of each child of a button container. Every child fades from 0 to 1 while
 * rising from 500 px below. Child i starts after (i+1)*500 ms, so the first appears at 500 ms and
 * the third at 1500 ms.
 */
package com.fennenex.animations;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class HomeAnimations
{
	public static void showEnter(ViewGroup buttons)
	{
		for(int i=0; i<buttons.getChildCount(); i++)
		{
			View btn = buttons.getChildAt(i);
			btn.setAlpha(0);
			
			AnimatorSet set = new AnimatorSet();
			set.playTogether
			(
				ObjectAnimator.ofFloat(btn, "translationY", 500, 0),
				ObjectAnimator.ofFloat(btn, "alpha", 0, 1)
			);
			
			set.setInterpolator(new DecelerateInterpolator());
			set.setStartDelay((i+1)*500);
			set.start();
		}
	}
}
