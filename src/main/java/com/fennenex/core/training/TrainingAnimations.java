/*
 * Drives the entry animations of the training screen: background frames slide down, a top frame
 * fades in, and slots slide up and then show player controls. Each staggered call reads the static
 * currentDelay and then advances it. The order of calls therefore sets the timing, and the value
 * carries over between calls until cleanStaticsReferences sets it back to zero. Filling a slot is
 * chained: the callback from callbackToOccupiedSlotOnShowEnd waits another 400 ms and then fills
 * the slot according to the player's getEf value.
 */
package com.fennenex.core.training;

import android.os.Handler;
import android.view.View;

import com.fennenex.animations.Animations;
import com.fennenex.commons.UI;
import com.fennenex.data.Jugador;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.view.ProgressTrainingView;

public class TrainingAnimations {

	
	/**
	 * Running start offset in milliseconds, shared by down and showSlot; being static, it survives
	 * between screens unless reset.
	 */
	static int currentDelay = 0;
	static int SHORT_DELAY = 100;
	static int LONG_DELAY = 200;	
	private static int DURATION_ANIM_GAP_PLAYER = 1000;
	private static int DURATION_ANIM_DUMBBELL = 500;
	private static final int DURATION_ANIM_FRAME = 500;
	private static final int DURATION_ANIM_FADE_OUT = 2000;

	
	private TrainingAnimations() 
	{
		
	}

	
	/**
	 * Resets the stagger so the next run of animations starts at offset zero instead of where the
	 * last one ended.
	 */
	static void cleanStaticsReferences()
	{
		currentDelay = 0;
	}

	
	/**
	 * Each frame starts at the current offset, then the offset grows by the step given. Starting
	 * from zero, frames 1, 5, 2, 3 and 4 start at 0, 100, 300, 400 and 600, which leaves
	 * currentDelay at 800.
	 */
	static void downBackgrounds(TrainingXML xml) 
	{	
		down(xml.iv_frame_1, SHORT_DELAY);
		down(xml.iv_frame_5, LONG_DELAY);
		down(xml.iv_frame_2, SHORT_DELAY);
		down(xml.iv_frame_3, LONG_DELAY);
		down(xml.iv_frame_4, LONG_DELAY);
		
	}
	
	
	/**
	 * Uses the offset left by downBackgrounds without advancing it; the end callback comes from
	 * UI.callbackDoInVisible applied to rl_wrapper_fadeout.
	 */
	static void fadeInBackgrond(TrainingXML xml)
	{
		xml.iv_frame_6.setVisibility(View.VISIBLE);				
		Animations.fadeInOut(xml.iv_frame_6, 0, 1, DURATION_ANIM_FADE_OUT, currentDelay, UI.callbackDoInVisible(xml.rl_wrapper_fadeout));
	}
	
	
	/**
	 * Slides the view from one screen height above into place, passing the current offset, then
	 * moves the offset on by nextDelay for the next view.
	 */
	static void down(View view, int nextDelay)
	{
		Animations.translationY(view, -TrainingXML.heightScreen, 0, DURATION_ANIM_FRAME, UI.callbackDoVisible(view), currentDelay, false);
		currentDelay += nextDelay;
	}


	/**
	 * Shows the player layout at once with the empty-slot image gone, and only fades the slot in,
	 * with no slide and no use of currentDelay.
	 */
	static void showSlotWithoutTranslation(Runnable callbackOnEnd, View rl_gap) 
	{
		rl_gap.setVisibility(View.VISIBLE);
		rl_gap.findViewById(R.id.iv_gap_empty).setVisibility(View.GONE);
		rl_gap.findViewById(R.id.rl_player_training).setVisibility(View.VISIBLE);
		Animations.fadeInOut(rl_gap, 0, 1, DURATION_ANIM_DUMBBELL, 200, callbackOnEnd);
	}

	
	
	/**
	 * Slides the slot up from one screen height below; callbackOnStart makes the slot and its
	 * empty image visible when the animation begins. Each call pushes later slots back by another
	 * 200 ms.
	 */
	static void showSlot(Runnable callbackOnEnd, final View rl_gap, View view) 
	{
		Runnable callbackOnStart = new Runnable() 
		{	
			@Override
			public void run() 
			{
				if(rl_gap != null) 
				{
					rl_gap.setVisibility(View.VISIBLE);
				}
				
				final View v = rl_gap.findViewById(R.id.iv_gap_empty);
				if(v != null) 
				{
					v.setVisibility(View.VISIBLE);
				}
			}
		};
		
		Animations.translationY(rl_gap, TrainingXML.heightScreen, 0, DURATION_ANIM_GAP_PLAYER, callbackOnStart, callbackOnEnd, currentDelay);			
		
		currentDelay += LONG_DELAY;
	}

	
	
	/**
	 * Builds the end callback for showSlot: filling the slot runs 400 ms (SHORT_DELAY times 4)
	 * after the slide ends, through a Handler created on the thread that runs the callback.
	 */
	static Runnable callbackToOccupiedSlotOnShowEnd(final View rl_gap, final Jugador player) 
	{
		return new Runnable() 
		{		
			@Override
			public void run() 
			{
				new Handler().postDelayed(new Runnable() 
				{	
					@Override
					public void run() {
						if(rl_gap != null) 
						{
							toOccupiedSlotOnShowEnd(rl_gap, player);
						}
					}
				}, SHORT_DELAY*4);
			}
		};
	}

	
	private static void toOccupiedSlotOnShowEnd(final View rl_gap, final Jugador player)
	{
		rl_gap.setVisibility(View.VISIBLE);
		// Only slots whose layout holds rl_player_training are filled; the empty image is hidden
		// but made clickable.
		if(rl_gap.findViewById(R.id.rl_player_training) != null) 
		{
			rl_gap.findViewById(R.id.rl_player_training).setVisibility(View.VISIBLE);
			rl_gap.findViewById(R.id.iv_gap_empty).setVisibility(View.GONE);
			rl_gap.findViewById(R.id.iv_gap_empty).setClickable(true);

			animationDownViewsSlotView(rl_gap.findViewById(R.id.rl_player_name));
			// A value of 99 or more shows the done icon and hides the speed-up, close and
			// countdown views at alpha zero; any lower value fades those views in and starts the
			// pulsing dumbbell.
			if(player.getEf()>=99) { //VISUALIZACIÓN F ENTRENAMIENTO
				rl_gap.findViewById(R.id.iv_dumbbell).setVisibility(View.VISIBLE);
				rl_gap.findViewById(R.id.iv_dumbbell).setBackgroundResource(R.drawable.icon_ok_training_android);
				rl_gap.findViewById(R.id.bt_speed_up_training).setVisibility(View.INVISIBLE);
				rl_gap.findViewById(R.id.bt_speed_up_training).setAlpha(0);
				rl_gap.findViewById(R.id.bt_close).setVisibility(View.INVISIBLE);
				rl_gap.findViewById(R.id.bt_close).setAlpha(0);
				rl_gap.findViewById(R.id.rl_countdown).setVisibility(View.INVISIBLE);
				rl_gap.findViewById(R.id.rl_countdown).setAlpha(0);
				rl_gap.findViewById(R.id.iv_dumbbell).clearAnimation();
			} else {
				rl_gap.findViewById(R.id.bt_close).setAlpha(1);
				animationFadeInViewClose(rl_gap.findViewById(R.id.bt_close));
				rl_gap.findViewById(R.id.rl_countdown).setAlpha(1);
				animationFadeInViewClose(rl_gap.findViewById(R.id.rl_countdown));
				rl_gap.findViewById(R.id.bt_speed_up_training).setAlpha(1);
				animationDownViewsSlotView(rl_gap.findViewById(R.id.bt_speed_up_training));
				animationDumbbellSlotView(rl_gap.findViewById(R.id.iv_dumbbell));
			}
			

			((ProgressTrainingView) rl_gap.findViewById(R.id.circle_chart_progress)).startAnim(player.getEf());		
		}
	}

	
	
	static void animationDownViewsSlotView(final View view) 
	{	
		// Posted so it runs after layout, when getHeight has a measured value; the view fades in
		// while sliding down from half its height above.
		view.post(new Runnable() 
		{		
			@Override
			public void run() 
			{
				view.setVisibility(View.VISIBLE);
				Animations.fadeInOut(view, 0, 1, 200);
				Animations.translationY(view, -view.getHeight()/2, 0, 200, null, 0, true);
			}
		});
	}

	
	
	/**
	 * The looping scale pulse from 1 to 1.2 only starts from the callback handed to
	 * fadeInOutOnStart.
	 */
	static void animationDumbbellSlotView(final View view) 
	{	
		Runnable callback = new Runnable() 
		{	
			@Override
			public void run() 
			{
				Animations.scaleLoopXY(view, 1, 1.2f, DURATION_ANIM_DUMBBELL, null, 0);
			}
		};
		
		view.setVisibility(View.VISIBLE);
		Animations.fadeInOutOnStart(view, 0, 1, DURATION_ANIM_DUMBBELL, callback);
	}

	
	
	/**
	 * Fades the view in over 500 ms, passing 200 as the last argument.
	 */
	static void animationFadeInViewClose(final View view) 
	{
		view.setVisibility(View.VISIBLE);		
		Animations.fadeInOut(view, 0, 1, DURATION_ANIM_DUMBBELL, 200);
	}

}
