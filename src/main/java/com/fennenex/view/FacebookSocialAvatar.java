/*
 * Draws in two layers. onDraw first fills a white circle with borderPaint, which also carries the
 * shadow, then clips the canvas to a smaller circle and lets ImageView draw the picture inside it.
 * The border width and shadow are changed through setters that invalidate the view.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Round picture of a Facebook friend (the image is set by the caller, usually through
 * ImageDownloader): the picture is clipped to a circle with a white border around it and an
 * optional drop shadow under the border.
 */
public class FacebookSocialAvatar extends ImageView {
	private Paint borderPaint;
	private Path clipPath = new Path();
	private int borderWidth = 0;
	private float shadowRadius = 0;
	private float shadowOffset = 0;
	
	public FacebookSocialAvatar(Context context) {
		super(context);
		init();
	}
	
	public FacebookSocialAvatar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		// CENTER_CROP fills the circle's bounding square with no empty bands.
		setScaleType(ScaleType.CENTER_CROP);
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.FILL);
		borderPaint.setColor(Color.WHITE);
		// Shadow layers and path clipping are drawn only in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		invalidate();
	}
	
	/**
	 * Shadow under the border circle: blur radius and downward offset, in pixels.
	 */
	public void setShadow(float radius, float offset) {
		// Stored so onDraw can shrink the circle to leave room for the shadow.
		this.shadowRadius = radius;
		this.shadowOffset = offset;
		// Half-transparent black, offset straight down.
		borderPaint.setShadowLayer(radius, 0, offset, Color.argb(128, 0, 0, 0));
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The shadow needs room inside the view, so the circle shrinks by its radius and offset.
		float outerRadius = Math.min(getWidth(), getHeight()) / 2f - shadowRadius - shadowOffset;
		float innerRadius = outerRadius - borderWidth;
		
		canvas.drawCircle(cx, cy, outerRadius, borderPaint);
		
		clipPath.reset();
		clipPath.addCircle(cx, cy, innerRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		// The save/restore pair limits the clip to the picture.
		super.onDraw(canvas);
		canvas.restore();
	}
}
