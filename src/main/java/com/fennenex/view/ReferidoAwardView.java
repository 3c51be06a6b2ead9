/*
 * Draws a filled circle in the back colour, centred and as wide as the shorter side, under the
 * ImageView's own image, and switches that image to grey through a zero-saturation colour filter.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Prize image of the referred-user screen: the image is drawn over a filled circle of the back
 * colour, and can be shown in grey for the prizes that were not won.
 */
public class ReferidoAwardView extends ImageView {
	private Paint backPaint;
	
	public ReferidoAwardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backPaint.setStyle(Paint.Style.FILL);
		// Colour 0 is fully transparent, so no circle shows until SetBackColor gives a colour.
		backPaint.setColor(0);
	}
	
	public void SetBackColor(int color) {
		backPaint.setColor(color);
		invalidate();
	}
	
	public void SetGreyscale(boolean greyscale) {
		if(greyscale) {
			ColorMatrix matrix = new ColorMatrix();
			// Saturation 0 maps every pixel to its grey level while keeping its alpha.
			matrix.setSaturation(0);
			setColorFilter(new ColorMatrixColorFilter(matrix));
		}
		else {
			clearColorFilter();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Half the shorter side, so the circle fits: a 100x60 view gets radius 30, centred at (50,
		// 30).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, backPaint);
		// Called after the circle, so the image is drawn on top of it.
		super.onDraw(canvas);
	}
}
