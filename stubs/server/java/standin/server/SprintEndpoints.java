/* Stand-in for sprints.php (core/roadtoring/RoadToRingFragment and RoadToRingOpponentAdapter): each account's
 * sprint rounds with their opponents, results, points and prizes. */
package standin.server;

import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SprintEndpoints {
	static final int COMING_SOON = 1, OPEN = 2, PLAYING = 3, TO_COLLECT = 4, FINISH = 5;
	static final String[] CATEGORIAS = {"A+", "A", "B+", "B", "C+", "C", "D+", "D", "E+", "E", "F+", "F"};
	private static final Map<Account, JSONArray> rounds = new WeakHashMap<Account, JSONArray>();
	/** The account's last resumen_sprint, sent again as datos.sprint with the rounds (the rivals list shows it once a round is all played). */
	private static final Map<Account, JSONObject> resumenes = new WeakHashMap<Account, JSONObject>();

	static void register(GameServer s) {
		s.on("sprints", "dame_datos", true, SprintEndpoints::dameDatos);
		s.on("sprints", "inscribir", true, SprintEndpoints::inscribir);
		s.on("sprints", "jugar_partido", true, SprintEndpoints::jugarPartido);
		s.on("sprints", "recoger_premio", true, SprintEndpoints::recogerPremio);
	}

	static synchronized JSONObject dameDatos(Call c) throws JSONException {
		JSONObject datos = new JSONObject().put("rondas", GameState.copy(rounds(c)));
		if (resumenes.get(c.account) != null)
			datos.put("sprint", new JSONObject().put("resumen_sprint", GameState.copy(resumenes.get(c.account))));
		return c.ok(datos);
	}

	/** Round 31 finished with its prize to collect, 32 open to join, 33 joined and being played, 34 coming soon. */
	static synchronized JSONArray rounds(Call c) throws JSONException {
		Account a = c.account;
		JSONArray r = rounds.get(a);
		if (r == null) {
			r = new JSONArray().put(round(c, 31, "Sprint 1", TO_COLLECT, 9001)).put(round(c, 32, "Sprint 2", OPEN, 9004))
					.put(round(c, 33, "Sprint 3", PLAYING, 9001)).put(round(c, 34, "Sprint 4", COMING_SOON, 9005));
			JSONObject done = r.getJSONObject(0).put("puntos", 24).put("posicion_ranking", 12).put("categoria", "B");
			for (int i = 0; i < 3; i++)
				done.getJSONArray("rivales").getJSONObject(i).put("estado", i == 2 ? 2 : 1);
			rounds.put(a, r);
		}
		return r;
	}

	private static JSONObject round(Call c, int id, String nombre, int status, int primerRival) throws JSONException {
		JSONArray rivales = new JSONArray();
		for (int i = 0; i < 3; i++) {
			JSONObject t = ChallengeEndpoints.rival(c.state, primerRival + i);
			rivales.put(new JSONObject().put("id", primerRival + i).put("nombre", t.optString("nombre")).put("id_franquicia", t.optInt("id_franquicia"))
					.put("server", t.optInt("server")).put("posicion", 10 + 7 * i).put("teamvalue", t.optInt("team_value")).put("estado", 0));
		}
		JSONArray premios = new JSONArray();
		for (int i = 0; i < CATEGORIAS.length; i++) {
			JSONArray p = new JSONArray().put(new JSONObject().put("tipo", "1").put("cantidad", "" + (12 - i) * 5))
					.put(new JSONObject().put("tipo", "2").put("cantidad", "" + (12 - i) * 10000));
			if (i < 4)
				p.put(new JSONObject().put("tipo", "4").put("cantidad", "1").put("datos", new JSONObject().put("id", 401).put("nombre", "Gold bat").put("imagen", "bate_oro")
						.put("posicion", 0).put("team_value", 1000).put("partidos_valido", 10)));
			if (i == 0) // the top tier's surprise player (leyenda 1 keeps the name hidden until collected)
				p.put(new JSONObject().put("tipo", "9").put("cantidad", "1").put("datos", new JSONObject().put("id_jugador", "150").put("id_equipo_real", "4")
						.put("nombre", "Hank").put("apellidos", "Mercer").put("fantasy_total", 120000).put("nivel", 3).put("leyenda", "1")));
			if (i < 2)
				p.put(new JSONObject().put("tipo", "8").put("cantidad", "1").put("datos", new JSONObject().put("texto", "Signed jersey").put("imagen", "camiseta")));
			premios.put(new JSONObject().put("categoria", CATEGORIAS[i]).put("posiciones", i == 0 ? "1" : (i * 10 - 8) + "-" + (i * 10 + 1)).put("premios", p));
		}
		return new JSONObject().put("id", id).put("nombre", nombre).put("imagen", "sprint_" + id + ".png").put("status", status)
				.put("coste_energia", 10).put("tiempo_comienzo", status == COMING_SOON ? 7200 : 0).put("countdown", status <= PLAYING ? 86400 : 0)
				.put("posicion_ranking", status == PLAYING ? "40" : "-").put("puntos", 0).put("categoria", status == PLAYING ? "E" : "")
				.put("partidos_totales", 3).put("rivales", rivales).put("premios", premios);
	}

	private static JSONObject find(Call c) throws JSONException {
		JSONArray r = rounds(c);
		for (int i = 0; i < r.length(); i++)
			if (r.getJSONObject(i).getInt("id") == c.intParam("id_sprint", -1))
				return r.getJSONObject(i);
		return null;
	}

	/** Joining an open round costs its coste_energia; the reply carries the rounds with this one being played. */
	static synchronized JSONObject inscribir(Call c) throws JSONException {
		JSONObject ronda = find(c);
		if (ronda == null || ronda.getInt("status") != OPEN)
			return c.error("error", "error_generico");
		if (c.account.getInt("energia") < ronda.getInt("coste_energia"))
			return Call.error(4, c.state.text("alertas", "ups"), "");
		c.account.add("energia", -ronda.getInt("coste_energia"));
		ronda.put("status", PLAYING).put("posicion_ranking", "50").put("categoria", "F");
		return c.ok(new JSONObject().put("rondas", GameState.copy(rounds(c))));
	}

	/** One match against a pending rival of a round being played: datos.sprint = the match, resultado_status, resumen_sprint. */
	static synchronized JSONObject jugarPartido(Call c) throws JSONException {
		JSONObject ronda = find(c), rival = null;
		if (ronda != null && ronda.getInt("status") == PLAYING)
			for (int i = 0; i < ronda.getJSONArray("rivales").length(); i++)
				if (ronda.getJSONArray("rivales").getJSONObject(i).getInt("id") == c.intParam("id_rival", -1))
					rival = ronda.getJSONArray("rivales").getJSONObject(i);
		JSONObject visitante = rival == null || rival.getInt("estado") != 0 ? null : ChallengeEndpoints.rival(c.state, rival.getInt("id"));
		if (visitante == null)
			return c.error("error", "error_generico");
		JSONObject match = MatchEngine.play(ChallengeEndpoints.team(c.state, c.account), visitante, 7919L * c.account.id + 31L * ronda.getInt("id") + rival.getInt("id"));
		boolean gana = MatchEngine.localWins(match);
		rival.put("estado", gana ? 1 : 2);
		int victorias = 0, racha = 0, mejorRacha = 0;
		for (int i = 0; i < ronda.getJSONArray("rivales").length(); i++) {
			int e = ronda.getJSONArray("rivales").getJSONObject(i).getInt("estado");
			victorias += e == 1 ? 1 : 0;
			racha = e == 1 ? racha + 1 : e == 2 ? 0 : racha;
			mejorRacha = Math.max(mejorRacha, racha);
		}
		int seguidas = mejorRacha > 1 ? mejorRacha : 0;
		int ptosAnterior = ronda.getInt("puntos"), ptos = 10 * victorias + 5 * seguidas;
		String catAnterior = ronda.getString("categoria"), cat = CATEGORIAS[Math.max(0, 11 - ptos / 5)];
		int posAnterior = Integer.parseInt(ronda.getString("posicion_ranking")), pos = Math.max(1, 50 - ptos);
		ronda.put("puntos", ptos).put("categoria", cat).put("posicion_ranking", "" + pos);
		int puntosLocal = MatchEngine.score(match, MatchEngine.LOCAL), puntosVisitante = MatchEngine.score(match, MatchEngine.VISITANTE);
		JSONObject recompensa = new JSONObject().put("experiencia", 0).put("presupuesto", 0);
		match.put("recompensa", recompensa).put("resumen", new JSONObject().put("id_equipo1", c.account.id).put("id_equipo2", rival.getInt("id"))
				.put("puntos1", puntosLocal).put("puntos2", puntosVisitante).put("recomensa", recompensa));
		resumenes.put(c.account, new JSONObject().put("ptos_anterior", ptosAnterior).put("ptos_actual", ptos)
				.put("posicion_anterior_ranking", posAnterior).put("posicion_ranking", pos).put("categoria_anterior_ranking", catAnterior).put("categoria_ranking", cat)
				.put("num_victoria", victorias).put("ptos_victoria", 10 * victorias).put("num_victoria_seguidas", seguidas).put("ptos_victorias_seguidas", 5 * seguidas)
				.put("num_victoria_totales", 0).put("ptos_victorias_totales", 0));
		match.put("resultado_status", gana ? 1 : 2).put("resumen_sprint", GameState.copy(resumenes.get(c.account)));
		return c.ok(new JSONObject().put("sprint", match));
	}

	/** The prize of the account's category in a finished round: escudos for coins, presupuesto for cash, equipment as the shop gives it; datos.status 1. */
	static synchronized JSONObject recogerPremio(Call c) throws JSONException {
		JSONObject ronda = find(c);
		if (ronda == null || ronda.getInt("status") != TO_COLLECT)
			return c.error("error", "error_generico");
		JSONArray premios = ronda.getJSONArray("premios");
		for (int i = 0; i < premios.length(); i++)
			if (premios.getJSONObject(i).getString("categoria").equals(ronda.getString("categoria")))
				for (int j = 0; j < premios.getJSONObject(i).getJSONArray("premios").length(); j++) {
					JSONObject p = premios.getJSONObject(i).getJSONArray("premios").getJSONObject(j);
					if (p.getString("tipo").equals("1"))
						c.account.add("escudos", Integer.parseInt(p.getString("cantidad")));
					if (p.getString("tipo").equals("2"))
						c.account.add("presupuesto", Integer.parseInt(p.getString("cantidad")));
					if (p.getString("tipo").equals("4"))
						MarketEndpoints.equipar(c.account, p.getJSONObject("datos"), new JSONObject());
				}
		ronda.put("status", FINISH);
		return c.ok(new JSONObject().put("status", 1));
	}
}
