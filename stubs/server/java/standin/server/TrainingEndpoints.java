/* Stand-in for the game's HTTP server, for running the app on this machine: training and improving
 * players (entrenar.php op=entrena|termina|quita, mejorar_jugador.php op=mejora|termina). The server keeps
 * when each player's training or improvement ends; refresh() runs before every call and writes the time
 * left into that player of "usuario.plantilla", with the ef training has given back, and ends the
 * improvements whose time is up (nivel + 1, and the value the app works out for that level). A player in
 * training has entrenando=1 and convocado 4, one improving convocado 3; both get their previous convocado
 * back at the end (quita, or when improved).
 * Times are those the app shows: training lasts until ef is 100, at config_velocidad_entrenamiento ef per
 * minute (SlotTraining.updateEFPlayer); improving to level n lasts the sum over k = 1..n of
 * (101 - k/2) * k * config_mejora_base_tiempos s (SlotManagerImprove.getTotalTimeImprove). Finishing now
 * costs a coin per started 1800 s of training left, or per started 600 s of improvement left. */
package standin.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wires the five training and improvement operations into GameServer and keeps one Plan per player
 * in a per-account map, held in a WeakHashMap keyed by Account. The start handlers check the
 * player's convocado and entrenando flags and the coach's free slots, then store a Plan with its
 * end time in milliseconds and mark the player. A Plan holds only its end time, and refresh turns
 * that into seconds left through secsLeft and writes them into the roster. termina moves the end
 * time to now and calls refresh itself, and refresh drops plans whose player is no longer in the
 * roster.
 */
public class TrainingEndpoints {
	/** A player's training (mejora false) or improvement: when it ends (ms), his convocado before it, ef per minute. */
	private static class Plan {
		final boolean mejora;
		final int convocado;
		final double velocidad;
		long fin;

		Plan(boolean mejora, int convocado, double velocidad, long fin) {
			this.mejora = mejora;
			this.convocado = convocado;
			this.velocidad = velocidad;
			this.fin = fin;
		}
	}

	/** Per account: roster id -> the player's plan. */
	private static final Map<Account, Map<Integer, Plan>> planes = new WeakHashMap<Account, Map<Integer, Plan>>();

	static void register(GameServer s) {
		s.on("entrenar", "entrena", true, TrainingEndpoints::entrena);
		s.on("entrenar", "termina", true, c -> termina(c, false));
		s.on("entrenar", "quita", true, TrainingEndpoints::quita);
		s.on("mejorar_jugador", "mejora", true, TrainingEndpoints::mejora);
		s.on("mejorar_jugador", "termina", true, c -> termina(c, true));
	}

	/** jugador (roster id), posicion_entrenando (1..the coach's huecos_entrenamiento). */
	static JSONObject entrena(Call c) throws JSONException {
		JSONObject j = jugador(c);
		if (j == null || j.optInt("entrenando") == 1 || j.optInt("convocado") == 5)
			return c.error("error", "error_generico");
		if (j.optInt("convocado") == 3)
			return Call.error(1, c.state.text("alertas", "ups"), text(c, "msg_ko_entrenar_mejorando", j));
		int huecos = coach(c).optInt("huecos_entrenamiento"), pos = c.intParam("posicion_entrenando", 0);
		if (pos < 1 || pos > huecos || count(c.account, false) >= huecos)
			return Call.error(607, c.state.text("seccion", "contratar_entrenador"), "Your coach has no free training slot.");
		double velocidad = Double.parseDouble(c.state.data.getJSONObject("config").optString("config_velocidad_entrenamiento", "1"));
		long secs = (long) Math.ceil((100 - j.optInt("ef")) * 60 / velocidad), now = System.currentTimeMillis();
		planes(c.account).put(j.getInt("id"), new Plan(false, j.optInt("convocado"), velocidad, now + secs * 1000));
		j.put("entrenando", 1).put("convocado", 4).put("inicio_entrenamiento", now / 1000).put("countdown_entrenamiento", secs);
		return c.ok();
	}

	/** jugador: takes him out of training (ef as far as it got), or collects him once trained. */
	static JSONObject quita(Call c) throws JSONException {
		JSONObject j = jugador(c);
		Plan p = j == null ? null : planes(c.account).get(j.getInt("id"));
		if (p == null || p.mejora)
			return c.error("error", "error_generico");
		planes(c.account).remove(j.getInt("id"));
		j.put("entrenando", 0).put("convocado", p.convocado).put("countdown_entrenamiento", 0).put("inicio_entrenamiento", 0);
		return c.ok();
	}

	/** jugador (roster id, on the bench), posicion_mejorando (1..the coach's huecos_mejora). */
	static JSONObject mejora(Call c) throws JSONException {
		JSONObject j = jugador(c);
		if (j == null || j.optInt("convocado") == 3 || j.optInt("convocado") == 5)
			return c.error("error", "error_generico");
		if (j.optInt("entrenando") == 1)
			return Call.error(1, c.state.text("alertas", "ups"), text(c, "msg_ko_mejorar_entrenando", j));
		if (j.optInt("id_pos_campo") != 0)
			return Call.error(1, c.state.text("alertas", "ups"), text(c, "msg_ko_mejorar_alineados", j));
		JSONObject coach = coach(c);
		int huecos = coach.optInt("huecos_mejora"), pos = c.intParam("posicion_mejorando", 0);
		if (j.optInt("nivel") >= coach.optInt("max_nivel_mejora"))
			return Call.error(607, c.state.text("seccion", "contratar_entrenador"),
					c.state.text("alertas", "jugador_maximo_nivel").replace("$$$", nombre(j)));
		if (pos < 1 || pos > huecos || count(c.account, true) >= huecos)
			return Call.error(607, c.state.text("seccion", "contratar_entrenador"), "Your coach has no free improvement slot.");
		int base = c.state.data.getJSONObject("config").optInt("config_mejora_base_tiempos"), secs = 0;
		for (int k = 1; k <= j.optInt("nivel") + 1; k++)
			secs += (101 - k / 2) * k * base;
		planes(c.account).put(j.getInt("id"), new Plan(true, j.optInt("convocado"), 0, System.currentTimeMillis() + secs * 1000L));
		j.put("convocado", 3).put("countdown_mejora", secs).put("tiempo_mejora", secs);
		return c.ok();
	}

	/** jugador: ends his training (ef 100, he stays in his slot to be collected) or improvement now, for coins. */
	static JSONObject termina(Call c, boolean mejora) throws JSONException {
		JSONObject j = jugador(c);
		Plan p = j == null ? null : planes(c.account).get(j.getInt("id"));
		if (p == null || p.mejora != mejora)
			return c.error("error", "error_generico");
		int coste = (int) Math.ceil(secsLeft(p) / (mejora ? 600.0 : 1800.0));
		if (c.account.getInt("escudos") < coste)
			return c.error("error", "msg_ko_escudos");
		c.account.add("escudos", -coste);
		p.fin = System.currentTimeMillis();
		refresh();
		return c.ok();
	}

	/** Writes every plan's time left into its player; ends the improvements whose time is up. */
	static void refresh() {
		for (Map.Entry<Account, Map<Integer, Plan>> e : planes.entrySet()) {
			JSONObject plantilla = e.getKey().usuario.optJSONObject("plantilla");
			for (Iterator<Map.Entry<Integer, Plan>> it = e.getValue().entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<Integer, Plan> pe = it.next();
				JSONObject j = plantilla == null ? null : plantilla.optJSONObject(String.valueOf(pe.getKey()));
				Plan p = pe.getValue();
				long left = secsLeft(p);
				try {
					if (j == null) {
						it.remove();
					} else if (!p.mejora) {
						j.put("countdown_entrenamiento", left).put("ef", (int) (100 - p.velocidad / 60 * left));
					} else if (left > 0) {
						j.put("countdown_mejora", left);
					} else {
						int nivel = j.optInt("nivel") + 1, pct = pct(nivel), puntos = (int) (pct / 100d * j.optInt("fantasy_ptos"));
						j.put("nivel", nivel).put("fantasy_pct", pct).put("fantasy_nivel", puntos)
								.put("fantasy_total", j.optInt("fantasy_ef") + j.optInt("fantasy_ptos") + j.optInt("fantasy_vg") + puntos)
								.put("convocado", p.convocado).put("countdown_mejora", 0).put("tiempo_mejora", 0);
						it.remove();
					}
				} catch (JSONException x) {
					throw new IllegalStateException(x);
				}
			}
		}
	}

	/** The level bonus in % of fantasy_ptos, as the app works it out (SlotImprove.getLevelMultiplierWithLevel). */
	private static int pct(int nivel) {
		int range = (int) (Math.floor(nivel / 10d) + 1);
		double multiplier = range >= 3 ? .1 : .05;
		multiplier *= nivel;
		multiplier -= (range < 3 ? .05 : 1);
		return (int) (100 * multiplier);
	}

	private static long secsLeft(Plan p) {
		return Math.max(0, (long) Math.ceil((p.fin - System.currentTimeMillis()) / 1000.0));
	}

	private static int count(Account a, boolean mejora) {
		int n = 0;
		for (Plan p : planes(a).values())
			if (p.mejora == mejora)
				n++;
		return n;
	}

	private static Map<Integer, Plan> planes(Account a) {
		Map<Integer, Plan> m = planes.get(a);
		if (m == null)
			planes.put(a, m = new HashMap<Integer, Plan>());
		return m;
	}

	private static JSONObject jugador(Call c) {
		return c.account.usuario.optJSONObject("plantilla").optJSONObject(c.param("jugador"));
	}

	/** The coach's habilidades {huecos_entrenamiento, huecos_mejora, max_nivel_mejora}. */
	private static JSONObject coach(Call c) {
		return c.account.empleados.optJSONObject("1").optJSONObject("habilidades");
	}

	private static String nombre(JSONObject j) {
		return j.optString("nombre") + " " + j.optString("apellidos");
	}

	private static String text(Call c, String key, JSONObject j) {
		return c.state.text("error", key).replace("$$$", nombre(j));
	}
}
