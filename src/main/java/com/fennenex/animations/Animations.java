/*
 * Static helpers that animate Android views in two ways. Property animators (ObjectAnimator,
 * AnimatorSet) change the view's real translation, scale, rotation and alpha. Legacy view
 * animations (TranslateAnimation, AlphaAnimation, resource animations) only transform how the view
 * is drawn. Callbacks hook in through the private start and end listener factories, the public
 * Handler-posting listener or the setCallback overloads. The screen-specific entrance sequences
 * combine these with Handler delays. The only shared state is the mutable ANIM_DURATION_DEFAULT,
 * which each method reads at call time.
 */
package com.fennenex.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.fennenex.mlbpamanager14.R;
import com.fennenex.view.AlineacionInicialView;

public class Animations {
	/**
	 * Public and not final, so any code can change it, and later calls use the new value. The exit
	 * and the delayed shield zoom use half of it, which is 500 ms with the default of 1000.
	 */
	public static int ANIM_DURATION_DEFAULT = 1000;
	
	/**
	 * Made visible first so the animation can be seen. The view then slides up from 1000 px below
	 * its place while fading from 0 to 1, over ANIM_DURATION_DEFAULT.
	 */
	public static void showHomeEnterBienvenida01(View view){
		view.setVisibility(View.VISIBLE);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(view, "translationY", 1000, 0),
			ObjectAnimator.ofFloat(view, "alpha", 0, 1)
		);
		set.setDuration(ANIM_DURATION_DEFAULT);
		set.start();
	}
	/**
	 * Reverse of the enter animation at twice the speed. Visibility is not changed, so afterwards
	 * the view stays VISIBLE at alpha 0, 1000 px down, and still takes its layout space.
	 */
	public static void showHomeExitBienvenida01(View view){		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(view, "translationY", 0, 1000),
			ObjectAnimator.ofFloat(view, "alpha", 1, 0)
		);
		set.setDuration(ANIM_DURATION_DEFAULT / 2);
		set.start();
	}
	/**
	 * setAnimation only attaches the two slide-ins without calling start, so each runs once its
	 * view is next drawn. They come in from 2000 px on opposite sides and decelerate over 1000 ms.
	 */
	public static void showHomeEnterBienvenida02(final View view, final AlineacionInicialView alineacionView){
		TranslateAnimation animIzq = new TranslateAnimation(-2000, 0, 0, 0);
		animIzq.setDuration(1000);
		animIzq.setInterpolator(new DecelerateInterpolator());
		view.findViewById(R.id.inc_alta_02_iv_foco_izq).setAnimation(animIzq);
		
		
		TranslateAnimation animDer = new TranslateAnimation(2000, 0, 0, 0);
		animDer.setDuration(1000);
		animDer.setInterpolator(new DecelerateInterpolator());
		view.findViewById(R.id.inc_alta_02_iv_foco_der).setAnimation(animDer);
		
		// The Runnable reveals the continue button through showEnterButton. When it runs depends
		// on AlineacionInicialView.showAnimation.
		alineacionView.showAnimation(new Runnable() {
			@Override
			public void run() {
				showEnterButton(view.findViewById(R.id.inc_alta_02_tv_continuar));
			}
		});
	}
	
	/**
	 * Staggered entrance. The shield and button are hidden at once; at 600 ms the shield zooms
	 * from 5x to 1x while fading in; at 1000 ms the button rises 50 px and fades in. The
	 * background starts its rotation and fade right away.
	 */
	public static void showHomeEnterBienvenida03(final View shield, final View btnContinue, View bg){
		final Context ctx = shield.getContext();
		shield.setVisibility(View.GONE);
		
		// new Handler() binds to the calling thread's Looper, so this must be called on a Looper
		// thread. The posted Runnables touch views, so that thread has to be the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
					ObjectAnimator.ofFloat(shield, "scaleX", 5, 1),
					ObjectAnimator.ofFloat(shield, "scaleY", 5, 1),
					ObjectAnimator.ofFloat(shield, "alpha", 0, 1)
				);
				set.setDuration(ANIM_DURATION_DEFAULT/2);
				set.start();
				// Shown only after the set has started from alpha 0, so the view never appears at
				// full size and full opacity.
				shield.setVisibility(View.VISIBLE);
			}
		}, 600);
		
		btnContinue.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
					ObjectAnimator.ofFloat(btnContinue, "translationY", 50, 0),
					ObjectAnimator.ofFloat(btnContinue, "alpha", 0, 1)
				);
				set.setDuration(ANIM_DURATION_DEFAULT);
				set.start();
				btnContinue.setVisibility(View.VISIBLE);
			}
		}, 1000);
		
		// false lets each child keep its own interpolator instead of sharing the set's. Only the
		// fade-in's duration is overridden; the rotation keeps the duration from its resource.
		AnimationSet as = new AnimationSet(false);
		Animation animS = AnimationUtils.loadAnimation(bg.getContext(), com.fennenex.mlbpamanager14.R.anim.rotate_spinner_slow);
		Animation animFadeIn = AnimationUtils.loadAnimation(ctx, com.fennenex.mlbpamanager14.R.anim.fade_in);
		animFadeIn.setDuration(ANIM_DURATION_DEFAULT);
		as.addAnimation(animS);
		as.addAnimation(animFadeIn);
		bg.startAnimation(as);
	}
	
	
	/**
	 * Shorter, fixed 300 ms version of the rise-and-fade. The view is made visible after start, so
	 * its first drawn frame is already at alpha 0.
	 */
	public static void showEnterButton(final View btn){
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(btn, "translationY", 50, 0),
			ObjectAnimator.ofFloat(btn, "alpha", 0, 1)
		);
		set.setDuration(300);
		set.start();
		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * valueTranslation is the starting Y offset in pixels. For example, -200 drops the header from
	 * 200 px above, and BounceInterpolator makes it bounce into place over ANIM_DURATION_DEFAULT.
	 * The animation is attached with setAnimation, so it runs when the header is next drawn.
	 */
	public static void showEnterHeader(View header, final Runnable callback, float valueTranslation){
		TranslateAnimation anim = new TranslateAnimation(0, 0, valueTranslation, 0);
		anim.setDuration(Animations.ANIM_DURATION_DEFAULT);
		anim.setInterpolator(new BounceInterpolator());
		header.setAnimation(anim);
		if(callback != null) setCallback(callback, anim);
	}
	
	/**
	 * Appends an end listener to the set. A null callback is tolerated because it is checked only
	 * when the end fires.
	 */
	public static void setCallback(final Runnable callback, AnimatorSet animation){
		animation.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override public void onAnimationEnd(Animator animation) { 
				if(callback != null) callback.run();
			}
			@Override public void onAnimationCancel(Animator animation) {}
		});
	}
	
	/**
	 * Animation holds a single listener, so this replaces any listener already set, unlike the
	 * Animator overloads, which add one. The callback runs synchronously at the end.
	 */
	public static void setCallback(final Runnable callback, Animation anim){
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(callback != null) callback.run();
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
	}
	
	/**
	 * Same end hook for a single ObjectAnimator. Listeners already added stay in place.
	 */
	public static void setCallback(final Runnable callback, ObjectAnimator anim){
		anim.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override public void onAnimationEnd(Animator animation) { if(callback != null) callback.run(); }
			@Override public void onAnimationCancel(Animator animation) {}
		});
	}
	
	/**
	 * Alpha is set to 0 before start so that making the view VISIBLE does not show one fully
	 * opaque frame. The view rises from 50 px below its resting place.
	 */
	public static void appearFromBottom(View view, int duration){
		view.setVisibility(View.VISIBLE);
		view.setAlpha(0.0f);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(view, "translationY", 50, 0),
			ObjectAnimator.ofFloat(view, "alpha", 0, 1)
		);
		set.setDuration(duration);
		set.start();
	}
	
	/**
	 * The listener is added after start; this still works because the end arrives later. Animator
	 * also reports end after a cancel, so the view becomes GONE either way.
	 */
	public static void disappearToBottom(final View view, int duration){
		view.setAlpha(1.0f);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(view, "translationY", 0, 50),
			ObjectAnimator.ofFloat(view, "alpha", 1, 0)
		);
		set.setDuration(duration);
		set.start();
		
		set.addListener(getAnimatorListener(new Runnable() {
			@Override
			public void run() {view.setVisibility(View.GONE);}
		}));
	}
	
	/**
	 * With REVERSE mode, each repeat runs in the opposite direction. For example, durationBlink
	 * 200 and repeatCountBlink 3 give in, out, in, out after a 20 ms offset, about 820 ms in all.
	 * There is no fill-after, so the view returns to its normal alpha afterwards.
	 */
	public static void viewBlinking(View view, int durationBlink, int repeatCountBlink) {
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(durationBlink);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(repeatCountBlink);
		view.startAnimation(anim);
	}
	
	/**
	 * Unlike the private end factory, this posts the Runnable to a Handler on the current thread's
	 * Looper. It therefore runs on a later loop pass, after all end listeners have returned,
	 * rather than inside the listener.
	 */
	public static Animator.AnimatorListener getAnimatorListener(final Runnable runnable){
		return new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override public void onAnimationCancel(Animator animation) {}
			@Override public void onAnimationEnd(Animator animation) { new Handler().post(runnable); }
		};
	}
	
	/**
	 * The view is made visible here only when no callback is given; with a callback, visibility is
	 * left to the caller. Alpha always restarts at 0.
	 */
	public static void translationYWithFadeIn(final View view, float to, int duration, final Runnable callback, long delay){
		if (callback == null)
			view.setVisibility(View.VISIBLE);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0, 1),
			    ObjectAnimator.ofFloat(view, "translationY", to));
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	
	/**
	 * Both ends of the move are explicit, and visibility is left untouched. This means a GONE or
	 * INVISIBLE view stays hidden.
	 */
	public static void translationYWithFadeInFromTo(final View view, float from, float to, int duration, final Runnable callback, long delay){
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0, 1),
			    ObjectAnimator.ofFloat(view, "translationY", from, to));
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	/**
	 * The interpolator on the set applies to both children. Otherwise this is the same as the
	 * overload without an interpolator.
	 */
	public static void translationYWithFadeInFromTo(final View view, float from, float to, int duration, Interpolator interpolator, final Runnable callback, long delay){
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0, 1),
			    ObjectAnimator.ofFloat(view, "translationY", from, to));
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.setInterpolator(interpolator);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	
	/**
	 * Only fades the view out; visibility stays as it was. The view remains in layout at alpha 0.
	 */
	public static void translationYWithFadeOut(final View view, float to, int duration, final Runnable callback, long delay){
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 1, 0),
			    ObjectAnimator.ofFloat(view, "translationY", to));
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	
	/**
	 * onEnd chooses the hook: true runs the callback when the animator ends, false when it reports
	 * its start. A null callback is ignored either way.
	 */
	public static void translationY(final View view, float from, float to, int duration, final Runnable callback, long delay, boolean onEnd){
		ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", from, to);
		translateAnim.setStartDelay(delay);
		if(onEnd)translateAnim.addListener(getAnimationListenerOnEnd(callback));
		else translateAnim.addListener(getAnimationListenerOnStart(callback));
		translateAnim.setDuration(duration);
		translateAnim.start();
	}
	/**
	 * Values are in degrees. For example, 0 to 360 gives one full clockwise turn over the
	 * duration.
	 */
	public static void rotate(final View view, float from, float to, int duration, final Runnable callback, long delay, boolean onEnd){
		ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "rotation", from, to);
		translateAnim.setStartDelay(delay);
		if(onEnd)translateAnim.addListener(getAnimationListenerOnEnd(callback));
		else translateAnim.addListener(getAnimationListenerOnStart(callback));
		translateAnim.setDuration(duration);
		translateAnim.start();
	}
	public static void translationX(final View view, float from, float to, int duration, final Runnable callback, long delay, boolean onEnd){
		ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", from, to);
		translateAnim.setStartDelay(delay);
		if(onEnd)translateAnim.addListener(getAnimationListenerOnEnd(callback));
		else translateAnim.addListener(getAnimationListenerOnStart(callback));
		translateAnim.setDuration(duration);
		translateAnim.start();
	}
	/**
	 * Same as the other explicit translationX overload, plus a caller-supplied interpolator.
	 */
	public static void translationX(final View view, float from, float to, int duration, final Runnable callback, long delay, boolean onEnd, Interpolator interpolator){
		ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", from, to);
		translateAnim.setStartDelay(delay);
		if(onEnd)translateAnim.addListener(getAnimationListenerOnEnd(callback));
		else translateAnim.addListener(getAnimationListenerOnStart(callback));
		translateAnim.setDuration(duration);
		translateAnim.setInterpolator(interpolator);
		translateAnim.start();
	}
	/**
	 * Two separate listeners fire at start and at end. Either Runnable may be null.
	 */
	public static void translationY(final View view, float from, float to, int duration, final Runnable callbackOnStart, final Runnable callbackOnEnd, long delay){
		ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", from, to);
		translateAnim.setStartDelay(delay);
		translateAnim.addListener(getAnimationListenerOnStart(callbackOnStart));
		translateAnim.addListener(getAnimationListenerOnEnd(callbackOnEnd));
		translateAnim.setDuration(duration);
		translateAnim.start();
	}
	
	/**
	 * Moves from the current translationY to the given value, with the callback at the end.
	 */
	public static void translationY(final View view, float to, int duration, final Runnable callback, long delay){
		ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", to);
		translateAnim.setStartDelay(delay);
		translateAnim.addListener(getAnimationListenerOnEnd(callback));
		translateAnim.setDuration(duration);
		translateAnim.start();
	}
	
	/**
	 * Moves from the current translationX, read at start, to the given value.
	 */
	public static void translationX(final View view, float to, int duration, final Runnable callback, long delay){
		ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", to).setDuration(duration);
		translateAnim.setStartDelay(delay);
		translateAnim.addListener(getAnimationListenerOnEnd(callback));
		translateAnim.setDuration(duration);
		translateAnim.start();
	}
	
	/**
	 * Scales only vertically, from from to to, with the callback at the end.
	 */
	public static void scaleY(final View view, float from,float to, int duration, final Runnable callback, long delay){
		ValueAnimator animation = ObjectAnimator.ofFloat(view, "scaleY", from,to);
		animation.setDuration(duration);
		animation.setStartDelay(delay);
		animation.addListener(getAnimationListenerOnEnd(callback));
		animation.start();
	}
	/**
	 * The same factor is applied to both axes, so the view keeps its proportions.
	 */
	public static void scaleXY(final View view, float from,float to, int duration, final Runnable callback, long delay){
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(view, "scaleX", from,to),
			ObjectAnimator.ofFloat(view, "scaleY", from,to)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	/**
	 * Two independent animators pulse between from and to forever, reversing on each repeat. Their
	 * end callbacks fire only when they are ended or cancelled, and then once per animator, so
	 * twice.
	 */
	public static void scaleLoopXY(final View view, float from,float to, int duration, final Runnable callback, long delay){
		ValueAnimator animationY = ObjectAnimator.ofFloat(view, "scaleY", from,to);
		animationY.setDuration(duration);
		animationY.setStartDelay(delay);
		animationY.addListener(getAnimationListenerOnEnd(callback));
		animationY.setRepeatCount(ValueAnimator.INFINITE);
		animationY.setRepeatMode(ValueAnimator.REVERSE);
		animationY.start();
		
		ValueAnimator animationX = ObjectAnimator.ofFloat(view, "scaleX", from,to);
		animationX.setDuration(duration);
		animationX.setStartDelay(delay);
		animationX.addListener(getAnimationListenerOnEnd(callback));
		animationX.setRepeatCount(ValueAnimator.INFINITE);
		animationX.setRepeatMode(ValueAnimator.REVERSE);
		animationX.start();
	}
	/**
	 * Same as the other scaleXY, but onEnd picks whether the callback runs at start or at end.
	 */
	public static void scaleXY(final View view, float from,float to, int duration, final Runnable callback, long delay, boolean onEnd){
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
			ObjectAnimator.ofFloat(view, "scaleX", from,to),
			ObjectAnimator.ofFloat(view, "scaleY", from,to)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		if(onEnd)set.addListener(getAnimationListenerOnEnd(callback));
		else set.addListener(getAnimationListenerOnStart(callback));
		set.start();
	}
	/**
	 * The views move in mirrored directions from their current positions. With to = 100, one ends
	 * at -100 and the other at +100, 200 px apart if both started at 0; a negative to brings them
	 * together.
	 */
	public static void translateMirror(final View viewMoveLeft, final View viewMoveRight, float to, int duration, final Runnable callback, long delay){
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(viewMoveLeft, "translationX", -to),
			    ObjectAnimator.ofFloat(viewMoveRight, "translationX", to));
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	/**
	 * Runs the callback synchronously inside the end notification. That notification also follows
	 * a cancel.
	 */
	private static Animator.AnimatorListener getAnimationListenerOnEnd(final Runnable callback){
		return new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animator) {}
			@Override
			public void onAnimationEnd(Animator animator) {
				if(callback != null) callback.run();
			}
			@Override public void onAnimationCancel(Animator animator) {}
			@Override public void onAnimationRepeat(Animator animator) {}
		};
	}
	/**
	 * Runs the callback when the animator reports its start.
	 */
	private static Animator.AnimatorListener getAnimationListenerOnStart(final Runnable callback){
		return new Animator.AnimatorListener() {
			@Override 
			public void onAnimationStart(Animator animator) {
				if(callback != null) callback.run();
			}
			@Override public void onAnimationEnd(Animator animator) {}
			@Override public void onAnimationCancel(Animator animator) {}
			@Override public void onAnimationRepeat(Animator animator) {}
		};
	}
	/**
	 * Because from and to are ints, only whole alpha values (0 or 1) can be requested. fillAfter
	 * keeps the final alpha drawn, but the view's real alpha property is not changed.
	 */
	public static void fadeInOut(View view, int from, int to){
		AlphaAnimation fadeInOut = new AlphaAnimation(from, to);
		fadeInOut.setDuration(ANIM_DURATION_DEFAULT);
		fadeInOut.setFillAfter(true);
		view.startAnimation(fadeInOut);
	}
	/**
	 * Same fade with a caller-set duration, and the callback at its end.
	 */
	public static void fadeInOut(View view, int from, int to, int duration, final Runnable callback){
		AlphaAnimation fadeInOut = new AlphaAnimation(from, to);
		fadeInOut.setDuration(duration);
		fadeInOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(callback != null) callback.run();
			}
		});
		fadeInOut.setFillAfter(true);
		view.startAnimation(fadeInOut);
	}
	/**
	 * Fade whose callback runs when the animation starts instead of when it ends.
	 */
	public static void fadeInOutOnStart(View view, int from, int to, int duration, final Runnable callback){
		AlphaAnimation fadeInOut = new AlphaAnimation(from, to);
		fadeInOut.setDuration(duration);
		fadeInOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(callback != null) callback.run();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		fadeInOut.setFillAfter(true);
		view.startAnimation(fadeInOut);
	}
	/**
	 * delay becomes the start offset, so the callback fires after delay plus duration.
	 */
	public static void fadeInOut(View view, int from, int to, int duration, int delay, final Runnable callback){
		AlphaAnimation fadeInOut = new AlphaAnimation(from, to);
		fadeInOut.setDuration(duration);
		fadeInOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(callback != null) callback.run();
			}
		});
		fadeInOut.setStartOffset(delay);
		fadeInOut.setFillAfter(true);
		view.startAnimation(fadeInOut);
	}
	/**
	 * Fade with a custom duration and no callback; the final alpha is held by fillAfter.
	 */
	public static void fadeInOut(View view, int from, int to, int duration){
		AlphaAnimation fadeInOut = new AlphaAnimation(from, to);
		fadeInOut.setDuration(duration);
		fadeInOut.setFillAfter(true);
		view.startAnimation(fadeInOut);
	}
	/**
	 * Same fade, but it starts after a start offset of delay milliseconds.
	 */
	public static void fadeInOut(View view, int from, int to, int duration, int delay){
		AlphaAnimation fadeInOut = new AlphaAnimation(from, to);
		fadeInOut.setDuration(duration);
		fadeInOut.setStartOffset(delay);
		fadeInOut.setFillAfter(true);
		view.startAnimation(fadeInOut);
	}
}
