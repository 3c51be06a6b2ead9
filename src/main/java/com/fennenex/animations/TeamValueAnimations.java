/*
 * Animations for the team value screen, built with SimpleAnimation over views found by id in the
 * given root. Four header background layers flash forever at different rates. The header entrance
 * waits 1000 ms, then pops in the icon and slides up the value text.
 */
package com.fennenex.animations;

import android.animation.ValueAnimator;
import android.view.View;

import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;

public class TeamValueAnimations
{	
	/**
	 * Every layer reverses endlessly, each on its own period. Layer one only dims to 0.8 over 2000
	 * ms, layers two and four swing fully over 1000 ms, and layer three blinks fully every 500 ms.
	 */
	public static void showHeaderFlashes(View v)
	{
		new SimpleAnimation().newAnimation(v.findViewById(R.id.team_value_iv_topbg1), "alpha", 0.8f, 1)
		.setDuration(2000)
		.setRepeatCount(ValueAnimator.INFINITE)
		.setRepeatMode(ValueAnimator.REVERSE)
		
		.newAnimation(v.findViewById(R.id.team_value_iv_topbg2), "alpha", 1, 0)
		.setDuration(1000)
		.setRepeatCount(ValueAnimator.INFINITE)
		.setRepeatMode(ValueAnimator.REVERSE)
		
		.newAnimation(v.findViewById(R.id.team_value_iv_topbg3), "alpha", 0, 1)
		.setDuration(500)
		.setRepeatCount(ValueAnimator.INFINITE)
		.setRepeatMode(ValueAnimator.REVERSE)
		
		.newAnimation(v.findViewById(R.id.team_value_iv_topbg4), "alpha", 0, 1)
		.setDuration(1000)
		.setRepeatCount(ValueAnimator.INFINITE)
		.setRepeatMode(ValueAnimator.REVERSE)
		.start();
	}
	
	/**
	 * The icon bounces in over 200 ms. The value text waits 300 ms more, then rises 50 px while
	 * fading in, and the callback is attached to that text animation.
	 */
	public static void showEnterHeader(View v, Runnable callback)
	{
		new SimpleAnimation().setStartDelayGeneral(1000)
		.newAnimation(v.findViewById(R.id.team_value_iv_flekys), "scaleXY", 0, 1)
		.setVisibilityInitial(View.INVISIBLE)
		.setDuration(200)
		.setInterpolator(SimpleAnimation.INTERPOLATOR_BOUNCE)
		
		.newAnimation(v.findViewById(R.id.team_value_tv_teamvalue), "translationY", 50, 0)
		.setVisibilityInitial(View.INVISIBLE)
		.setDuration(200)
		.setStartDelay(300)
		.addAnimation("alpha", 0, 1)
		.playWithLast()
		.addListener(callback, false)
		.start();
	}
}
