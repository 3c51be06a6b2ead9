/*
 * Cross-fades two sections. sfrom fades out over 500 ms; its callback then sets sfrom to GONE,
 * makes sto VISIBLE and fades sto in over 500 ms. onEnd is handed to Animations.setCallback
 * together with that second animator.
 */
package com.fennenex.animations;

import android.animation.ObjectAnimator;
import android.view.View;

public class MasAnimations
{
	public static void showChangeSection(final View sfrom, final View sto, final Runnable onEnd)
	{
		ObjectAnimator a = ObjectAnimator.ofFloat(sfrom, "alpha", 1, 0);
		a.setDuration(500);
		
		Animations.setCallback
		(
			new Runnable()
			{
				public void run()
				{
					sfrom.setVisibility(View.GONE);
					sto.setVisibility(View.VISIBLE);
					
					ObjectAnimator a = ObjectAnimator.ofFloat(sto, "alpha", 0, 1);
					a.setDuration(500);
					
					Animations.setCallback(onEnd, a);
					a.start();
				}
			},
			a
		);
		
		a.start();
	}
}
