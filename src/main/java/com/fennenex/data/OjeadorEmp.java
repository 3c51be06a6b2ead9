/*
 * Reads the nivel of the entry keyed "3" in the empleados object; nivel stays 0 when the object or
 * that entry is missing.
 */
package com.fennenex.data;

import org.json.JSONObject;

public class OjeadorEmp {
	private static int ID_TIPO_OJEADOR = 3;
	private int nivel;

	public OjeadorEmp(JSONObject empleados) {
		if (empleados != null && empleados.optJSONObject("" + ID_TIPO_OJEADOR) != null)
			this.setNivel(empleados.optJSONObject("" + ID_TIPO_OJEADOR).optInt("nivel"));
	}

	public int getNivel() {
		return nivel;
	}

	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
}
