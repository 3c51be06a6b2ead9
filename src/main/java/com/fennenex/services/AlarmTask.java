package com.fennenex.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fennenex.data.Config;

import java.util.Calendar;

public class AlarmTask implements Runnable {
	private final Context context;
    private final AlarmManager am;
    private final String msg;
    private final Calendar date;
    private final String tipo;
    private boolean cancel;
 
    /**
     * A cancelling task reuses the full constructor with placeholder values, then switches to
     * cancel mode.
     */
    public AlarmTask(Context context, String intencion) {
    	this(context, intencion, Calendar.getInstance(), "-");
        cancel = true;
    }
    public AlarmTask(Context context, String intencion, Calendar date, String message) {
        // save the context for recreating the intent
        this.context = context;
        // initialize the alarm manager
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    	msg = message;
    	this.date = date;
    	cancel = false;
		this.tipo = intencion;
    }
    public void run() {
        // create the object
    	Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra("com.fennenex.services.INTENT_NOTIFY", true);
        
        //Asociamos el tipo de notificacion con la categoria del intent
        intent.addCategory(tipo);
        
        // add pacakge launcher name to intent
        intent.putExtra("launcherPackage", Config.launcherpackage);
        // add some data to the intent
        intent.putExtra("message", msg);
        // create the pending intent
        PendingIntent pendingIntent = PendingIntent.getService(
                context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // remove any alarms
        am.cancel(pendingIntent);
        // setup the new alarm
        if(!cancel){
        	am.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
        }
    }
}
