/*
 * Static helpers that stagger the improve screen's entrance animations by sharing one running
 * delay, currentDelay. Each call to down or showSlot starts its animation at the current value and
 * then pushes it forward, so calls made one after another play in sequence. Calling
 * downBackgrounds before fadeInBackgrond makes the fade wait until every frame has dropped. The
 * fragment sets cancelAnimation when its view is destroyed, so slot fill-ins that run later do
 * nothing. onPause resets the delay through cleanStaticsReferences.
 */
package com.fennenex.core.improve;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fennenex.animations.Animations;
import com.fennenex.commons.UI;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.mlbpamanager14.R;

public class ImproveAnimations {
	private final static int DURATION_ANIM_FRAME = 500;
	private final static int DURATION_ANIM_FADE_OUT = 2000;
	/**
	 * Start offset in ms for the next staggered animation, shared by every caller in this class
	 * until it is reset.
	 */
	static int currentDelay = 0;
	static int SHORT_DELAY = 100;
	static int LONG_DELAY = 200;
	/**
	 * Checked only in toOccupiedSlotOnShowEnd, which runs after a posted delay and may outlive the
	 * fragment's views.
	 */
	static boolean cancelAnimation = false;
	private static int DURATION_ANIM_GAP_PLAYER = 1000;
	private static int DURATION_ANIM_DUMBBELL = 500;
	
	private ImproveAnimations(){
	}
	
	/**
	 * Only the delay is reset, not cancelAnimation, so the next sequence starts at 0 ms.
	 */
	static void cleanStaticsReferences(){
		currentDelay = 0;
	}
	
	
	/**
	 * Starting from 0, the frames begin at 0, 100, 300, 400 and 600 ms, leaving currentDelay at
	 * 800 for the fade that follows.
	 */
	static void downBackgrounds(ImproveXML xml) {
		down(xml.iv_frame_1, SHORT_DELAY);
		down(xml.iv_frame_5, LONG_DELAY);
		down(xml.iv_frame_2, SHORT_DELAY);
		down(xml.iv_frame_3, LONG_DELAY);
		down(xml.iv_frame_4, LONG_DELAY);
	}

	/**
	 * The fade starts at the delay the frame drops built up and lasts 2000 ms; its end callback
	 * hides rl_wrapper_fadeout.
	 */
	static void fadeInBackgrond(ImproveXML xml) {
		xml.iv_frame_6.setVisibility(View.VISIBLE);
		Animations.fadeInOut(xml.iv_frame_6, 0, 1, DURATION_ANIM_FADE_OUT, currentDelay,
				UI.callbackDoInVisible(xml.rl_wrapper_fadeout));
	}

	/**
	 * Slides the view from one screen height above down into place, showing it through the start
	 * callback. nextDelay is the gap before the next animation, not a delay for this one.
	 */
	static void down(View view, int nextDelay) {
		Animations.translationY(view, -ImproveXML.heightScreen, 0, DURATION_ANIM_FRAME, UI.callbackDoVisible(view), currentDelay, false);
		currentDelay += nextDelay;
	}

	/**
	 * Shows the training area at once, with no slide, and fades the slot in over 500 ms after 200
	 * ms. The shared delay is left unchanged.
	 */
	static void showSlotWithoutTranslation(Runnable callbackOnEnd, final View rl_gap) {
		rl_gap.setVisibility(View.VISIBLE);
		rl_gap.findViewById(R.id.iv_gap_empty).setVisibility(View.GONE);
		rl_gap.findViewById(R.id.rl_player_training).setVisibility(View.VISIBLE);
		
		Animations.fadeInOut(rl_gap, 0, 1, DURATION_ANIM_DUMBBELL, 200, callbackOnEnd);
	}
	/**
	 * Raises the slot from one screen height below over 1000 ms, making it and its empty image
	 * visible when the animation starts. Each call adds 100 ms, so slots rise in turn.
	 */
	static void showSlot(Runnable callbackOnEnd, final View rl_gap , View view) {
		Runnable callbackOnStart = new Runnable() {
			public void run() {
				if(rl_gap != null) rl_gap.setVisibility(View.VISIBLE);
				View v = rl_gap.findViewById(R.id.iv_gap_empty);
				if (v != null) v.setVisibility(View.VISIBLE);
			}
		};
		Animations.translationY(rl_gap, ImproveXML.heightScreen,0, DURATION_ANIM_GAP_PLAYER,callbackOnStart, callbackOnEnd, currentDelay);
		currentDelay += SHORT_DELAY;
	}
	
	/**
	 * The returned callback waits 400 ms (SHORT_DELAY * 4) before it fills the slot.
	 */
	static Runnable callbackToOccupiedSlotOnShowEnd(final View rl_gap, final Jugador player){
		return new Runnable() {
			public void run() {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						toOccupiedSlotOnShowEnd(rl_gap, player);
						
					}
				}, SHORT_DELAY * 4);
				
			}
		};
	}
	
	private static void toOccupiedSlotOnShowEnd(final View rl_gap, final Jugador player){
		// The fragment sets cancelAnimation in onDestroyView, which stops this delayed work from
		// touching views that are gone.
		if(rl_gap == null || cancelAnimation) return;
		
		rl_gap.setVisibility(View.VISIBLE);
		rl_gap.findViewById(R.id.rl_player_training).setVisibility(View.VISIBLE);
		rl_gap.findViewById(R.id.iv_gap_empty).setVisibility(View.GONE);
		rl_gap.findViewById(R.id.iv_gap_empty).setClickable(true);
		
		animationDownViewsSlotView
		(rl_gap.findViewById(R.id.rl_player_name));
		
		// With no countdown left, the speed-up button and countdown are hidden by both visibility
		// and alpha, so a later fade cannot reveal them at full opacity.
		if(player.getCountdownMejora() <= 0){
			rl_gap.findViewById(R.id.bt_speed_up_training).setVisibility(View.INVISIBLE);
			rl_gap.findViewById(R.id.bt_speed_up_training).setAlpha(0);
			rl_gap.findViewById(R.id.rl_countdown).setVisibility(View.INVISIBLE);
			rl_gap.findViewById(R.id.rl_countdown).setAlpha(0);
		}else{
			rl_gap.findViewById(R.id.rl_countdown).setAlpha(1);
			animationFadeInViewClose(rl_gap.findViewById(R.id.rl_countdown));
			rl_gap.findViewById(R.id.bt_speed_up_training).setVisibility(View.VISIBLE);
			rl_gap.findViewById(R.id.bt_speed_up_training).setAlpha(1);
			animationDownViewsSlotView(rl_gap.findViewById(R.id.bt_speed_up_training));
			ImageView ivLevelAhora = (ImageView) rl_gap.findViewById(R.id.mejorar_jugador_preview_iv_level_ahora);
			// Loads the icon for the current level, and below it the icon for the next level, into
			// the before and after previews from a URL built out of the config base, the device
			// type and the level number.
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url+Config.device_type+".icon_level"+player.getNivel()+".png", 
					ivLevelAhora,
					AnimationUtils.loadAnimation(rl_gap.getContext(), R.anim.fade_in));
			
			ImageView ivLevelDespues = (ImageView) 
					rl_gap.findViewById(R.id.mejorar_jugador_preview_iv_level_despues);
			ImageDownloader.setImageCache(
					Config.config_cdn_base_url+Config.device_type+".icon_level"+(player.getNivel()+1)+".png", 
					ivLevelDespues,
					AnimationUtils.loadAnimation(rl_gap.getContext(), R.anim.fade_in));
			
			final ImageView backgroundCircle = (ImageView) 
					rl_gap.findViewById(R.id.circle_chart_progress);
			final View flecha1 = rl_gap.findViewById(R.id.mejorar_jugador_preview_iv_flecha1);
			final View flecha2 = rl_gap.findViewById(R.id.mejorar_jugador_preview_iv_flecha2);
			flecha1.setVisibility(View.INVISIBLE);
			flecha2.setVisibility(View.INVISIBLE);
			// The next-level icon slides in from 50 px to the left over 1000 ms after 500 ms. At
			// the end the circle pulses and both arrows blink every 700 ms, the second starting
			// 350 ms later so the two are half a cycle apart.
			Animations.translationX(ivLevelDespues, -50, 0, 1000, new Runnable(){

				@Override
				public void run() {
					backgroundCircle.setVisibility(View.VISIBLE);
					backgroundCircle.startAnimation(AnimationUtils.loadAnimation(
							backgroundCircle.getContext(), R.anim.pulse_zero));
					Animations.viewBlinking(flecha1, 700, Animation.INFINITE);
					flecha1.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							Animations.viewBlinking(flecha2, 700, Animation.INFINITE);
							
						}
					}, 350l);
				}

				
			}, 500l, true);
		}
		
	}
	
	static void animationDownViewsSlotView(final View view){
		// Posting waits for layout, so getHeight returns the measured height and the view starts
		// half its height above its place.
		view.post(new Runnable() {
			
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);
				Animations.fadeInOut(view, 0, 1, 200);
				Animations.translationY(view, -view.getHeight()/2, 0, 200, null, 0, true);
				
			}
		});
	}
	
	/**
	 * Fades the view in over 500 ms, and once the fade starts begins a looping scale between 1 and
	 * 1.2.
	 */
	public static void animationDumbbellSlotView(final View view) {
		Runnable callback = new Runnable() {
			
			@Override
			public void run() {
				Animations.scaleLoopXY(view, 1, 1.2f, DURATION_ANIM_DUMBBELL, null, 0);
				
			}
		};
		view.setVisibility(View.VISIBLE);
		Animations.fadeInOutOnStart(view, 0, 1, DURATION_ANIM_DUMBBELL,callback );
	}
	
	
	static void animationFadeInViewClose(View view) {
		view.setVisibility(View.VISIBLE);
		Animations.fadeInOut(view, 0, 1, DURATION_ANIM_DUMBBELL,200);
	}
	
}
