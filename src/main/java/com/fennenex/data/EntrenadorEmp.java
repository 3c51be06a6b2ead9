/*
 * Reads one coach employee's level, name, images, upgrade flag, skill slots and cost from JSON.
 * The one-argument constructor picks entry "1" from a map of employees, while soloEmpleado true
 * treats the given object as that entry; a null map or a missing entry leaves every field at 0,
 * false or null.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class EntrenadorEmp 
{
	private static int ID_TIPO_ENTRENADOR = 1;
	
	private int nivel;
	private String nombre;
	private String imagen;
	private String imagen_mini;
	private boolean mejorable;
	
	private int huecos_mejora;
	private int max_nivel_mejora;
	private int huecos_entrenamiento;
	
	private int tipo_coste;
	private int cantidad;
	
	public EntrenadorEmp(JSONObject empleados)
	{
		this(empleados, false);
	}
	
	public EntrenadorEmp(JSONObject empleados, boolean soloEmpleado)
	{
		JSONObject j;
		if(empleados != null)
		{
			if(soloEmpleado)
				j = empleados;
			else
				j = empleados.optJSONObject(""+ID_TIPO_ENTRENADOR);

			if(j != null)
			{
				// Whenever the entry exists, "habilidades" and "coste" must be present too,
				// because optJSONObject returns null for a missing key and the chained optInt
				// would then throw NullPointerException.
				huecos_mejora = j.optJSONObject("habilidades").optInt("huecos_mejora");
				max_nivel_mejora = j.optJSONObject("habilidades").optInt("max_nivel_mejora");
				huecos_entrenamiento = j.optJSONObject("habilidades").optInt("huecos_entrenamiento");
				imagen = j.optString("imagen");
				imagen_mini = j.optString("imagen_mini");
				// True only when the value is exactly 1; an absent key or any other number gives
				// false.
				mejorable = j.optInt("mejorable") == 1;
				nivel = j.optInt("nivel");
				nombre = j.optString("nombre");
				tipo_coste = j.optJSONObject("coste").optInt("tipo");
				cantidad = j.optJSONObject("coste").optInt("cantidad");
			}
		}
	}
	
	public int getTipoCoste() {
		return tipo_coste;
	}
	
	public int getCosteCantidad() {
		return cantidad;
	}
	public boolean isMejorable() {
		return mejorable;
	}

	public int getNivel() {
		return nivel;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public int getHuecosMejora() {
		return huecos_mejora;
	}
	
	public int getMaxNivelMejora() {
		return max_nivel_mejora;
	}
	
	public int getHuecosEntrenamiento() {
		return huecos_entrenamiento;
	}
}
