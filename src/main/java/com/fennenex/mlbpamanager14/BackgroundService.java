/*
 * Handles push payloads on a worker thread. It reads the "accion" extra, checks the current user's
 * preferences, and hands the bundle to one of three loaders. Each loader broadcasts the bundle
 * under the package name, when either isAppRunning check passes, so a running app can pick it up.
 * When the check with true fails, the loader posts a system notification to the main-thread
 * handler, and that notification opens Launcher with the same bundle. Both steps can happen for
 * one message.
 */
package com.fennenex.mlbpamanager14;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.fennenex.tools.Functions;

public class BackgroundService extends IntentService {

    /**
     * Created in the constructor, which the system calls on the main thread, so posted
     * notifications are built on the main thread rather than the intent worker.
     */
    Handler mMainThreadHandler = null;

    public BackgroundService() {
        super(BackgroundService.class.getName());
        mMainThreadHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	if( intent!=null ){
    		if( intent.getExtras()!=null ){
    			Bundle bundle = intent.getExtras();
    			String tipo = bundle.getString("accion");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // With no stored user the id is -1, so keys such as "push_socios_-1" are read.
                // Their default of true means a missing preference counts as enabled.
                int last_user_id = prefs.getInt("last_user_id", -1);

    			// Each typed handler runs only if that user's preference allows it; a disabled
    			// type is dropped, while an unknown type or a missing "accion" fall through to
    			// loadGenerico, so the message is still delivered generically.
    			if("SUBASTA".equals(tipo)) {
    				if(prefs.getBoolean("push_subastas_"+last_user_id, true))
    					loadSubasta(bundle);
    			}
                else if("SOCIOS".equals(tipo)) {
                    if(prefs.getBoolean("push_socios_"+last_user_id, true))
                        loadSocios(bundle);
                }
    			else
    				loadGenerico(bundle);
    		}
    	}
    }
    
    private void loadGenerico(final Bundle bundle)
    {
    	// --------------------------------------------------------------------
		// PEDIMOS AL RECEPTOR QUE RECOJA LOS DATOS
		// --------------------------------------------------------------------
    	if(Functions.isAppRunning(getApplicationContext(), true) || Functions.isAppRunning(getApplicationContext(), false)) {
			// The action is the package name and the bundle travels under "notificacion", which is
			// the key a receiver must register for and read.
			Intent broadcastIntent = new Intent();
			Functions.myLog("gcm", "sendBroadCast");
			broadcastIntent.setAction(getPackageName());
			broadcastIntent.putExtra("notificacion", bundle);
			getApplicationContext().sendBroadcast(broadcastIntent);
		}
    	
    	// --------------------------------------------------------------------
		// SI LA APP NO ESTÁ EN PRIMER PLANO
		// --------------------------------------------------------------------
    	if(!Functions.isAppRunning(getApplicationContext(), true))
    	{
    		final String msg = bundle.getString("message");
            // Only the generic path prefers "title"; for example, a bundle with title "A" and
            // ticker "B" shows "A". The other loaders always use "ticker".
            final String ticker = bundle.getString("title") != null ? bundle.getString("title") : bundle.getString("ticker");
    		// The message and ticker are captured as final locals because the runnable reads them
    		// later on the main thread.
    		mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mostrarNotificacion(getApplicationContext(), msg, ticker, bundle);
                }
            });
    	}
    }
    
    private void loadSocios(final Bundle bundle)
    {
    
    	
    	// --------------------------------------------------------------------
		// PEDIMOS AL RECEPTOR QUE RECOJA LOS DATOS
		// --------------------------------------------------------------------
    	if(Functions.isAppRunning(getApplicationContext(), true) || Functions.isAppRunning(getApplicationContext(), false)) {
			Intent broadcastIntent = new Intent();
			Functions.myLog("gcm", "sendBroadCast");
			broadcastIntent.setAction(getPackageName());
			broadcastIntent.putExtra("notificacion", bundle);
			getApplicationContext().sendBroadcast(broadcastIntent);
		}
    	
    	// --------------------------------------------------------------------
		// SI LA APP NO ESTÁ EN PRIMER PLANO
		// --------------------------------------------------------------------
    	if(!Functions.isAppRunning(getApplicationContext(), true))
    	{
    		final String msg = bundle.getString("message");
    		final String ticker = bundle.getString("ticker");
    		mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mostrarNotificacion(getApplicationContext(), msg, ticker, bundle);
                }
            });
    	}
    }
    
    private void loadSubasta(final Bundle bundle)
    {
    	// --------------------------------------------------------------------
		// PEDIMOS AL RECEPTOR QUE RECOJA LOS DATOS
		// --------------------------------------------------------------------
    	if(Functions.isAppRunning(getApplicationContext(), true) || Functions.isAppRunning(getApplicationContext(), false)){
			Intent broadcastIntent = new Intent();
			Functions.myLog("gcm", "sendBroadCast");
			broadcastIntent.setAction(getPackageName());
			broadcastIntent.putExtra("notificacion", bundle);
			getApplicationContext().sendBroadcast(broadcastIntent);
		}
    	
    	// --------------------------------------------------------------------
		// SI LA APP NO ESTÁ EN PRIMER PLANO
		// --------------------------------------------------------------------
    	if(!Functions.isAppRunning(getApplicationContext(), true))
    	{
    		final String msg = bundle.getString("message");
    		final String ticker = bundle.getString("ticker");
    		mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    mostrarNotificacion(getApplicationContext(), msg, ticker, bundle);
                }
            });
    	}
    }
    
    private void mostrarNotificacion(Context context, String msg, String ticker, Bundle bundle)
    {
    	Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(),
    		    R.mipmap.ic_launcher);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
    	.setLargeIcon(largeIcon)
    	.setSmallIcon(R.drawable.ic_stat_name)
    	.setContentTitle(ticker)
    	.setContentText(msg);
    	// The launcher-style intent targets Launcher by explicit class name, and it carries the
    	// payload under the same "notificacion" key as the broadcast.
    	Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
    	notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	notificationIntent.setClassName(Launcher.class.getPackage().getName(), Launcher.class.getName());
    	notificationIntent.putExtra("notificacion", bundle);
    	// Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
    	// replaced by the newest bundle.
    	PendingIntent resultPendingIntent =
    		PendingIntent.getActivity(
    				context,
    				1,
    				notificationIntent,
    				PendingIntent.FLAG_UPDATE_CURRENT
    				);
    	mBuilder.setContentIntent(resultPendingIntent);
    	// Tapping the notification dismisses it.
    	mBuilder.setAutoCancel(true);
    	mBuilder.setStyle(new NotificationCompat.BigTextStyle());
    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Id 0 is fixed, so each new push replaces the previous notification instead of adding
    	// another.
    	mNotificationManager.notify(0, mBuilder.build());
    }
}
