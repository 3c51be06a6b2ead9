/* Stand-in for the game's HTTP server, for running the app on this machine: missions (misiones.php).
 * op=asignar gives the user the next mission of gameserver-misiones.json while they have fewer than
 * config_misiones_max_num and are at least config_misiones_nivel_min; op=recompensa&id_mision pays a
 * completed one (tipo 1 coins, 2 cash, 5 experience) and takes it away. After every answered call,
 * counted() moves on the missions whose "cuenta" lists that call ("endpoint#op"), drops timed ones whose
 * time ran out and puts the user's missions, with their time left, into the reply's "usuario".
 * A mission is sent as data/Mision reads it: estado 1 new (no progress yet), 2 in progress, 3 complete. */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MisionesEndpoints {
	public static final String DATA_FILE = "/gameserver-misiones.json";
	private static final JSONArray CATALOGO = catalogo();

	/** What the server keeps about an account's missions beyond what it sends. */
	private static class Registro {
		int nextId = 1;
		/** id_mision of the missions already paid: each one is given once. */
		final Set<Integer> cobradas = new HashSet<Integer>();
		/** Instance id of a timed mission -> when its time runs out (ms). */
		final Map<Integer, Long> fin = new HashMap<Integer, Long>();
	}

	private static final Map<Account, Registro> registros = new WeakHashMap<Account, Registro>();

	static void register(GameServer s) {
		s.on("misiones", "asignar", true, MisionesEndpoints::asignar);
		s.on("misiones", "recompensa", true, MisionesEndpoints::recompensa);
	}

	static JSONObject asignar(Call c) throws JSONException {
		JSONObject config = c.state.data.getJSONObject("config");
		JSONObject misiones = misiones(c.account);
		if (c.account.getInt("nivel") < config.optInt("config_misiones_nivel_min"))
			return Call.error(1, c.state.text("alertas", "ups"), "Missions start at a higher level.");
		if (misiones.length() >= config.optInt("config_misiones_max_num"))
			return Call.error(1, c.state.text("alertas", "ups"), "You already have the most missions at once.");
		Registro r = registro(c.account);
		Set<Integer> tenidas = new HashSet<Integer>();
		for (Iterator<String> it = misiones.keys(); it.hasNext(); )
			tenidas.add(misiones.getJSONObject(it.next()).optInt("id_mision"));
		for (int i = 0; i < CATALOGO.length(); i++) {
			JSONObject d = CATALOGO.getJSONObject(i);
			int idMision = d.getInt("id_mision");
			if (tenidas.contains(idMision) || r.cobradas.contains(idMision))
				continue;
			int id = r.nextId++, tiempo = d.optInt("tiempo"), total = d.optInt("total", 1), progreso = Math.min(d.optInt("progreso"), total);
			JSONObject m = new JSONObject().put("id", id).put("id_mision", idMision).put("requisito", 0)
					.put("tiempo", tiempo).put("tutorial", d.optInt("tutorial")).put("recompensa", GameState.copy(d.getJSONArray("recompensa")))
					.put("mkt_inicio", 0).put("mkt_caduca", 0).put("mkt_param", 0)
					.put("titulo", d.optString("titulo")).put("texto", d.optString("texto"))
					.put("total", total).put("progreso", progreso).put("estado", estado(progreso, total)).put("tiempo_restante", tiempo);
			if (tiempo > 0)
				r.fin.put(id, System.currentTimeMillis() + tiempo * 1000L);
			misiones.put(String.valueOf(id), m);
			return c.ok();
		}
		return Call.error(1, c.state.text("alertas", "ups"), "There are no more missions for now.");
	}

	static JSONObject recompensa(Call c) throws JSONException {
		JSONObject misiones = misiones(c.account);
		int idMision = c.intParam("id_mision", -1);
		for (Iterator<String> it = misiones.keys(); it.hasNext(); ) {
			String key = it.next();
			JSONObject m = misiones.getJSONObject(key);
			if (m.optInt("id_mision") != idMision)
				continue;
			if (m.optInt("estado") != 3)
				return Call.error(1, c.state.text("alertas", "ups"), "This mission is not complete yet.");
			JSONArray premios = m.getJSONArray("recompensa");
			for (int i = 0; i < premios.length(); i++) {
				JSONObject p = premios.getJSONObject(i);
				if (p.optInt("tipo") == 5)
					c.account.add("experiencia", p.optInt("cantidad"));
				else
					c.state.credit(c.account, p);
			}
			misiones.remove(key);
			registro(c.account).cobradas.add(idMision);
			return c.ok();
		}
		return Call.error(1, c.state.text("alertas", "ups"), "You have no such mission.");
	}

	/**
	 * Called with every reply the server gives: counts a successful call towards the missions that count
	 * it, forgets timed missions whose time ran out before they were complete, and sends the user's
	 * missions with their time left in the reply's "usuario".
	 */
	static JSONObject counted(Call c, JSONObject reply) throws JSONException {
		Account a = c.account;
		JSONObject usuario = reply.optJSONObject("usuario");
		if (a == null && usuario != null)
			for (Account x : c.state.accounts)
				if (x.id == usuario.optInt("id"))
					a = x;
		if (a == null || a.usuario == null)
			return reply;
		JSONObject misiones = misiones(a);
		Registro r = registro(a);
		boolean ok = reply.optInt("status", -1) == 0;
		String llamada = c.endpoint + "#" + c.op;
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = misiones.keys(); it.hasNext(); )
			keys.add(it.next());
		for (String key : keys) {
			JSONObject m = misiones.getJSONObject(key);
			int estado = m.optInt("estado");
			Long fin = r.fin.get(m.optInt("id"));
			if (fin != null) {
				long quedan = Math.floorDiv(fin - System.currentTimeMillis(), 1000L);
				if (quedan < 0 && estado != 3) {
					misiones.remove(key);
					continue;
				}
				m.put("tiempo_restante", quedan);
			}
			if (ok && estado != 3 && cuenta(m.optInt("id_mision"), llamada)) {
				int progreso = Math.min(m.optInt("progreso") + 1, m.optInt("total"));
				m.put("progreso", progreso).put("estado", estado(progreso, m.optInt("total")));
			}
		}
		if (usuario != null && usuario.optInt("id") == a.id)
			usuario.put("misiones", GameState.copy(misiones));
		return reply;
	}

	private static int estado(int progreso, int total) {
		return progreso >= total ? 3 : progreso > 0 ? 2 : 1;
	}

	private static boolean cuenta(int idMision, String llamada) {
		for (int i = 0; i < CATALOGO.length(); i++) {
			JSONObject d = CATALOGO.optJSONObject(i);
			if (d.optInt("id_mision") == idMision) {
				JSONArray cuenta = d.optJSONArray("cuenta");
				for (int j = 0; cuenta != null && j < cuenta.length(); j++)
					if (llamada.equals(cuenta.optString(j)))
						return true;
			}
		}
		return false;
	}

	private static JSONObject misiones(Account a) throws JSONException {
		JSONObject m = a.usuario.optJSONObject("misiones");
		if (m == null) {
			m = new JSONObject();
			a.usuario.put("misiones", m);
		}
		return m;
	}

	private static synchronized Registro registro(Account a) {
		Registro r = registros.get(a);
		if (r == null)
			registros.put(a, r = new Registro());
		return r;
	}

	private static JSONArray catalogo() {
		try (InputStream in = MisionesEndpoints.class.getResourceAsStream(DATA_FILE)) {
			if (in == null)
				throw new IOException(DATA_FILE + " is not on the class path");
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("misiones");
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
