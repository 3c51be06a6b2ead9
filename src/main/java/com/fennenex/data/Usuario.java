/*
 * Holds the signed-in player's profile as one shared instance, built from the server's user JSON
 * and read by the rest of the app through typed getters. updateUsuario is the main entry point: it
 * keeps the previous budget, shields, team value and energy, replaces the stored JSON, derives
 * cached values (Facebook link, unread messages, shield time, team name, buttons, sprint state,
 * squad list), schedules alarms through an optional ScheduleClient, checks squad achievements and
 * then notifies observers. Several fields are static and the rest belong to the single instance,
 * so all readers share one state. Time-based getters subtract the time elapsed since the last
 * update from server countdowns.
 */
package com.fennenex.data;

import com.crashlytics.android.Crashlytics;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.myaccount.UserAccounts;
import com.fennenex.services.ScheduleClient;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Usuario extends Observable{
	/**
	 * Created lazily on first getInstance call; the unsynchronized check assumes calls come from
	 * one thread.
	 */
	private static Usuario instancia = null;
	/**
	 * Raw user JSON from the last non-null update; most getters read it with optInt/optString, so
	 * missing keys give 0 or an empty string instead of throwing.
	 */
	private static JSONObject usuario = new JSONObject();
	private static JSONObject botones = new JSONObject();
	private static JSONObject usuario_ligas = new JSONObject();

	/**
	 * Set on every non-null update and used as the reference point for countdown getters such as
	 * getCountdownMegapremio and getTime_promocion.
	 */
	private static long last_data_read = 0; //Fecha en System.currentTimeMillis();
	private static String nombre_equipo = null;
	private static ArrayList<Jugador> plantilla = new ArrayList<Jugador>();

	private int num_mensajes_no_leidos = 0;
	/**
	 * Values from before the latest update, so observers can compare and show what changed.
	 */
	private int oldEscudos = 0, oldPresupuesto = 0, oldTeamValue = 0, oldEnergia = 0;
	private int num_solicitudes_socios = 0;
	private int promocion_activa = 0;
	private long time_promocion = 0, time_remaining_sprint = 0;

	private int proteccion = 0;
	private boolean forzar_escritorio;
	private UserAccounts accounts = new UserAccounts(null);
	private boolean isConnectedByFacebook;
	private int max_jugadores_plantilla = 0;
	private JSONArray equipamientos;

	//patrón singleton
	private Usuario(){
		
	}

	public static Usuario getInstance() {
		if(instancia == null) {
			instancia = new Usuario();
		}
		return instancia;
	}

	public static boolean hasInstance(){
		return instancia != null;
	}

	//GETS Y SETS
	public UserAccounts getAccounts() {
		return accounts;
	}
	public boolean isForzarHome(){
		return forzar_escritorio;
	}
	public void setForzarHome(boolean forzar){
		forzar_escritorio = forzar;
	}

	public void updateUsuario(JSONObject user){
		updateUsuario(user, null);
	}
	/**
	 * The old values are captured even when user is null, so a null update still overwrites them
	 * with the current values.
	 */
	public void updateUsuario(JSONObject user, ScheduleClient sc){
		// antes de actualizar guardamos el valor actual de algunos datos para poder notificar despues si han variado
		oldPresupuesto = usuario.optInt("presupuesto");
		oldEscudos = usuario.optInt("escudos");
		oldTeamValue = usuario.optInt("team_value");
		oldEnergia = usuario.optInt("energia");

		if(user != null){
			usuario = user;
			String idFacebook = Data.getInstance(usuario).getJSONObject("connect").getJSONObject("2").getString("id_fb").toString();
			// Linked only when the id under connect entry "2" is non-empty and not "0".
			isConnectedByFacebook = idFacebook != null && !idFacebook.equals("") && !idFacebook.equals("0");

			num_mensajes_no_leidos = usuario.optInt("num_mensajes_no_leidos");
			accounts = new UserAccounts(user.optJSONObject("connect"));

			//Max jugadores plantilla
			setMax_jugadores_plantilla(Data.getInstance(usuario).getInt("max_jugadores_plantilla", 0).toInt());


			//Shield time: si es 0 o más actualizamos la protección
	        if(usuario.optInt("shield_time") >= 0){
	        	proteccion = usuario.optInt("shield_time");
	            Functions.myLog("time", "" + usuario.optInt("shield_time"));
	        }

			String teamName = usuario.optString("nombre_equipo");		
			// An empty string or the literal "false" keeps the previously cached team name.
			if(teamName != null && teamName.length() > 0 && !teamName.equals("false")) {
				nombre_equipo = teamName;
			}

			// Actualizamos botones
			if(usuario.optJSONObject("botones")!=null && usuario.optJSONObject("botones").length() > 0){
				botones = usuario.optJSONObject("botones");
				//Actualizamos num de sol de socios pendientes en finanzas
				if(usuario.optJSONObject("botones").optJSONObject("finanzas") != null && !usuario.optJSONObject("botones").optJSONObject("finanzas").isNull("socios")){
					num_solicitudes_socios = usuario.optInt("socios_pendientes");
				}
				if(usuario.optJSONObject("botones").optJSONObject("inicio") != null){
					
					Config.config_sprint_abierto = true;
					Config.config_sprint_remaining_time = 1000;

					// Sprint is open only when the flag equals 1; the remaining time is also
					// copied locally so decTime_remaining_sprint can count it down.
					Config.config_sprint_abierto = usuario.optJSONObject("botones").optJSONObject("inicio").optInt("sprint", 0) == 1;
					Config.config_sprint_remaining_time = usuario.optJSONObject("botones").optJSONObject("inicio").optInt("sprint_remaining_time", 0);					
					setTime_remaining_sprint(Config.config_sprint_remaining_time); 
				}
			}
			
			// A value of 1 sets the flag, and any other value keeps the current one, so only
			// setForzarHome can clear it.
			forzar_escritorio = (user.optInt("forzar_usuario")==1)?true:forzar_escritorio;
			last_data_read = System.currentTimeMillis();
			
			// The previous squad size is kept so that newly added players can be detected once the
			// new list is built.
			int nPlantillaPrevia = 0;
			if(plantilla != null) nPlantillaPrevia = plantilla.size();
			
			//Actualizamos Plantilla
			if(usuario.optJSONObject("plantilla") != null){
				// A new list object replaces the old one, so a list obtained earlier from
				// getListaPlantilla keeps the old players.
				plantilla = new ArrayList<Jugador>();				
				Iterator<?> i = usuario.optJSONObject("plantilla").keys();
				while(i.hasNext()){
					Jugador j = new Jugador(usuario.optJSONObject("plantilla").optJSONObject((String) i.next()));					
					//Alarmas de energía y del jugador
					setNotifs(sc);
					j.setAlarma(sc);
					
					plantilla.add(j);
				}
			}
			
			// Actualizamos la lista de equipamientos que se usará luego
			// en la llamada a cambiar equipamiento
			equipamientos = user.optJSONArray("equipamientos");
			
			// Skipped when the previous squad was empty, as on the first load, so achievements are
			// checked only when the squad grows during the session.
			if(nPlantillaPrevia != 0){
				if(nPlantillaPrevia < plantilla.size()){
					checkLogrosPlantilla();
				}
			}
			
			// Runs after all cached fields are set, so observers read a fully updated state.
			triggerObservers();


			//CRASHLYTICS: SETTEAMOS LOS DATOS DEL USUARIO
			Crashlytics.setString("userId", Config.config_id_servidor+":"+getUserId());
			Crashlytics.setString("userName", getNombre());
			Crashlytics.setString("userEmail", getEmail());
		}
	}

	public void setNotifs(ScheduleClient scheduleClient){
		if(scheduleClient != null){
			//Alarma Energia
			Calendar c = Calendar.getInstance();
			// Seconds until energy is full: for example a maximum of 10, energy 7 and countdown 45
			// give (10-7-1)*60+45 = 165 seconds. With full energy the result is usually not
			// positive, and the alarm is cancelled.
			int secs = ((this.getEnergiaMaxima() - this.getEnergia() - 1) * 60) + usuario.optInt("countdown");
			c.add(Calendar.SECOND, secs);
	        if(secs > 0) 	GestorAlarmas.getInstance().setAlarm(scheduleClient, "3#" + getUserId(), c, Lang.get("notif_push", "energia_ok"));
	        else 			GestorAlarmas.getInstance().cancelAlarm(scheduleClient, "3#" + getUserId());
		}
	}

	/**
	 * Returns the live list, so changes made by callers affect the shared squad.
	 */
	public ArrayList<Jugador> getListaPlantilla() { return plantilla;}


	public String getNombreEquipo(){
		if(nombre_equipo != null){
			return nombre_equipo;
		}
		else{
			return "";
		}
	}
	public void setNombreEquipo(String name){
		nombre_equipo = name;
	}
	public String getNombre(){return usuario.optString("nombre");}
	public String getEmail(){return usuario.optString("email");}
	public int getSocios(){return usuario.optInt("socios");}
	public int getTeamValue(){return usuario.optInt("team_value");}	
	public int getProteccionInicial(){ return usuario.optInt("shield_time");}
	public int getProteccion(){return proteccion;}
	/**
	 * Counted down locally between server updates; the next update with a shield_time of 0 or more
	 * replaces it.
	 */
	public void decProteccion(){proteccion--;}
	public int getDefensa(){ return usuario.optInt("defensa"); }
	public String getFB_id(){return usuario.optString("id_fb");}
	public int getNivel(){return usuario.optInt("nivel");}
	public int getExperiencia() {return usuario.optInt("experiencia");}
	public int getExpMinNivel() {return usuario.optInt("min_nivel");}
	public int getExpMaxNivel() {return usuario.optInt("max_nivel");}
	public int getEnergia() {return usuario.optInt("energia");}
	public int getEnergiaMaxima() {return usuario.optInt("energia_maxima");}
	public int getPresupuesto() {return usuario.optInt("presupuesto");}
	public int getBanco() {return usuario.optInt("banco");}

	public JSONObject getConnectionInfo(){
		Data d = Data.getInstance(usuario).getJSONObject("connect");
        return d.toJSONObject();
	}

	public int getEscudos() {return usuario.optInt("escudos");}
	public String getBonusEmailAccountEscudos() {
		// Each bonus getter reads escudos from a numbered entry under connect.
		return usuario.optJSONObject("connect").optJSONObject("1").optString("escudos");
	}
	public String getBonusFBAccountEscudos() {
		return usuario.optJSONObject("connect").optJSONObject("2").optString("escudos");
	}
	public String getBonusFTBAccountEscudos() {
		return usuario.optJSONObject("connect").optJSONObject("3").optString("escudos");
	}

	public JSONObject getBotonesActivos() {return botones;}
	public void setUsuarioLigas(JSONObject ligas){
		// Null or empty league data is ignored, so the previous league stays in place.
		if(ligas != null && ligas.length() != 0) usuario_ligas = ligas;
	}
	public int getLigaDivision(){
		if(usuario_ligas != null && usuario_ligas.length() != 0) return usuario_ligas.optInt("division");
		// -1 means no league data has been received yet; the same applies to the group and
		// position getters.
		return -1;
	}
	public int getLigaGrupo(){
		if(usuario_ligas != null && usuario_ligas.length() != 0) return usuario_ligas.optInt("grupo");
		return -1;
	}
	public int getLigaPosicion(){
		if(usuario_ligas != null && usuario_ligas.length() != 0) return usuario_ligas.optInt("posicion");
		return -1;
	}

	public int getUserId(){return usuario.optInt("id");}
	public String getCodigoSocio(){return usuario.optString("fan_code");}
	public long getLastDataRead(){return last_data_read;}
	public long getCountdownMegapremio() {
		// Example: a server value of 600 with 90,000 ms elapsed since the last update gives 600 -
		// 90 = 510 seconds.
		Long time = usuario.optLong("time_megapremio");
		time -= (System.currentTimeMillis()-last_data_read) / 1000;
		return time;
	}
	public int getNumBotellas(){return usuario.optInt("manten_ef");}

	////////////////////////////////////////////// SETTERS ///////////////////////////////////////////

	public void putPresupuesto(int cash){
		try {
			// A JSONException is discarded, so the budget may stay unchanged without any error
			// being reported.
			usuario.put("presupuesto", cash);
		} catch (JSONException e) {}
	}


	public String getIdioma(){
		return usuario.optString("idioma");
	}


	public JSONObject getPlantilla() {
		if(usuario.optJSONObject("plantilla") != null){
			return usuario.optJSONObject("plantilla");
		}else{
			return null;
		}

	}

	/**
	 * Unlike updateUsuario, this empties the existing list object in place, schedules no alarms
	 * and does not notify observers.
	 */
	public void setPlantilla(JSONObject p){
		if(p != null){
			try {
				usuario.putOpt("plantilla", p);
				plantilla.clear();
				Iterator<?> i = usuario.optJSONObject("plantilla").keys();
				while(i.hasNext()){
					Jugador j = new Jugador(usuario.optJSONObject("plantilla").optJSONObject((String) i.next()));
					plantilla.add(j);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void removeJugadorFromPlantillaLocally(Jugador jugador){
		plantilla.remove(jugador);
	}

	public int getNum_mensajes_no_leidos() {
		return num_mensajes_no_leidos;
	}
	public void setNum_mensajes_no_leidos(int num_mensajes_no_leidos) {
		this.num_mensajes_no_leidos = num_mensajes_no_leidos;
	}
	public int getOldEscudos() {
		return oldEscudos;
	}
	public void setOldEscudos(int oldEscudos) {
		this.oldEscudos = oldEscudos;
	}
	/**
	 * The setters without arguments take the current value from the user JSON as the new baseline
	 * for change detection.
	 */
	public void setOldEscudos() {
		this.oldEscudos = getEscudos();
	}
	public int getOldPresupuesto() {
		return oldPresupuesto;
	}
	public void setOldPresupuesto(int oldPresupuesto) {
		this.oldPresupuesto = oldPresupuesto;
	}
	public void setOldPresupuesto() {
		this.oldPresupuesto = getPresupuesto();
	}
	public int getOldTeamValue() {
		return oldTeamValue;
	}
	public void setOldTeamValue() {
		this.oldTeamValue = getTeamValue();
	}
	public int getOldEnergia() {
		return oldEnergia;
	}
	public void setOldEnergia(int oldEnergia) {
		this.oldEnergia = oldEnergia;
	}
	public void setOldEnergia() {
		this.oldEnergia = getEnergia();
	}
	public long getTime_promocion() {
		// Counts down from the stored value by the seconds elapsed since the last update, not
		// since this setter was called.
		return time_promocion - ((System.currentTimeMillis()-last_data_read) / 1000);
	}
	public void setTime_promocion(long time_promocion) {
		this.time_promocion = time_promocion;
	}
	public int getPromocionActiva() {
		return promocion_activa;
	}
	public void setPromocionActiva(int promocion_activa) {
		this.promocion_activa = promocion_activa;
		// Switching the promotion off also resets its time.
		if(promocion_activa == 0) setTime_promocion(0);
	}
	public long getTime_remaining_sprint() {
		return time_remaining_sprint;
	}
	public void setTime_remaining_sprint(long time_remaining_sprint) {
		this.time_remaining_sprint = time_remaining_sprint;
	}
	public void decTime_remaining_sprint() {
		time_remaining_sprint--;
	}
	private void triggerObservers(){
		// setChanged is required, because Observable.notifyObservers does nothing unless the
		// object is marked as changed.
		setChanged();
		notifyObservers();
	}


	public boolean isAvailableOfertaPrincipiante() {
		// True only when the key is present and equals 0; a missing key reads as 1.
		return usuario.optInt("oferta_principiante", 1) == 0;
	}


	//Pais del Manager
	public String getPaisAbreviatura(){
		return usuario.optString("pais");
	}

	public String getPais(){
		String abr = usuario.optString("pais");
		if(abr != null && abr.length() != 0){
			// Falls back to "-" when the code is empty or not found in Config.paises.
			if(Config.paises.get(abr) != null){
				return Config.paises.get(abr).nombre;
			}
		}
		return "-";
	}



	public Jugador getJugadorPlantilla(int id){
		// Linear scan of the shared squad; it returns the first player with a matching id, or
		// null.
		for(Jugador jugador : Usuario.getInstance().getListaPlantilla()){
			if(jugador.getId() == id){
				return jugador;
			}
		}
		return null;
	}

	public int getNumSolicitudesSocios() {
		return num_solicitudes_socios;
	}
	public void setNumSolicitudesSocios(int num_solicitudes_socios) {
		this.num_solicitudes_socios = num_solicitudes_socios;
	}
	public int getMax_jugadores_plantilla() {
		return max_jugadores_plantilla;
	}
	public void setMax_jugadores_plantilla(int max_jugadores_plantilla) {
		this.max_jugadores_plantilla = max_jugadores_plantilla;
	}
	public boolean isConnectedByFacebook() {
		return isConnectedByFacebook;
	}
	public void setConnectedByFacebook(boolean isConnectedByFacebook) {
		this.isConnectedByFacebook = isConnectedByFacebook;
	}



	public void checkLogrosPlantilla() {
		int nJugadores = getListaPlantilla().size();
		
		//Puntos Logros Google Play Games
		if(nJugadores >= 17){
			PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_fichajes17"));
		}
		if(nJugadores >= 19){
			PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_fichajes19"));
		}
		if(nJugadores >= 21){
			PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_fichajes21"));
		}
		if(nJugadores >= 23){
			PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_fichajes23"));
		}
		// Compared with the maximum stored during the last updateUsuario.
		if(nJugadores >= Usuario.getInstance().getMax_jugadores_plantilla()){
			PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_fichajes_todos"));
		}
	}
	public JSONArray getEquipamientos() {
		return equipamientos;
	}
}
