/*
 * Singleton that records scheduled local notifications in a JSON object keyed by type string and
 * asks ScheduleClient to fire or cancel them. The part of a type before "#" is its group, and
 * isTipoActive checks that group's on/off preference for the current user. loadSharedPref must run
 * before any method that reads p; saveJson and loadJson persist the record per user so
 * setAllPendingAlarms can later reschedule or drop recorded alarms.
 */
package com.fennenex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GestorAlarmas {
	private static GestorAlarmas instance;
	private SharedPreferences p;
	private JSONObject jNotifs;

	private GestorAlarmas() {
		p = null;
		jNotifs = null;
		jNotifs = new JSONObject();
	}
	public static GestorAlarmas getInstance()
	{
		if(instance == null)
			instance = new GestorAlarmas();

		return instance;
	}

	public void setAlarm(ScheduleClient scheduleClient, 
						 String tipo, 
						 Calendar c, 
						 String msg)
	{
		// For a type such as "3#7" the group is "3"; a type without "#" is its own group.
		String tipo_global = tipo.split("#")[0];
		boolean active = isTipoActive(p, tipo_global);

		try {
			//Actualizamos el JSON
			JSONObject j = new JSONObject();
			j.put("tipo", tipo);
			j.put("mensaje", msg);
			j.put("created", System.currentTimeMillis());
			j.put("deadline", c.getTimeInMillis());
			// The entry is recorded even when its group is disabled, with enabled false, so
			// setAllPendingAlarms can reschedule it once the preference is turned back on.
			j.put("enabled", active);
			jNotifs.put(tipo, j);
		} catch (JSONException e) {
			Functions.myLog(e.toString());
		}

		if(active)
			scheduleClient.setAlarmForNotification(tipo, c, msg);
	}

	public void cancelAlarm(ScheduleClient scheduleClient, String tipo)
	{
		jNotifs.remove(tipo);
		if(scheduleClient != null)
			scheduleClient.cancelAlarm(tipo);
	}

	public void cancelAllAlarms(Context cxt, ScheduleClient scheduleClient)
	{
	}

	public void setAllPendingAlarms(ScheduleClient scheduleClient, String tipoGlobal)
	{
		boolean active = isTipoActive(p, tipoGlobal);  
		List<String> toCancel = new ArrayList<String>();
		Iterator<String> it = jNotifs.keys();
		Functions.myLog("zzz", "count: "+jNotifs.length());
		while(it.hasNext())
		{
			Functions.myLog("zzz", "count: "+jNotifs.length());
			String tipo = it.next();
			String tipo_global = tipo.split("#")[0];

			if(tipo_global.equals(tipoGlobal))
			{
				JSONObject j = jNotifs.optJSONObject(tipo);
				if(j != null)
				{
					// A deadline of 0 (absent) or one already in the past sends the entry to
					// toCancel instead.
					long deadLine = j.optLong("deadline");
					//Comprobar si ha vencido o sera cancelado
					if(System.currentTimeMillis() < deadLine && deadLine != 0)
					{
						
						if(active)
						{
							Calendar c = Calendar.getInstance();
							// The remaining milliseconds are added to the current time to rebuild
							// a Calendar, and setAlarm then overwrites this entry with a fresh
							// created time.
							int restante = (int)(deadLine - System.currentTimeMillis());
							c.add(Calendar.MILLISECOND, restante);
							setAlarm(scheduleClient, tipo, c, j.optString("mensaje"));
						}
						else
						{
							try {
								j.put("enabled", false);
								scheduleClient.cancelAlarm(tipo);
							} catch (JSONException e) {}
						}
					}
					else
						toCancel.add(tipo);
				}
			}
		}

		//Cancelar todo lo pendiente
		for (String tipo : toCancel) {
			// Removal is deferred to this loop so jNotifs keys are not removed while its key
			// iterator is still in use.
			cancelAlarm(scheduleClient, tipo);
		}
	}

	public static boolean isTipoActive(SharedPreferences p, String tipoGlobal)
	{
		boolean active = true;

		// Groups "1", "3" and "4" each have a per-user preference defaulting to true; any other
		// group counts as active without reading p.
		if(tipoGlobal.equals("1"))
			active = p.getBoolean("push_mejora_"+Usuario.getInstance().getUserId(), true);
		else if(tipoGlobal.equals("3"))
			active = p.getBoolean("push_energia_"+Usuario.getInstance().getUserId(), true);
		else if(tipoGlobal.equals("4"))
			active = p.getBoolean("push_ligas_"+Usuario.getInstance().getUserId(), true);

		return active;
	}
	
	public void saveJson()
	{
		p
			.edit()
			.putString("notificaciones_locales_"+Usuario.getInstance().getUserId(), jNotifs.toString())
			.commit();
	}
	
	public void loadJson(){
		try {
			// If the stored text cannot be parsed, the record starts empty.
			jNotifs = new JSONObject(p.getString("notificaciones_locales_"+Usuario.getInstance().getUserId(), ""));
		} catch (JSONException e) {
			jNotifs = new JSONObject();
		}
	}
	
	public void loadSharedPref(SharedPreferences p){
		this.p = p;
	}
}
