/*
 * Callback that receives the chosen player id and its job.
 */
package com.fennenex.core.city;

import com.fennenex.data.Trabajo;

public interface InsertCityPlayerListener {
	public void anyadirJugador(int id, Trabajo trabajo);
}
