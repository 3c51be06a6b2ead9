package com.fennenex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fennenex.data.GestorAlarmas;
import com.fennenex.lib.R;
import com.fennenex.tools.Functions;

import java.util.Iterator;
import java.util.Set;

/**
 * Notifica al usuario
 */

public class NotifyService extends Service
{
	public final static String INTENT_NOTIFY = "com.fennenex.services.INTENT_NOTIFY";
	private final IBinder mBinder = new ServiceBinder();
	
	private String launcherPackage = "";
	private String msg;
	
	private NotificationManager mNM;
	
	//id de la notificacion
	private String notificationid = "id";
	
	@Override
	public void onCreate()
	{
		Log.i("NotifyService", "onCreate()");
		
		// Get the notification manager
		mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//Le pasamos el paquete apk(aplicacion) desde donde llamamos al servicio
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
		
		// Assumes the start intent always carries extras; a null intent or one without extras
		// throws here.
		if(intent.getExtras().getString("launcherPackage") != null)
			launcherPackage = intent.getExtras().getString("launcherPackage");
		msg = intent.getExtras().getString("message");
		
		// Only the first category is used as the notification id, in the form "type#playerId", and
		// it keeps the value from the previous start if none is given.
		Set<String> categories = intent.getCategories();
		if(categories != null)
		{
			Iterator<String> it = categories.iterator();
			if(it.hasNext())
			{
				notificationid=it.next();
			}
		}
		// Only intents flagged with INTENT_NOTIFY trigger the broadcast or notification; other
		// starts just store the package and message.
		if(intent.getBooleanExtra(INTENT_NOTIFY, false))
		{
			String tipo_global=notificationid.split("#")[0];
			// The part after the first '#' must be an integer; an id without '#' or with a
			// non-numeric player id throws here.
			int id_jugador = Integer.parseInt(notificationid.split("#")[1]);
			Log.i("LocalService", "id="+id_jugador+" tipo_glopal:"+tipo_global);
			SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	
			// Types that are switched off in the shared preferences are dropped without any
			// notification or broadcast.
			if(GestorAlarmas.isTipoActive(p,tipo_global))
			{
				String accion = "";
				if(tipo_global.equals("1"))
					accion="MEJORAR";
				else if(tipo_global.equals("3"))
					accion="ENERGIA";
				Bundle b = new Bundle();
				b.putString("accion", accion);
				b.putString("message", msg);
				// The hash of the full "type#player" string is also the id used by
				// showNotification, so both paths identify the same alarm the same way.
				b.putInt("tipoId", notificationid.hashCode());
				b.putInt("id_jugador", id_jugador);
				// While the app is running the alarm is sent as a broadcast keyed by the package
				// name, so the UI can show it instead of the status bar.
				if(Functions.isAppRunning(getApplicationContext()))
				{
					Log.i("LocalService", "running");
						Intent intentRun = new Intent();
						Functions.myLog("local", "sendBroadCast");
						intentRun.setAction(getPackageName());
						intentRun.putExtra("notificacion", b);
						getApplicationContext().sendBroadcast(intentRun);
				}
				else
				{
					Log.i("LocalService", "NO running");
					showNotification(b);
				}
					
			}
		}
			
		// Not sticky: if the process is killed, the service is not restarted with a null intent,
		// which onStartCommand could not handle.
		return START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	/**
	 * Se usa para llamar al servico desde otras clases
	 */
	public class ServiceBinder extends Binder
	{
		NotifyService getService()
		{
			return NotifyService.this;
		}
	}
	
		
	/**
	 * Show a notification while this service is running.
	 */
	private void showNotification(Bundle b)
	{
		CharSequence text, title = getString(R.string.app_name);
		 
		int icon = com.fennenex.mlbpamanager14.R.drawable.icon;
		
		if(msg==null)		
			text="";		
		else
			text=msg;
		
		long when = System.currentTimeMillis();
		
		
		//Abrir actividad de la aplicacion que llamo al servicio		
		Intent mIntent = null;
		// Without a launcher activity name there is no tap target, so no notification is posted at
		// all.
		if( launcherPackage!=null && launcherPackage.length()>0 ) {
			mIntent = new Intent();
			mIntent.setClassName( this, launcherPackage );
			// set the intent action to MAIN
			mIntent.setAction( Intent.ACTION_MAIN );
			// set the intent category to LAUNCHER
			mIntent.addCategory( Intent.CATEGORY_LAUNCHER );
			// The Launcher hands the data on to MainActivity, which opens the matching screen.
			mIntent.putExtra("notificacion", b);
		}
		
		if(mIntent != null)
		{
			// One request code per alarm, so each notification keeps its own data.
			PendingIntent mPendingIntent = PendingIntent.getActivity( this, notificationid.hashCode(), mIntent, 0 );
			
			// Notification.setLatestEventInfo is gone since Android 6; the builder makes the same notification.
			Notification notification = new NotificationCompat.Builder(this).setSmallIcon(icon).setTicker(text).setWhen(when)
					.setContentTitle(title).setContentText(text).setContentIntent(mPendingIntent).setAutoCancel(true).build();
			
			String tipo_global=notificationid.split("#")[0];
		    Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    notification.sound = defaultSoundUri;
		    long patron[]={600,600,0,300};
		    notification.vibrate = patron;
		    
			// Pass to the NotificationManager to make the notification visible
			// on the mobile.
			if(tipo_global.equals("4"))
				mNM.notify(4, notification);
			else
				mNM.notify(notificationid.hashCode(), notification);
			
		    // The service stops only after a notification has been posted; on the other paths it
		    // stays alive.
		    stopSelf();
		}
	}

}
