/*
 * Plain data holder for a request record: an id, a time string, an int date, type and item ids, a
 * request kind, a request string and a delivery flag. The full constructor sets all of these but
 * leaves amigo null and tick false, which only their setters change. The empty constructor leaves
 * every field at its default.
 */
package com.fennenex.data;

public class PeticionFB {
	
	/**
	 * Two kind codes, 1 and 2.
	 */
	public static final int K_TIPO_PETICION_RECIBIDA = 1;
	public static final int K_TIPO_PETICION_RECOGER = 2;
	int id;
	String tiempo;
	int fecha;
	int tipo;
	int item_id;
	int tipoPeticion;
	String fb_request;
	boolean paraEntregar;
	/**
	 * Set by neither constructor; stays null until setAmigo is called.
	 */
	AmigoFB amigo;
	/**
	 * Starts false in both constructors.
	 */
	boolean tick;
	
	
	public PeticionFB(int id, String tiempo, int fecha, int tipo, int item_id, int tipoPeticion, String fb_request,boolean paraEntregar)
	{
		this.id = id;
		this.tiempo = tiempo;
		this.fecha = fecha;
		this.tipo = tipo;
		this.item_id = item_id;
		this.tipoPeticion = tipoPeticion;
		this.fb_request = fb_request;
		this.paraEntregar = paraEntregar;
		
	}
	
	public PeticionFB() {
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTiempo() {
		return tiempo;
	}

	public void setTiempo(String tiempo) {
		this.tiempo = tiempo;
	}

	public int getFecha() {
		return fecha;
	}

	public void setFecha(int fecha) {
		this.fecha = fecha;
	}

	public int getTipo() {
		return tipo;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public int getTipoPeticion() {
		return tipoPeticion;
	}

	public void setTipoPeticion(int tipoPeticion) {
		this.tipoPeticion = tipoPeticion;
	}

	public String getFb_request() {
		return fb_request;
	}

	public void setFb_request(String fb_request) {
		this.fb_request = fb_request;
	}

	public boolean isParaEntregar() {
		return paraEntregar;
	}

	public void setParaEntregar(boolean paraEntregar) {
		this.paraEntregar = paraEntregar;
	}


	public AmigoFB getAmigo() {
		return amigo;
	}


	public void setAmigo(AmigoFB amigo) {
		this.amigo = amigo;
	}


	public boolean isTick() {
		return tick;
	}


	public void setTick(boolean tick) {
		this.tick = tick;
	}
	
}
