/*
 * Carries one equipment item's data read from a JSON object, plus three flags the caller sets:
 * whether it belongs to the general list, is a limited item, or is the empty choice that removes
 * equipment. Fields are read with opt accessors, so missing keys yield 0, false or an empty string
 * instead of an error, and a null object leaves them at Java defaults, with strings null. Every
 * field can be changed afterwards through its setter.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class Equipamiento 
{
	/**
	 * Named values for the kind code; nothing in this class compares tipo with them, so the JSON
	 * "tipo" is stored unchecked.
	 */
	public static final int TIPO_PASARELA = 0;
	public static final int TIPO_COINS = 1;
	public static final int TIPO_CASH = 2;
	
	private int id;
	private int min_nivel;
	private int tipo;
	private int coste;
	private String imagen;
	private int posicion;
	private int team_value;
	private boolean nuevo;
	private int partidos_valido;
	private String img_comun;
	private int contador;
	private boolean bloqueado;
	private String nombre;
	private String descripcion;
	private boolean limitado;
	private long fecha_limited;
	private int tipo_limitado;
	private boolean general;
	private int stock;
	/**
	 * Not read from JSON; it comes only from the constructor argument or setVacio.
	 */
	private boolean vacio;
	private String op;
	
	/**
	 * Clase para manejar los datos del equipamiento
	 * @param e JSON con los datos del equipamiento
	 * @param vacio True si es la opcion de quitarse el equipamiento
	 * @param limitado True si se trata del equipamiento limitado
	 */
	public Equipamiento(JSONObject e, boolean general, boolean limitado, boolean vacio)
	{
		if(e != null)
		{
			
			id  = 			    e.optInt("id");
			min_nivel  = 	    e.optInt("min_nivel");
			// Read only when the limitado argument is true; otherwise tipo_limitado stays 0 even
			// if the JSON holds "tipo_limited".
			if(limitado)
				tipo_limitado =		e.optInt("tipo_limited");
			tipo = 			    e.optInt("tipo");
			coste = 		    e.optInt("coste");
			imagen = 		    e.optString("imagen");
			posicion = 		    e.optInt("posicion");
			team_value = 	    e.optInt("team_value");
			// nuevo and bloqueado are true only for the number 1; for example 0, 2 or an absent
			// key all give false.
			nuevo = 			e.optInt("nuevo") == 1;
			partidos_valido =	e.optInt("partidos_valido");
			img_comun = 	    e.optString("img_comun");
			contador =  	    e.optInt("contador");
			bloqueado = 	    e.optInt("bloqueado") == 1;
			nombre = 		    e.optString("nombre");
			// The description is read from the key "desc", not "descripcion".
			descripcion = 		e.optString("desc");
			// Read with optLong, so an absent value becomes 0.
			fecha_limited =	    e.optLong("fecha_limited");
			stock = 			e.optInt("stock");
			op = e.optString("op");
		}
		// These three flags are set even when e is null, so an empty-slot entry can be built as
		// new Equipamiento(null, general, limitado, true).
		this.vacio = vacio;
		this.limitado = limitado;
		this.general = general;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMin_nivel() {
		return min_nivel;
	}
	public void setMin_nivel(int min_nivel) {
		this.min_nivel = min_nivel;
	}
	public int getTipo() {
		return tipo;
	}
	public void setTipo(int tipo) {
		this.tipo = tipo;
	}
	public int getCoste() {
		return coste;
	}
	public void setCoste(int coste) {
		this.coste = coste;
	}
	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
	public int getPosicion() {
		return posicion;
	}
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}
	public int getTeam_value() {
		return team_value;
	}
	public void setTeam_value(int team_value) {
		this.team_value = team_value;
	}
	public boolean isNuevo() {
		return nuevo;
	}
	public void setNuevo(boolean nuevo) {
		this.nuevo = nuevo;
	}
	public int getPartidos_valido() {
		return partidos_valido;
	}
	public void setPartidos_valido(int partidos_valido) {
		this.partidos_valido = partidos_valido;
	}
	public String getImg_comun() {
		return img_comun;
	}
	public void setImg_comun(String img_comun) {
		this.img_comun = img_comun;
	}
	public int getContador() {
		return contador;
	}
	public void setContador(int contador) {
		this.contador = contador;
	}
	public boolean isBloqueado() {
		return bloqueado;
	}
	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public boolean isLimitado() {
		return limitado;
	}
	public void setLimitado(boolean limitado) {
		this.limitado = limitado;
	}
	public boolean isGeneral() {
		return general;
	}
	public void setGeneral(boolean general) {
		this.general = general;
	}
	
	public long getFecha_limited() {
		return fecha_limited;
	}
	public void setFecha_limited(long fecha_limited) {
		this.fecha_limited = fecha_limited;
	}
	public int getStock() {
		return stock;
	}
	public void setStock(int stock) {
		this.stock = stock;
	}
	public boolean isVacio() {
		return vacio;
	}
	public void setVacio(boolean vacio) {
		this.vacio = vacio;
	}
	public String getOp() {
		return op;
	}
	public void setOp(String op) {
		this.op = op;
	}
	public int getTipo_limitado() {
		return tipo_limitado;
	}
	public void setTipo_limitado(int tipo_limitado) {
		this.tipo_limitado = tipo_limitado;
	}

	
}
