/*
 * Animations for the value update screen, where player rows, points and the team value appear in
 * turn. Each method builds one SimpleAnimation chain over views found by id in the passed root or
 * row, then starts it. The two circle methods scale the same circle view up or down, over a
 * duration derived from the caller's time. showEnterTeamValue tints that circle with the principal
 * team colour before it bounces in.
 */
package com.fennenex.animations;

import android.view.View;
import android.widget.ImageView;

import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

public class UpdateValueAnimations
{
	public static SimpleAnimation circleAnim;
	
	public static void showEnterPlayer(View item)
	{
		// After a 1000 ms general delay, the row slides in 300 px from the left while fading in.
		// Its current points text and then its difference text slide in, queued after it. Finally
		// the current points scale to 1.2 on both axes.
		new SimpleAnimation().setStartDelayGeneral(1000)
		.newAnimation(item,                                               "translationX", -300, 0).setVisibilityInitial(View.INVISIBLE).addAnimation("alpha", 0, 1).playWithLast()
		.newAnimation(item.findViewById(R.id.item_update_value_tv_current_ptos), "translationX", -300, 0) .setVisibilityInitial(View.INVISIBLE).playAfterLast()
		.newAnimation(item.findViewById(R.id.item_update_value_tv_diff_ptos),    "translationX", -300, 0).setVisibilityInitial(View.INVISIBLE).playAfterLast().addAnimation("alpha", 0, 1).playWithLast()
		.newAnimation(item.findViewById(R.id.item_update_value_tv_current_ptos), "scaleX", 1, 1.2f) .playAfterLast().addAnimation("scaleY", 1, 1.2f) .playWithLast()
		.start();
		
	}
	
	public static void showEnterPlayerList(View v)
	{
		new SimpleAnimation().setStartDelayGeneral(1000)
		.newAnimation(v.findViewById(R.id.update_value_rl_header), "translationY", -50, 0).setVisibilityInitial(View.INVISIBLE).addAnimation("alpha", 0, 1).playWithLast()
		.start();
	}
	
	public static void showSkipPlayerList(View v, Runnable onEnd)
	{
		// The header lifts 50 px and fades out, the skip label moves 50 px right and fades out,
		// and the players container fades out. onEnd is registered as the general listener.
		new SimpleAnimation()
		.newAnimation(v.findViewById(R.id.update_value_rl_header), "translationY", 0, -50).addAnimation("alpha", 1, 0).playWithLast()
		.newAnimation(v.findViewById(R.id.update_value_tv_skip), "translationX", 0, 50)   .addAnimation("alpha", 1, 0).playWithLast()
		.newAnimation(v.findViewById(R.id.update_value_ll_content_players), "alpha", 1, 0)                                  .addListenerGeneral(onEnd, false)
		.start();
	}
	
	/**
	 * For a time of 1000, the circle grows from 1.0 to 1.2 over 1500 ms after the 500 ms general
	 * delay.
	 */
	public static void showCircleIncrement(View v, int time)
	{
		new SimpleAnimation().newAnimation(v.findViewById(R.id.update_value_iv_circle), "scaleXY", 1.0f, 1.2f)
		.setStartDelayGeneral(500)
		.setDuration(time+500)
		.start();
	}
	
	/**
	 * Mirror of showCircleIncrement, shrinking to 0.8. A time of 0 still gives a 500 ms scale.
	 */
	public static void showCircleDecrement(View v, int time)
	{
		new SimpleAnimation().newAnimation(v.findViewById(R.id.update_value_iv_circle), "scaleXY", 1.0f, 0.8f)
		.setStartDelayGeneral(500)
		.setDuration(time+500)
		.start();
	}
	
	public static void showEnterTeamValue(View v, Runnable onEnd)
	{
		// The cast requires this view to be an ImageView. The colour filter is set before the
		// chain starts, so the circle appears already tinted.
		ImageView circle = (ImageView) v.findViewById(R.id.update_value_iv_circle);
		circle.setColorFilter(Functions.getColorPrincipalTeam());
		
		new SimpleAnimation()
		.newAnimation(v.findViewById(R.id.update_value_rl_header),        "translationY", -50, 0)                         .addAnimation("alpha",   0,    1).setVisibilityInitial(View.GONE).playWithLast()
		.newAnimation(v.findViewById(R.id.update_value_iv_flekys),        "alpha", 0, 1)                                  .setVisibilityInitial(View.INVISIBLE).playAfterLast() 
		
		.newAnimation(circle,                                             "scaleX",                 0, 1)               .setDuration(300).playAfterLast().setInterpolator(SimpleAnimation.INTERPOLATOR_BOUNCE)
		.setVisibilityInitial(View.GONE)         .addAnimation("scaleY",                 0, 1)                      .playWithLast()

		.newAnimation(v.findViewById(R.id.update_value_tv_team_value),    "translationY",         50, 0)              .playAfterLast().setVisibilityInitial(View.GONE).addAnimation("alpha",   0,    1).playWithLast()
		.addListenerGeneral(onEnd, false)
		.start();
	}
	
	/**
	 * All four texts rise from 50 px below while fading in. The difference text stops 10 px above
	 * its rest position rather than at 0.
	 */
	public static void showEnterTeamValueAfterPoints(View v)
	{
		new SimpleAnimation()
		
		.newAnimation(v.findViewById(R.id.update_value_tv_msg),             "translationY", 50,  0) .addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE) .playWithLast()
		.newAnimation(v.findViewById(R.id.update_value_tv_alineacion),      "translationY", 50,  0) .addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE) .playWithLast()
		.newAnimation(v.findViewById(R.id.update_value_tv_aceptar),         "translationY", 50,  0) .addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE) .playWithLast()
		.newAnimation(v.findViewById(R.id.update_value_tv_team_value_diff), "translationY", 50, -10) .addAnimation("alpha", 0, 1).setVisibilityInitial(View.INVISIBLE) .playWithLast()
		 
		.start();
	}
}
