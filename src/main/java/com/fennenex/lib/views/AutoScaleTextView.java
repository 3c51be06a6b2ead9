/*
 * Fits a single line of text to the view's width by a binary search on the text size. refitText
 * measures with a private Paint copied from the view's own, so its trial sizes never change what
 * is drawn and only the final size is applied. It runs again whenever the text or the width
 * changes.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.fennenex.lib.R;

/**
 * TextView whose text shrinks, down to minTextSize, until it fits on one line in the view's width.
 * The size given in the layout is the largest size used.
 */
public class AutoScaleTextView extends TextView {

	/** Smallest difference in px between two tried sizes before the search stops. */
	private static final float THRESHOLD = 0.5f;
	/** minTextSize when the layout gives none: 10sp. */
	private static final float DEFAULT_MIN_TEXT_SIZE_SP = 10;

	private Paint textPaint;
	private float preferredTextSize;
	private float minTextSize;

	public AutoScaleTextView(Context context) {
		this(context, null);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.autoScaleTextViewStyle);
	}

	public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint = new Paint();
		// Read before refitText can change it, so the size from the layout or style stays the
		// upper bound for every later fit.
		preferredTextSize = getTextSize();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView, defStyle, 0);
		minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
		a.recycle();
		// Before layout getWidth() is 0, so this call returns at once and the first real fit
		// happens in onSizeChanged.
		refitText(getText().toString(), getWidth());
	}

	/**
	 * Sets the largest text size that lets the text fit in the given view width, searching
	 * between minTextSize and the preferred size. Text that does not fit even at minTextSize is
	 * shown at minTextSize.
	 */
	private void refitText(String text, int viewWidth) {
		// The TextView constructor sets the text before this class's fields exist, and a view
		// without width yet has nothing to fit into.
		if(textPaint == null || viewWidth <= 0) return;
		int targetWidth = viewWidth - getPaddingLeft() - getPaddingRight();
		if(targetWidth <= 0) return;

		// Copies the typeface, style and text scaling from the view, so measureText matches the
		// drawn text.
		textPaint.set(getPaint());
		textPaint.setTextSize(preferredTextSize);
		if(textPaint.measureText(text) <= targetWidth) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, preferredTextSize);
			return;
		}

		float lo = minTextSize;
		float hi = preferredTextSize;
		// lo always fits or equals minTextSize, and hi never fits, so lo is the result. From 40 px
		// down to 20 px the gap halves from 20 to 10, 5, 2.5, 1.25, 0.625 and 0.3125, which takes
		// six tries.
		while(hi - lo > THRESHOLD) {
			float size = (lo + hi) / 2;
			textPaint.setTextSize(size);
			if(textPaint.measureText(text) > targetWidth)
				hi = size;
			else
				lo = size;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the width matters for a single line, so a change of height alone does not refit.
		if(w != oldw) refitText(getText().toString(), w);
	}
}
