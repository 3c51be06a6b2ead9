/*
 * Receives callbacks from the GCM client library. Each incoming message is forwarded unchanged,
 * extras included, to BackgroundService. On registration, the token is stored in Config and sent
 * with device details and the session email to the server's gcm.php.
 */
package com.fennenex.mlbpamanager14;

import android.content.Context;
import android.content.Intent;

import com.fennenex.compat.Compatibility;
import com.fennenex.connect.NetUtils;
import com.fennenex.data.Config;
import com.fennenex.db.Database;
import com.fennenex.tools.Functions;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	
	@Override
	protected void onError(Context context, String errorId) {
		Functions.myLog("GCM", "Error registrando: "+errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Functions.myLog("GCM", "onMessage: "+intent);
		
		Intent intentService = new Intent(this, BackgroundService.class);
		intentService.putExtras(intent.getExtras());
		startService(intentService);
	}

	@Override
	protected void onRegistered(Context context, final String registrationId) {
		Functions.myLog("GCM", "Dispositivo registrado: "+registrationId);
		// Stored before the check below, so even a null or empty id replaces the previous value.
		Config.gcm_senderid = registrationId;
		
		// A null or empty token skips the server registration entirely.
		if(registrationId == null || 
				(registrationId != null && (registrationId.length() <= 0)) || 
					registrationId.equals("")){
			// Error al registrar
		}
		else{
			// Registramos en nuestro servidor
			final String post = "deviceuid="+Compatibility.getUniqueUserID(getApplicationContext())+
					"&devicemaker="+Compatibility.getDeviceManufacturer()+
					"&appversion="+Compatibility.getAppVersionName(getApplicationContext())+
					"&devicemodel="+Compatibility.getDeviceModel()+
					"&deviceversion="+Compatibility.versionName()+
					"&email="+Database.db.getVarSession("email", "")+
					"&devicetoken="+registrationId;
			// The request runs on its own thread, and its result is neither checked nor retried.
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetUtils.doConnect(Config.gameURL + "gcm.php", post);
				}
			}).start();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Functions.myLog("GCM", "Dispositivo des-registrado: "+registrationId);
	}

}
