/* Stand-in for the game's HTTP server, for running the app on this machine: one request to an endpoint,
 * with its form fields, the account its ticket belongs to (null without a valid ticket) and the helpers
 * that build the replies ({status, titulo, mensaje, usuario, datos, ...}). */
package standin.server;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {
	/** Endpoint name without ".php", e.g. "usuario_login". */
	public final String endpoint;
	/** The "op" form field, "" when there is none. */
	public final String op;
	public final Map<String, String> params;
	public final Account account;
	public final GameState state;

	public Call(String endpoint, Map<String, String> params, Account account, GameState state) {
		this.endpoint = endpoint;
		this.params = params;
		this.op = param("op");
		this.account = account;
		this.state = state;
	}

	/** The form field, "" when it was not sent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int intParam(String name, int fallback) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** {status:0} plus the caller's whole user object when the request has an account. */
	public JSONObject ok() throws JSONException {
		JSONObject r = new JSONObject().put("status", 0);
		if (account != null)
			r.put("usuario", GameState.copy(account.usuario));
		return r;
	}

	/** {status:0, usuario, datos} */
	public JSONObject ok(JSONObject datos) throws JSONException {
		return ok().put("datos", datos);
	}

	/** An error reply that ErrorHandler shows as an alert (status 1) or handles by its code. */
	public static JSONObject error(int status, String titulo, String mensaje) throws JSONException {
		return new JSONObject().put("status", status).put("titulo", titulo).put("mensaje", mensaje);
	}

	/** Status 1 with the app's own text for the message. */
	public JSONObject error(String section, String key) throws JSONException {
		return error(1, state.text("alertas", "ups"), state.text(section, key));
	}
}
