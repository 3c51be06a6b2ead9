/*
 * Shows three stacked circles from a layout that pulse in and out forever, each at its own pace,
 * so they drift in and out of step. Construction reads the inner color, base duration and start
 * state from XML attributes or fixed defaults. It then inflates the layout, tints the middle and
 * front circles, and starts the pulse unless told to begin stopped. startAnimation posts the work
 * to the view's queue and gives each circle its own infinite, reversing scale animation.
 */
package com.fennenex.lib.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fennenex.lib.R;

public class ImprovePlayerStatusCircle extends FrameLayout {

	/************* Atributos *************/
	private Integer color_2;
	private Integer animDuration;
	private boolean beginStopped;
	/*************************************/
	private enum CircleTypes{
		BACK_CIRCLE, MIDDLE_CIRCLE, FRONT_CIRCLE
	}
	
	public ImprovePlayerStatusCircle(Context context) {
		super(context);
		init(null);
	}
	
	public ImprovePlayerStatusCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	public ImprovePlayerStatusCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	private void init(AttributeSet attrs) {
		if(attrs!=null){
			//get the attributes specified in attrs.xml using the name we included
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImprovePlayerStatusCircle);
			// When an attribute is absent its default applies: the green color resource, 500 ms,
			// and not stopped.
			color_2 = a.getInteger(R.styleable.ImprovePlayerStatusCircle_innerColor, getResources().getColor(R.color.green));
			animDuration = a.getInteger(R.styleable.ImprovePlayerStatusCircle_animDuration, 500);
			beginStopped = a.getBoolean(R.styleable.ImprovePlayerStatusCircle_beginStopped, false);
			// Releases the typed array once its values are copied into fields.
			a.recycle();
		}else{
			// Sin atributos usamos los mismos valores por defecto
			color_2 = getResources().getColor(R.color.green);
			// beginStopped keeps its field default of false here, so a view built without
			// attributes starts animating.
			animDuration = 500;
		}
		
		inflate(getContext(), R.layout.improve_player_status_circle, this);
		
		setCircleColors();
		if(!beginStopped) startAnimation();
	}
	
	private void setCircleColors() {
		View middleCircle = findViewById(R.id.middleCircle);
		View frontCircle = findViewById(R.id.frontCircle);
		// The casts require the layout to give both circles a GradientDrawable background;
		// setColor tints the whole shape, and the back circle keeps its own color.
		GradientDrawable middleCircleDrawable = (GradientDrawable) middleCircle.getBackground();
		GradientDrawable frontCircleDrawable = (GradientDrawable) frontCircle.getBackground();
		middleCircleDrawable.setColor(color_2);
		frontCircleDrawable.setColor(color_2);
	}
	
	public void startAnimation() {
		post(new Runnable() {
			public void run() {
				startCircleAnim(CircleTypes.BACK_CIRCLE, 	animDuration);
				// With the default 500 ms, the back, middle and front circles take 500, 750 and
				// 1000 ms per shrink or grow.
				startCircleAnim(CircleTypes.MIDDLE_CIRCLE, 	(int)(animDuration * 1.5));
				startCircleAnim(CircleTypes.FRONT_CIRCLE, 	(int)(animDuration * 2));
			}
		});
	}
	
	private void startCircleAnim(CircleTypes circle, int circleAnimDuration)
	{
		View circleView;
		
		switch(circle) {
			// Any other value falls through to the front circle.
			default:
			case FRONT_CIRCLE:
				circleView = findViewById(R.id.frontCircle);
				break;
			case BACK_CIRCLE:
				circleView = findViewById(R.id.backCircle);
				break;
			case MIDDLE_CIRCLE:
				circleView = findViewById(R.id.middleCircle);
				break;
		}
		float backCircleWidth = circleView.getWidth(); 
		// The factor shrinks the circle across by the dimension's pixel size: a 100 px wide circle
		// with a 6 px dimension scales to 100/106, about 0.943. A width of zero gives a factor of
		// zero.
		float completeAnimScaleFactor = backCircleWidth / (backCircleWidth + getResources().getDimensionPixelSize(R.dimen._3dp));
		
		ValueAnimator completeCircleAnimX = ObjectAnimator.ofFloat(circleView, "scaleX", completeAnimScaleFactor);
		completeCircleAnimX.setRepeatCount(ValueAnimator.INFINITE);
		// Reverse mode with infinite repeats swings the scale from its current value down to the
		// factor and back without end.
		completeCircleAnimX.setRepeatMode(ValueAnimator.REVERSE);
		
		ValueAnimator completeCircleAnimY = ObjectAnimator.ofFloat(circleView, "scaleY", completeAnimScaleFactor);
		completeCircleAnimY.setRepeatCount(ValueAnimator.INFINITE);
		completeCircleAnimY.setRepeatMode(ValueAnimator.REVERSE);
		
		AnimatorSet completeCircleAnim = new AnimatorSet();
		completeCircleAnim.playTogether(completeCircleAnimX, completeCircleAnimY);
		// The duration set on the AnimatorSet overrides both child animators, so X and Y stay in
		// step.
		completeCircleAnim.setDuration(circleAnimDuration);
		completeCircleAnim.start();
	}
}
