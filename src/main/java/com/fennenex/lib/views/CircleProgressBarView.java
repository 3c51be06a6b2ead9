/*
 * Draws a circular progress arc that grows clockwise from the top of the view toward a target
 * percentage. A Handler reruns one Runnable every 10 ms, adding the speed to the current sweep
 * angle and invalidating, until the sweep reaches the target. onDraw strokes the arc from that
 * shared angle. Callers set the target with setPercent, updatePercentage or startAnim(int), and
 * startAnim then resets the sweep and begins the loop, firing the optional callbacks along the
 * way.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View
{
	private RectF _rectF;
	
	private float _currentAngle = 0;
	private float _percentage = 0;
	private int _color = Color.GREEN;
	private float _strokeW = 10;
	/**
	 * Canvas angles count clockwise from three o'clock, so -90 starts the arc at twelve o'clock.
	 */
	private static int ANGLE_START = -90;
	private Paint _paint;
	
	private Runnable _onPercentUpdate = null, _onEnd = null;
	private Handler _animH;
	private Runnable _animR = new Runnable() {
		public void run() {
			// The last step can overshoot. At 75 percent the target is 270 degrees; with speed 4
			// the sweep reaches 272 after 68 ticks, so the next tick clamps it back to 270 and
			// runs the end callback once.
			if(_currentAngle >= getDegreeFromPercentage(_percentage)) {
				_currentAngle = getDegreeFromPercentage(_percentage);
				if(_onEnd != null) _onEnd.run();
			} else {
				_currentAngle += _speed;
				nextUpdateTick();
				invalidate();
			}
			// Runs on every tick, including the final clamping one.
			if(_onPercentUpdate != null) _onPercentUpdate.run();
		}
	};
	/**
	 * Degrees added per tick; without setSpeed, 4, the step ProgressTrainingView takes per frame.
	 */
	private float _speed = 4;
	
	
	public CircleProgressBarView(Context context) {
		super(context);
		init();
	}
	
	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setOnEnd(Runnable r) {
		_onEnd = r;
	}
	
	public void setOnPercentUpdate(Runnable r) {
		_onPercentUpdate = r;
	}
	
	public void setSpeed(float s) {
		_speed = s;
	}
	
	public void setStrokeWidth(float width) {
		_strokeW = width;
	}
	
	public float getProgress() {
		return _currentAngle / getDegreeFromPercentage(_percentage);
	}
	
	public void setPercent(float percent) {
		_percentage = percent;
	}
	
	public void setColor(int color) {
		_color = color;
	}
	
	private void init() {
		_animH = new Handler();
		_paint = new Paint();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Insetting by half the stroke width keeps the stroke's outer edge inside the view's
		// bounds.
		_rectF = new RectF(_strokeW / 2, _strokeW / 2, w - (_strokeW / 2), h - (_strokeW / 2));
	}
	
	/*
	 * Public
	 */
	public void startAnim() {
		post(new Runnable() {
			public void run() {
				_currentAngle = 0;
				// Dropping any pending tick keeps a restart from running two loops at once, which
				// would double the effective speed.
				_animH.removeCallbacks(_animR);
				nextUpdateTick();
			}
		});
	}
	
	public void startAnim(int percentage) {
		_percentage = percentage;
		
		startAnim();
	}
	
	/*
	 * Modificadores
	 */
	public void updatePercentage(int percentage){
		_percentage = percentage;
	}
	
	/*
	 * Sobreescrituras
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		_paint.setAntiAlias(true);
		_paint.setStrokeWidth(_strokeW);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setColor(_color);
		canvas.drawArc(_rectF, ANGLE_START, _currentAngle, false, _paint);
	}
	
	/*
	 * Aux
	 */
	private void nextUpdateTick() {
		_animH.postDelayed(_animR, 10);
	}
	
	private float getDegreeFromPercentage(float percentage) {
		return (percentage * 360) / 100;
	}
}
