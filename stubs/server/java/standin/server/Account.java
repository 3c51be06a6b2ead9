/* Stand-in for the game's HTTP server, for running the app on this machine: one player account as the
 * stand-in keeps it in memory. "usuario" is the user object exactly as it is sent to the app (the app
 * replaces its whole user with it); the other fields are the server's own records about the account. */
package standin.server;

import java.time.LocalDate;

import org.json.JSONObject;

public class Account {
	public final int id;
	/** The current session ticket; a new one is handed out at each login, the old one stops working. */
	public String ticket = "";
	/** Facebook user id when the account was made or logged in with Facebook, "" otherwise. */
	public String idFb = "";
	public JSONObject usuario;
	/** Employees keyed "1" coach, "2" finance director, "3" scout. */
	public JSONObject empleados;
	/** Daily bonus: {day_inRow, hasRecibidoHoy, bonus[4]{tipo, cantidad, desc, recogido}}. */
	public JSONObject daily;
	/** Day of the last collected daily bonus, null before the first one. */
	public LocalDate dailyCollected;

	public Account(int id) {
		this.id = id;
	}

	public int getInt(String key) {
		return usuario.optInt(key);
	}

	public void put(String key, Object value) {
		try {
			usuario.put(key, value);
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Adds amount to a numeric field of the user object (presupuesto, escudos, experiencia...). */
	public void add(String key, int amount) {
		put(key, usuario.optInt(key) + amount);
	}
}
