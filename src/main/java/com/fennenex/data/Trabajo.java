/*
 * Builds a job entry from a JSON object. Scalar fields are copied with org.json opt accessors, and
 * the recompensa array is kept as it is. Both recompensa and the optional recompensa_trabajo array
 * are then scanned for entries of tipo 1, 2 and 5, which fill the coins, cash and experience
 * fields; the second array fills the _total variants. tiempo_restante is stored as received, and
 * only decCountdownTrabajo or its setter change it afterwards; nothing here ties it to the clock.
 */
package com.fennenex.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class Trabajo {
	
	/**
	 * Job state codes, 0 to 2.
	 */
	public static final int STATE_FREE = 0;
	public static final int STATE_IN_PROGRESS = 1;
	public static final int STATE_COMPLETE = 2;
	int id;
	int estado;
	String nombre;
	String nombre_trabajo;
	int nivel;
	int progreso_nivel;
	int requisito_nivel;
	int coste_energia;
	JSONArray recompensa;
	/**
	 * Amounts per tipo taken from the recompensa array; each stays 0 when no entry of its tipo
	 * exists.
	 */
	int recompensa_coins;
	int recompensa_cash;
	int recompensa_exp;
	
	/**
	 * The same amounts taken from the recompensa_trabajo array, left at 0 when that array is
	 * absent.
	 */
	int recompensa_coins_total;
	int recompensa_cash_total;
	int recompensa_exp_total;
	int tiempo_trabajo;
	int jugador;
	int recompensa_trabajo;
	int tiempo_restante;
	int coste_terminar;
	boolean maximo_nivel;
	int finalizado;
	
	
	/**
	 * Leaves every field at 0, false or null.
	 */
	public Trabajo(){};
	
	public Trabajo(JSONObject t) 
	{
		this.id= t.optInt("id");
		this.estado = t.optInt("estado");
		this.nombre = t.optString("nombre");
		this.nombre_trabajo = t.optString("nombre_trabajo");
		this.nivel = t.optInt("nivel");
		
		this.progreso_nivel = t.optInt("progreso_nivel"); 
		this.requisito_nivel = t.optInt("requisito_nivel"); 
		this.coste_energia = t.optInt("coste_energia");
		this.recompensa = t.optJSONArray("recompensa"); 
		int i; 
		JSONObject j;
		// The input must carry a recompensa array, because its length is read directly.
		for(i=0;i<t.optJSONArray("recompensa").length();i++)
		{
			j = t.optJSONArray("recompensa").optJSONObject(i);
			// Integer.parseInt("1") is simply 1. Each matching entry overwrites its field, so with
			// two tipo 1 entries the later cantidad wins, and other tipos are ignored. For
			// example, [{tipo:1,cantidad:50},{tipo:5,cantidad:10}] gives coins 50 and exp 10 and
			// leaves cash at 0.
			if(j.optInt("tipo") == Integer.parseInt("1"))
			{
				this.recompensa_coins = j.optInt("cantidad");
			}else
			if(j.optInt("tipo") == Integer.parseInt("2"))
			{
				this.recompensa_cash = j.optInt("cantidad");
			}else
			if(j.optInt("tipo") == Integer.parseInt("5"))
			{
				this.recompensa_exp = j.optInt("cantidad");
			}
		}
		
		// This array is optional; without it the _total fields stay 0.
		if(t.optJSONArray("recompensa_trabajo")!=null)
		{
			for(i=0;i<t.optJSONArray("recompensa_trabajo").length();i++)
			
			{
				j = t.optJSONArray("recompensa_trabajo").optJSONObject(i);
				if(j.optInt("tipo") == Integer.parseInt("1"))
				{
					this.recompensa_coins_total = j.optInt("cantidad");
				}else
				if(j.optInt("tipo") == Integer.parseInt("2"))
				{
					this.recompensa_cash_total = j.optInt("cantidad");
				}else
				if(j.optInt("tipo") == Integer.parseInt("5"))
				{
					this.recompensa_exp_total = j.optInt("cantidad");
				}
			}
		}
		
		this.tiempo_trabajo = t.optInt("tiempo_trabajo"); 
		this.jugador = t.optInt("jugador"); 
		this.recompensa_trabajo = t.optInt("recompensa_trabajo"); 
		this.tiempo_restante = t.optInt("tiempo_restante"); 
		this.coste_terminar = t.optInt("coste_terminar"); 
		// Only an exact 1 marks the top level; a missing key or any other value gives false.
		this.maximo_nivel =  (t.optInt("maximo_nivel") == 1) ? true: false; 
		this.finalizado = t.optInt("");
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getEstado() {
		return estado;
	}
	public void setEstado(int estado) {
		this.estado = estado;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getNombre_trabajo() {
		return nombre_trabajo;
	}
	public void setNombre_trabajo(String nombre_trabajo) {
		this.nombre_trabajo = nombre_trabajo;
	}
	
	public int getNivel() {
		return nivel;
	}
	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
	public int getProgreso_nivel() {
		return progreso_nivel;
	}
	public void setProgreso_nivel(int progreso_nivel) {
		this.progreso_nivel = progreso_nivel;
	}
	public int getRequisito_nivel() {
		return requisito_nivel;
	}
	public void setRequisito_nivel(int requisito_nivel) {
		this.requisito_nivel = requisito_nivel;
	}
	public int getCoste_energia() {
		return coste_energia;
	}
	public void setCoste_energia(int coste_energia) {
		this.coste_energia = coste_energia;
	}
	public JSONArray getRecompensa() {
		return recompensa;
	}
	public void setRecompensa(JSONArray recompensa) {
		this.recompensa = recompensa;
	}
	public int getTiempo_trabajo() {
		return tiempo_trabajo;
	}
	public void setTiempo_trabajo(int tiempo_trabajo) {
		this.tiempo_trabajo = tiempo_trabajo;
	}
	public int getJugador() {
		return jugador;
	}
	public void setJugador(int jugador) {
		this.jugador = jugador;
	}
	public int getRecompensa_trabajo() {
		return recompensa_trabajo;
	}
	public void setRecompensa_trabajo(int recompensa_trabajo) {
		this.recompensa_trabajo = recompensa_trabajo;
	}
	public int getTiempo_restante() {
		return tiempo_restante;
	}
	public void setTiempo_restante(int tiempo_restante) {
		this.tiempo_restante = tiempo_restante;
	}
	public int getCoste_terminar() {
		return coste_terminar;
	}
	public void setCoste_terminar(int coste_terminar) {
		this.coste_terminar = coste_terminar;
	}
	public boolean isMaximo_nivel() {
		return maximo_nivel;
	}
	public void setMaximo_nivel(boolean maximo_nivel) {
		this.maximo_nivel = maximo_nivel;
	}
	public int getFinalizado() {
		return finalizado;
	}
	public void setFinalizado(int finalizado) {
		this.finalizado = finalizado;
	}
	
	/**
	 * Lowers the remaining time by one with no floor, so calls past 0 make it negative.
	 */
	public void decCountdownTrabajo() {
		this.tiempo_restante--;
	}
	public int getRecompensa_cash() {
		return recompensa_cash;
	}
	public void setRecompensa_cash(int recompensa_cash) {
		this.recompensa_cash = recompensa_cash;
	}
	public int getRecompensa_exp() {
		return recompensa_exp;
	}
	public void setRecompensa_exp(int recompensa_exp) {
		this.recompensa_exp = recompensa_exp;
	}
	public int getRecompensa_coins() {
		return recompensa_coins;
	}
	public void setRecompensa_coins(int recompensa_coins) {
		this.recompensa_coins = recompensa_coins;
	}

	public int getRecompensa_cash_total() {
		return recompensa_cash_total;
	}

	public void setRecompensa_cash_total(int recompensa_cash_total) {
		this.recompensa_cash_total = recompensa_cash_total;
	}

	public int getRecompensa_exp_total() {
		return recompensa_exp_total;
	}

	public void setRecompensa_exp_total(int recompensa_exp_total) {
		this.recompensa_exp_total = recompensa_exp_total;
	}

	public int getRecompensa_coins_total() {
		return recompensa_coins_total;
	}

	public void setRecompensa_coins_total(int recompensa_coins_total) {
		this.recompensa_coins_total = recompensa_coins_total;
	}
}
