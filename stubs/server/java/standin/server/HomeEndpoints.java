/* Stand-in for the game's HTTP server, for running the app on this machine: Home and the popups of its
 * arrival. referido.php op=lanzar (a friend's fan code: the account gets a player, the friend a reward),
 * recoger_promocion.php (the gift of a promotion, once), facebook.php op=realizar_peticion (requests to
 * Facebook friends). datos() adds to the home data (GameState.homeDatos) what Home shows on arrival:
 * datos.promociones (a gift, tipo_promo 0, or the beginner offer, tipo_promo 1 with time_megapremio, both
 * offered at the levels of gameserver-home.json), datos.referido (a friend started with the account's fan
 * code; the reward premios[0] was credited then), datos.noticias and banner (the day's paper, from the day
 * after sign-up) and datos.cambios_puntuacion (the players' points changed by a day of real games,
 * jornada()). These arrival extras go on being sent until a home data goes out with today's daily bonus
 * collected, as Home reads the end of its arrival from the daily_bonus.php reply. subeNivel() runs on every
 * reply: the experience gained raises the level (max_nivel is 100 * the next level) and the reply that does
 * it carries usuario.sube_nivel {bonus, desbloqueado} with the bonus of the level, credited. Shapes follow
 * core/Home, LevelUp, UsuarioReferido, Newspaper, updatevalue/UpdateValue and commons/CommonFragment. */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each account's Home state in a Casa, held in a WeakHashMap keyed by Account and created on
 * first use with the account's current level, so levels already reached are never announced.
 * referido credits the friend at once and queues the referral in the friend's llegada; datos
 * copies llegada into every home reply until the daily bonus shows hasRecibidoHoy 1, then clears
 * it. datos also drops expired or used beginner offers and sends only the oldest promotion, with
 * seconds left instead of fin. In subeNivel, experience 250 at level 1 with max_nivel 100 reaches
 * level 3 (max_nivel 300) and credits both levels. Levels missing from niveles pay 5 coins per
 * level, and only the last level's bonus is reported.
 */
public class HomeEndpoints {
	public static final String DATA_FILE = "/gameserver-home.json";
	private static final JSONObject DATA = load();

	/** What the server keeps about an account's Home beyond its user object. */
	private static class Casa {
		/** The last level announced with sube_nivel. */
		int nivel;
		/** Offered promotions, oldest first: a gift until collected, the beginner offer until "fin" (ms). */
		final JSONArray promociones = new JSONArray();
		/** Day of the last newspaper sent; the sign-up day counts as read. */
		LocalDate periodico = LocalDate.now();
		/** Arrival extras still to be sent: referido, noticias + banner, cambios_puntuacion. */
		JSONObject llegada = new JSONObject();
		/** Whether the account has entered a friend's fan code. */
		boolean referido;
		/** Facebook requests sent {tipo, itemId, request, amigos}. */
		final JSONArray peticiones = new JSONArray();
	}

	private static final Map<Account, Casa> casas = new WeakHashMap<Account, Casa>();

	static void register(GameServer s) {
		s.on("referido", "lanzar", true, HomeEndpoints::referido);
		s.on("recoger_promocion", null, true, HomeEndpoints::recogerPromocion);
		s.on("facebook", "realizar_peticion", true, HomeEndpoints::peticion);
	}

	private static Casa casa(Account a) {
		Casa c = casas.get(a);
		if (c == null) {
			casas.put(a, c = new Casa());
			c.nivel = a.getInt("nivel");
		}
		return c;
	}

	/** codigo_amigo: a friend's fan code, once per account; datos {nombre: the friend, jugador: roster id of the player won}. */
	static JSONObject referido(Call c) throws JSONException {
		Casa casa = casa(c.account);
		String codigo = c.param("codigo_amigo").trim();
		Account amigo = null;
		for (Account x : c.state.accounts)
			if (x.usuario.optString("fan_code").equalsIgnoreCase(codigo))
				amigo = x;
		if (casa.referido)
			return mensaje("ya_referido");
		if (amigo == null || amigo == c.account)
			return mensaje(amigo == null ? "codigo_desconocido" : "codigo_propio");
		JSONObject plantilla = c.account.usuario.getJSONObject("plantilla");
		if (plantilla.length() >= c.account.getInt("max_jugadores_plantilla"))
			return Call.error(1, c.state.text("alertas", "ups"), c.state.text("alertas", "maximo_jugadores_permitidos"));
		JSONObject j = GameState.copy(DATA.getJSONObject("jugador_referido")).put("id", c.state.newRosterId());
		plantilla.put(String.valueOf(j.getInt("id")), j);
		casa.referido = true;
		JSONArray premios = GameState.copy(DATA.getJSONArray("premios_referido"));
		c.state.credit(amigo, premios.getJSONObject(0));
		casa(amigo).llegada.put("referido", new JSONObject().put("amigo", c.account.usuario.optString("nombre")).put("premios", premios));
		return c.ok(new JSONObject().put("nombre", amigo.usuario.optString("nombre")).put("jugador", j.getInt("id")));
	}

	/** The account enters a friend's fan code as referido.php does (for tests: another manager starts playing). */
	public static JSONObject referir(GameState s, Account a, String codigo) throws JSONException {
		Map<String, String> p = new HashMap<String, String>();
		p.put("op", "lanzar");
		p.put("codigo_amigo", codigo);
		return referido(new Call("referido", p, a, s));
	}

	/** Credits the gift of the oldest promotion offered and takes it away; premio {tipo, cantidad} is what was given. */
	static JSONObject recogerPromocion(Call c) throws JSONException {
		JSONArray promociones = casa(c.account).promociones;
		for (int i = 0; i < promociones.length(); i++) {
			JSONObject p = promociones.getJSONObject(i);
			if (p.optInt("tipo_promo") == 0) {
				promociones.remove(i);
				c.state.credit(c.account, p.getJSONObject("premio"));
				return c.ok().put("premio", GameState.copy(p.getJSONObject("premio")));
			}
		}
		return mensaje("sin_promocion");
	}

	/** amigos: JSON array of {user_id, id_fb, server} the request went to, request: its Facebook id, tipo 4 | 6 | 7, itemId. */
	static JSONObject peticion(Call c) throws JSONException {
		JSONArray amigos;
		try {
			amigos = new JSONArray(c.param("amigos"));
		} catch (JSONException e) {
			amigos = new JSONArray();
		}
		int tipo = c.intParam("tipo", 0);
		if (amigos.length() == 0 || c.param("request").isEmpty() || (tipo != 4 && tipo != 6 && tipo != 7))
			return c.error("error", "error_generico");
		casa(c.account).peticiones.put(new JSONObject().put("tipo", tipo).put("itemId", c.intParam("itemId", 0))
				.put("request", c.param("request")).put("amigos", amigos));
		return c.ok();
	}

	/** The Facebook requests the account has sent (for tests). */
	public static JSONArray peticiones(Account a) {
		return casa(a).peticiones;
	}

	/** The home data's promotions, referral, newspaper and points changes (see the top of the file). */
	static void datos(Account a, JSONObject d) throws JSONException {
		Casa casa = casa(a);
		for (int i = casa.promociones.length() - 1; i >= 0; i--) {
			JSONObject p = casa.promociones.getJSONObject(i);
			if (p.optInt("tipo_promo") == 1 && (p.getLong("fin") <= System.currentTimeMillis() || a.getInt("oferta_principiante") != 0))
				casa.promociones.remove(i);
		}
		if (casa.promociones.length() > 0) {
			JSONObject p = GameState.copy(casa.promociones.getJSONObject(0));
			if (p.has("fin"))
				p.put("time_megapremio", (p.getLong("fin") - System.currentTimeMillis()) / 1000).remove("fin");
			d.put("promociones", p);
		}
		if (!LocalDate.now().equals(casa.periodico)) {
			casa.periodico = LocalDate.now();
			casa.llegada.put("noticias", GameState.copy(DATA.getJSONObject("periodico").getJSONArray("noticias")))
					.put("banner", GameState.copy(DATA.getJSONObject("periodico").getJSONObject("banner")));
		}
		JSONObject llegada = GameState.copy(casa.llegada);
		for (Iterator<String> it = llegada.keys(); it.hasNext();) {
			String k = it.next();
			d.put(k, llegada.get(k));
		}
		if (d.getJSONObject("daily").optInt("hasRecibidoHoy") == 1)
			casa.llegada = new JSONObject();
	}

	/**
	 * After every reply: raises the level while experiencia reaches max_nivel; a reply (with usuario) after a
	 * rise credits the bonus of each new level, offers the promotions of those levels and carries sube_nivel.
	 */
	static JSONObject subeNivel(Call c, JSONObject reply) throws JSONException {
		Account a = c.account;
		if (a == null || a.usuario == null || reply.optInt("status", -1) != 0 || reply.optJSONObject("usuario") == null)
			return reply;
		Casa casa = casa(a);
		while (a.getInt("experiencia") >= a.getInt("max_nivel")) {
			a.add("nivel", 1);
			a.put("min_nivel", a.getInt("max_nivel"));
			a.put("max_nivel", 100 * a.getInt("nivel"));
		}
		if (a.getInt("nivel") <= casa.nivel)
			return reply;
		JSONObject bonus = null;
		while (casa.nivel < a.getInt("nivel")) {
			casa.nivel++;
			JSONObject niveles = DATA.getJSONObject("niveles");
			bonus = GameState.copy(niveles.has(String.valueOf(casa.nivel)) ? niveles.getJSONObject(String.valueOf(casa.nivel))
					: new JSONObject().put("tipo", 1).put("cantidad", 5 * casa.nivel));
			c.state.credit(a, bonus);
			JSONArray ofertas = DATA.getJSONArray("promociones");
			for (int i = 0; i < ofertas.length(); i++)
				if (ofertas.getJSONObject(i).getInt("nivel") == casa.nivel) {
					JSONObject p = GameState.copy(ofertas.getJSONObject(i));
					if (p.optInt("tipo_promo") == 1)
						p.put("fin", System.currentTimeMillis()
								+ 3600000L * c.state.data.getJSONObject("config").getInt("config_horas_principiante"));
					casa.promociones.put(p);
				}
		}
		JSONObject sube = new JSONObject().put("bonus", bonus);
		String[][] minimos = {{"config_min_nivel_ligas", "liga"}, {"config_min_nivel_socios", "socios"},
				{"config_min_nivel_mejora_jugador", "mejorar_jugador"}, {"config_min_nivel_torneos", "torneos"},
				{"config_min_nivel_mejorar_empleado", "mejorar_empleado"}, {"config_min_nivel_trabajos", "trabajos"}};
		for (String[] m : minimos)
			if (c.state.data.getJSONObject("config").optInt(m[0]) == casa.nivel)
				sube.put("desbloqueado", new JSONObject().put("referencia", m[1]));
		return reply.put("usuario", GameState.copy(a.usuario).put("sube_nivel", sube));
	}

	/** A day of real games: the points of the players in gameserver-home.json's "jornada" change (for tests). */
	public static void jornada(Account a) throws JSONException {
		JSONObject plantilla = a.usuario.getJSONObject("plantilla");
		JSONArray cambios = new JSONArray(), jornada = DATA.getJSONArray("jornada");
		for (int i = 0; i < jornada.length(); i++) {
			JSONObject p = jornada.getJSONObject(i);
			for (Iterator<String> it = plantilla.keys(); it.hasNext();) {
				JSONObject j = plantilla.getJSONObject(it.next());
				if (j.getInt("id_jugador") != p.getInt("id_jugador"))
					continue;
				int antes = j.getInt("fantasy_ptos"), diff = p.getInt("fantasy_ptos_diff");
				j.put("fantasy_ptos", antes + diff).put("fantasy_total", j.getInt("fantasy_total") + diff);
				JSONObject cambio = new JSONObject();
				for (String campo : new String[] {"nombre", "apellidos", "id_equipo_real", "id_pos_campo"})
					cambio.put(campo, j.get(campo));
				cambios.put(cambio.put("id", j.getInt("id_jugador")).put("fantasy_ptos", antes + diff).put("fantasy_ptos_anterior", antes)
						.put("fantasy_ptos_diff", diff).put("fecha_modificacion", LocalDate.now().toString())
						.put("mlbpa_act_data", p.getJSONArray("partidos").toString()).put("mlbpa_info_partidos", p.getJSONArray("info").toString()));
			}
		}
		a.put("team_value", TeamEndpoints.teamValue(plantilla));
		casa(a).llegada.put("cambios_puntuacion", cambios);
	}

	/** A day goes by for the account: tomorrow's daily bonus and newspaper are due (for tests). */
	public static void pasaUnDia(Account a) {
		if (a.dailyCollected != null)
			a.dailyCollected = a.dailyCollected.minusDays(1);
		casa(a).periodico = casa(a).periodico.minusDays(1);
	}

	/** Status 1 with one of the stand-in's own messages of gameserver-home.json. */
	private static JSONObject mensaje(String key) throws JSONException {
		return Call.error(1, DATA.getJSONObject("mensajes").getString("titulo"), DATA.getJSONObject("mensajes").getString(key));
	}

	private static JSONObject load() {
		try (InputStream in = HomeEndpoints.class.getResourceAsStream(DATA_FILE)) {
			if (in == null)
				throw new IOException(DATA_FILE + " is not on the class path");
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
