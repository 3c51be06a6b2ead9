/*
 * Reads the finance employee's level, name, upgrade flag, cost and limits from JSON, selecting
 * entry "2" of an employee map or, with soloEmpleado true, using the given object directly.
 * Without data the fields stay at 0, false and null; some can be overwritten later through
 * setters.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class FinanzasEmp 
{
	private static int ID_TIPO_FINANZAS = 2;
	
	private int max_nivel_instalaciones;
	private int millones_banco;
	private int max_trabajos;
	private boolean mejorable;
	private int max_socios;
	private int nivel;
	private String nombre;
	private int coste;
	private int tipo_coste;
	
	public FinanzasEmp(JSONObject empleados, boolean soloEmpleado)
	{
		JSONObject j;
		if(empleados != null)
		{
			if(soloEmpleado)
				j = empleados;
			else
				j = empleados.optJSONObject(""+ID_TIPO_FINANZAS);
			
			if(j != null)
			{
				// The four limits come from the nested "habilidades" object and the cost from
				// "coste"; both must exist whenever the entry does, since a chained optInt on a
				// null object throws.
				max_nivel_instalaciones = j.optJSONObject("habilidades").optInt("max_nivel_instalaciones");
				millones_banco = j.optJSONObject("habilidades").optInt("millones_banco");
				max_trabajos = j.optJSONObject("habilidades").optInt("max_trabajos");
				// True only when "mejorable" is exactly 1.
				mejorable = j.optInt("mejorable") == 1;
				max_socios = j.optJSONObject("habilidades").optInt("max_socios");
				nivel = j.optInt("nivel");
				nombre = j.optString("nombre");
				coste = j.optJSONObject("coste").optInt("cantidad");
				tipo_coste = j.optJSONObject("coste").optInt("tipo");
			}
		}
	}
	
	/**
	 * getMaxNivelInstalaciones, getMillonesBanco and getMaxSocios return the same fields as their
	 * underscore-named twins further down.
	 */
	public int getMaxNivelInstalaciones() {
		return max_nivel_instalaciones;
	}
	
	public int getMillonesBanco() {
		return millones_banco;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public boolean isMejorable()
	{
		return mejorable;
	}
	
	public void setMejorable(boolean mejorable) {
		this.mejorable = mejorable;
	}
	
	public int getCosteCantidad() {
		return coste;
	}
	
	public void setCoste(int coste) {
		this.coste = coste;
	}

	public int getTipoCoste() {
		return tipo_coste;
	}

	public void setTipo_coste(int tipo_coste) {
		this.tipo_coste = tipo_coste;
	}

	public int getMaxSocios() {
		return max_socios;
	}

	public int getMax_nivel_instalaciones() {
		return max_nivel_instalaciones;
	}

	public int getMillones_banco() {
		return millones_banco;
	}

	public int getMax_socios() {
		return max_socios;
	}

	public int getMax_trabajos() {
		return max_trabajos;
	}

	public void setMax_trabajos(int max_trabajos) {
		this.max_trabajos = max_trabajos;
	}

	public int getNivel() {
		return nivel;
	}

	
}
