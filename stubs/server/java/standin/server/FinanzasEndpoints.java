/* Stand-in for the game's HTTP server, for running the app on this machine: the endpoints of the Finances tab.
 * Bank (banco.php): the balance is the user's "banco", the limit the finance director's millones_banco.
 * Fans (socios.php): fans, sent and received invitations and collected prizes per account; the other
 * managers are the accounts here and the challenge rivals, each with the fan code "FAN" + his id in five
 * digits, and a new account starts with the relations of gameserver-finanzas.json. City (trabajos.php):
 * five jobs per account from the same file, a working player has convocado 5. Shapes follow what
 * core/Banco, Socios and city/CiudadDeportiva read. */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanzasEndpoints {
	static final String DATA_FILE = "/gameserver-finanzas.json";
	private static JSONObject data;

	/** An account's fans (ids, newest first), invitations and prizes, and its city jobs keyed "1".."5". */
	private static class Fin {
		final List<Integer> socios = new ArrayList<Integer>();
		final List<Integer> recibidas = new ArrayList<Integer>();
		/** Sent invitations {id, estado 0 pending, 1 declined, 2 accepted}. */
		final List<JSONObject> enviadas = new ArrayList<JSONObject>();
		final Set<Integer> premiosRecogidos = new HashSet<Integer>();
		final JSONObject trabajos = new JSONObject();
		/** Job id -> when the running job ends (ms). */
		final Map<Integer, Long> fin = new HashMap<Integer, Long>();
	}

	private static final Map<Account, Fin> fins = new WeakHashMap<Account, Fin>();

	static void register(GameServer s) {
		s.on("banco", "dame_datos", true, c -> c.ok(banco(c.account)));
		s.on("banco", "ingresar", true, FinanzasEndpoints::ingresar);
		s.on("banco", "retirar", true, FinanzasEndpoints::retirar);
		s.on("socios", "dame_datos", true, c -> c.ok(socios(c, true)));
		s.on("socios", "mas_socios", true, FinanzasEndpoints::masSocios);
		s.on("socios", "enviar_invitacion", true, FinanzasEndpoints::enviarInvitacion);
		s.on("socios", "aceptar_invitacion", true, c -> responder(c, true));
		s.on("socios", "rechazar_invitacion", true, c -> responder(c, false));
		s.on("socios", "recoger_premio", true, FinanzasEndpoints::recogerPremio);
		s.on("trabajos", "dame_datos", true, FinanzasEndpoints::trabajos);
		s.on("trabajos", "simula", true, FinanzasEndpoints::simula);
		s.on("trabajos", "comenzar", true, c -> comenzar(c, false));
		s.on("trabajos", "reiniciar", true, c -> comenzar(c, true));
		s.on("trabajos", "subir_nivel", true, FinanzasEndpoints::subirNivel);
		s.on("trabajos", "quitar", true, FinanzasEndpoints::quitar);
		s.on("trabajos", "terminar", true, FinanzasEndpoints::terminar);
		s.on("trabajos", "recoger", true, FinanzasEndpoints::recoger);
	}

	static synchronized JSONObject data() throws JSONException {
		if (data == null) {
			try (InputStream in = FinanzasEndpoints.class.getResourceAsStream(DATA_FILE)) {
				data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException | NullPointerException e) {
				throw new JSONException(DATA_FILE + " is not readable: " + e);
			}
		}
		return data;
	}

	/** The account's records, made on first use from the starting relations and jobs of the data file. */
	private static Fin fin(Account a) throws JSONException {
		Fin f = fins.get(a);
		if (f == null) {
			f = new Fin();
			JSONObject s = data().getJSONObject("socios");
			for (int i = 0; i < s.getJSONArray("socios_iniciales").length(); i++)
				f.socios.add(s.getJSONArray("socios_iniciales").getInt(i));
			for (int i = 0; i < s.getJSONArray("recibidas_iniciales").length(); i++)
				f.recibidas.add(s.getJSONArray("recibidas_iniciales").getInt(i));
			for (int i = 0; i < s.getJSONArray("enviadas_iniciales").length(); i++)
				f.enviadas.add(GameState.copy(s.getJSONArray("enviadas_iniciales").getJSONObject(i)));
			JSONArray lista = data().getJSONObject("trabajos").getJSONArray("lista");
			for (int i = 0; i < lista.length(); i++) {
				JSONObject t = lista.getJSONObject(i);
				f.trabajos.put(String.valueOf(t.getInt("id")), new JSONObject().put("id", t.getInt("id")).put("estado", 0)
						.put("nivel", 1).put("progreso_nivel", t.optInt("progreso_nivel")).put("jugador", 0));
			}
			fins.put(a, f);
			a.put("socios", f.socios.size());
			a.put("socios_pendientes", f.recibidas.size());
		}
		return f;
	}

	private static JSONObject habilidadesFinanzas(Account a) {
		return a.empleados.optJSONObject("2").optJSONObject("habilidades");
	}

	// Bank -----------------------------------------------------------------------------------------------

	/** datos of every bank reply: the limits, the money in the bank and the cash. */
	static JSONObject banco(Account a) throws JSONException {
		JSONObject b = GameState.copy(data().getJSONObject("banco"));
		return b.put("cantidad_guardada", a.getInt("banco")).put("cash", a.getInt("presupuesto"));
	}

	/** How much more the bank keeps: the director's millones_banco millions less the balance. */
	private static int hueco(Account a) {
		return Math.max(0, habilidadesFinanzas(a).optInt("millones_banco") * 1000000 - a.getInt("banco"));
	}

	/**
	 * cantidad: amount to deposit (ingreso_minimo..ingreso_maximo, at most the cash); without it all the cash
	 * that fits. The fee (config_banco_porcentaje_comision %) is kept, the rest must fit in the bank.
	 */
	static JSONObject ingresar(Call c) throws JSONException {
		Account a = c.account;
		JSONObject b = data().getJSONObject("banco");
		int pct = c.state.data.getJSONObject("config").optInt("config_banco_porcentaje_comision");
		int cabe = (int) ((long) hueco(a) * 100 / (100 - pct));
		int cantidad;
		if (c.param("cantidad").isEmpty()) {
			cantidad = Math.min(a.getInt("presupuesto"), cabe);
			if (a.getInt("presupuesto") <= 0)
				return c.error("error", "msg_ko_dinero");
			if (cantidad <= 0)
				return fmt(c, "msg_ko_mas_1000000", 0);
		} else {
			cantidad = c.intParam("cantidad", 0);
			if (cantidad < b.optInt("ingreso_minimo"))
				return fmt(c, "msg_ko_menos_1000", b.optInt("ingreso_minimo"));
			if (cantidad > b.optInt("ingreso_maximo"))
				return fmt(c, "msg_ko_mas_1000000", b.optInt("ingreso_maximo"));
			if (cantidad > a.getInt("presupuesto"))
				return fmt(c, "msg_ko_no_pasta", cantidad);
			if (cantidad > cabe)
				return fmt(c, "msg_ko_mas_1000000", cabe);
		}
		a.add("presupuesto", -cantidad);
		a.add("banco", cantidad - cantidad * pct / 100);
		return c.ok(banco(a));
	}

	/** cantidad: 1..retirar_maximo, at most the money in the bank; no fee. */
	static JSONObject retirar(Call c) throws JSONException {
		Account a = c.account;
		int cantidad = c.intParam("cantidad", 0);
		if (cantidad <= 0)
			return c.error("error", "msg_ko_retirada_negativo");
		if (cantidad > data().getJSONObject("banco").optInt("retirar_maximo"))
			return fmt(c, "msg_ko_masr_1000000", data().getJSONObject("banco").optInt("retirar_maximo"));
		if (cantidad > a.getInt("banco"))
			return fmt(c, "msg_ko_no_pasta_banco", cantidad);
		a.add("banco", -cantidad);
		a.add("presupuesto", cantidad);
		return c.ok(banco(a));
	}

	/** Status 1 with the app's error text, $$$ replaced by the amount as the app writes numbers. */
	private static JSONObject fmt(Call c, String key, int cantidad) throws JSONException {
		return Call.error(1, c.state.text("alertas", "ups"), c.state.text("error", key).replace("$$$", String.format(Locale.US, "%,d", cantidad)));
	}

	// Fans -----------------------------------------------------------------------------------------------

	private static Account account(GameState s, int id) {
		for (Account a : s.accounts)
			if (a.id == id)
				return a;
		return null;
	}

	/** Another manager (an account or a challenge rival) as a fan/invitation row: his team and best player. */
	private static JSONObject fila(GameState s, int id, int estado) throws JSONException {
		JSONObject m = ChallengeEndpoints.rival(s, id), mejor = null, plantilla = m.getJSONObject("plantilla");
		for (Iterator<String> it = plantilla.keys(); it.hasNext();) {
			JSONObject j = plantilla.getJSONObject(it.next());
			if (mejor == null || j.optInt("fantasy_total") > mejor.optInt("fantasy_total"))
				mejor = j;
		}
		JSONObject r = new JSONObject().put("id", id).put("nombre", m.optString("nombre_equipo")).put("server", 1).put("estado", estado)
				.put("nivel", m.optInt("nivel")).put("id_franquicia", m.optInt("id_franquicia"));
		return mejor == null ? r : r.put("player", mejor);
	}

	/** Fans from index desde on, at most cuantos. */
	private static JSONArray pagina(Call c, int desde, int cuantos) throws JSONException {
		Fin f = fin(c.account);
		int hasta = Math.min(f.socios.size(), desde + cuantos);
		JSONArray r = new JSONArray();
		for (int i = Math.max(0, desde); i < hasta; i++)
			r.put(fila(c.state, f.socios.get(i), 2));
		return r;
	}

	/**
	 * datos: fans, sent and received invitations and the prizes. The first load (with total_socios) has the
	 * first page of fans, the replies to actions every fan, as the app shows those lists as they come.
	 */
	static JSONObject socios(Call c, boolean total) throws JSONException {
		Fin f = fin(c.account);
		JSONArray enviadas = new JSONArray(), recibidas = new JSONArray(), premios = new JSONArray();
		for (JSONObject e : f.enviadas)
			enviadas.put(fila(c.state, e.getInt("id"), e.getInt("estado")));
		for (int id : f.recibidas)
			recibidas.put(fila(c.state, id, 0));
		JSONArray ps = data().getJSONObject("socios").getJSONArray("premios");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = GameState.copy(ps.getJSONObject(i));
			premios.put(p.put("recogido", f.premiosRecogidos.contains(p.getInt("socios")) ? 1 : 0));
		}
		JSONObject d = new JSONObject().put("socios", pagina(c, 0, total ? data().getJSONObject("socios").getInt("pagina") : f.socios.size())).put("enviadas", enviadas).put("recibidas", recibidas).put("premios", premios);
		return total ? d.put("total_socios", f.socios.size()) : d;
	}

	/** socios_mostrados: how many fans the app holds; datos.socios is the next page (empty at the end). */
	static JSONObject masSocios(Call c) throws JSONException {
		return c.ok(new JSONObject().put("socios", pagina(c, c.intParam("socios_mostrados", 0), data().getJSONObject("socios").getInt("pagina"))));
	}

	/** codigo_amigo: another manager's fan code; the invitation waits in his received ones. */
	static JSONObject enviarInvitacion(Call c) throws JSONException {
		String codigo = c.param("codigo_amigo").trim();
		if (codigo.isEmpty())
			return Call.error(1, c.state.text("alertas", "ups"), c.state.text("socios", "introduce_codigo"));
		if (codigo.equalsIgnoreCase(c.account.usuario.optString("fan_code")))
			return Call.error(1, c.state.text("alertas", "ups"), "That is your own fan code.");
		Matcher m = Pattern.compile("FAN(\\d{5})").matcher(codigo.toUpperCase());
		int id = m.matches() ? Integer.parseInt(m.group(1)) : 0;
		if (id != 0 && ChallengeEndpoints.rival(c.state, id) == null)
			id = 0;
		if (id == 0)
			return Call.error(1, c.state.text("alertas", "ups"), "No team has the fan code " + codigo + ".");
		Fin f = fin(c.account);
		if (f.socios.contains(id) || f.recibidas.contains(id))
			return Call.error(1, c.state.text("alertas", "ups"), "This team is already your fan or has invited you.");
		for (JSONObject e : f.enviadas)
			if (e.getInt("id") == id && e.getInt("estado") == 0)
				return Call.error(1, c.state.text("alertas", "ups"), "You have already invited this team.");
		final int invitado = id;
		f.enviadas.removeIf(e -> e.optInt("id") == invitado);
		f.enviadas.add(0, new JSONObject().put("id", id).put("estado", 0));
		Account otro = account(c.state, id);
		if (otro != null && !fin(otro).recibidas.contains(c.account.id)) {
			fin(otro).recibidas.add(c.account.id);
			otro.put("socios_pendientes", fin(otro).recibidas.size());
		}
		return c.ok(socios(c, false));
	}

	/**
	 * id_usuario, server: a received invitation; accepted, both teams become fans of each other. The reply has
	 * no "usuario": the app takes the request off its own count.
	 */
	static JSONObject responder(Call c, boolean acepta) throws JSONException {
		Fin f = fin(c.account);
		int id = c.intParam("id_usuario", 0);
		if (!f.recibidas.remove(Integer.valueOf(id)))
			return c.error("error", "error_generico");
		c.account.put("socios_pendientes", f.recibidas.size());
		if (acepta) {
			f.socios.add(0, id);
			c.account.put("socios", f.socios.size());
		}
		Account otro = account(c.state, id);
		if (otro != null) {
			for (JSONObject e : fin(otro).enviadas)
				if (e.getInt("id") == c.account.id && e.getInt("estado") == 0)
					e.put("estado", acepta ? 2 : 1);
			if (acepta && !fin(otro).socios.contains(c.account.id)) {
				fin(otro).socios.add(0, c.account.id);
				otro.put("socios", fin(otro).socios.size());
			}
		}
		return new JSONObject().put("status", 0).put("datos", socios(c, false));
	}

	/** cantidad_socios: the fan count of a reached prize not collected yet; its coins or cash are credited. */
	static JSONObject recogerPremio(Call c) throws JSONException {
		Fin f = fin(c.account);
		int umbral = c.intParam("cantidad_socios", 0);
		JSONArray ps = data().getJSONObject("socios").getJSONArray("premios");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject p = ps.getJSONObject(i);
			if (p.getInt("socios") == umbral && umbral <= f.socios.size() && f.premiosRecogidos.add(umbral)) {
				c.state.credit(c.account, p.getJSONObject("recompensa"));
				return c.ok(socios(c, false));
			}
		}
		return c.error("error", "error_generico");
	}

	// City -----------------------------------------------------------------------------------------------

	/** The job as the app reads it (data/Trabajo), its rewards and time from its level and state. */
	private static JSONObject trabajo(Account a, int id) throws JSONException {
		Fin f = fin(a);
		JSONObject t = f.trabajos.optJSONObject(String.valueOf(id));
		if (t == null)
			return null;
		JSONObject base = data().getJSONObject("trabajos").getJSONArray("lista").getJSONObject(id - 1);
		int nivel = t.getInt("nivel");
		if (t.getInt("estado") == 1 && System.currentTimeMillis() >= f.fin.get(id))
			t.put("estado", 2);
		int restante = t.getInt("estado") == 1 ? (int) ((f.fin.get(id) - System.currentTimeMillis() + 999) / 1000) : 0;
		JSONObject r = GameState.copy(t);
		r.put("nombre", base.getString("nombre")).put("nombre_trabajo", base.getString("nombre_trabajo"))
				.put("requisito_nivel", 3 * nivel).put("coste_energia", base.getInt("coste_energia"))
				.put("recompensa", recompensa(base.getInt("tipo"), base.getInt("cantidad") * nivel, base.getInt("exp") * nivel))
				.put("tiempo_trabajo", base.getInt("tiempo_trabajo")).put("tiempo_restante", restante)
				.put("coste_terminar", Math.max(1, (restante + 599) / 600))
				.put("maximo_nivel", nivel >= data().getJSONObject("trabajos").getInt("nivel_maximo") ? 1 : 0);
		if (!r.has("recompensa_trabajo"))
			r.put("recompensa_trabajo", new JSONArray());
		return r;
	}

	private static JSONArray recompensa(int tipo, int cantidad, int exp) throws JSONException {
		return new JSONArray().put(new JSONObject().put("tipo", tipo).put("cantidad", cantidad))
				.put(new JSONObject().put("tipo", 5).put("cantidad", exp));
	}

	/** What the player adds to the job: cash jobs a hundredth of his value, coin jobs his level in coins; 2 exp per level. */
	private static JSONArray bonus(JSONObject trabajo, JSONObject jugador) throws JSONException {
		int tipo = trabajo.getJSONArray("recompensa").getJSONObject(0).getInt("tipo");
		return recompensa(tipo, tipo == 2 ? jugador.optInt("fantasy_total") / 100 : jugador.optInt("nivel"), 2 * jugador.optInt("nivel"));
	}

	static JSONObject trabajos(Call c) throws JSONException {
		JSONObject ts = new JSONObject();
		for (Iterator<String> it = fin(c.account).trabajos.keys(); it.hasNext();) {
			String k = it.next();
			ts.put(k, trabajo(c.account, Integer.parseInt(k)));
		}
		return c.ok(new JSONObject().put("trabajos", ts));
	}

	/** A reply with the job as it is now (datos.trabajos, one job) and the whole user. */
	private static JSONObject conTrabajo(Call c, int id) throws JSONException {
		return c.ok(new JSONObject().put("trabajos", trabajo(c.account, id)));
	}

	/** A free player of the squad: on the bench and neither training, improving nor working; else the reason. */
	private static JSONObject libre(Call c, JSONObject j) throws JSONException {
		if (j == null)
			return c.error("error", "error_generico");
		String nombre = j.optString("nombre") + " " + j.optString("apellidos");
		int estado = j.optInt("convocado");
		if (estado == 3)
			return Call.error(1, c.state.text("alertas", "ups"), c.state.text("error", "msg_ko_trabajar_mejorando").replace("$$$", nombre));
		if (estado == 4 || j.optInt("entrenando") == 1)
			return Call.error(1, c.state.text("alertas", "ups"), c.state.text("error", "msg_ko_trabajar_entrenando").replace("$$$", nombre));
		if (estado == 1 || estado == 2 || j.optInt("id_pos_campo") != 0)
			return Call.error(1, c.state.text("alertas", "ups"), c.state.text("instalaciones", "jugador_alineado").replace("$$$", nombre));
		if (estado == 5)
			return c.error("error", "error_generico");
		return null;
	}

	/** id_jugador, id_grupo: the player's bonus on that free job, datos.trabajos.recompensa_jugador. */
	static JSONObject simula(Call c) throws JSONException {
		JSONObject t = trabajo(c.account, c.intParam("id_grupo", 0));
		JSONObject j = c.account.usuario.getJSONObject("plantilla").optJSONObject(c.param("id_jugador"));
		JSONObject no = t == null ? c.error("error", "error_generico") : libre(c, j);
		if (no != null)
			return no;
		return c.ok(new JSONObject().put("trabajos", new JSONObject().put("recompensa_jugador", bonus(t, j))));
	}

	/**
	 * comenzar (id_jugador, id_grupo): a free player starts a free job for its energy, while the director allows
	 * one more job. reiniciar: a done job is collected and its player starts it again.
	 */
	static JSONObject comenzar(Call c, boolean reinicia) throws JSONException {
		Account a = c.account;
		Fin f = fin(a);
		int id = c.intParam("id_grupo", 0);
		JSONObject t = trabajo(a, id);
		JSONObject j = a.usuario.getJSONObject("plantilla").optJSONObject(c.param("id_jugador"));
		if (t == null || j == null || t.getInt("estado") != (reinicia ? 2 : 0) || reinicia && t.getInt("jugador") != j.getInt("id"))
			return c.error("error", "error_generico");
		JSONObject no = reinicia ? null : libre(c, j);
		if (no != null)
			return no;
		if (a.getInt("energia") < t.getInt("coste_energia"))
			return Call.error(4, c.state.text("alertas", "ups"), c.state.text("error", "msg_ko_energia"));
		int ocupados = 0;
		for (Iterator<String> it = f.trabajos.keys(); it.hasNext();)
			ocupados += f.trabajos.getJSONObject(it.next()).getInt("estado") != 0 ? 1 : 0;
		if (!reinicia && ocupados >= habilidadesFinanzas(a).optInt("max_trabajos"))
			return c.error("error", "msg_ko_trab_maximo");
		if (reinicia)
			cobrar(c, f, id);
		JSONArray total = t.getJSONArray("recompensa");
		JSONArray extra = bonus(t, j);
		for (int i = 0; i < total.length(); i++)
			total.getJSONObject(i).put("cantidad", total.getJSONObject(i).getInt("cantidad") + extra.getJSONObject(i).getInt("cantidad"));
		a.add("energia", -t.getInt("coste_energia"));
		j.put("convocado", 5);
		f.trabajos.getJSONObject(String.valueOf(id)).put("estado", 1).put("jugador", j.getInt("id")).put("recompensa_trabajo", total);
		f.fin.put(id, System.currentTimeMillis() + t.getInt("tiempo_trabajo") * 1000L);
		return conTrabajo(c, id);
	}

	/** Credits a done job's reward (coins, cash, experience; HomeEndpoints.subeNivel raises the level). */
	private static void cobrar(Call c, Fin f, int id) throws JSONException {
		Account a = c.account;
		JSONObject t = f.trabajos.getJSONObject(String.valueOf(id));
		JSONArray r = t.getJSONArray("recompensa_trabajo");
		for (int i = 0; i < r.length(); i++)
			if (r.getJSONObject(i).getInt("tipo") == 5)
				a.add("experiencia", r.getJSONObject(i).getInt("cantidad"));
			else
				c.state.credit(a, r.getJSONObject(i));
		t.put("progreso_nivel", Math.min(3 * t.getInt("nivel"), t.getInt("progreso_nivel") + 1));
	}

	/** Takes the player off the job (working or done) and frees both. */
	private static void liberar(Account a, Fin f, int id) throws JSONException {
		JSONObject t = f.trabajos.getJSONObject(String.valueOf(id));
		JSONObject j = a.usuario.getJSONObject("plantilla").optJSONObject(String.valueOf(t.getInt("jugador")));
		if (j != null)
			j.put("convocado", 0);
		t.put("estado", 0).put("jugador", 0);
		t.remove("recompensa_trabajo");
		f.fin.remove(id);
	}

	/** The job and player the request names, when the job is in that state with that player; else null. */
	private static JSONObject ocupado(Call c, int estado) throws JSONException {
		JSONObject t = trabajo(c.account, c.intParam("id_grupo", 0));
		return t != null && t.getInt("estado") == estado && t.getInt("jugador") == c.intParam("id_jugador", -1) ? t : null;
	}

	/** id_grupo: a free job whose progress is full goes up one level, up to the director's max_nivel_instalaciones. */
	static JSONObject subirNivel(Call c) throws JSONException {
		JSONObject t = trabajo(c.account, c.intParam("id_grupo", 0));
		if (t == null || t.getInt("estado") != 0 || t.getInt("progreso_nivel") < t.getInt("requisito_nivel") || t.getInt("maximo_nivel") == 1)
			return c.error("error", "error_generico");
		if (habilidadesFinanzas(c.account).optInt("max_nivel_instalaciones") <= t.getInt("nivel"))
			return c.error("error", "msg_ko_trab_empleado_nivel");
		fin(c.account).trabajos.getJSONObject(String.valueOf(t.getInt("id"))).put("nivel", t.getInt("nivel") + 1).put("progreso_nivel", 0);
		return conTrabajo(c, t.getInt("id"));
	}

	/** id_jugador, id_grupo: the player stops a running job; nothing is paid back or earned. */
	static JSONObject quitar(Call c) throws JSONException {
		JSONObject t = ocupado(c, 1);
		if (t == null)
			return c.error("error", "error_generico");
		liberar(c.account, fin(c.account), t.getInt("id"));
		return conTrabajo(c, t.getInt("id"));
	}

	/** id_jugador, id_grupo: a running job is done at once for coste_terminar coins. */
	static JSONObject terminar(Call c) throws JSONException {
		JSONObject t = ocupado(c, 1);
		if (t == null)
			return c.error("error", "error_generico");
		if (c.account.getInt("escudos") < t.getInt("coste_terminar"))
			return c.error("error", "msg_ko_escudos");
		c.account.add("escudos", -t.getInt("coste_terminar"));
		fin(c.account).fin.put(t.getInt("id"), System.currentTimeMillis());
		return conTrabajo(c, t.getInt("id"));
	}

	/** id_jugador, id_grupo: a done job's reward is credited, the player and the job are free again. */
	static JSONObject recoger(Call c) throws JSONException {
		JSONObject t = ocupado(c, 2);
		if (t == null)
			return c.error("error", "error_generico");
		Fin f = fin(c.account);
		cobrar(c, f, t.getInt("id"));
		liberar(c.account, f, t.getInt("id"));
		return conTrabajo(c, t.getInt("id"));
	}
}
