/*
 * Declares refresh callbacks for an implementer. updateBanco, updateLiga and updateTorneos each
 * receive a JSONObject, and the other nine take no arguments.
 */
package com.fennenex.interfaces;

import org.json.JSONObject;

public interface InterfazDeRetorno {
	public void updateBanco(JSONObject data);
	public void updateEquipo();
	public void updateFBConnect();
	public void updateFinanzas();
	public void updateGPS();
	public void updateHeader();
	public void updateHome();
	public void updateLiga(JSONObject data);
	public void updateMejorarJugador();
	public void updateRivalesSprints();
	public void updateTorneos(JSONObject data);
	public void updateTeamInfoGeneralValues();
}
