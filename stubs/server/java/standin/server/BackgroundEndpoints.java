/* Stand-in endpoints of the background parts: gcm.php (a device's push registration id, which push()
 * sends the game's messages to through GCM) and
 * listado_imagenes_background.php (the images to store in the cache folder after login). The replies
 * that lead to Home (configuracion_login, usuario_login, usuario_select_team, facebook obtener_datos_amigos)
 * also carry the first "listado_imagenes" {listado "name:action,...", prioridad, fecha}, which starts the
 * cache service. */
package standin.server;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundEndpoints {
	/** Images of the first list (priority 1) and of the background list (priority 2); action 1 = fetch. */
	public static final String FIRST = "escudo_home:1,fondo_home:1", MORE = "banner_tienda:1,banner_liga:1";
	public static final String FECHA = "20261201";
	/** The game's made-up GCM sender id; the config sends it encoded (GameState). */
	public static final String SENDER_ID = "480000000017";
	/** The push registration id of each device (deviceuid → devicetoken). */
	public static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();
	/** For tests: this many final purchase confirmations (googleplay.php op=final) do not get through. */
	public static volatile int lostFinals;

	static void register(GameServer s) {
		s.on("gcm", null, false, BackgroundEndpoints::gcm);
		s.on("listado_imagenes_background", null, false, BackgroundEndpoints::listado);
		s.on("configuracion_login", null, false, c -> withList(Endpoints.configuracionLogin(c)));
		s.on("usuario_login", null, false, c -> withList(Endpoints.usuarioLogin(c)));
		s.on("usuario_select_team", null, true, c -> withList(Endpoints.selectTeam(c)));
		s.on("googleplay", "final", true, c -> lostFinals-- > 0 ? Call.error(1, "Error", "The confirmation did not get through.") : MarketEndpoints.pagoFinal(c));
	}

	static JSONObject gcm(Call c) throws JSONException {
		if (c.param("deviceuid").isEmpty() || c.param("devicetoken").isEmpty())
			return c.error("error", "error_generico");
		TOKENS.put(c.param("deviceuid"), c.param("devicetoken"));
		return new JSONObject().put("status", 0);
	}

	/**
	 * The game server's push to the account's device: the message {accion, message, ticker (the name
	 * of the accion's section)} goes through GCM to the token gcm.php holds for each device bound to
	 * the account. False when none of them has a token that GCM takes.
	 */
	public static boolean push(GameState s, Account a, String accion, String message) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("accion", accion);
		data.put("message", message);
		data.put("ticker", s.text("seccion", accion.toLowerCase()));
		boolean sent = false;
		for (Map.Entry<String, String> t : TOKENS.entrySet())
			if (s.byDevice(t.getKey()) == a)
				sent |= GCMRegistrar.send(SENDER_ID, t.getValue(), data);
		return sent;
	}

	/** The background list until the device's "updatesImagenes" holds its date, then an empty one (done). */
	static JSONObject listado(Call c) throws JSONException {
		JSONObject datos = new JSONObject();
		if (!c.param("updatesImagenes").contains("2:" + FECHA))
			datos.put("listado", MORE).put("prioridad", "2").put("fecha", FECHA);
		return new JSONObject().put("status", 0).put("datos", datos);
	}

	static JSONObject withList(JSONObject r) throws JSONException {
		if (r.optInt("status", -1) == 0)
			r.put("listado_imagenes", new JSONObject().put("listado", FIRST).put("prioridad", "1").put("fecha", FECHA));
		return r;
	}
}
