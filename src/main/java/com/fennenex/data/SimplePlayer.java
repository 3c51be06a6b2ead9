/*
 * Light player record built from a JSON player object that also serves as a Comparator, ordering
 * players by idPosCampo with the lowest first.
 */
package com.fennenex.data;

import java.util.Comparator;

import org.json.JSONObject;

public class SimplePlayer implements Comparator<SimplePlayer>
{
	public String name;
	public String lastName;
	public int posicion;
	public int id;
	public int idPosCampo;
	
	public SimplePlayer(JSONObject JSONPlayer)
	{
		id = JSONPlayer.optInt("id");
		name = JSONPlayer.optString("nombre");
		posicion = JSONPlayer.optInt("posicion");
		idPosCampo = JSONPlayer.optInt("id_pos_campo");
		lastName = JSONPlayer.optString("apellidos");
	}

	public SimplePlayer() {
		
	}

	@Override
	public int compare(SimplePlayer sP1, SimplePlayer sP2) {
		// Plain comparisons rather than subtraction, so no values can overflow: idPosCampo 3
		// against 7 gives -1, and equal values give 0.
		return sP1.idPosCampo<sP2.idPosCampo?-1:sP1.idPosCampo>sP2.idPosCampo?1:0;
	}	
}
