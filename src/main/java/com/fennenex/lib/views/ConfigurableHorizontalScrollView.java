/*
 * Puts the HorizontalScrollView's own touch handling behind one flag that is set from outside.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose scrolling by touch can be switched off, e.g. while one of its
 * children is being dragged. Scrolling from code (scrollBy, scrollTo) always works.
 */
public class ConfigurableHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Starts true, so the view scrolls normally until setScrollingEnabled(false) is called.
	 */
	private boolean scrollingEnabled = true;

	public ConfigurableHorizontalScrollView(Context context) {
		super(context);
	}

	public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollingEnabled(boolean scrollingEnabled) {
		this.scrollingEnabled = scrollingEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled the touches go to the children untouched.
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	/**
	 * While disabled, the && skips super entirely, so no scroll state is updated. Returning false
	 * then passes the gesture back to the parent instead of consuming it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onTouchEvent(ev);
	}
}
