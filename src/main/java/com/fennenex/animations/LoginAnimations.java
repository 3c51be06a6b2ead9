/*
 * Animations for the franchise selection part of the login screen. Each method looks up its target
 * by id inside the passed root view and drives it through SimpleAnimation. Vertical offsets come
 * from dimension resources converted to pixels. The team list slides by its own height, which is
 * read inside a Runnable posted to that view.
 */
package com.fennenex.animations;

import android.animation.ValueAnimator;
import android.view.View;

import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;

public class LoginAnimations
{
	public static void showEnterHeader(View v, final Runnable onEnd)
	{
		// getDimension returns pixels as a float and the cast truncates it. The header then slides
		// from -moveY down to its resting position while fading from 0 to 1, and onEnd is
		// registered as the general listener.
		final int moveY = (int)v.getResources().getDimension(R.dimen._50dp);
		new SimpleAnimation().newAnimation(v.findViewById(R.id.inc_login_sel_franquicia_rl_header), "translationY", -moveY, 0)
		.addAnimation("alpha", 0, 1)
		.playWithLast()
		.addListenerGeneral(onEnd, false)
		.start();
	}
	
	public static void showMoveHeaderUp(View v, final Runnable onEnd)
	{
		final int moveY = (int)v.getResources().getDimension(R.dimen._30dp);
		// Moves the header from rest to the pixel value of 30dp above it, where it stays.
		new SimpleAnimation().newAnimation(v.findViewById(R.id.inc_login_sel_franquicia_rl_header), "translationY", 0, -moveY)
		.start();
	}
	
	public static void showEnterSelectFranquiciaTeams(final View v, final Runnable onEnd)
	{
		final View teams = v.findViewById(R.id.inc_login_sel_franquicia_teams);
		// Posting to the view defers reading getHeight to a later message on the UI thread. That
		// way the slide starts one full measured height below rest, instead of using a height of 0
		// read before layout.
		teams.post
		(
			new Runnable()
			{			
				@Override
				public void run()
				{
					final SimpleAnimation simpAnim = new SimpleAnimation();
					simpAnim.setVisibilityInitial(View.VISIBLE)
					.newAnimation(teams, "translationY", teams.getHeight(), 0)
					.setDuration(1000)
					.addListenerGeneral(onEnd, false)
					.start();
					
				}
			}
		);
	}
	
	/**
	 * Reverse of the entrance: slides the teams from rest down by their full height with the
	 * default duration, then runs onEnd through the general listener.
	 */
	public static void showExitSelectFranquiciaTeams(View v, final Runnable onEnd)
	{
		final View teams = v.findViewById(R.id.inc_login_sel_franquicia_teams);
		teams.post
		(
			new Runnable()
			{			
				@Override
				public void run()
				{
					final SimpleAnimation simpAnim = new SimpleAnimation();
					simpAnim.newAnimation(teams, "translationY", 0, teams.getHeight())
					.addListenerGeneral(onEnd, false)
					.start();
					
				}
			}
		);
	}
	
	/**
	 * The base scales up from 0. Then the logo shrinks from 5x to normal over 300 ms and carries
	 * onEnd. The star turns once per 100000 ms and the circle pulses between 1 and 1.2 every 2000
	 * ms each way. Both of those repeat infinitely, so onEnd hangs on the logo rather than on
	 * anything that never ends.
	 */
	public static void showEnterSelectFranquiciaTeam(View v, final Runnable onEnd)
	{
		new SimpleAnimation().newAnimation(v.findViewById(R.id.inc_login_sel_franquicia_rl_logo_base), "scaleXY", 0, 1)
		.setVisibilityInitial(View.VISIBLE)
		
		.newAnimation(v.findViewById(R.id.inc_login_sel_franquicia_iv_logo), "scaleXY", 5, 1)
		.setDuration(300)
		.setVisibilityInitial(View.INVISIBLE)
		.addListener(onEnd, false)
		.playAfterLast()
		
		.newAnimation(v.findViewById(R.id.inc_login_sel_franquicia_iv_estrella), "rotation", 0, 360)
		.setRepeatCount(ValueAnimator.INFINITE)
		.setInterpolator(SimpleAnimation.INTERPOLATOR_LINEAR)
		.setDuration(100000)
		.setVisibilityInitial(View.INVISIBLE)
		
		.newAnimation(v.findViewById(R.id.inc_login_sel_franquicia_iv_circulo), "scaleXY", 1, 1.2f)
		.setRepeatCount(ValueAnimator.INFINITE)
		.setInterpolator(SimpleAnimation.INTERPOLATOR_LINEAR)
		.setRepeatMode(ValueAnimator.REVERSE)
		.setDuration(2000)
		.setVisibilityInitial(View.INVISIBLE)
		
		.start();		
	}
}
