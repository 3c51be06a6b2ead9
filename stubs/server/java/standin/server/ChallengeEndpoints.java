/* Stand-in for the game's HTTP server, for running the app on this machine: challenges (retos.php),
 * read by core/challenges/Retos, RetosHistorico and CommonFragment.procesarPartido. Rivals are the
 * other accounts that have a team plus the stand-in managers of gameserver-challenges.json. A
 * challenge costs config_reto_coste_energia energy; the challenger plays at home (MatchEngine), a
 * win brings experience and the rival's stake in money, a defeat costs the stake (never more than
 * the budget), and the challenger's record (ret_ganados, ret_victxdia, ret_racha) follows. Both sides
 * get a history entry; the challenged account's one counts as unread until
 * it opens its history. Other areas that need a team to play against can use team(...) and
 * rival(...). */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChallengeEndpoints {
	public static final String DATA_FILE = "/gameserver-challenges.json";
	private static JSONObject data;

	/** An account's challenge record: its history (newest first), unread received entries, matches played, day of ret_victxdia. */
	private static class Record {
		JSONArray historico = new JSONArray();
		int noLeidos, jugados;
		LocalDate dia;
	}

	private static final Map<Account, Record> records = new WeakHashMap<Account, Record>();
	private static int nextMensaje = 1;

	static void register(GameServer s) {
		s.on("retos", "lista_rivales", true, ChallengeEndpoints::listaRivales);
		s.on("retos", "lanzar_reto", true, c -> lanzar(c, c.intParam("rival", 0)));
		s.on("retos", "lanzar_revancha", true, ChallengeEndpoints::revancha);
		s.on("retos", "historico", true, ChallengeEndpoints::historico);
		s.on("retos", "borrar_historico", true, ChallengeEndpoints::borrarHistorico);
	}

	private static synchronized JSONObject data() {
		if (data == null) {
			try (InputStream in = ChallengeEndpoints.class.getResourceAsStream(DATA_FILE)) {
				data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException | JSONException | NullPointerException e) {
				throw new IllegalStateException("cannot read " + DATA_FILE, e);
			}
		}
		return data;
	}

	private static Record record(Account a) {
		return records.computeIfAbsent(a, k -> new Record());
	}

	// Teams -------------------------------------------------------------------------------------------

	/** The account's team as a match shows it: its franchise, value, level, squad and equipment. */
	public static JSONObject team(GameState s, Account a) throws JSONException {
		JSONObject u = a.usuario;
		JSONObject t = franchiseFields(s, u.optInt("id_franquicia")).put("id", a.id).put("nombre", u.optString("nombre"))
				.put("nombre_equipo", u.optString("nombre_equipo")).put("team_value", u.optInt("team_value"))
				.put("nivel", u.optInt("nivel")).put("plantilla", GameState.copy(u.optJSONObject("plantilla")));
		JSONArray equip = u.optJSONArray("equipamientos");
		return t.put("equipamientos", equip == null ? new JSONArray() : GameState.copy(equip));
	}

	/** The team of the account or stand-in manager with this user id, null when there is none. */
	public static JSONObject rival(GameState s, int id) throws JSONException {
		JSONArray bots = data().getJSONArray("rivales");
		for (int i = 0; i < bots.length(); i++)
			if (bots.getJSONObject(i).optInt("id") == id)
				return bot(s, bots.getJSONObject(i), i);
		Account a = account(s, id);
		return a == null ? null : team(s, a);
	}

	private static Account account(GameState s, int id) {
		for (Account a : s.accounts)
			if (a.id == id && a.usuario.optInt("id_franquicia") > 0)
				return a;
		return null;
	}

	/** A stand-in manager's team: the starting squad scaled to its "valor" percent, renamed from the pools. */
	private static JSONObject bot(GameState s, JSONObject b, int index) throws JSONException {
		JSONArray squad = s.data.getJSONArray("plantilla"), nombres = data().getJSONArray("nombres"), apellidos = data().getJSONArray("apellidos");
		JSONObject plantilla = new JSONObject();
		int id = b.getInt("id");
		for (int i = 0; i < squad.length(); i++) {
			JSONObject j = GameState.copy(squad.getJSONObject(i));
			int fantasy = j.optInt("fantasy_total") * b.getInt("valor") / 100;
			String nombre = nombres.getString((i + 3 * index) % nombres.length()), apellido = apellidos.getString((7 * i + index) % apellidos.length());
			j.put("id", id * 100 + i + 1).put("id_jugador", id * 20 + i + 1).put("nombre", nombre).put("apellidos", apellido)
					.put("apodo", nombre.charAt(0) + ". " + apellido).put("fantasy_total", fantasy);
			plantilla.put(String.valueOf(j.getInt("id")), j);
		}
		return franchiseFields(s, b.getInt("id_franquicia")).put("id", id).put("nombre", b.getString("nombre"))
				.put("nombre_equipo", b.getString("nombre_equipo")).put("team_value", TeamEndpoints.teamValue(plantilla)).put("nivel", b.getInt("nivel"))
				.put("plantilla", plantilla).put("equipamientos", GameState.copy(b.getJSONArray("equipamientos")));
	}

	private static JSONObject franchiseFields(GameState s, int idFranquicia) throws JSONException {
		JSONObject f = s.franchise(idFranquicia);
		if (f == null)
			f = new JSONObject();
		return new JSONObject().put("id_franquicia", idFranquicia).put("ciudad", f.optString("ciudad")).put("id_pais", f.optInt("id_pais"))
				.put("liga", f.optInt("liga")).put("server", 1).put("no_confeccion", 0).put("mlbpa_global_id", f.optInt("mlbpa_global_id"));
	}

	/** What a challenge against this team puts at stake: won on a victory, lost on a defeat. */
	private static int stake(JSONObject team) {
		return 500 + 100 * team.optInt("nivel");
	}

	// Endpoints ---------------------------------------------------------------------------------------

	/**
	 * id_franquicia: -1 every rival, -2 National League, -3 American League, -4 the Facebook friends of
	 * lista_amigos ("server:user_id," each), else that franchise. datos.rivales[{id, nombre, nivel, server,
	 * id_franquicia, team_value, presupuesto, player}] (player: the best of the squad), num_retos_no_leidos.
	 */
	static JSONObject listaRivales(Call c) throws JSONException {
		int filtro = c.intParam("id_franquicia", -1);
		JSONArray rivales = new JSONArray();
		if (filtro == -4) {
			for (String amigo : c.param("lista_amigos").split(",")) {
				String[] sid = amigo.split(":");
				Account f = sid.length == 2 ? account(c.state, parse(sid[1])) : null;
				if (f != null && f != c.account)
					rivales.put(row(team(c.state, f)));
			}
		} else {
			JSONArray bots = data().getJSONArray("rivales");
			for (int i = 0; i < bots.length(); i++)
				addIfFilter(rivales, bot(c.state, bots.getJSONObject(i), i), filtro);
			for (Account a : c.state.accounts)
				if (a != c.account && a.usuario.optInt("id_franquicia") > 0)
					addIfFilter(rivales, team(c.state, a), filtro);
		}
		return c.ok(new JSONObject().put("rivales", rivales).put("num_retos_no_leidos", record(c.account).noLeidos));
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void addIfFilter(JSONArray rivales, JSONObject t, int filtro) throws JSONException {
		int liga = t.optInt("liga");
		if (filtro == -1 || (filtro == -2 && liga == 2) || (filtro == -3 && liga == 1) || filtro == t.optInt("id_franquicia"))
			rivales.put(row(t));
	}

	private static JSONObject row(JSONObject t) throws JSONException {
		JSONObject plantilla = t.getJSONObject("plantilla"), best = null;
		for (java.util.Iterator<String> k = plantilla.keys(); k.hasNext();) {
			JSONObject j = plantilla.getJSONObject(k.next());
			if (best == null || j.optInt("fantasy_total") > best.optInt("fantasy_total"))
				best = j;
		}
		JSONObject r = new JSONObject().put("id", t.getInt("id")).put("nombre", t.optString("nombre")).put("nivel", t.optInt("nivel"))
				.put("server", 1).put("id_franquicia", t.optInt("id_franquicia")).put("team_value", t.optInt("team_value"))
				.put("presupuesto", stake(t));
		return best == null ? r : r.put("player", best);
	}

	/** rival, servidor, id_mensaje: a rematch of a lost challenge of the history, played like a challenge. */
	static JSONObject revancha(Call c) throws JSONException {
		JSONArray h = record(c.account).historico;
		for (int i = 0; i < h.length(); i++) {
			JSONObject m = h.getJSONObject(i);
			int tipo = m.optInt("tipo_mensaje");
			if (m.optInt("id") == c.intParam("id_mensaje", 0) && (tipo == 2 || tipo == 5)
					&& m.optString("enlace").startsWith(c.intParam("rival", 0) + ","))
				return lanzar(c, c.intParam("rival", 0));
		}
		return c.error("error", "error_generico");
	}

	/**
	 * Plays the account (at home) against the rival: status 4 without the energy for it. datos is the match
	 * (MatchEngine) plus recompensa{experiencia, presupuesto} as the account got them and
	 * resumen{id_equipo1, id_equipo2, puntos1, puntos2, recomensa}.
	 */
	static JSONObject lanzar(Call c, int idRival) throws JSONException {
		Account a = c.account;
		JSONObject visitante = idRival == a.id ? null : rival(c.state, idRival);
		if (visitante == null || a.usuario.optInt("id_franquicia") == 0)
			return c.error("error", "error_generico");
		int coste = c.state.data.getJSONObject("config").optInt("config_reto_coste_energia");
		if (a.getInt("energia") < coste)
			return Call.error(4, c.state.text("alertas", "ups"), "");
		a.add("energia", -coste);

		Record rec = record(a);
		JSONObject local = team(c.state, a);
		JSONObject match = MatchEngine.play(local, visitante, 1_000_003L * a.id + 7919L * rec.jugados++ + idRival);
		boolean gana = MatchEngine.localWins(match);
		int experiencia = gana ? 10 + 5 * visitante.optInt("nivel") : 0;
		int presupuesto = gana ? stake(visitante) : -Math.min(stake(visitante), Math.max(0, a.getInt("presupuesto")));
		a.add("experiencia", experiencia);
		a.add("presupuesto", presupuesto);
		if (!LocalDate.now().equals(rec.dia)) { // ret_victxdia counts today's wins
			rec.dia = LocalDate.now();
			a.put("ret_victxdia", 0);
		}
		a.add("ret_ganados", gana ? 1 : 0);
		a.add("ret_victxdia", gana ? 1 : 0);
		a.put("ret_racha", gana ? a.getInt("ret_racha") + 1 : 0);

		JSONObject recompensa = new JSONObject().put("experiencia", experiencia).put("presupuesto", presupuesto);
		int puntosLocal = MatchEngine.score(match, MatchEngine.LOCAL), puntosVisitante = MatchEngine.score(match, MatchEngine.VISITANTE);
		String marcador = puntosLocal + "-" + puntosVisitante;
		anotar(a, gana ? 3 : 2, visitante, marcador, presupuesto, experiencia,
				(gana ? "You beat <b>" : "You lost to <b>") + visitante.optString("nombre_equipo") + "</b> " + marcador);
		Account defensor = account(c.state, idRival);
		if (defensor != null) {
			anotar(defensor, gana ? 5 : 4, local, marcador, 0, 0, "<b>" + local.optString("nombre_equipo") + "</b> challenged you: " + marcador);
			record(defensor).noLeidos++;
		}
		match.put("recompensa", recompensa).put("resumen", new JSONObject().put("id_equipo1", a.id).put("id_equipo2", idRival)
				.put("puntos1", puntosLocal).put("puntos2", puntosVisitante).put("recomensa", recompensa));
		return c.ok(match);
	}

	/** A history entry: tipo 2 / 3 sent defeat / victory, 5 / 4 received defeat / victory. */
	private static void anotar(Account a, int tipo, JSONObject contra, String marcador, int presupuesto, int experiencia, String desc)
			throws JSONException {
		JSONArray h = record(a).historico, nueva = new JSONArray();
		nueva.put(new JSONObject().put("id", nextMensaje++).put("tipo_mensaje", tipo)
				.put("enlace", contra.getInt("id") + ",1," + contra.optInt("id_franquicia"))
				.put("parametros", new JSONArray().put(contra.optString("nombre_equipo")).put(marcador).put(presupuesto).put(experiencia))
				.put("desc", desc).put("fecha", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))));
		for (int i = 0; i < h.length(); i++)
			nueva.put(h.get(i));
		record(a).historico = nueva;
	}

	/** datos.historico: the account's entries, newest first; opening it reads the received ones. */
	static JSONObject historico(Call c) throws JSONException {
		Record rec = record(c.account);
		rec.noLeidos = 0;
		return c.ok(new JSONObject().put("historico", GameState.copy(rec.historico)));
	}

	static JSONObject borrarHistorico(Call c) throws JSONException {
		record(c.account).historico = new JSONArray();
		return c.ok(new JSONObject());
	}
}
