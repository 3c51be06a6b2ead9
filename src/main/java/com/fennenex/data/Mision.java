/*
 * Holds one mission read from a JSON object: state and type codes, progress counters, a reward
 * array and a countdown. The constructor copies each field with org.json opt accessors, so a
 * missing key leaves 0, false, an empty string or a null array. The countdown is kept as seconds
 * plus the wall-clock moment they were taken. getTiempo_restante subtracts the whole seconds
 * elapsed since then, and setTiempo_restante restarts that moment.
 */
package com.fennenex.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class Mision 
{
	/**
	 * Mission state codes, numbered 0 to 3 from none to complete.
	 */
	public static int k_MISSION_STATE_NONE = 0,
					  k_MISSION_STATE_NEW = 1, 
					  k_MISSION_STATE_IN_PROGRESS = 2, 
					  k_MISSION_STATE_COMPLETE = 3;
	
	/**
	 * Mission type codes in three ranges: 1 to 10 for the tutorial types, 100 to 112, and 200 to
	 * 201.
	 */
	public static int kTipoMisionTutorialAlineacion = 1, 
					  kTipoMisionTutorialEntrenar = 2, 
					  kTipoMisionTutorialFans = 3, 
					  kTipoMisionTutorialReto = 4, 
					  kTipoMisionTutorialBanco = 5, 
					  kTipoMisionTutorialTorneo = 6,
					  kTipoMisionTutorialMejorar = 7, 
					  kTipoMisionTutorialTrabajos = 8, 
					  kTipoMisionTutorialEmpleado = 9, 
					  kTipoMisionTutorialEquipamiento = 10,
					  kTipoMisionGanaXRetos = 100, 
					  kTipoMisionMejoraXJugadores = 101, 
					  kTipoMisionEntrenaXJugadores = 102, 
					  kTipoMisionGanaXTorneo = 103,
					  kTipoMisionEntraXDias = 104, 
					  kTipoMisionConsigueXFans = 105, 
					  kTipoMisionCompletaXTrabajos = 106,
					  kTipoMisionGanaJornadaXTorneo = 107, 
					  kTipoMisionJugarXRetos = 108,
					  kTipoMisionComprarXEquipamiento = 109,
					  kTipoMisionFicharXJugadores = 110,
					  kTipoMisionComprarPresupuesto = 111,
					  kTipoMisionComprarCoins = 112,
					  kTipoMisionGanaXRetosEquipoX = 200,
					  kTipoMisionGanaXExperiencia = 201;
	
	/**
	 * Wall-clock milliseconds at which tiempo_restante was last set, by the constructor or the
	 * setter; elapsed time is measured from here.
	 */
	private long last_update = 0;
	/**
	 * Remaining seconds as of last_update, not as of now; getTiempo_restante gives the live value.
	 */
	private int tiempo_restante;
	private int id,
			    id_mision,
			    requisito,
			    tiempo,			    
			    mkt_inicio, 
			    mkt_caduca, 
			    mkt_param,
			    estado,
			    total,
			    progreso;
	/**
	 * activo is not read from JSON, so it stays false until setActivo is called.
	 */
	private boolean tutorial, activo;
	private String titulo,
				   texto;
	private JSONArray recompensa;
	
	public Mision(JSONObject m) {
		
		this.id = m.optInt("id");
		this.id_mision = m.optInt("id_mision");
		this.requisito = m.optInt("requisito");
		this.tiempo = m.optInt("tiempo");
		// Only an exact 1 counts as true; a missing key, 0 or any other number gives false.
		this.tutorial = (m.optInt("tutorial") == 1)?true:false;
		this.recompensa = m.optJSONArray("recompensa");
		this.mkt_inicio = m.optInt("mkt_inicio");
		this.mkt_caduca = m.optInt("mkt_caduca");
		this.mkt_param = m.optInt("mkt_param");
		this.titulo = m.optString("titulo");
		this.texto = m.optString("texto");
		this.estado = m.optInt("estado");
		this.total = m.optInt("total");
		this.progreso = m.optInt("progreso");
		this.tiempo_restante = m.optInt("tiempo_restante");
		// Stamp the parse time so the remaining time read above counts down from now.
		last_update = System.currentTimeMillis();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId_mision() {
		return id_mision;
	}

	public void setId_mision(int id_mision) {
		this.id_mision = id_mision;
	}

	public int getRequisito() {
		return requisito;
	}

	public void setRequisito(int requisito) {
		this.requisito = requisito;
	}

	public int getTiempo() {
		return tiempo;
	}

	public void setTiempo(int tiempo) {
		this.tiempo = tiempo;
	}

	public boolean isTutorial() {
		return tutorial;
	}

	public void setTutorial(boolean tutorial) {
		this.tutorial = tutorial;
	}

	public boolean isActivo() {
		return activo;
	}

	public void setActivo(boolean activo) {
		this.activo = activo;
	}

	public JSONArray getRecompensa() {
		return recompensa;
	}

	public void setRecompensa(JSONArray recompensa) {
		this.recompensa = recompensa;
	}

	public int getMkt_inicio() {
		return mkt_inicio;
	}

	public void setMkt_inicio(int mkt_inicio) {
		this.mkt_inicio = mkt_inicio;
	}

	public int getMkt_caduca() {
		return mkt_caduca;
	}

	public void setMkt_caduca(int mkt_caduca) {
		this.mkt_caduca = mkt_caduca;
	}

	public int getMkt_param() {
		return mkt_param;
	}

	public void setMkt_param(int mkt_param) {
		this.mkt_param = mkt_param;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public int getEstado() {
		return estado;
	}

	public void setEstado(int estado) {
		this.estado = estado;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getProgreso() {
		return progreso;
	}

	public void setProgreso(int progreso) {
		this.progreso = progreso;
	}

	public int getTiempo_restante() {
		// Whole elapsed seconds are subtracted, truncated by integer division: with 120 stored and
		// 30500 ms elapsed, this returns 120 - 30 = 90. The result is not clamped and drops below
		// 0 once the time has run out.
		return (int) (tiempo_restante - ((System.currentTimeMillis() - last_update) / 1000));
	}

	public void setTiempo_restante(int tiempo_restante) {
		// Reset the reference time together with the value, or the old elapsed time would be taken
		// off the new value.
		last_update = System.currentTimeMillis();
		this.tiempo_restante = tiempo_restante;
	}
}
