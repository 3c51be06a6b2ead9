/* Stand-in for the game's HTTP server, for running the app on this machine: the endpoints of start-up,
 * sign-up and arrival at Home. Shapes follow what the app's code reads (core/Login, SeleccionFranquicia,
 * Home, DailyBonus, myaccount/ConnectBase and ConnectWithFacebook). */
package standin.server;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Endpoints {
	static void register(GameServer s) {
		s.on("configuracion_login", null, false, Endpoints::configuracionLogin);
		s.on("usuario_login", null, false, Endpoints::usuarioLogin);
		s.on("usuario_select_team", null, true, Endpoints::selectTeam);
		s.on("usuario_logout", null, true, Endpoints::logout);
		s.on("escritorio", null, true, c -> c.ok(c.state.homeDatos(c.account)));
		s.on("daily_bonus", "recoger", true, Endpoints::dailyBonus);
		s.on("facebook", "obtener_datos_amigos", false, Endpoints::facebookFriends);
		MisionesEndpoints.register(s);
		MarketEndpoints.register(s);
		TrainingEndpoints.register(s);
		TeamEndpoints.register(s);
		ChallengeEndpoints.register(s);
		MasEndpoints.register(s);
		FinanzasEndpoints.register(s);
		HomeEndpoints.register(s);
		TorneosEndpoints.register(s);
		SprintEndpoints.register(s);
		BackgroundEndpoints.register(s);
	}

	/**
	 * Config for every device; an account's device also gets "usuario" and "login" {ticket, id_franquicia,
	 * datos: home data} (a new session), an unknown device gets no "login" and the app shows its sign-in menu.
	 */
	static JSONObject configuracionLogin(Call c) throws JSONException {
		JSONObject r = new JSONObject().put("status", 0).put("datos", c.state.configDatos()).put("publicidad", MarketEndpoints.publicidad());
		Account a = c.state.byDevice(c.param("deviceuid"));
		if (a != null) {
			r.put("login", new JSONObject().put("ticket", c.state.newTicket(a))
					.put("id_franquicia", a.getInt("id_franquicia")).put("datos", c.state.homeDatos(a)));
			r.put("usuario", GameState.copy(a.usuario));
		}
		return r;
	}

	/**
	 * tipo_login 1: anonymous sign-up (alta_usuario=1, nombre, pais, idioma), or without alta_usuario the
	 * device's account. tipo_login 2: Facebook, datos = the Facebook user JSON; its id logs in to the account
	 * made with it before, or makes a new one. The device is bound to the account either way.
	 */
	static JSONObject usuarioLogin(Call c) throws JSONException {
		GameState s = c.state;
		Account a;
		String tipo = c.param("tipo_login");
		if (tipo.equals("1")) {
			if (c.param("alta_usuario").equals("1")) {
				String nombre = c.param("nombre").trim();
				if (nombre.length() < 3)
					return c.error("alertas", "manager_vacio");
				a = s.create(nombre, c.param("pais"), c.param("idioma"));
			} else {
				a = s.byDevice(c.param("deviceuid"));
				if (a == null)
					return c.error("error", "error_generico");
			}
		} else if (tipo.equals("2")) {
			JSONObject fb;
			try {
				fb = new JSONObject(c.param("datos"));
			} catch (JSONException e) {
				return c.error("error", "msg_ko_vincular");
			}
			String idFb = fb.optString("id");
			if (idFb.isEmpty())
				return c.error("error", "msg_ko_vincular");
			a = s.byFacebook(idFb);
			if (a == null) {
				a = s.create(fb.optString("name", fb.optString("first_name")), country(s, fb.optString("locale")), c.param("idioma"));
				s.bindFacebook(idFb, a);
			}
		} else {
			return Call.error(1, s.text("alertas", "ups"), "The stand-in server has no login of type " + tipo + ".");
		}
		s.bindDevice(c.param("deviceuid"), a);
		return new JSONObject().put("status", 0).put("ticket", s.newTicket(a)).put("id_franquicia", a.getInt("id_franquicia"))
				.put("usuario", GameState.copy(a.usuario)).put("datos", s.homeDatos(a));
	}

	/** The country code of a locale such as "en_US" when it is one of config_paises, else "". */
	private static String country(GameState s, String locale) {
		String cc = locale.substring(locale.indexOf('_') + 1).toLowerCase();
		JSONArray paises = s.data.optJSONObject("config").optJSONArray("config_paises");
		for (int i = 0; i < paises.length(); i++)
			if (paises.optJSONObject(i).optString("abreviatura").equals(cc))
				return cc;
		return "";
	}

	/** id_franquicia (a key of config_todos_equipos) and nombre_equipo (3+ letters); the reply adds the squad as "plantilla". */
	static JSONObject selectTeam(Call c) throws JSONException {
		int id = c.intParam("id_franquicia", 0);
		String nombre = c.param("nombre_equipo").trim();
		if (c.state.franchise(id) == null)
			return c.error("error", "error_generico");
		if (nombre.length() < 3)
			return c.error("error", "elige_nombre_equipo");
		c.account.put("id_franquicia", id);
		c.account.put("nombre_equipo", nombre);
		return c.ok().put("plantilla", GameState.copy(c.account.usuario.getJSONObject("plantilla")));
	}

	static JSONObject logout(Call c) throws JSONException {
		c.state.logout(c.account);
		return new JSONObject().put("status", 0);
	}

	/** Collects today's base of the daily bonus: credits it, marks it "recogido"; datos.daily is the new state. */
	static JSONObject dailyBonus(Call c) throws JSONException {
		JSONObject daily = c.state.daily(c.account);
		if (daily.optInt("hasRecibidoHoy") == 1)
			return Call.error(1, c.state.text("alertas", "ups"), "Today's bonus has already been collected.");
		JSONObject premio = daily.getJSONArray("bonus").getJSONObject(daily.optInt("day_inRow"));
		c.state.credit(c.account, premio);
		premio.put("recogido", 1);
		daily.put("hasRecibidoHoy", 1);
		c.account.dailyCollected = LocalDate.now();
		// Home reads the rest of its arrival (news, promotions...) from this reply too.
		return c.ok(c.state.homeDatos(c.account));
	}

	/**
	 * id_fb, lista_amigos "id,id,...,": datos.amigos lists the friends that have an account here. After a
	 * Facebook sign-up on Login this is the reply the team pick hands on to Home, so it carries the home data too.
	 */
	static JSONObject facebookFriends(Call c) throws JSONException {
		MasEndpoints.amigos(c.state);
		JSONArray amigos = new JSONArray();
		for (String idFb : c.param("lista_amigos").split(",")) {
			Account f = c.state.byFacebook(idFb.trim());
			if (f != null)
				amigos.put(new JSONObject().put("id", f.id).put("id_fb", f.idFb).put("server", 1).put("pack", "1").put("torneo", 0));
		}
		JSONObject datos = c.account == null ? new JSONObject() : c.state.homeDatos(c.account);
		return BackgroundEndpoints.withList(c.ok(datos.put("amigos", amigos)));
	}
}
