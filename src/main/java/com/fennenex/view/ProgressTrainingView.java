/*
 * Draws a ring that grows clockwise from 12 o'clock towards a target percentage. startAnim stores
 * the target and, on the UI queue, builds the paint, the ring's bounds and the stroke width. Only
 * after that does onDraw draw anything. Each frame advances the angle and requests another frame.
 */
package com.fennenex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennenex.mlbpamanager14.R;

public class ProgressTrainingView extends View  {

	private RectF _rectF;
	private float strokeWidth;
	private Paint _paint;
	private int _currentAngle = 0;
	private boolean _isAnimStarted = false;
	private static int ANGLE_START = -90;
	private int _percentage = 0;
	
	
	
	public ProgressTrainingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void startAnim( final int percentage) {
		// Posting defers the setup to the UI queue, where the view's size is normally known.
		post(new Runnable() {
			
			@Override
			public void run() {
				_percentage = percentage;
				getDegreeFromPercentage(_percentage);
				_paint = new Paint();
				// The radius is the width divided by a dimension resource, so the ratio is set in
				// resources.
				float radius = (float)getWidth() / getContext().getResources().getDimension(R.dimen.radius_progress);
				float center_x = getWidth() / 2;
				float center_y = getHeight() / 2;
				_rectF = new RectF(center_x - radius, center_y - radius, center_x + radius, center_y + radius);
				strokeWidth = (float)radius / 4;
				_isAnimStarted = true;
			}
		});
		
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		if (_isAnimStarted) {
			updateCurrentAngle();
			_paint.setAntiAlias(true);
			_paint.setStyle(Paint.Style.STROKE);
			// A wider white arc is drawn first, so the coloured arc on top shows a white border.
			_paint.setStrokeWidth(strokeWidth * 1.3f);
			_paint.setColor(getContext().getResources().getColor(com.fennenex.lib.R.color.white));
			canvas.drawArc(_rectF, ANGLE_START, _currentAngle, false, _paint);
			_paint.setStrokeWidth(strokeWidth);
			_paint.setColor(getColorFromAngle());
			canvas.drawArc(_rectF, ANGLE_START, _currentAngle, false, _paint);
		}
		
		invalidate();
	}
	
	public void updatePercentage( int percentage ) {
		_percentage = percentage;
	}
	
	
	private void updateCurrentAngle() {
		// The angle grows 4 degrees per frame and may overshoot by up to 3: for a target of 90 it
		// goes 88, 92, then clamps to 90. A lowered target snaps down at once.
		if (_currentAngle >= getDegreeFromPercentage(_percentage)) {
			_currentAngle = getDegreeFromPercentage(_percentage);
		}else{
			_currentAngle += 4;
		}
	}
	
	private int getColorFromAngle() {
		Resources resources = getContext().getResources();
		int color = resources.getColor(R.color.circle_red); ;
		// Red up to 212 degrees, yellow above that, green above 334.
		if (_currentAngle > 212) {
			 color = resources.getColor(R.color.circle_yellow);
		}
		if (_currentAngle > 334) {
			color = resources.getColor(R.color.circle_green);
		}
		
		return color;
	}
	
	private int getDegreeFromPercentage( int percentage ) {
		// Integer maths truncates: 33% gives 11880/100 = 118 degrees.
		return percentage * 360 / 100;
	}
}
