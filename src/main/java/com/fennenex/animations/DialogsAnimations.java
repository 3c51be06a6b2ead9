/*
 * Dialog and popup entrance and exit animations built from Android property animators and
 * SimpleAnimation. The confirm and alert entrances share one timeline. First the backdrop fades in
 * and slides diagonally from the top-left over 300 ms. That animation's end listener then starts
 * the character, which slides in from the lower right over another 300 ms. Separately, a Handler
 * fades in the text and buttons 500 ms after the call. The help and steps popups animate each
 * view's "height" between 0 and the height it has when the call is made, so the views must already
 * be laid out.
 */
package com.fennenex.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.fennenex.lib.animations.SimpleAnimation;

import java.util.ArrayList;

public class DialogsAnimations
{
	/**
	 * Each non-null view is set to alpha 0 first, so none shows at full opacity before its own
	 * animation starts.
	 */
	public static void showEnterConfirm(final View back, final View character, final View text, final View btnAccept, final View btnCancel)
	{
		if(character != null) character.setAlpha(0);
		if(back != null) back.setAlpha(0);
		if(text != null) text.setAlpha(0);
		if(btnAccept != null) btnAccept.setAlpha(0);
		if(btnCancel != null) btnCancel.setAlpha(0);
		
		AnimatorSet anim = new AnimatorSet();
		anim.playTogether
		(
			ObjectAnimator.ofFloat(back, "alpha", 0, 1),
			ObjectAnimator.ofFloat(back, "translationX", -500, 0),
			ObjectAnimator.ofFloat(back, "translationY", -500, 0)
		);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(300).start();
		
		// The listener is added after start(), but the 300 ms set ends on a later frame, so
		// onAnimationEnd still fires and chains the character entrance behind the backdrop.
		anim.addListener
		(
			new Animator.AnimatorListener()
			{
				public void onAnimationStart(Animator animation){}
				public void onAnimationRepeat(Animator animation){}
				public void onAnimationCancel(Animator animation){}
				
				public void onAnimationEnd(Animator animation)
				{
					AnimatorSet anim = new AnimatorSet();
					anim.playTogether
					(
						ObjectAnimator.ofFloat(character, "alpha", 0, 1),
						ObjectAnimator.ofFloat(character, "translationX", 500, 0),
						ObjectAnimator.ofFloat(character, "translationY", 1000, 0)
					);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setDuration(300).start();
				}
			}
		);
		
		//----------------------------TEXTO Y BOTONES
		Handler mHandler = new Handler();
		// The no-argument Handler binds to the calling thread's Looper, so the call must come from
		// a thread that has one, normally the UI thread. The 500 ms delay falls inside the
		// character animation, which runs from about 300 to 600 ms.
		mHandler.postDelayed
		(
			new Runnable()
			{
				public void run()
				{
					//TEXTO
					ObjectAnimator.ofFloat(text, "alpha", 0, 1).start();
					//BOTONES
					Animations.showEnterButton(btnAccept);
					Animations.showEnterButton(btnCancel);
				}
			},
			500
		);
	}
	
	/**
	 * Same timeline as showEnterConfirm with a single button. All four views must be non-null,
	 * because setAlpha is called on each without a check.
	 */
	public static void showEnterAlert(final View back, final View character, final View text, final View btn)
	{
		character.setAlpha(0);
		back.setAlpha(0);
		text.setAlpha(0);
		btn.setAlpha(0);
		
		AnimatorSet anim = new AnimatorSet();
		anim.playTogether
		(
			ObjectAnimator.ofFloat(back, "alpha", 0, 1),
			ObjectAnimator.ofFloat(back, "translationX", -500, 0),
			ObjectAnimator.ofFloat(back, "translationY", -500, 0)
		);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(300).start();
		
		anim.addListener
		(
			new Animator.AnimatorListener()
			{
				public void onAnimationStart(Animator animation){}
				public void onAnimationRepeat(Animator animation){}
				public void onAnimationCancel(Animator animation){}
				
				public void onAnimationEnd(Animator animation)
				{
					AnimatorSet anim = new AnimatorSet();
					anim.playTogether
					(
						ObjectAnimator.ofFloat(character, "alpha", 0, 1),
						ObjectAnimator.ofFloat(character, "translationX", 500, 0),
						ObjectAnimator.ofFloat(character, "translationY", 1000, 0)
					);
					anim.setInterpolator(new DecelerateInterpolator());
					anim.setDuration(300).start();
				}
			}
		);
		
		//----------------------------TEXTO Y BOTONES
		Handler mHandler = new Handler();
		mHandler.postDelayed
		(
			new Runnable()
			{
				public void run()
				{
					//TEXTO
					ObjectAnimator.ofFloat(text, "alpha", 0, 1).start();
					//BOTON
					Animations.showEnterButton(btn);
				}
			},
			500
		);
	}
	
	/**
	 * Wraps the three views in a list in the order given, so showCloseStepsPopup collapses view3
	 * first and view1 last.
	 */
	public static void showExitHelpPopup(View view1, View view2, View view3, Runnable onAnimationEnd)
	{
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		showCloseStepsPopup(views, onAnimationEnd);
	}
	
	public static void showEnterHelpPopup(View view1, View view2, View view3)
	{
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);
		showOpenStepsPopup(views);
	}
	
	/**
	 * Walks the list from the last index down, so the bottom view collapses first. Each view
	 * shrinks from its current height to 0, with a 166 ms default duration. With three views the
	 * order is 2, 1, 0, and onAnimationEnd is attached on the pass where i is 0, after index 0's
	 * animation is added. An empty list adds no animation and no listener, so this code never runs
	 * onAnimationEnd.
	 */
	public static void showCloseStepsPopup(ArrayList<View> views, Runnable onAnimationEnd)
	{
		int total = views.size();
		
		SimpleAnimation simpleAnimation = new SimpleAnimation()
		.setDurationDefault(166);
		
		int i = total - 1;
		while(i >= 0)
		{
			simpleAnimation.newAnimation(views.get(i), "height", views.get(i).getHeight(), 0).playAfterLast();
			
			if(i == 0)
				simpleAnimation.addListener(onAnimationEnd, false);
			
			i--;
		}
		
		simpleAnimation.start();
	}
	
	/**
	 * In list order, each view starts INVISIBLE and grows from 0 to the height it had when this
	 * was called, 166 ms each by default.
	 */
	public static void showOpenStepsPopup(ArrayList<View> views)
	{
		SimpleAnimation simpleAnimation = new SimpleAnimation()
		.setDurationDefault(166);
		
		for(View view : views)
			simpleAnimation.newAnimation(view, "height", 0, view.getHeight())
			.setVisibilityInitial(View.INVISIBLE)
			.playAfterLast();
			
		simpleAnimation.start();
	}
	
	/**
	 * Works like showOpenStepsPopup, but only the final view's animation carries onAnimationEnd.
	 * With three views, that is the pass where viewNumber is 2, which equals size minus 1. An
	 * empty list attaches no listener.
	 */
	public static void showOpenStepsPopupWithListener(ArrayList<View> views, Runnable onAnimationEnd)
	{
		SimpleAnimation simpleAnimation = new SimpleAnimation()
		.setDurationDefault(166);
		
		int viewNumber = 0;
		for(View view : views)
		{
			if(viewNumber == views.size() - 1)
			{
				simpleAnimation.newAnimation(view, "height", 0, view.getHeight())
				.setVisibilityInitial(View.INVISIBLE)
				.addListener(onAnimationEnd, false)
				.playAfterLast();
			}
			else
			{
				simpleAnimation.newAnimation(view, "height", 0, view.getHeight())
				.setVisibilityInitial(View.INVISIBLE)
				.playAfterLast();
			}
			
			viewNumber++;
		}
			
		
		simpleAnimation.start();
	}
	
}
