/*
 * Counts down 18 seconds in one-second ticks, writing the remaining seconds and a localized label
 * into the view and into a static field shared with the animations class.
 */
package com.fennenex.core.challenges.start;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.fennenex.data.Lang;

public class StartChallengesCountDown extends CountDownTimer {

	static final long START_TIME = 18000;
	static long _millisUntilFinished = 18000;
	private static final long INTERVAL = 1000;
	private Runnable _actionOnFinish;
	private TextView _tv_countdown;

	public StartChallengesCountDown(Runnable actionOnFinish, TextView tv_countdown) {
		super(START_TIME, INTERVAL);
		this._actionOnFinish = actionOnFinish;
		this._tv_countdown = tv_countdown;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onTick(long millisUntilFinished) {
		_millisUntilFinished = millisUntilFinished;
		// 17400 ms shows as 17s.
		_tv_countdown.setText(millisUntilFinished / 1000 + "s · " + Lang.get("retos", "empezar"));
	}

}
