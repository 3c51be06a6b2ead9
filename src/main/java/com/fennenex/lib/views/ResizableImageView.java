/*
 * Measures itself from its drawable's aspect ratio along one axis. When a gravity is set, it also
 * places the image with its own matrix each time its frame is set. onMeasure and placeImage use
 * the same scale rule, so the matrix matches the measured size whenever the parent keeps that
 * size.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.fennenex.lib.R;

/**
 * ImageView that keeps its drawable's aspect ratio. By default it takes the width it is given
 * and sets its height from it; with onHeight it takes the height and sets its width. The image
 * fills that dimension; gravity places it along the other one when the view ends up with a
 * size other than the one it measured.
 */
public class ResizableImageView extends ImageView {

	private boolean onHeight = false;
	private int gravity = Gravity.NO_GRAVITY;

	public ResizableImageView(Context context) {
		super(context);
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ResizableImageView);
		onHeight = a.getBoolean(R.styleable.ResizableImageView_onHeight, false);
		gravity = a.getInt(R.styleable.ResizableImageView_gravity, Gravity.NO_GRAVITY);
		a.recycle();
		// A gravity needs the MATRIX scale type, since the matrix from placeImage is ignored under
		// any other. Without a gravity, the scale type from the layout stays.
		if(gravity != Gravity.NO_GRAVITY) setScaleType(ScaleType.MATRIX);
	}

	public void setOnHeight(boolean onHeight) {
		this.onHeight = onHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if(d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			// A missing drawable, or one with no intrinsic size such as a colour, gives no ratio,
			// so plain ImageView measuring applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width, height;
		if(onHeight) {
			// e.g. a 2000x500 image in a 300 px high view becomes 1200 px wide
			height = MeasureSpec.getSize(heightMeasureSpec);
			width = (int) Math.ceil((float) height * d.getIntrinsicWidth() / d.getIntrinsicHeight());
		} else {
			// For example, a 1000x500 image given 360 px of width is 180 px high. Math.ceil rounds
			// a fractional height up rather than dropping the last row.
			width = MeasureSpec.getSize(widthMeasureSpec);
			height = (int) Math.ceil((float) width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// Runs on every layout after the new size is stored, so the matrix follows the final
		// frame.
		if(gravity != Gravity.NO_GRAVITY) placeImage(r - l, b - t);
		return changed;
	}

	/**
	 * Scales the drawable to fill the view's width (or height, with onHeight) and moves it along
	 * the other axis as gravity says.
	 */
	private void placeImage(int viewWidth, int viewHeight) {
		Drawable d = getDrawable();
		if(d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		float scale;
		float dx = 0, dy = 0;
		if(onHeight) {
			scale = (float) viewHeight / dh;
			float free = viewWidth - dw * scale;
			switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.RIGHT:
					dx = free;
					break;
				case Gravity.CENTER_HORIZONTAL:
					dx = free / 2;
					break;
			}
		} else {
			scale = (float) viewWidth / dw;
			// For the 1000x500 image in a 360x200 view, the scale is 0.36 and the image is 180 px
			// high, leaving 20 px free. BOTTOM moves it down 20 px and CENTER_VERTICAL 10 px,
			// while TOP or no vertical gravity leaves it at 0. A negative free space moves the
			// image up and crops it.
			float free = viewHeight - dh * scale;
			switch(gravity & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.BOTTOM:
					dy = free;
					break;
				case Gravity.CENTER_VERTICAL:
					dy = free / 2;
					break;
			}
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Translations are rounded to whole pixels.
		matrix.postTranslate(Math.round(dx), Math.round(dy));
		setImageMatrix(matrix);
	}
}
