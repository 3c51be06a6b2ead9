/* Stand-in for the game's HTTP server, for running the app on this machine: the endpoints of the Team tab.
 * Lineup (alineacion.php), team sheet and player sale (ficha_equipo.php), coach and finance director
 * (empleados.php). The squad, lineup and money live on the account's user object, the staff on
 * Account.empleados; employee levels and win milestones come from gameserver-team.json. Shapes follow
 * what core/Alineacion, FichaEquipo and ContratarEmpleado read. */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamEndpoints {
	static final String DATA_FILE = "/gameserver-team.json";
	/** posicion (1 C, 2 P, 3 IF, 4 OF) of each lineup slot id_pos_campo 1..12, index 0 unused. */
	private static final int[] SLOT_POSICION = {0, 1, 3, 3, 3, 3, 4, 4, 4, 2, 2, 2, 2};
	private static JSONObject data;

	static void register(GameServer s) {
		s.on("alineacion", "guarda_alineacion", true, TeamEndpoints::guardaAlineacion);
		s.on("ficha_equipo", "dame_datos", true, TeamEndpoints::fichaEquipo);
		s.on("ficha_equipo", "vender", true, TeamEndpoints::vender);
		s.on("empleados", "dame_datos", true, TeamEndpoints::empleados);
		s.on("empleados", "mejora", true, TeamEndpoints::mejora);
	}

	static synchronized JSONObject data() throws JSONException {
		if (data == null) {
			try (InputStream in = TeamEndpoints.class.getResourceAsStream(DATA_FILE)) {
				data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			} catch (IOException | NullPointerException e) {
				throw new JSONException(DATA_FILE + " is not readable: " + e);
			}
		}
		return data;
	}

	/** The lineup's value as the app counts it: every starter in full, the two middle relievers (10, 11) at half. */
	static int teamValue(JSONObject plantilla) {
		int tv = 0;
		for (Iterator<String> it = plantilla.keys(); it.hasNext();) {
			JSONObject j = plantilla.optJSONObject(it.next());
			int pos = j.optInt("id_pos_campo");
			if (pos > 0)
				tv += pos == 10 || pos == 11 ? j.optInt("fantasy_total") / 2 : j.optInt("fantasy_total");
		}
		return tv;
	}

	/**
	 * alineacion: JSON array of the 12 starters' roster ids in field order (id_pos_campo 1..12), banquillo: the
	 * rest of the squad. Each slot takes a player of its kind, every player exactly once; free and lined-up
	 * players become convocado 1 (starter) or 0 (bench), improving, training and working ones keep their state.
	 */
	static JSONObject guardaAlineacion(Call c) throws JSONException {
		JSONObject plantilla = c.account.usuario.getJSONObject("plantilla");
		JSONArray alineacion, banquillo;
		try {
			alineacion = new JSONArray(c.param("alineacion"));
			banquillo = new JSONArray(c.param("banquillo"));
		} catch (JSONException e) {
			return c.error("error", "error_generico");
		}
		if (alineacion.length() != 12)
			return c.error("error", "error_generico");
		Set<String> vistos = new HashSet<String>();
		for (int i = 0; i < alineacion.length() + banquillo.length(); i++) {
			String id = (i < alineacion.length() ? alineacion.opt(i) : banquillo.opt(i - alineacion.length())).toString();
			JSONObject j = plantilla.optJSONObject(id);
			if (j == null || !vistos.add(id) || i < alineacion.length() && j.optInt("posicion") != SLOT_POSICION[i + 1])
				return c.error("error", "error_generico");
		}
		if (vistos.size() != plantilla.length())
			return c.error("error", "error_generico");
		for (int i = 0; i < alineacion.length() + banquillo.length(); i++) {
			boolean titular = i < alineacion.length();
			JSONObject j = plantilla.getJSONObject((titular ? alineacion.get(i) : banquillo.get(i - alineacion.length())).toString());
			j.put("id_pos_campo", titular ? i + 1 : 0);
			if (j.optInt("convocado") <= 2)
				j.put("convocado", titular ? 1 : 0);
		}
		c.account.put("team_value", teamValue(plantilla));
		return c.ok();
	}

	/**
	 * Own sheet without id_usuario; a rival's with id_usuario (an account or a stand-in manager of the
	 * challenges, ChallengeEndpoints.rival), its id_franquicia and server.
	 */
	static JSONObject fichaEquipo(Call c) throws JSONException {
		if (c.param("id_usuario").isEmpty())
			return c.ok(new JSONObject().put("usuario", sheet(c.account.usuario, true)));
		int id = c.intParam("id_usuario", 0);
		JSONObject rival = ChallengeEndpoints.rival(c.state, id);
		if (rival == null || rival.optInt("id_franquicia") != c.intParam("id_franquicia", 0))
			return c.error("error", "error_generico");
		for (Account a : c.state.accounts)
			if (a.id == id)
				rival = a.usuario;
		return c.ok(new JSONObject().put("usuario", sheet(rival, false)));
	}

	/**
	 * datos.usuario of the sheet from a user object: who, level, team value, challenge record, cash, squad;
	 * own sheets add the next win milestone, bank and equipment.
	 */
	static JSONObject sheet(JSONObject u, boolean own) throws JSONException {
		JSONObject s = new JSONObject();
		for (String k : new String[] {"nombre", "nombre_equipo", "nivel", "team_value", "ret_ganados", "ret_victxdia", "ret_racha", "presupuesto", "manten_ef"})
			s.put(k, u.opt(k) == null ? 0 : u.opt(k));
		s.put("plantilla", GameState.copy(u.getJSONObject("plantilla")));
		if (own) {
			JSONArray hitos = data().getJSONArray("hitos");
			JSONObject hito = hitos.getJSONObject(hitos.length() - 1);
			for (int i = hitos.length() - 1; i >= 0; i--)
				if (hitos.getJSONObject(i).getInt("victorias") > u.optInt("ret_ganados"))
					hito = hitos.getJSONObject(i);
			JSONArray equip = u.optJSONArray("equipamientos");
			s.put("hito", GameState.copy(hito)).put("banco", u.optInt("banco")).put("equipamientos", equip == null ? new JSONArray() : GameState.copy(equip));
		}
		return s;
	}

	/** id_jugador: roster id of an own player who is neither lined up, improving, training nor working; his value is paid out. */
	static JSONObject vender(Call c) throws JSONException {
		JSONObject plantilla = c.account.usuario.getJSONObject("plantilla");
		JSONObject j = plantilla.optJSONObject(c.param("id_jugador"));
		if (j == null)
			return c.error("error", "error_generico");
		int estado = j.optInt("convocado");
		if (estado == 1 || estado == 2)
			return c.error("error", "no_vender_alineado");
		if (estado == 4 || j.optInt("entrenando") == 1)
			return c.error("error", "no_vender_entrenando");
		if (estado == 3)
			return c.error("error", "no_vender_mejorando");
		if (estado == 5)
			return c.error("error", "no_vender_trabajando");
		plantilla.remove(c.param("id_jugador"));
		c.account.add("presupuesto", j.optInt("fantasy_total"));
		c.account.put("team_value", teamValue(plantilla));
		return c.ok(new JSONObject().put("usuario", sheet(c.account.usuario, true)));
	}

	/** tipo 1 coach, 2 finance director: datos.empleados lists every level up to the next one, the held ones "mejorable" 1. */
	static JSONObject empleados(Call c) throws JSONException {
		String tipo = c.param("tipo");
		JSONArray niveles = data().getJSONObject("empleados").optJSONArray(tipo);
		if (niveles == null)
			return c.error("error", "error_generico");
		int nivel = c.account.empleados.getJSONObject(tipo).optInt("nivel", 1);
		JSONArray lista = new JSONArray();
		for (int i = 0; i < Math.min(nivel + 1, niveles.length()); i++)
			lista.put(GameState.copy(niveles.getJSONObject(i)).put("mejorable", i < nivel ? 1 : 0));
		return c.ok(new JSONObject().put("empleados", lista));
	}

	/** Hires the next level of employee tipo for its cost in coins (coste.tipo 1) or cash (2); "empleados" is the new staff object. */
	static JSONObject mejora(Call c) throws JSONException {
		String tipo = c.param("tipo");
		JSONArray niveles = data().getJSONObject("empleados").optJSONArray(tipo);
		if (niveles == null)
			return c.error("error", "error_generico");
		int nivel = c.account.empleados.getJSONObject(tipo).optInt("nivel", 1);
		if (nivel >= niveles.length())
			return c.error("error", "error_generico");
		JSONObject nuevo = niveles.getJSONObject(nivel), coste = nuevo.getJSONObject("coste");
		String moneda = coste.optInt("tipo") == 1 ? "escudos" : "presupuesto";
		if (c.account.getInt(moneda) < coste.optInt("cantidad"))
			return c.error("error", moneda.equals("escudos") ? "msg_ko_escudos" : "msg_ko_dinero");
		c.account.add(moneda, -coste.optInt("cantidad"));
		JSONObject siguiente = niveles.getJSONObject(Math.min(nivel + 1, niveles.length() - 1));
		c.account.empleados.put(tipo, GameState.copy(nuevo).put("mejorable", nivel + 1 < niveles.length() ? 1 : 0)
				.put("coste", GameState.copy(siguiente.getJSONObject("coste"))));
		return empleados(c).put("empleados", GameState.copy(c.account.empleados));
	}
}
