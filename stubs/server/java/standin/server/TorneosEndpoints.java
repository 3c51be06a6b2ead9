/* Stand-in for the game's HTTP server, for running the app on this machine: tournaments (torneos.php).
 * Two worlds (0 special, 1 regular) of packs of five league tournaments each (ids pack*100+1..5; a pack with
 * torneos "0" is hidden). op=dame_datos gives the worlds, with id_pack the pack's tournaments, with id_torneo one
 * tournament; op=desbloquear_social&id_pack pays coste_acceso shields (status 3 when short), Facebook
 * requests (facebook.php tipo 7, itemId = pack) count as the pack's friends and unlock it at coste_peticion,
 * op=desbloquear_misiones gives the pack's unlock missions; op=disputar_jornada plays the account's match of
 * the current round with MatchEngine (the other ones by coin) and, after the last round, pays the prize of the
 * final position and starts the re-entry cooldown (Stars, the special world, plays 16-team playoffs: rounds
 * -6 to -3, the final, each a series of 3 games, one game a call; -10 once over or out); op=eliminar_cooldown pays coste_cooldown shields;
 * op=abandonar_torneo drops a running one. Shapes follow core/Torneos, TorneosMapa, TorneoEntrada,
 * TorneoInside, TorneoReward and controllers/TournamentMissionController. */
package standin.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorneosEndpoints {
	/** {id, nombre, mundo, coste_acceso, coste_peticion, misiones, oculto} of each pack, locked unless misiones < 0. */
	private static final Object[][] PACKS = { { 9, "Stars", 0, 0, 0, -1, 0 }, { 3, "Legends", 1, 0, 0, 0, 1 },
			{ 1, "Rookie", 1, 0, 0, -1, 0 }, { 2, "Veteran", 1, 30, 2, 1, 0 }, { 4, "Masters", 1, 30, 2, 0, 0 } };
	static final int COSTE_COOLDOWN = 5, COOLDOWN = 3600, JORNADAS = 3;
	private static final String[] BOTS = { "Bulls", "Sharks", "Eagles", "Hornets", "Rangers", "Comets", "Pilots", "Miners", "Storm",
			"Falcons", "Wolves", "Kings", "Owls", "Rockets", "Bears" };

	/** A tournament of the account: 0 running, 2 available; jornada 1..JORNADAS, JORNADAS+1 when over (playoffs: fase). */
	private static class Torneo {
		int estado = 2, jornada, fase = -6, jugados, trofeo, terminados, ganados[] = new int[4], perdidos[] = new int[4], favor[] = new int[4], contra[] = new int[4];
		long finCooldown;
		JSONObject jornadas = new JSONObject(), recompensa;
	}

	private static class Registro {
		final Set<Integer> abiertos = new HashSet<Integer>();
		final Map<Integer, Torneo> torneos = new HashMap<Integer, Torneo>();
		int ultimoPack;
	}

	private static final Map<Account, Registro> registros = new WeakHashMap<Account, Registro>();

	static void register(GameServer s) {
		s.on("torneos", "dame_datos", true, TorneosEndpoints::dameDatos);
		s.on("torneos", "desbloquear_social", true, TorneosEndpoints::desbloquearSocial);
		s.on("torneos", "desbloquear_misiones", true, TorneosEndpoints::desbloquearMisiones);
		s.on("torneos", "eliminar_cooldown", true, TorneosEndpoints::eliminarCooldown);
		s.on("torneos", "abandonar_torneo", true, TorneosEndpoints::abandonar);
		s.on("torneos", "disputar_jornada", true, TorneosEndpoints::disputar);
	}

	private static Registro registro(Account a) {
		return registros.computeIfAbsent(a, k -> new Registro());
	}

	private static Object[] pack(int id) {
		for (Object[] p : PACKS)
			if ((int) p[0] == id)
				return p;
		return null;
	}

	private static Torneo torneo(Account a, int id) {
		return registro(a).torneos.computeIfAbsent(id, k -> new Torneo());
	}

	/** Friends' Facebook ids that answered the account's requests for the pack (facebook.php tipo 7). */
	private static JSONArray amigos(Account a, int idPack) throws JSONException {
		JSONArray p = HomeEndpoints.peticiones(a), amigos = new JSONArray();
		Set<String> vistos = new HashSet<String>();
		for (int i = 0; i < p.length(); i++)
			if (p.getJSONObject(i).optInt("tipo") == 7 && p.getJSONObject(i).optInt("itemId") == idPack)
				for (int j = 0; j < p.getJSONObject(i).getJSONArray("amigos").length(); j++) {
					JSONObject f = p.getJSONObject(i).getJSONArray("amigos").getJSONObject(j);
					if (vistos.add(f.optString("id_fb")))
						amigos.put(f.optString("id_fb"));
				}
		return amigos;
	}

	/** The unlock mission's progress, 1 once Rookie's first tournament is finished. */
	private static int misionHecha(Account a) {
		return torneo(a, 101).terminados > 0 ? 1 : 0;
	}

	private static boolean abierto(Account a, Object[] p) throws JSONException {
		return (int) p[5] < 0 || registro(a).abiertos.contains((int) p[0]) || amigos(a, (int) p[0]).length() >= (int) p[4];
	}

	private static JSONObject packJson(Account a, Object[] p) throws JSONException {
		int id = (int) p[0];
		StringBuilder trofeos = new StringBuilder(), torneos = new StringBuilder();
		for (int k = 1; k <= 5; k++) {
			trofeos.append(k > 1 ? "," : "").append(torneo(a, id * 100 + k).trofeo);
			torneos.append(k > 1 ? "," : "").append(id * 100 + k);
		}
		boolean abierto = abierto(a, p);
		return new JSONObject().put("id", id).put("nombre", p[1]).put("nuevo", 0).put("bloqueado", abierto ? 0 : 2)
				.put("conferencia", id % 5).put("trofeos", trofeos.toString()).put("torneos", (int) p[6] == 1 ? "0" : torneos.toString())
				.put("coste_peticion", p[4]).put("coste_acceso", p[3]).put("amigos", amigos(a, id).join(",").replace("\"", ""))
				.put("total_misiones", Math.max(0, (int) p[5])).put("misiones_completadas", (int) p[5] > 0 ? misionHecha(a) : 0);
	}

	static JSONObject dameDatos(Call c) throws JSONException {
		Account a = c.account;
		if (!c.param("id_torneo").isEmpty())
			return c.ok(new JSONObject().put("torneo", torneoJson(a, c.intParam("id_torneo", 0))).put("recompensa", JSONObject.NULL));
		if (!c.param("id_pack").isEmpty()) {
			int idPack = c.intParam("id_pack", 0);
			Object[] p = pack(idPack);
			if (p == null || !abierto(a, p))
				return c.error("error", "error_generico");
			JSONArray torneos = new JSONArray();
			for (int k = 1; k <= 5; k++) {
				JSONObject t = torneoJson(a, idPack * 100 + k);
				torneos.put(t.put("estado", k > 1 && torneo(a, idPack * 100 + k - 1).trofeo == 0 && t.getInt("estado") != 0 ? 1 : t.getInt("estado")));
			}
			return c.ok(new JSONObject().put("torneos", torneos));
		}
		JSONArray mundos = new JSONArray();
		for (int m = 0; m < 2; m++) {
			JSONArray packs = new JSONArray();
			int trofeos = 0, ultimo = 0;
			for (Object[] p : PACKS)
				if ((int) p[2] == m) {
					if ((int) p[0] == registro(a).ultimoPack)
						ultimo = packs.length();
					JSONObject pj = packJson(a, p);
					packs.put(pj);
					for (String t : pj.getString("trofeos").split(","))
						trofeos += t.equals("0") ? 0 : 1;
				}
			mundos.put(new JSONObject().put("progreso", 1).put("trofeos_conseguidos", trofeos / 5.0).put("ultimo_pack", ultimo).put("packs", packs));
		}
		return c.ok(new JSONObject().put("mundos", mundos));
	}

	static JSONObject desbloquearSocial(Call c) throws JSONException {
		Object[] p = pack(c.intParam("id_pack", 0));
		if (p == null || abierto(c.account, p))
			return c.error("error", "error_generico");
		if (c.account.getInt("escudos") < (int) p[3])
			return Call.error(3, c.state.text("alertas", "ups"), "");
		c.account.add("escudos", -(int) p[3]);
		registro(c.account).abiertos.add((int) p[0]);
		return c.ok(new JSONObject());
	}

	/**
	 * The pack's unlock mission (id_mision 6, goes to Torneos): finishing Rookie's first tournament. Once it
	 * is complete the pack opens and the mission joins the user's missions, so misiones.php op=recompensa pays it.
	 */
	static JSONObject desbloquearMisiones(Call c) throws JSONException {
		int idPack = c.intParam("id_pack", 0);
		Object[] p = pack(idPack);
		if (p == null || (int) p[5] <= 0)
			return c.error("error", "error_generico");
		int progreso = misionHecha(c.account);
		JSONObject m = new JSONObject().put("id", 9000 + idPack).put("id_mision", 6).put("requisito", 0).put("tiempo", 0).put("tutorial", 0)
				.put("recompensa", new JSONArray().put(new JSONObject().put("tipo", 1).put("cantidad", 5)))
				.put("mkt_inicio", 0).put("mkt_caduca", 0).put("mkt_param", 0).put("titulo", "Rookie finisher")
				.put("texto", "Finish Rookie 1 to open " + p[1]).put("total", 1).put("progreso", progreso)
				.put("estado", progreso == 1 ? 3 : 1).put("tiempo_restante", 0);
		if (progreso == 1 && registro(c.account).abiertos.add(idPack)) {
			if (c.account.usuario.optJSONObject("misiones") == null)
				c.account.put("misiones", new JSONObject());
			c.account.usuario.getJSONObject("misiones").put("" + m.getInt("id"), GameState.copy(m));
		}
		return c.ok(new JSONObject().put("misiones_torneos", new JSONArray().put(m)));
	}

	static JSONObject eliminarCooldown(Call c) throws JSONException {
		int id = c.intParam("id_torneo", 0);
		Torneo t = torneo(c.account, id);
		if (t.finCooldown <= System.currentTimeMillis())
			return c.error("error", "error_generico");
		if (c.account.getInt("escudos") < COSTE_COOLDOWN)
			return Call.error(3, c.state.text("alertas", "ups"), "");
		c.account.add("escudos", -COSTE_COOLDOWN);
		t.finCooldown = 0;
		return c.ok(new JSONObject().put("torneo", torneoJson(c.account, id)));
	}

	static JSONObject abandonar(Call c) throws JSONException {
		int id = c.intParam("id_torneo", 0);
		Torneo t = torneo(c.account, id);
		if (t.estado != 0)
			return c.error("error", "error_generico");
		Torneo nuevo = new Torneo();
		nuevo.trofeo = t.trofeo;
		nuevo.terminados = t.terminados;
		registro(c.account).torneos.put(id, nuevo);
		return c.ok(new JSONObject().put("torneo", torneoJson(c.account, id)));
	}

	/** Names of the teams: the account's (index 0) and the bots (1..3 in leagues, 1..15 in playoffs). */
	private static String nombre(Account a, int i) {
		return i == 0 ? a.usuario.optString("nombre_equipo") : BOTS[i - 1];
	}

	/** Round r's pairings of teams 0..3 (round robin). */
	private static int[][] pares(int r) {
		return r == 1 ? new int[][] { { 0, 1 }, { 2, 3 } } : r == 2 ? new int[][] { { 2, 0 }, { 3, 1 } } : new int[][] { { 0, 3 }, { 1, 2 } };
	}

	/** Team i's side of a match: the account (0) or a bot. */
	private static JSONObject lado(Account a, int i, String puntos) throws JSONException {
		return new JSONObject().put("id", i == 0 ? a.id : 90000 + i).put("id_equipo", i == 0 ? a.getInt("id_franquicia") : i)
				.put("nombre", nombre(a, i)).put("puntos", puntos).put("jugados", 0).put("ganados", 0);
	}

	/** The stand-in's playoff tournaments: those of Stars, the special world's pack. */
	private static boolean playoff(int id) {
		return id / 100 == 9;
	}

	private static JSONObject serie(JSONObject local, JSONObject visitante) throws JSONException {
		return new JSONObject().put("local", local).put("visitante", visitante);
	}

	/** The side that won more of the series' games, as a new side for the next round. */
	private static JSONObject ganador(JSONObject serie) throws JSONException {
		JSONObject l = serie.getJSONObject("local"), v = serie.getJSONObject("visitante"), g = l.getInt("ganados") > v.getInt("ganados") ? l : v;
		return new JSONObject().put("id", g.get("id")).put("id_equipo", g.get("id_equipo")).put("nombre", g.get("nombre")).put("puntos", "")
				.put("jugados", 0).put("ganados", 0);
	}

	/** The round of 16 (team k against 15 - k) and the later rounds still to be paired, each series at 0 games. */
	private static JSONObject cuadro(Account a) throws JSONException {
		JSONObject cuadro = new JSONObject();
		for (int fase = -6, series = 8; fase <= -3; fase++, series /= 2) {
			JSONObject ronda = new JSONObject();
			for (int k = 0; k < series; k++)
				ronda.put("p" + (k + 1), fase == -6 ? serie(lado(a, k, ""), lado(a, 15 - k, "")) : serie(new JSONObject(), new JSONObject()));
			cuadro.put("" + fase, ronda);
		}
		return cuadro;
	}

	/** Pairs the winners of the round fase in the next one: those of series 2k-1 and 2k meet in series k. */
	private static void emparejar(Torneo t, int fase) throws JSONException {
		JSONObject ronda = t.jornadas.getJSONObject("" + fase), siguiente = t.jornadas.getJSONObject("" + (fase + 1));
		for (int k = 1; k <= siguiente.length(); k++)
			siguiente.put("p" + k, serie(ganador(ronda.getJSONObject("p" + (2 * k - 1))), ganador(ronda.getJSONObject("p" + 2 * k))));
	}

	/** One more game of a side's series: its runs under puntos_p<game>, and a win if it scored more. */
	private static void anotar(JSONObject lado, int propias, int ajenas) throws JSONException {
		int juego = lado.getInt("jugados") + 1;
		lado.put("jugados", juego).put("ganados", lado.getInt("ganados") + (propias > ajenas ? 1 : 0)).put("puntos_p" + juego, "" + propias);
	}

	/** Index of a side's team: 0 the account, 1.. the bots. */
	private static int equipo(Account a, JSONObject lado) throws JSONException {
		return lado.getInt("id") == a.id ? 0 : lado.getInt("id") - 90000;
	}

	/**
	 * One game between teams local and visitante (0 the account, 1..3 the bots), returns the runs: the account's
	 * own is played by MatchEngine and kept in mio[0], the others by coin. Bot i plays as the challenges' stand-in manager
	 * 9001 + (i - 1) % 7 (weakest first: a playoff's 16th seed is the weakest) under its own name.
	 */
	private static int[] juego(Call c, int local, int visitante, Random rnd, JSONObject[] mio) throws JSONException {
		Account a = c.account;
		if (local != 0 && visitante != 0) {
			int pl = rnd.nextInt(8);
			return new int[] { pl, (pl + 1 + rnd.nextInt(7)) % 9 };
		}
		JSONObject yo = ChallengeEndpoints.team(c.state, a), otro = ChallengeEndpoints.rival(c.state, 9001 + (local + visitante - 1) % 7)
				.put("id", 90000 + (local + visitante)).put("nombre", nombre(a, local + visitante)).put("nombre_equipo", nombre(a, local + visitante))
				.put("id_franquicia", local + visitante);
		mio[0] = MatchEngine.play(local == 0 ? yo : otro, local == 0 ? otro : yo, rnd.nextLong());
		return new int[] { MatchEngine.score(mio[0], MatchEngine.LOCAL), MatchEngine.score(mio[0], MatchEngine.VISITANTE) };
	}

	static JSONObject disputar(Call c) throws JSONException {
		Account a = c.account;
		int id = c.intParam("id_torneo", 0);
		Torneo t = torneo(a, id);
		int coste = c.state.data.getJSONObject("config").optInt("config_torneos_coste_partido");
		if (id / 100 == 0 || pack(id / 100) == null || !abierto(a, pack(id / 100)) || t.jornada > JORNADAS || t.fase == -10)
			return c.error("error", "error_generico");
		if (t.estado == 2 && t.finCooldown > System.currentTimeMillis())
			return c.error("error", "error_generico");
		if (a.getInt("energia") < coste)
			return Call.error(4, c.state.text("alertas", "ups"), "");
		a.add("energia", -coste);
		if (t.estado == 2) {
			t.estado = 0;
			t.jornada = 1;
			if (playoff(id))
				t.jornadas = cuadro(a);
		}
		registro(a).ultimoPack = id / 100;
		Random rnd = new Random(31L * id + t.jornada + a.id + (playoff(id) ? 101L * t.jugados++ : 0));
		JSONObject mio[] = new JSONObject[1];
		int pos = 0;
		if (playoff(id)) {
			if (t.jornadas.getJSONObject("" + t.fase).getJSONObject("p1").getJSONObject("local").getInt("jugados") == 3)
				emparejar(t, t.fase++); // the round is over: on to the next
			JSONObject actual = t.jornadas.getJSONObject("" + t.fase), mia = null;
			for (int k = 1; k <= actual.length(); k++) {
				JSONObject serie = actual.getJSONObject("p" + k), l = serie.getJSONObject("local"), v = serie.getJSONObject("visitante");
				int[] r = juego(c, equipo(a, l), equipo(a, v), rnd, mio);
				anotar(l, r[0], r[1]);
				anotar(v, r[1], r[0]);
				if (l.getInt("id") == a.id || v.getInt("id") == a.id)
					mia = serie;
			}
			if (mia.getJSONObject("local").getInt("jugados") == 3 && (t.fase == -3 || ganador(mia).getInt("id") != a.id)) {
				// Won the final: 1st; out in the final, semifinals, quarter-finals, round of 16: 2nd, 3rd, 5th, 9th.
				pos = ganador(mia).getInt("id") == a.id ? 1 : new int[] { 2, 3, 5, 9 }[-3 - t.fase];
				if (t.fase < -3)
					emparejar(t, t.fase);
				t.fase = -10;
			}
		} else {
			JSONObject ronda = new JSONObject();
			int p = 1;
			for (int[] par : pares(t.jornada)) {
				int local = par[0], visitante = par[1];
				int[] r = juego(c, local, visitante, rnd, mio);
				int pl = r[0], pv = r[1];
				int g = pl > pv ? local : visitante, pe = g == local ? visitante : local;
				t.ganados[g]++;
				t.perdidos[pe]++;
				t.favor[local] += pl;
				t.contra[local] += pv;
				t.favor[visitante] += pv;
				t.contra[visitante] += pl;
				ronda.put("p" + p++, new JSONObject().put("local", lado(a, local, "" + pl)).put("visitante", lado(a, visitante, "" + pv)));
			}
			t.jornadas.put("" + t.jornada, ronda);
			t.jornada++;
			pos = t.jornada > JORNADAS ? posicion(t) : 0;
		}
		JSONObject recompensa = null;
		if (pos > 0) {
			JSONArray premio = premios(pos);
			for (int i = 0; premio != null && i < premio.length(); i++) {
				JSONObject pr = premio.getJSONObject(i);
				if (pr.getInt("tipo") == 5)
					a.add("experiencia", pr.getInt("cantidad"));
				else
					c.state.credit(a, pr);
			}
			if (pos <= 3 && (t.trofeo == 0 || pos < t.trofeo))
				t.trofeo = pos;
			recompensa = new JSONObject().put("posicion", pos).put("nombre", pos + "º").put("premio", premio == null ? new JSONArray() : premio);
			t.finCooldown = System.currentTimeMillis() + COOLDOWN * 1000L;
		}
		JSONObject torneo = torneoJson(a, id), miPartido = mio[0], cero = new JSONObject().put("experiencia", 0).put("presupuesto", 0);
		miPartido.put("recompensa", cero).put("resumen", new JSONObject().put("id_equipo1", miPartido.getJSONObject("local").optInt("id"))
				.put("id_equipo2", miPartido.getJSONObject("visitante").optInt("id")).put("puntos1", MatchEngine.score(miPartido, MatchEngine.LOCAL))
				.put("puntos2", MatchEngine.score(miPartido, MatchEngine.VISITANTE)).put("recomensa", cero));
		if (recompensa != null) {
			Torneo nuevo = new Torneo();
			nuevo.trofeo = t.trofeo;
			nuevo.terminados = t.terminados + 1;
			nuevo.finCooldown = t.finCooldown;
			registro(a).torneos.put(id, nuevo);
		}
		return c.ok(new JSONObject().put("torneo", torneo).put("mi_partido", miPartido).put("recompensa", recompensa == null ? JSONObject.NULL : recompensa));
	}

	/** Order of the teams: wins, then run difference. */
	private static Integer[] orden(Torneo t) {
		Integer[] o = { 0, 1, 2, 3 };
		java.util.Arrays.sort(o, (x, y) -> t.ganados[x] != t.ganados[y] ? t.ganados[y] - t.ganados[x]
				: (t.favor[y] - t.contra[y]) - (t.favor[x] - t.contra[x]));
		return o;
	}

	private static int posicion(Torneo t) {
		return java.util.Arrays.asList(orden(t)).indexOf(0) + 1;
	}

	private static JSONArray premios(int pos) throws JSONException {
		if (pos > 3)
			return null;
		return new JSONArray().put(new JSONObject().put("tipo", 1).put("cantidad", 4 - pos))
				.put(new JSONObject().put("tipo", 2).put("cantidad", 3000 / pos)).put(new JSONObject().put("tipo", 5).put("cantidad", 60 / pos));
	}

	private static JSONObject torneoJson(Account a, int id) throws JSONException {
		Torneo t = torneo(a, id);
		Object[] p = pack(id / 100);
		long cd = Math.max(0, (t.finCooldown - System.currentTimeMillis()) / 1000);
		JSONArray clasificacion = new JSONArray();
		for (int i : orden(t))
			clasificacion.put(new JSONObject().put("id", i == 0 ? a.id : 90000 + i).put("id_equipo", i == 0 ? a.getInt("id_franquicia") : i)
					.put("nombre", nombre(a, i)).put("pg", t.ganados[i]).put("pp", t.perdidos[i]).put("pj", t.ganados[i] + t.perdidos[i])
					.put("ptsf", t.favor[i]).put("ptsc", t.contra[i]));
		return new JSONObject().put("id", id).put("tipo", playoff(id) ? 2 : 0).put("estado", t.estado).put("conferencia", (id / 100) % 5)
				.put("cooldown", t.estado == 2 ? cd : 0).put("coste_cooldown", COSTE_COOLDOWN).put("trofeo", t.trofeo)
				.put("torneo_nivel", "Level " + id % 100).put("torneo_cabecera", (p == null ? "" : p[1]) + " Cup").put("torneo_nombre", (p == null ? "" : p[1]) + " " + id % 100)
				.put("tipo_txt", playoff(id) ? "Playoff" : "League").put("franquicia", a.getInt("id_franquicia"))
				.put("jornada_actual", playoff(id) ? t.fase : t.estado == 0 ? t.jornada : 1).put("total_jornadas", JORNADAS)
				.put("recompensas", new JSONObject().put("oro", premios(1)).put("plata", premios(2)).put("bronce", premios(3)))
				.put("clasificacion", clasificacion).put("jornadas", !playoff(id) ? jornadas(a, t) : t.estado == 0 ? GameState.copy(t.jornadas) : cuadro(a));
	}

	/** Played rounds plus the pairings of the rounds to come (no scores). */
	private static JSONObject jornadas(Account a, Torneo t) throws JSONException {
		JSONObject j = GameState.copy(t.jornadas);
		for (int r = 1; r <= JORNADAS; r++)
			if (!j.has("" + r)) {
				JSONObject ronda = new JSONObject();
				int p = 1;
				for (int[] par : pares(r))
					ronda.put("p" + p++, new JSONObject().put("local", lado(a, par[0], "")).put("visitante", lado(a, par[1], "")));
				j.put("" + r, ronda);
			}
		return j;
	}
}
