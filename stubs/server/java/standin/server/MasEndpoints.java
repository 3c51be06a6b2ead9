/* Stand-in for the game's HTTP server, for running the app on this machine: the More tab. noticias.php
 * (the newspaper), soporte.php (the FAQ) and the support address config_zendesk_url, which takes tickets;
 * mi_cuenta.php (link an email or Facebook, change country and language), usuario_baja.php (delete an
 * account); mensajes.php (the inbox) and facebook.php op=procesar_peticiones (Facebook friends' requests).
 * Starting data in gameserver-mas.json: every account's inbox starts with its "mensajes" (nuevo_usuario's
 * num_mensajes_no_leidos counts their unread ones); the local Facebook profile's friends ("amigos") play
 * here too, and an account linked to Facebook gets their "peticiones". Shapes follow core/Mensajes,
 * core/Soporte, core/Newspaper, data/Zendesk and myaccount/*. */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasEndpoints {
	public static final String DATA_FILE = "/gameserver-mas.json";
	/** Path of config_zendesk_url ({base}soporte/), where data/Zendesk posts a ticket. */
	public static final String TICKETS_PATH = "/soporte/";
	private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	private static final JSONObject DATA = load();

	/** An account's inbox as the server keeps it; each entry has its id and "llegada" (ms). */
	private static class Buzon {
		JSONArray mensajes = new JSONArray();
		/** The Facebook friends' requests, made when the account is first seen linked to Facebook. */
		JSONArray peticiones;
		int nextId = 1;
	}

	private static final Map<Account, Buzon> buzones = new WeakHashMap<Account, Buzon>();
	private static final Map<GameState, List<Map<String, String>>> tickets = new WeakHashMap<GameState, List<Map<String, String>>>();

	static void register(GameServer s) {
		s.on("noticias", null, true, c -> c.ok(new JSONObject().put("noticias", GameState.copy(DATA.getJSONArray("noticias")))
				.put("banner", GameState.copy(DATA.getJSONObject("banner")))));
		s.on("soporte", null, true, c -> c.ok(new JSONObject().put("faqs", GameState.copy(DATA.getJSONArray("faqs")))));
		s.on("mi_cuenta", "conectar", true, MasEndpoints::conectar);
		s.on("mi_cuenta", "cambiar_pais", true, MasEndpoints::cambiarPais);
		s.on("mi_cuenta", "cambiar_idioma", true, MasEndpoints::cambiarIdioma);
		s.on("usuario_baja", null, true, MasEndpoints::baja);
		s.on("mensajes", "dame_datos", true, c -> c.ok(bandeja(c.state, c.account)));
		s.on("mensajes", "lee_mensaje", true, MasEndpoints::leeMensaje);
		s.on("mensajes", "eliminar_mensaje", true, MasEndpoints::eliminarMensaje);
		s.on("mensajes", "eliminar_mensajes", true, MasEndpoints::eliminarMensajes);
		s.on("facebook", "procesar_peticiones", true, MasEndpoints::procesarPeticiones);
	}

	/**
	 * tipo_login=1, datos {"email"}: links the email (validated at once, the stand-in sends no mail) and
	 * answers 99 with a message. tipo=2, datos = the Facebook user JSON: links that Facebook id unless
	 * another account has it; datos.empleados as after a sign-up. The first link of each kind pays its
	 * connect."N".escudos.
	 */
	static JSONObject conectar(Call c) throws JSONException {
		JSONObject connect = c.account.usuario.getJSONObject("connect"), datos;
		try {
			datos = new JSONObject(c.param("datos"));
		} catch (JSONException e) {
			return c.error("error", "msg_ko_vincular");
		}
		if (c.param("tipo_login").equals("1")) {
			String email = datos.optString("email").trim();
			if (!email.matches(EMAIL))
				return c.error("error", "debe_cambiar_email");
			for (Account a : c.state.accounts)
				if (a != c.account && email.equalsIgnoreCase(a.usuario.optString("email")))
					return c.error("error", "msg_ko_vincular");
			if (!connect.getJSONObject("1").optString("validado").equals("1"))
				c.account.add("escudos", connect.getJSONObject("1").optInt("escudos"));
			connect.getJSONObject("1").put("email", email).put("validado", "1");
			c.account.put("email", email);
			return c.ok().put("status", 99).put("titulo", "").put("mensaje", c.state.text("alertas", "hecho"));
		}
		if (c.param("tipo").equals("2")) {
			String idFb = datos.optString("id");
			Account other = c.state.byFacebook(idFb);
			if (idFb.isEmpty() || (other != null && other != c.account) || !(c.account.idFb.isEmpty() || c.account.idFb.equals(idFb)))
				return c.error("error", "msg_ko_vincular");
			if (c.account.idFb.isEmpty())
				c.account.add("escudos", connect.getJSONObject("2").optInt("escudos"));
			c.state.bindFacebook(idFb, c.account);
			return c.ok(new JSONObject().put("empleados", GameState.copy(c.account.empleados)));
		}
		return Call.error(1, c.state.text("alertas", "ups"), "The stand-in server links no account of this type.");
	}

	/** pais: an abreviatura of config_paises. */
	static JSONObject cambiarPais(Call c) throws JSONException {
		JSONArray paises = c.state.data.getJSONObject("config").getJSONArray("config_paises");
		for (int i = 0; i < paises.length(); i++)
			if (paises.getJSONObject(i).optString("abreviatura").equals(c.param("pais"))) {
				c.account.put("pais", c.param("pais"));
				return c.ok();
			}
		return c.error("error", "error_generico");
	}

	/** idioma: a locale of config idiomas ([{locale: name}]). */
	static JSONObject cambiarIdioma(Call c) throws JSONException {
		JSONArray idiomas = c.state.data.getJSONObject("config").getJSONArray("idiomas");
		for (int i = 0; i < idiomas.length(); i++)
			if (idiomas.getJSONObject(i).has(c.param("idioma"))) {
				c.account.put("idioma", c.param("idioma"));
				return c.ok();
			}
		return c.error("error", "error_generico");
	}

	/** Deletes an account that is linked to nothing (the app offers it to anonymous users): its session and devices end with it. */
	static JSONObject baja(Call c) throws JSONException {
		if (!c.account.idFb.isEmpty())
			return c.error("error", "error_generico");
		c.state.logout(c.account);
		c.state.accounts.remove(c.account);
		buzones.remove(c.account);
		return new JSONObject().put("status", 0);
	}

	static JSONObject leeMensaje(Call c) throws JSONException {
		JSONArray mensajes = buzon(c.state, c.account).mensajes;
		int i = indice(c, mensajes);
		if (i < 0)
			return c.error("error", "error_generico");
		mensajes.getJSONObject(i).put("leido", 1);
		return c.ok(bandeja(c.state, c.account));
	}

	static JSONObject eliminarMensaje(Call c) throws JSONException {
		JSONArray mensajes = buzon(c.state, c.account).mensajes;
		int i = indice(c, mensajes);
		if (i < 0)
			return c.error("error", "error_generico");
		mensajes.remove(i);
		return c.ok(bandeja(c.state, c.account));
	}

	static JSONObject eliminarMensajes(Call c) throws JSONException {
		buzon(c.state, c.account).mensajes = new JSONArray();
		return c.ok(bandeja(c.state, c.account));
	}

	/** Index of the message id_mensaje (with its especial) in the inbox, -1 when there is none. */
	private static int indice(Call c, JSONArray mensajes) {
		for (int i = 0; i < mensajes.length(); i++)
			if (mensajes.optJSONObject(i).optInt("id") == c.intParam("id_mensaje", -1)
					&& mensajes.optJSONObject(i).optInt("especial") == c.intParam("especial", 0))
				return i;
		return -1;
	}

	/**
	 * id_fb (the account's own), recoger = ids of the gifts to collect (tipo_peticion 2), recoger_otros =
	 * JSON [{user_id, tipo, id_fb_request}] of the friends' requests to accept (tipo_peticion 1). Each one
	 * done leaves the list; a gift pays its "premio" (energy up to energia_maxima).
	 */
	static JSONObject procesarPeticiones(Call c) throws JSONException {
		if (c.account.idFb.isEmpty() || !c.param("id_fb").equals(c.account.idFb))
			return c.error("error", "msg_ko_vincular");
		JSONArray peticiones = buzon(c.state, c.account).peticiones;
		Set<String> recoger = new HashSet<String>(Arrays.asList(c.param("recoger").split(",")));
		JSONArray otros = c.param("recoger_otros").isEmpty() ? new JSONArray() : new JSONArray(c.param("recoger_otros"));
		int hechas = 0;
		for (int i = peticiones.length() - 1; i >= 0; i--) {
			JSONObject p = peticiones.getJSONObject(i);
			if (p.getInt("tipo_peticion") == 2 ? !recoger.contains(String.valueOf(p.getInt("id"))) : !aceptada(otros, p))
				continue;
			JSONObject premio = p.optJSONObject("premio");
			for (Iterator<String> k = premio == null ? new JSONObject().keys() : premio.keys(); k.hasNext(); ) {
				String campo = k.next();
				int v = c.account.getInt(campo) + premio.getInt(campo);
				c.account.put(campo, campo.equals("energia") ? Math.max(c.account.getInt(campo), Math.min(v, c.account.getInt("energia_maxima"))) : v);
			}
			peticiones.remove(i);
			hechas++;
		}
		if (hechas == 0)
			return c.error("error", "error_generico");
		return c.ok(bandeja(c.state, c.account));
	}

	private static boolean aceptada(JSONArray otros, JSONObject p) throws JSONException {
		for (int i = 0; i < otros.length(); i++)
			if (otros.optJSONObject(i).optInt("user_id") == p.getInt("user_id") && otros.optJSONObject(i).optInt("tipo") == p.getInt("tipo"))
				return true;
		return false;
	}

	/** The friends of the local Facebook profile: their accounts, with their teams, are made the first time friends are looked up. */
	static void amigos(GameState s) throws JSONException {
		JSONArray amigos = DATA.getJSONArray("amigos");
		for (int i = 0; i < amigos.length(); i++) {
			JSONObject f = amigos.getJSONObject(i);
			if (s.byFacebook(f.getString("id_fb")) == null) {
				Account a = s.create(f.getString("nombre"), f.getString("pais"), "en");
				a.usuario.put("id_franquicia", f.getInt("id_franquicia")).put("nombre_equipo", f.getString("nombre_equipo"));
				s.bindFacebook(f.getString("id_fb"), a);
			}
		}
	}

	private static Buzon buzon(GameState s, Account a) throws JSONException {
		Buzon b = buzones.get(a);
		if (b == null) {
			buzones.put(a, b = new Buzon());
			JSONArray mensajes = DATA.getJSONArray("mensajes");
			for (int i = 0; i < mensajes.length(); i++)
				b.mensajes.put(llega(b, GameState.copy(mensajes.getJSONObject(i))));
		}
		if (b.peticiones == null && !a.idFb.isEmpty()) {
			amigos(s);
			b.peticiones = new JSONArray();
			JSONArray peticiones = DATA.getJSONArray("peticiones");
			for (int i = 0; i < peticiones.length(); i++) {
				JSONObject p = GameState.copy(peticiones.getJSONObject(i));
				Account f = s.byFacebook(p.getString("amigo"));
				if (f != null && f != a)
					b.peticiones.put(llega(b, p).put("user_id", f.id).put("id_fb_request", String.valueOf(900000 + p.getInt("id"))));
			}
		}
		return b;
	}

	/** Gives an entry its id and its arrival time, "minutos" ago. */
	private static JSONObject llega(Buzon b, JSONObject e) throws JSONException {
		return e.put("id", b.nextId++).put("llegada", System.currentTimeMillis() - 60000L * ((Number) e.remove("minutos")).longValue());
	}

	/** The datos of the inbox replies, as core/Mensajes reads them; the unread count also goes into usuario. */
	private static JSONObject bandeja(GameState s, Account a) throws JSONException {
		Buzon b = buzon(s, a);
		JSONArray mensajes = new JSONArray(), peticiones = new JSONArray();
		int noLeidos = 0;
		for (int i = 0; i < b.mensajes.length(); i++) {
			JSONObject m = GameState.copy(b.mensajes.getJSONObject(i));
			noLeidos += m.optInt("leido") == 0 ? 1 : 0;
			mensajes.put(m.put("fecha", hace(s, (Number) m.remove("llegada"))));
		}
		for (int i = 0; b.peticiones != null && i < b.peticiones.length(); i++) {
			JSONObject p = b.peticiones.getJSONObject(i);
			long llegada = p.getLong("llegada");
			JSONObject q = new JSONObject().put("tipo_peticion", p.getInt("tipo_peticion")).put("tiempo", hace(s, llegada)).put("fecha", llegada / 1000);
			if (p.getInt("tipo_peticion") == 1)
				q.put("id_usuario_solicitante", p.getInt("user_id")).put("tipo", p.getInt("tipo")).put("extra", p.getString("id_fb_request"))
						.put("peticion", new JSONObject().put("id_item", p.optInt("id_item")).toString());
			else
				q.put("id", p.getInt("id")).put("id_item", p.optInt("id_item")).put("peticion", new JSONObject()
						.put("amigo", new JSONObject().put("user_id", p.getInt("user_id"))).put("tipo", p.getInt("tipo"))
						.put("id_fb_request", p.getString("id_fb_request")).toString());
			peticiones.put(q);
		}
		a.put("num_mensajes_no_leidos", noLeidos);
		return new JSONObject().put("mensajes", mensajes).put("peticiones", peticiones).put("num_mensajes_no_leidos", noLeidos);
	}

	/** How long ago, as "5m", "2h", "3d". */
	private static String hace(GameState s, Number llegada) {
		long min = (System.currentTimeMillis() - llegada.longValue()) / 60000;
		return min < 60 ? min + s.text("comun", "p_min") : min < 1440 ? min / 60 + s.text("comun", "p_hora") : min / 1440 + s.text("comun", "p_dia");
	}

	/**
	 * A ticket posted to config_zendesk_url (description, email, subject, set_tags, via_id): taken when the
	 * user wrote a description (the text before the device details the app appends) and a valid email.
	 */
	static boolean ticket(GameState s, Map<String, String> form) {
		String desc = form.getOrDefault("description", "");
		int detalles = desc.indexOf("\n\n\n\n\n\n");
		if ((detalles < 0 ? desc : desc.substring(0, detalles)).trim().isEmpty() || !form.getOrDefault("email", "").trim().matches(EMAIL))
			return false;
		synchronized (s) {
			tickets.computeIfAbsent(s, k -> new ArrayList<Map<String, String>>()).add(form);
		}
		return true;
	}

	/** The tickets this server state took, oldest first. */
	public static List<Map<String, String>> tickets(GameState s) {
		synchronized (s) {
			return new ArrayList<Map<String, String>>(tickets.getOrDefault(s, new ArrayList<Map<String, String>>()));
		}
	}

	private static JSONObject load() {
		try (InputStream in = MasEndpoints.class.getResourceAsStream(DATA_FILE)) {
			if (in == null)
				throw new IOException(DATA_FILE + " is not on the class path");
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
