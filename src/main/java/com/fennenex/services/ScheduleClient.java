/*
 * Wraps a Context. doBindService and doUnbindService keep NotifyService bound for as long as the
 * caller wants. Each schedule or cancel builds an AlarmTask and runs it at once on the calling
 * thread.
 */
package com.fennenex.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

/**
 * Client used by the activity to schedule and cancel local notifications. Each alarm is identified
 * by its tipo ("type#id"), which AlarmTask sets as the intent category, so scheduling the same tipo
 * again replaces the previous alarm and cancelling removes it. When an alarm goes off the
 * AlarmManager starts NotifyService, which shows the message.
 */
public class ScheduleClient {
	private final Context mContext;
	/**
	 * Keeps doUnbindService from unbinding a connection that was never bound, or unbinding it
	 * twice.
	 */
	private boolean mIsBound;

	public ScheduleClient(Context context) {
		mContext = context;
	}

	/**
	 * Binds to NotifyService so it is running while the activity lives. Must be paired with
	 * doUnbindService.
	 */
	public void doBindService() {
		// BIND_AUTO_CREATE creates the service if it is not already running.
		mContext.bindService(new Intent(mContext, NotifyService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to NotifyService.ServiceBinder; the connection itself only logs.
			Log.i("ScheduleClient", "onServiceConnected: " + ((NotifyService.ServiceBinder) service).getService());
		}

		public void onServiceDisconnected(ComponentName className) {
			Log.i("ScheduleClient", "onServiceDisconnected");
		}
	};

	/**
	 * Schedules the message for the given date; an alarm already set for the same tipo is replaced.
	 */
	public void setAlarmForNotification(String tipo, Calendar c, String message) {
		// run() is called directly, not on a new thread.
		new AlarmTask(mContext, tipo, c, message).run();
	}

	public void cancelAlarm(String tipo) {
		// The same AlarmTask, built without a date or message.
		new AlarmTask(mContext, tipo).run();
	}

	public void doUnbindService() {
		if (mIsBound) {
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
