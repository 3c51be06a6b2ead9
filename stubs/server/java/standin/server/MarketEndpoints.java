/* Stand-in for the game's HTTP server, for running the app on this machine: the market. subastas.php
 * (auctions: dame_datos, pujar, comprar), tienda.php (shop: dame_datos, comprar), shieldcash.php (coin and
 * cash packs: dame_datos) and googleplay.php (a Google Play purchase: temporal, then final). Each account
 * gets its own market from gameserver-market.json. A bid reserves its amount from the cash (tipo_pago 1) or
 * the bank (2) and costs config_coste_puja_subastas coins; when another manager outbids the user the amount
 * comes back; when the time runs out the user's winning bid brings the player into the squad, as buying
 * him for coins does at once. A Google Play purchase is checked with the store (the billing stand-in), as
 * the real server checks it with Google Play: the encoded "data" the app sends is not read. */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.fennenex.iab.IabHelper;

/**
 * Builds each account's market lazily from a copy of the market data: auctions get ids from 9001
 * upward, and every duration becomes an absolute end time in ms from now(), which tests can move
 * forward per account. Every auction read or bid first closes ended auctions and signs the players
 * the user was leading. A bid takes the coin fee and reserves the amount; if the auction's stored
 * rival amount reaches the next price, the bid is outbid at once and refunded. The next price
 * after 50,000 is 55,000, and after 8,000 it is 9,000, because the step is at least 1,000.
 * temporal records the first unrecorded store purchase whose payload matches md5("id#sku"),
 * pagoFinal credits the oldest unpaid one, and packsFallan fails a single packs call for every
 * account.
 */
public class MarketEndpoints {
	public static final String DATA_FILE = "/gameserver-market.json";
	private static final JSONObject DATA = read();

	/** What the server keeps of an account's market. */
	private static class Mercado {
		/**
		 * The auctions on offer as in the data file, plus: id, fin (ms when it ends, 0 never), precio_actual,
		 * lider (1 the user's bid is the highest, 2 another manager's), pujado (the user has bid), and the
		 * user's standing bid: cantidad and fondo (presupuesto or banco).
		 */
		final List<JSONObject> subastas = new ArrayList<JSONObject>();
		/** The shop as in the data file; a limited item gets fin (ms when it goes, 0 never). */
		JSONObject tienda;
		/** Google Play orders by orderId: {sku, referencia, pagada}. */
		final Map<String, JSONObject> compras = new LinkedHashMap<String, JSONObject>();
		int pagadas;
		/** Time let pass by a test (ms). */
		long adelanto;

		long now() {
			return System.currentTimeMillis() + adelanto;
		}
	}

	private static final Map<Account, Mercado> mercados = new WeakHashMap<Account, Mercado>();

	static void register(GameServer s) {
		s.on("subastas", "dame_datos", true, c -> c.ok(subastas(c.state, c.account)));
		s.on("subastas", "pujar", true, MarketEndpoints::pujar);
		s.on("subastas", "comprar", true, MarketEndpoints::comprarJugador);
		s.on("tienda", "dame_datos", true, c -> c.ok(tienda(c.account)));
		s.on("tienda", "comprar", true, MarketEndpoints::comprarItem);
		s.on("shieldcash", "dame_datos", true, MarketEndpoints::packs);
		s.on("googleplay", "temporal", true, MarketEndpoints::temporal);
		s.on("googleplay", "final", true, MarketEndpoints::pagoFinal);
	}

	/** The "publicidad" block of configuracion_login.php: ad networks and the free-coins offers. */
	static JSONObject publicidad() throws JSONException {
		return GameState.copy(DATA.getJSONObject("publicidad"));
	}

	/** Another manager bids the next price on the player's auction (for tests). */
	public static void pujaRival(Account a, int idJugador) throws JSONException {
		superada(a, subasta(mercado(a), idJugador));
	}

	/** The next shieldcash.php call answers an error, as a failing server would (for tests). */
	public static void fallarPacks() {
		packsFallan = true;
	}

	private static volatile boolean packsFallan;

	/** Lets the given seconds pass for the account's market (for tests). */
	public static void adelantar(Account a, int segundos) throws JSONException {
		mercado(a).adelanto += segundos * 1000L;
	}

	// Auctions -----------------------------------------------------------------------------------------

	/** datos.subastas_actuales: each auction as a Jugador with its auction fields; ended ones are closed first. */
	static JSONObject subastas(GameState s, Account a) throws JSONException {
		Mercado m = mercado(a);
		for (Iterator<JSONObject> it = m.subastas.iterator(); it.hasNext(); ) {
			JSONObject x = it.next();
			if (x.optLong("fin") > 0 && x.optLong("fin") <= m.now()) {
				if (x.optInt("lider") == 1)
					fichar(s, a, x);
				it.remove();
			}
		}
		JSONArray l = new JSONArray();
		for (JSONObject x : m.subastas) {
			long segundos = x.optLong("fin") == 0 ? 0 : (x.optLong("fin") - m.now() + 999) / 1000;
			l.put(jugador(x).put("id", x.getInt("id"))
					.put("limitado", x.optInt("limitado")).put("leyenda", x.optInt("leyenda"))
					.put(fijo(x) ? "fecha_limited" : "fin_subasta", segundos).put("unidades", x.optInt("unidades"))
					.put("escudos", x.optInt("escudos")).put("escudos_sin", x.optInt("escudos_sin"))
					.put("precio_salida", x.optInt("precio_salida")).put("precio_actual", x.optInt("precio_actual"))
					.put("precio_siguiente", siguiente(x))
					.put("estado_puja", x.optInt("lider") == 1 ? 1 : x.optBoolean("pujado") ? 2 : 0));
		}
		return new JSONObject().put("subastas_actuales", l);
	}

	/** id_jugador, tipo_pago 1 cash / 2 bank, cantidad: the next price or more. */
	static JSONObject pujar(Call c) throws JSONException {
		Account a = c.account;
		subastas(c.state, a);
		JSONObject x = subasta(mercado(a), c.intParam("id_jugador", 0));
		int cantidad = c.intParam("cantidad", 0), coste = c.state.data.getJSONObject("config").optInt("config_coste_puja_subastas");
		String fondo = c.param("tipo_pago").equals("1") ? "presupuesto" : c.param("tipo_pago").equals("2") ? "banco" : "";
		if (x == null || fijo(x) || fondo.isEmpty())
			return c.error("error", "error_generico");
		if (x.optInt("lider") == 1)
			return Call.error(1, c.state.text("alertas", "ups"), "Yours is already the highest bid for this player.");
		if (cantidad < siguiente(x))
			return Call.error(1, c.state.text("alertas", "ups"), "Another manager has bid more for this player. The next bid is " + String.format(Locale.US, "%,d", siguiente(x)) + ".");
		if (llena(a, x))
			return c.error("alertas", "maximo_jugadores_permitidos");
		if (a.getInt("escudos") < coste)
			return c.error("error", "msg_ko_escudos");
		if (a.getInt(fondo) < cantidad)
			return c.error("error", "msg_ko_dinero");
		a.add("escudos", -coste);
		a.add(fondo, -cantidad);
		x.put("lider", 1).put("pujado", true).put("precio_actual", cantidad).put("cantidad", cantidad).put("fondo", fondo);
		if (x.optInt("rival") >= siguiente(x))
			superada(a, x);
		return c.ok(subastas(c.state, a));
	}

	/** id_jugador: buys the player now for his escudos price; a standing bid on him is given back. */
	static JSONObject comprarJugador(Call c) throws JSONException {
		Account a = c.account;
		subastas(c.state, a);
		Mercado m = mercado(a);
		JSONObject x = subasta(m, c.intParam("id_jugador", 0));
		if (x == null)
			return c.error("error", "error_generico");
		if (llena(a, x))
			return c.error("alertas", "maximo_jugadores_permitidos");
		if (a.getInt("escudos") < x.optInt("escudos"))
			return c.error("error", "msg_ko_escudos");
		a.add("escudos", -x.optInt("escudos"));
		if (x.optInt("lider") == 1)
			a.add(x.getString("fondo"), x.getInt("cantidad"));
		fichar(c.state, a, x);
		m.subastas.remove(x);
		return c.ok(subastas(c.state, a));
	}

	/** The other manager's bid: the price goes up a step and the user's standing bid comes back. */
	private static void superada(Account a, JSONObject x) throws JSONException {
		if (x.optInt("lider") == 1)
			a.add(x.getString("fondo"), x.getInt("cantidad"));
		x.put("precio_actual", siguiente(x)).put("lider", 2);
	}

	/** The starting price, then 10% more (at least 1,000) than the highest bid. */
	private static int siguiente(JSONObject x) {
		int p = x.optInt("precio_actual");
		return p == 0 ? x.optInt("precio_salida") : p + Math.max(1000, p / 10000 * 1000);
	}

	/** Limited and legend players sell for coins only. */
	private static boolean fijo(JSONObject x) {
		return x.optInt("limitado") == 1 || x.optInt("leyenda") == 1;
	}

	/** The squad plus the other auctions the user is winning reach max_jugadores_plantilla. */
	private static boolean llena(Account a, JSONObject x) throws JSONException {
		int n = a.usuario.getJSONObject("plantilla").length();
		for (JSONObject s : mercado(a).subastas)
			if (s != x && s.optInt("lider") == 1)
				n++;
		return n >= a.getInt("max_jugadores_plantilla");
	}

	/** The auction's player joins the squad, on the bench. */
	private static void fichar(GameState s, Account a, JSONObject x) throws JSONException {
		int id = s.newRosterId();
		a.usuario.getJSONObject("plantilla").put(String.valueOf(id), jugador(x).put("id", id).put("id_pos_campo", 0).put("convocado", 0).put("ef", 100));
	}

	private static JSONObject jugador(JSONObject x) throws JSONException {
		return GameState.copy(x.getJSONObject("jugador")).put("rango", 1).put("mlbpa_info_partidos", "[]");
	}

	private static JSONObject subasta(Mercado m, int idJugador) throws JSONException {
		for (JSONObject x : m.subastas)
			if (x.getJSONObject("jugador").optInt("id_jugador") == idJugador)
				return x;
		return null;
	}

	// Shop -----------------------------------------------------------------------------------------------

	/** datos {limited, general, equipamientos}: bloqueado below min_nivel, contador what the user has. */
	static JSONObject tienda(Account a) throws JSONException {
		Mercado m = mercado(a);
		JSONObject d = new JSONObject();
		for (String seccion : new String[] {"limited", "general", "equipamientos"}) {
			JSONArray l = new JSONArray(), items = m.tienda.getJSONArray(seccion);
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				if (!disponible(m, it))
					continue;
				JSONObject e = GameState.copy(it).put("bloqueado", it.optInt("min_nivel") > a.getInt("nivel") ? 1 : 0)
						.put("contador", it.optString("efecto").equals("manten_ef") ? a.getInt("manten_ef") : partidos(a, it.optInt("id")));
				if (it.optLong("fin") > 0)
					e.put("fecha_limited", (it.getLong("fin") - m.now() + 999) / 1000);
				l.put(e);
			}
			d.put(seccion, l);
		}
		return d;
	}

	/** id, tipo 1 general / 2 equipment: pays with coins (item tipo 1) or cash (2) and gives the item; datos.mensaje tells what came. */
	static JSONObject comprarItem(Call c) throws JSONException {
		Account a = c.account;
		Mercado m = mercado(a);
		JSONObject it = null;
		for (String seccion : new String[] {"limited", c.param("tipo").equals("1") ? "general" : "equipamientos"})
			for (int i = 0; i < m.tienda.getJSONArray(seccion).length(); i++)
				if (m.tienda.getJSONArray(seccion).getJSONObject(i).optInt("id") == c.intParam("id", 0))
					it = m.tienda.getJSONArray(seccion).getJSONObject(i);
		if (it == null || it.optInt("tipo") == 0 || !disponible(m, it))
			return c.error("error", "error_generico");
		if (it.optInt("min_nivel") > a.getInt("nivel"))
			return Call.error(1, c.state.text("alertas", "ups"), c.state.text("comun", "bloqueado_nivel").replace("$$$", it.optString("min_nivel")));
		String fondo = it.optInt("tipo") == 1 ? "escudos" : "presupuesto";
		if (a.getInt(fondo) < it.optInt("coste"))
			return c.error("error", it.optInt("tipo") == 1 ? "msg_ko_escudos" : "msg_ko_dinero");
		a.add(fondo, -it.optInt("coste"));
		if (it.has("stock"))
			it.put("stock", it.getInt("stock") - 1);
		JSONObject msg = new JSONObject().put("titulo", c.state.text("alertas", "hecho")).put("nombre", it.optString("nombre"))
				.put("imagen", it.optString("imagen")).put("descripcion", it.optString("desc")).put("tipo", 0);
		String efecto = it.optString("efecto");
		if (efecto.equals("energia"))
			a.put("energia", a.getInt("energia_maxima"));
		else if (efecto.equals("manten_ef")) {
			msg.put("tipo", 1).put("antes", a.getInt("manten_ef"));
			a.add("manten_ef", it.optInt("cantidad"));
		} else if (efecto.equals("slots"))
			a.add("max_jugadores_plantilla", it.optInt("cantidad"));
		else
			equipar(a, it, msg);
		return c.ok(tienda(a).put("mensaje", msg));
	}

	/**
	 * Equipment goes into usuario.equipamientos with its games (partidos_valido). A new item adds its value to
	 * the team value for each starter of its position (0: any), half for those on the bench, as FichaEquipo counts it.
	 */
	static void equipar(Account a, JSONObject it, JSONObject msg) throws JSONException {
		JSONArray eq = a.usuario.getJSONArray("equipamientos");
		JSONObject propio = null;
		for (int i = 0; i < eq.length(); i++)
			if (eq.getJSONObject(i).optInt("id") == it.optInt("id"))
				propio = eq.getJSONObject(i);
		int partidos = propio == null ? 0 : propio.optInt("partidos_valido");
		if (propio == null) {
			msg.put("nuevo", 1).put("antes_team_value", a.getInt("team_value"));
			eq.put(propio = new JSONObject().put("id", it.optInt("id")).put("nombre", it.optString("nombre")).put("imagen", it.optString("imagen"))
					.put("posicion", it.optInt("posicion")).put("team_value", it.optInt("team_value")));
			JSONObject plantilla = a.usuario.getJSONObject("plantilla");
			for (Iterator<String> k = plantilla.keys(); k.hasNext(); ) {
				JSONObject j = plantilla.getJSONObject(k.next());
				if (it.optInt("posicion") == 0 || it.optInt("posicion") == j.optInt("posicion"))
					a.add("team_value", j.optInt("convocado") == 1 ? it.optInt("team_value") : j.optInt("convocado") == 2 ? it.optInt("team_value") / 2 : 0);
			}
		} else
			msg.put("antes", partidos).put("despues", partidos + it.optInt("partidos_valido"));
		propio.put("partidos_valido", partidos + it.optInt("partidos_valido"));
		msg.put("tipo", 2);
	}

	private static boolean disponible(Mercado m, JSONObject it) {
		return !(it.optLong("fin") > 0 && it.optLong("fin") <= m.now()) && !(it.has("stock") && it.optInt("stock") <= 0);
	}

	private static int partidos(Account a, int id) throws JSONException {
		JSONArray eq = a.usuario.getJSONArray("equipamientos");
		for (int i = 0; i < eq.length(); i++)
			if (eq.getJSONObject(i).optInt("id") == id)
				return eq.getJSONObject(i).optInt("partidos_valido");
		return 0;
	}

	// Coin and cash packs ---------------------------------------------------------------------------------

	/** tipo shields|cash: datos is the array of config products_pagos of that kind (tipo 1 coins, 2 cash). */
	static JSONObject packs(Call c) throws JSONException {
		if (packsFallan) {
			packsFallan = false;
			return c.error("error", "error_generico");
		}
		int tipo = c.param("tipo").equals("cash") ? 2 : 1;
		JSONArray todos = c.state.data.getJSONObject("config").getJSONArray("products_pagos"), l = new JSONArray();
		for (int i = 0; i < todos.length(); i++)
			if (todos.getJSONObject(i).optInt("tipo") == tipo)
				l.put(GameState.copy(todos.getJSONObject(i)));
		return c.ok().put("datos", l);
	}

	/** The purchase the store has charged this user and not consumed (developer payload md5("user id#sku")) is recorded. */
	static JSONObject temporal(Call c) throws JSONException {
		Mercado m = mercado(c.account);
		for (String json : IabHelper.ownedPurchases()) {
			JSONObject p = new JSONObject(json);
			String orden = p.optString("orderId");
			if (!m.compras.containsKey(orden) && p.optString("developerPayload").equals(md5(c.account.id + "#" + p.optString("productId")))) {
				String referencia = "REF" + c.account.id + "-" + (m.compras.size() + 1);
				m.compras.put(orden, new JSONObject().put("sku", p.optString("productId")).put("referencia", referencia));
				return c.ok().put("InAPPPurchases", new JSONObject().put("referencia", referencia));
			}
		}
		return Call.error(1, c.state.text("alertas", "ups"), "The store has no new purchase of yours.");
	}

	/** The oldest recorded purchase not paid yet is credited: the pack's escudos (tipo 1) or cash (tipo 2). */
	static JSONObject pagoFinal(Call c) throws JSONException {
		Mercado m = mercado(c.account);
		JSONArray productos = c.state.data.getJSONObject("config").getJSONArray("products_pagos");
		for (JSONObject compra : m.compras.values())
			for (int i = 0; i < productos.length() && !compra.optBoolean("pagada"); i++) {
				JSONObject p = productos.getJSONObject(i);
				if (p.optString("product").equals(compra.getString("sku"))) {
					c.account.add(p.optInt("tipo") == 1 ? "escudos" : "presupuesto", p.optInt(p.optInt("tipo") == 1 ? "escudos" : "cash"));
					compra.put("pagada", true);
					return c.ok().put("first_buy", m.pagadas++ == 0 ? 1 : 0);
				}
			}
		return Call.error(1, c.state.text("alertas", "ups"), "No recorded purchase is waiting to be paid.");
	}

	private static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ----------------------------------------------------------------------------------------------------

	private static Mercado mercado(Account a) throws JSONException {
		Mercado m = mercados.get(a);
		if (m == null) {
			mercados.put(a, m = new Mercado());
			m.tienda = GameState.copy(DATA.getJSONObject("tienda"));
			JSONArray limited = m.tienda.getJSONArray("limited"), subastas = DATA.getJSONArray("subastas");
			for (int i = 0; i < limited.length(); i++)
				if (limited.getJSONObject(i).optLong("fecha_limited") > 0)
					limited.getJSONObject(i).put("fin", m.now() + limited.getJSONObject(i).getLong("fecha_limited") * 1000);
			for (int i = 0; i < subastas.length(); i++) {
				JSONObject x = GameState.copy(subastas.getJSONObject(i)).put("id", 9001 + i);
				long segundos = fijo(x) ? x.optLong("fecha_limited") : x.optLong("duracion");
				m.subastas.add(x.put("fin", segundos > 0 ? m.now() + segundos * 1000 : 0));
			}
		}
		return m;
	}

	private static JSONObject read() {
		try (InputStream in = MarketEndpoints.class.getResourceAsStream(DATA_FILE)) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException | NullPointerException e) {
			throw new IllegalStateException("cannot read " + DATA_FILE, e);
		}
	}
}
