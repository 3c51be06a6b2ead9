/*
 * Counts clicks in performClick and decides when to call the listener attached with
 * attachListener. The time window is measured on the elapsed-realtime clock, which changes to the
 * wall clock do not move.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fennenex.lib.R;
import com.fennenex.lib.listeners.EasterEggListener;

/**
 * TextView that counts taps. When tapLimit taps fall within maxDuration ms of the first one, the
 * attached EasterEggListener is called and the count starts again.
 */
public class EasterEggTextView extends TextView {

	private static final int DEFAULT_TAP_LIMIT = 7;
	private static final int DEFAULT_MAX_DURATION = 3000;

	private int tapLimit = DEFAULT_TAP_LIMIT;
	private int maxDuration = DEFAULT_MAX_DURATION;
	private int taps = 0;
	private long firstTapTime = 0;
	private EasterEggListener listener;

	/**
	 * A view built in code keeps the default limit of 7 taps in 3000 ms.
	 */
	public EasterEggTextView(Context context) {
		super(context);
		// Clickable, so that each tap reaches performClick.
		setClickable(true);
	}

	public EasterEggTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EasterEggTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		setClickable(true);
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EasterEggTextView);
		tapLimit = a.getInteger(R.styleable.EasterEggTextView_tapLimit, DEFAULT_TAP_LIMIT);
		maxDuration = a.getInteger(R.styleable.EasterEggTextView_maxDuration, DEFAULT_MAX_DURATION);
		a.recycle();
	}

	public void attachListener(EasterEggListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// Counted before super, so the listener runs before any OnClickListener of the same tap.
		onTap();
		return super.performClick();
	}

	private void onTap() {
		long now = SystemClock.elapsedRealtime();
		// A tap after the time window has run out starts a new series.
		if(taps == 0 || now - firstTapTime > maxDuration) {
			taps = 0;
			firstTapTime = now;
		}
		// With the defaults, seven taps from 0 ms to 2900 ms fire the listener. A tap at 3100 ms
		// after a first tap at 0 ms starts a new series instead, counting 1.
		taps++;
		// A tapLimit of 1 or less fires on every tap.
		if(taps >= tapLimit) {
			taps = 0;
			if(listener != null) listener.onEasterEggLimitReached();
		}
	}
}
