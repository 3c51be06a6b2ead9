/* Stand-in for the game's HTTP server, for running the app on this machine: the game's data and every
 * account, in memory. It starts from the data file gameserver-data.json on the class path, where each
 * "{base}" is the server's own address (http://127.0.0.1:<port>/), so the CDN and page links in the
 * config point back at this server. */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fennenex.data.Config;
import com.fennenex.tools.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the game data and all accounts in memory: one JSON document read from the class path with
 * every "{base}" replaced, plus accounts indexed by device id, session ticket and Facebook id,
 * where an empty key always finds nothing. newTicket drops the old ticket from its index before
 * adding the new one, and logout clears the ticket and unbinds every device of the account. create
 * fills the nuevo_usuario template, numbering accounts by list size and squad players from a
 * counter shared with newRosterId, so roster ids never repeat across accounts. daily rolls the
 * bonus over only when read: collected yesterday at day_inRow 1 gives 2, while a missed day or
 * reaching 4 resets it to 0 with fresh rewards.
 */
public class GameState {
	public static final String DATA_FILE = "/gameserver-data.json";

	/** Sections: config, textos, nuevo_usuario, plantilla, empleados, daily_bonus, home. */
	public final JSONObject data;
	public final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Account> byDevice = new HashMap<String, Account>();
	private final Map<String, Account> byTicket = new HashMap<String, Account>();
	private final Map<String, Account> byFb = new HashMap<String, Account>();
	private int nextRosterId = 1;

	public GameState(String base) throws IOException, JSONException {
		InputStream in = GameState.class.getResourceAsStream(DATA_FILE);
		if (in == null)
			throw new IOException(DATA_FILE + " is not on the class path");
		try {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
		} finally {
			in.close();
		}
		// The GCM sender id goes out encoded, as the protocol's config keys do; the app decodes it (Config.add).
		data.getJSONObject("config").put("config_gcm_senderid", Functions.encriptar_chorizo(BackgroundEndpoints.SENDER_ID, Config.config_private_key_chorizo));
	}

	public static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	public static JSONArray copy(JSONArray a) throws JSONException {
		return new JSONArray(a.toString());
	}

	/** A text of the "textos" section, as the app's Lang.get would show it. */
	public String text(String section, String key) {
		JSONObject s = data.optJSONObject("textos").optJSONObject(section);
		return s == null ? "" : s.optString(key);
	}

	/** The "datos" of configuracion_login.php: every config_* value, countries, franchises, languages, products and texts. */
	public JSONObject configDatos() throws JSONException {
		return copy(data.getJSONObject("config")).put("textos", copy(data.getJSONObject("textos")));
	}

	public JSONObject franchise(int id) {
		return data.optJSONObject("config").optJSONObject("config_todos_equipos").optJSONObject(String.valueOf(id));
	}

	// Accounts ------------------------------------------------------------------------------------------

	public Account byDevice(String deviceuid) {
		return deviceuid.length() == 0 ? null : byDevice.get(deviceuid);
	}

	public Account byTicket(String ticket) {
		return ticket.length() == 0 ? null : byTicket.get(ticket);
	}

	public Account byFacebook(String idFb) {
		return idFb.length() == 0 ? null : byFb.get(idFb);
	}

	/** Makes the device log in to this account from now on (configuracion_login.php). */
	public void bindDevice(String deviceuid, Account a) {
		if (deviceuid.length() > 0)
			byDevice.put(deviceuid, a);
	}

	public void bindFacebook(String idFb, Account a) throws JSONException {
		a.idFb = idFb;
		a.usuario.put("id_fb", idFb);
		a.usuario.getJSONObject("connect").getJSONObject("2").put("id_fb", idFb);
		byFb.put(idFb, a);
	}

	/** Starts a new session for the account: a new ticket, the previous one no longer works. */
	public String newTicket(Account a) {
		byTicket.remove(a.ticket);
		a.ticket = UUID.randomUUID().toString().replace("-", "");
		byTicket.put(a.ticket, a);
		return a.ticket;
	}

	/** Ends the session and forgets every device that logged in to the account. */
	public void logout(Account a) {
		byTicket.remove(a.ticket);
		a.ticket = "";
		byDevice.values().removeIf(x -> x == a);
	}

	/** A new account from the template "nuevo_usuario", with the starting squad, employees and daily bonus. */
	public Account create(String nombre, String pais, String idioma) throws JSONException {
		Account a = new Account(accounts.size() + 1);
		JSONObject u = copy(data.getJSONObject("nuevo_usuario"));
		u.put("id", a.id).put("nombre", nombre).put("pais", pais).put("fan_code", String.format("FAN%05d", a.id));
		if (idioma.length() > 0)
			u.put("idioma", idioma);
		JSONObject plantilla = new JSONObject();
		JSONArray squad = data.getJSONArray("plantilla");
		for (int i = 0; i < squad.length(); i++) {
			JSONObject j = copy(squad.getJSONObject(i)).put("id", nextRosterId++);
			plantilla.put(String.valueOf(j.getInt("id")), j);
		}
		u.put("plantilla", plantilla).put("team_value", TeamEndpoints.teamValue(plantilla));
		a.usuario = u;
		a.empleados = copy(data.getJSONObject("empleados"));
		a.daily = new JSONObject().put("day_inRow", 0).put("hasRecibidoHoy", 0).put("bonus", freshBonus());
		accounts.add(a);
		return a;
	}

	/** A roster id ("id" of a squad player) no player of any account has. */
	public int newRosterId() {
		return nextRosterId++;
	}

	private JSONArray freshBonus() throws JSONException {
		JSONArray bonus = copy(data.getJSONArray("daily_bonus"));
		for (int i = 0; i < bonus.length(); i++)
			bonus.getJSONObject(i).put("recogido", 0);
		return bonus;
	}

	// Home ----------------------------------------------------------------------------------------------

	/** What Home reads from "datos" on arrival and after escritorio.php: employees, daily bonus, and the extras of HomeEndpoints.datos. */
	public JSONObject homeDatos(Account a) throws JSONException {
		JSONObject d = copy(data.getJSONObject("home"));
		d.put("empleados", copy(a.empleados));
		d.put("daily", copy(daily(a)));
		HomeEndpoints.datos(a, d);
		return d;
	}

	/** The account's daily bonus for today: a new day after a collected one moves to the next base (4 in a row), a missed day starts again. */
	public JSONObject daily(Account a) throws JSONException {
		LocalDate today = LocalDate.now();
		if (a.dailyCollected != null && a.daily.optInt("hasRecibidoHoy") == 1 && !today.equals(a.dailyCollected)) {
			int day = a.daily.optInt("day_inRow") + 1;
			if (day >= 4 || !today.equals(a.dailyCollected.plusDays(1))) {
				day = 0;
				a.daily.put("bonus", freshBonus());
			}
			a.daily.put("day_inRow", day).put("hasRecibidoHoy", 0);
		}
		return a.daily;
	}

	/** Credits a reward {tipo 1 coins, 2 cash, cantidad} to the account. */
	public void credit(Account a, JSONObject premio) {
		if (premio.optInt("tipo") == 1)
			a.add("escudos", premio.optInt("cantidad"));
		else if (premio.optInt("tipo") == 2)
			a.add("presupuesto", premio.optInt("cantidad"));
	}
}
