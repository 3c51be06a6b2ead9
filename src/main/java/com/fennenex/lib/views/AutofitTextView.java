/*
 * Shrinks the text until it fits both the view's width and its line limit, by a binary search
 * between minTextSizeAutoFix and the size from the layout. refitText runs the search and applies
 * the result. fits lays the text out with a private TextPaint copied from the view, so trial sizes
 * never reach the screen. The search runs again when the text or the width changes, and does
 * nothing while sizeToFit is off or the view has no width yet.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.fennenex.lib.R;

/**
 * TextView that, with sizeToFit on, lowers its text size until the text fits in the view's
 * width within its maximum number of lines. The size given in the layout is the largest size,
 * minTextSizeAutoFix the smallest, and precision how close (in px) the search gets to the
 * largest fitting size.
 */
public class AutofitTextView extends TextView {

	/** minTextSizeAutoFix when the layout gives none: 8sp. */
	private static final float DEFAULT_MIN_TEXT_SIZE_SP = 8;
	/** precision when the layout gives none, in px. */
	private static final float DEFAULT_PRECISION = 0.5f;

	private TextPaint textPaint;
	private boolean sizeToFit;
	private float maxTextSize;
	private float minTextSize;
	private float precision;

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint = new TextPaint();
		// Taken once from the layout or style, before any fitting, as the fixed upper bound of the
		// search.
		maxTextSize = getTextSize();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
		sizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
		minTextSize = a.getDimension(R.styleable.AutofitTextView_minTextSizeAutoFix,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics()));
		// A precision given in the layout is converted to px by getDimension; the default is
		// already in px.
		precision = a.getDimension(R.styleable.AutofitTextView_precision, DEFAULT_PRECISION);
		a.recycle();
		refitText();
	}

	private void refitText() {
		// The TextView constructor sets the text before this class's fields exist.
		if(textPaint == null || !sizeToFit) return;
		int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if(targetWidth <= 0) return;

		CharSequence text = getText();
		int maxLines = getMaxLines();
		textPaint.set(getPaint());

		float size = maxTextSize;
		if(!fits(text, size, targetWidth, maxLines)) {
			float lo = minTextSize;
			float hi = maxTextSize;
			// lo stays a fitting size or minTextSize, and hi stays a failing size. From 48 px down
			// to 16 px with precision 0.5, the gap halves from 32 to 16, 8, 4, 2, 1 and 0.5, which
			// takes six calls to fits.
			while(hi - lo > precision) {
				float mid = (lo + hi) / 2;
				if(fits(text, mid, targetWidth, maxLines))
					lo = mid;
				else
					hi = mid;
			}
			size = lo;
		}
		// Skipping an unchanged size avoids a needless relayout on every text change.
		if(size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Whether the text at the given size fits in width: on one line when maxLines is 1, else
	 * wrapped within maxLines lines without breaking inside a word.
	 */
	private boolean fits(CharSequence text, float size, int width, int maxLines) {
		textPaint.setTextSize(size);
		// A single line is checked by its plain width, without building a layout.
		if(maxLines == 1) return textPaint.measureText(text, 0, text.length()) <= width;
		StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), true);
		// getMaxLines() is -1 when the height is limited some other way than by lines.
		if(maxLines > 0 && layout.getLineCount() > maxLines) return false;
		// A word wider than the line would be broken inside the word, which also means the text
		// does not fit.
		for(String word : text.toString().split("\\s+")) {
			// Leading whitespace yields an empty first word, which measures 0 and passes.
			if(textPaint.measureText(word) > width) return false;
		}
		return true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(w != oldw) refitText();
	}
}
