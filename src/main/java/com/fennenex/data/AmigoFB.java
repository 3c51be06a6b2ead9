/*
 * Holds one friend entry (user id, fb_id, server, name, pack and current tournament). It is built
 * either from explicit values or from a JSON object, and it is written back to JSON with only
 * user_id, id_fb and server.
 */
package com.fennenex.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AmigoFB {
	int user_id;
	String fb_id;
	int server;
	String nombre;
	String packNumber;
	private int currentTournament;
	
	public AmigoFB(int user_id, String fb_id, int server, String nombre, String packNumber, int currentTournament) {
		super();
		this.user_id = user_id;
		this.fb_id = fb_id;
		this.server = server;
		this.nombre = nombre;
		this.packNumber = packNumber;
		this.currentTournament = currentTournament;
	}
	/**
	 * nombre is never set here, so it stays null until setNombre is called. Missing numeric keys
	 * become 0 through optInt, and missing string keys become empty through optString.
	 */
	public AmigoFB(JSONObject amigo) {
		super();
		this.user_id = amigo.optInt("id");
		this.fb_id = amigo.optString("id_fb");
		this.server = amigo.optInt("server");
		this.packNumber = amigo.optString("pack");
		this.currentTournament = amigo.optInt("torneo");
	}
	public AmigoFB() {
		
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getFb_id() {
		return fb_id;
	}
	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}
	public int getServer() {
		return server;
	}
	public void setServer(int server) {
		this.server = server;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	/**
	 * Output uses the key user_id while the JSON constructor reads id, so feeding this object back
	 * through that constructor gives user_id 0. pack, torneo and nombre are not written.
	 */
	public JSONObject getJSONAmigo(){
		JSONObject json=new JSONObject();
		try {
			json.accumulate("user_id", this.getUser_id());
			json.accumulate("id_fb", this.getFb_id());
			json.accumulate("server", this.getServer());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getPackNumber() {
		return packNumber;
	}

	public void setPackNumber(String packNumber) {
		this.packNumber = packNumber;
	}

	public int getCurrentTournament() {
		return currentTournament;
	}

}
