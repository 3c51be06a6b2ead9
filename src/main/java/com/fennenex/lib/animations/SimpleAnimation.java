/*
 * Collects Step records while the builder is chained, then start() turns them into a timeline.
 * Each step's begin and end in milliseconds are worked out from the step before it and applied as
 * start delays on its animators. Every animator is then started at once, so the delays alone set
 * the order. A listener on each running step's first animator drives visibility changes, per-step
 * callbacks and the counters that fire the general start and end callbacks.
 */
package com.fennenex.lib.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fluent builder for a timeline of property animations.
 *
 * Each newAnimation(view, property, from, to) adds a step on a view; addAnimation(property, from,
 * to) adds another step on the same view as the last one. The step setters (setDuration,
 * setStartDelay, setInterpolator, setRepeatCount, setRepeatMode, setVisibilityInitial,
 * setVisibility, addListener, playWithLast, playAfterLast) act on the last step added; if no step
 * was added yet they are kept for the next one. A step starts with the timeline unless
 * playWithLast (it starts when the previous step starts) or playAfterLast (it starts when the
 * previous step ends) is called; its own start delay is added on top. The *General setters act on
 * the whole timeline and may be called at any point of the chain. Nothing runs until start().
 *
 * Properties: any float property of View ("alpha", "translationX", "translationY", "rotation",
 * "scaleX", "scaleY"...), plus "scaleXY" and "translationXY" (both axes at once; with the six
 * value form the second pair is for Y) and "width" / "height" (the layout size, in pixels).
 */
public class SimpleAnimation {
	public static final int INTERPOLATOR_LINEAR = 0;
	public static final int INTERPOLATOR_DECELERATE = 1;
	public static final int INTERPOLATOR_BOUNCE = 2;
	
	/**
	 * How start() chooses a step's begin; ignored on the first step with a view, which begins at
	 * its own start delay.
	 */
	private static final int PLAY_AT_START = 0;
	private static final int PLAY_WITH_LAST = 1;
	private static final int PLAY_AFTER_LAST = 2;
	
	/**
	 * Marks a duration that was not given, so start() falls back to the next source.
	 */
	private static final int NOT_SET = -1;
	/**
	 * Same default as Android's ValueAnimator.
	 */
	private static final int DURATION_DEFAULT = 300;
	
	/**
	 * One view and the animators for it, all sharing the same duration, delay, interpolator and
	 * repeat settings.
	 */
	private class Step {
		View view = null;
		List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
		int play = PLAY_AT_START;
		int duration = NOT_SET;
		int startDelay = 0;
		TimeInterpolator interpolator = null;
		int repeatCount = 0;
		int repeatMode = ValueAnimator.RESTART;
		/**
		 * Each visibility has a separate has-flag because View.VISIBLE is 0, so no int value can
		 * stand for unset.
		 */
		boolean hasVisibilityInitial = false;
		int visibilityInitial;
		boolean hasVisibilityOnStart = false;
		int visibilityOnStart;
		boolean hasVisibilityOnEnd = false;
		int visibilityOnEnd;
		List<Runnable> onStart = new ArrayList<Runnable>();
		List<Runnable> onEnd = new ArrayList<Runnable>();
		
		// Timeline, worked out in start()
		long begin;
		long end;
		boolean endless;
		/**
		 * Marks a step chained after one that never ends; it is configured but never started.
		 */
		boolean never;
	}
	
	private List<Step> steps = new ArrayList<Step>();
	/**
	 * The step the step setters act on: the last one added, or a placeholder with no view when
	 * none has been added yet.
	 */
	private Step current = null;
	
	private int durationDefault = DURATION_DEFAULT;
	private int durationGeneral = NOT_SET;
	private TimeInterpolator interpolatorGeneral = null;
	private int startDelayGeneral = 0;
	private List<Runnable> generalOnStart = new ArrayList<Runnable>();
	private List<Runnable> generalOnEnd = new ArrayList<Runnable>();
	
	/**
	 * Reset by start(); stepsScheduled counts only the steps that will actually run.
	 */
	private int stepsScheduled = 0;
	private int stepsStarted = 0;
	private int stepsEnded = 0;
	
	public SimpleAnimation() {
	}
	
	// ---------------------------------------------------------------- steps
	
	public SimpleAnimation newAnimation(View view, String property, float from, float to) {
		// Both axes get the same pair, so scaleXY or translationXY in this form moves X and Y
		// alike.
		return newAnimation(view, property, from, to, from, to);
	}
	
	public SimpleAnimation newAnimation(View view, String property, float fromX, float toX, float fromY, float toY) {
		Step step = nextStep(view);
		addAnimators(step, property, fromX, toX, fromY, toY);
		return this;
	}
	
	/**
	 * New step on the same view as the last step.
	 */
	public SimpleAnimation addAnimation(String property, float from, float to) {
		// Needs a step added by newAnimation before it, since it takes that step's view.
		Step step = nextStep(current.view);
		addAnimators(step, property, from, to, from, to);
		return this;
	}
	
	public SimpleAnimation playWithLast() {
		currentStep().play = PLAY_WITH_LAST;
		return this;
	}
	
	public SimpleAnimation playAfterLast() {
		currentStep().play = PLAY_AFTER_LAST;
		return this;
	}
	
	public SimpleAnimation setDuration(int duration) {
		currentStep().duration = duration;
		return this;
	}
	
	public SimpleAnimation setStartDelay(int startDelay) {
		currentStep().startDelay = startDelay;
		return this;
	}
	
	public SimpleAnimation setInterpolator(int interpolator) {
		// An unknown constant gives null, which start() treats as unset and replaces with the
		// general interpolator.
		currentStep().interpolator = getInterpolator(interpolator);
		return this;
	}
	
	public SimpleAnimation setInterpolator(TimeInterpolator interpolator) {
		currentStep().interpolator = interpolator;
		return this;
	}
	
	/**
	 * Extra runs after the first one; ValueAnimator.INFINITE repeats forever.
	 */
	public SimpleAnimation setRepeatCount(int repeatCount) {
		currentStep().repeatCount = repeatCount;
		return this;
	}
	
	/**
	 * ValueAnimator.RESTART or ValueAnimator.REVERSE.
	 */
	public SimpleAnimation setRepeatMode(int repeatMode) {
		currentStep().repeatMode = repeatMode;
		return this;
	}
	
	/**
	 * The view gets this visibility as soon as start() is called, and becomes VISIBLE when the
	 * step starts.
	 */
	public SimpleAnimation setVisibilityInitial(int visibility) {
		Step step = currentStep();
		step.hasVisibilityInitial = true;
		step.visibilityInitial = visibility;
		return this;
	}
	
	/**
	 * The view gets this visibility when the step starts (onStart true) or ends (onStart false).
	 */
	public SimpleAnimation setVisibility(int visibility, boolean onStart) {
		Step step = currentStep();
		if(onStart) {
			step.hasVisibilityOnStart = true;
			step.visibilityOnStart = visibility;
		}
		else {
			step.hasVisibilityOnEnd = true;
			step.visibilityOnEnd = visibility;
		}
		return this;
	}
	
	/**
	 * Runs the listener when the step starts (onStart true) or ends (onStart false).
	 */
	public SimpleAnimation addListener(Runnable listener, boolean onStart) {
		if(onStart) currentStep().onStart.add(listener);
		else currentStep().onEnd.add(listener);
		return this;
	}
	
	// ---------------------------------------------------------------- whole timeline
	
	/**
	 * Duration of the steps that do not set their own.
	 */
	public SimpleAnimation setDurationDefault(int duration) {
		durationDefault = duration;
		return this;
	}
	
	/**
	 * Duration of every step, over their own.
	 */
	public SimpleAnimation setDurationGeneral(int duration) {
		durationGeneral = duration;
		return this;
	}
	
	/**
	 * Interpolator of the steps that do not set their own.
	 */
	public SimpleAnimation setInterpolatorGeneral(TimeInterpolator interpolator) {
		interpolatorGeneral = interpolator;
		return this;
	}
	
	/**
	 * Wait before the whole timeline starts.
	 */
	public SimpleAnimation setStartDelayGeneral(int startDelay) {
		startDelayGeneral = startDelay;
		return this;
	}
	
	/**
	 * Runs the listener when the first step starts (onStart true) or when every step has ended
	 * (onStart false; never if a step repeats forever).
	 */
	public SimpleAnimation addListenerGeneral(Runnable listener, boolean onStart) {
		if(onStart) generalOnStart.add(listener);
		else generalOnEnd.add(listener);
		return this;
	}
	
	public void start() {
		List<Step> toRun = new ArrayList<Step>();
		Step prev = null;
		for(Step step : steps) {
			// Setters given before any animation that no animation followed
			if(step.view == null) continue;
			
			// Precedence is general, then the step's own, then the default: with no general
			// duration and none on the step this gives 300 ms unless setDurationDefault changed
			// it.
			int duration = durationGeneral != NOT_SET ? durationGeneral
					: (step.duration != NOT_SET ? step.duration : durationDefault);
			// With neither set, the animator keeps its own default interpolator.
			TimeInterpolator interpolator = step.interpolator != null ? step.interpolator : interpolatorGeneral;
			
			long base = 0;
			boolean never = false;
			// prev is the last step with a view, since placeholder steps are skipped above.
			if(prev != null && step.play == PLAY_WITH_LAST) {
				base = prev.begin;
				never = prev.never;
			}
			else if(prev != null && step.play == PLAY_AFTER_LAST) {
				base = prev.end;
				// Nothing follows a step that never ends
				never = prev.never || prev.endless;
			}
			step.begin = base + step.startDelay;
			step.never = never;
			step.endless = step.repeatCount == ValueAnimator.INFINITE;
			// Worked case: begin 100, duration 300 and repeatCount 2 give an end of 1000. With
			// INFINITE (-1) the factor is 0 and end equals begin, but endless then keeps any step
			// played after it from running.
			step.end = step.begin + (long) duration * (step.repeatCount + 1);
			
			for(ValueAnimator animator : step.animators) {
				animator.setDuration(duration);
				if(interpolator != null) animator.setInterpolator(interpolator);
				animator.setRepeatCount(step.repeatCount);
				animator.setRepeatMode(step.repeatMode);
				// Times are relative to the timeline, so the general delay is added here: a
				// general delay of 200 and a begin of 1000 start the animators 1200 ms after
				// start().
				animator.setStartDelay(startDelayGeneral + step.begin);
			}
			// Steps marked never are neither started nor counted, so they cannot hold back the
			// general end.
			if(!never) toRun.add(step);
			prev = step;
		}
		
		// Runs over every step, including ones that never start, so such a view keeps its initial
		// visibility.
		for(Step step : steps) {
			if(step.view != null && step.hasVisibilityInitial) step.view.setVisibility(step.visibilityInitial);
		}
		
		stepsScheduled = toRun.size();
		stepsStarted = 0;
		stepsEnded = 0;
		for(final Step step : toRun) {
			// All the animators of a step share its timing, so the first one stands for the step.
			step.animators.get(0).addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					onStepStart(step);
				}
				
				@Override
				public void onAnimationEnd(Animator animation) {
					onStepEnd(step);
				}
			});
			// Every animator is started now; its start delay alone holds it back until its time in
			// the timeline.
			for(ValueAnimator animator : step.animators) animator.start();
		}
	}
	
	// ---------------------------------------------------------------- internals
	
	private Step currentStep() {
		// Setters called before any animation land in a placeholder step with no view, which the
		// next newAnimation adopts.
		if(current == null) {
			current = new Step();
			steps.add(current);
		}
		return current;
	}
	
	/**
	 * A step for this view: the one holding setters given before any animation, or a new one.
	 */
	private Step nextStep(View view) {
		// With setDuration(500).newAnimation(v, ...), v gets the step that already holds 500; once
		// a step has a view, a new one is created.
		if(current == null || current.view != null) {
			current = new Step();
			steps.add(current);
		}
		current.view = view;
		return current;
	}
	
	private void addAnimators(Step step, String property, float fromX, float toX, float fromY, float toY) {
		View view = step.view;
		if(property.equals("scaleXY")) {
			step.animators.add(ObjectAnimator.ofFloat(view, "scaleX", fromX, toX));
			step.animators.add(ObjectAnimator.ofFloat(view, "scaleY", fromY, toY));
		}
		else if(property.equals("translationXY")) {
			step.animators.add(ObjectAnimator.ofFloat(view, "translationX", fromX, toX));
			step.animators.add(ObjectAnimator.ofFloat(view, "translationY", fromY, toY));
		}
		else if(property.equals("width") || property.equals("height")) {
			step.animators.add(layoutSizeAnimator(view, property.equals("width"), fromX, toX));
		}
		else {
			step.animators.add(ObjectAnimator.ofFloat(view, property, fromX, toX));
		}
	}
	
	/**
	 * View has no width/height property, so these animate the layout params.
	 */
	private ValueAnimator layoutSizeAnimator(final View view, final boolean width, float from, float to) {
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The cast truncates, so 120.7 becomes 120 pixels.
				int size = (int) ((Float) animation.getAnimatedValue()).floatValue();
				// The view needs layout params, so it must have a parent by the time the step
				// plays.
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				if(width) lp.width = size;
				else lp.height = size;
				view.setLayoutParams(lp);
			}
		});
		return animator;
	}
	
	private TimeInterpolator getInterpolator(int interpolator) {
		switch(interpolator) {
		case INTERPOLATOR_LINEAR:
			return new LinearInterpolator();
		case INTERPOLATOR_DECELERATE:
			return new DecelerateInterpolator();
		case INTERPOLATOR_BOUNCE:
			return new BounceInterpolator();
		}
		return null;
	}
	
	private void onStepStart(Step step) {
		// Runs before visibilityOnStart, so an explicit on-start visibility overrides the VISIBLE
		// set for an initial one.
		if(step.hasVisibilityInitial) step.view.setVisibility(View.VISIBLE);
		if(step.hasVisibilityOnStart) step.view.setVisibility(step.visibilityOnStart);
		for(Runnable r : step.onStart) if(r != null) r.run();
		
		stepsStarted++;
		// Only the first step to report a start fires the general start callbacks, even when
		// several steps start together.
		if(stepsStarted == 1) {
			for(Runnable r : generalOnStart) if(r != null) r.run();
		}
	}
	
	private void onStepEnd(Step step) {
		if(step.hasVisibilityOnEnd) step.view.setVisibility(step.visibilityOnEnd);
		for(Runnable r : step.onEnd) if(r != null) r.run();
		
		stepsEnded++;
		// Fires when the count reaches the steps scheduled. An endless step never reports its end,
		// and an empty timeline schedules and starts nothing, so in either case the general end
		// callbacks never run.
		if(stepsEnded == stepsScheduled) {
			for(Runnable r : generalOnEnd) if(r != null) r.run();
		}
	}
}
