/* Stand-in for the game's HTTP server, for running the app on this machine: plays one baseball match
 * between two teams, for every reply that carries a match (challenges, rematches, and whatever else
 * launches one). The result has the shape the app's core/challenges/Match, AnimacionPartidoFragment
 * and the result screens read:
 *   {local, visitante,                              the two team JSONs as given (with "plantilla")
 *    stats: {marcador{local, visitante, local_hits, visitante_hits},
 *            homeruns["inning,rosterId,teamId"],
 *            local{hitters[{id,ab,r,h,rbi,bb,so,avg}], pitchers[{id,ip,h,r,er,bb,so,era}]}, visitante{...}},
 *    partido: {innings{"1".."9": {local:"runs", visitante:"runs", acciones{local[...], visitante[...]}}}}}
 * Actions are "type,playerId,first,second,third" with the bases after the action; types 0 pitcher
 * change, 1 home run, 2 triple, 3 double, 4 single, 5 ball, 6 strike, 7 fly out, 8 batter change,
 * 9 run. The away half comes first and opens with its batter then the home pitcher (the app takes
 * those two as the players facing); the home half opens with the away pitcher then its batter.
 * Action players are the players' id_jugador (the app draws their faces from it); stats and home
 * runs use the roster "id". Extra innings, when the ninth ends level, are counted into the ninth,
 * the last column the app shows. A team is a team JSON with "id", "team_value" and "plantilla"
 * (starters have id_pos_campo 1-9, 9 the starting pitcher, 10-12 the relievers). */
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchEngine {
	public static final String LOCAL = "local", VISITANTE = "visitante";

	/** The match of local (home) against visitante; the same seed gives the same match. */
	public static JSONObject play(JSONObject local, JSONObject visitante, long seed) throws JSONException {
		Random rnd = new Random(seed);
		Side home = new Side(local), away = new Side(visitante);
		JSONObject innings = new JSONObject();
		JSONArray homeruns = new JSONArray();
		for (int inning = 1; inning <= 9 || home.runs == away.runs; inning++) {
			String column = String.valueOf(Math.min(inning, 9));
			JSONObject in = innings.optJSONObject(column);
			if (in == null) {
				in = new JSONObject().put(LOCAL, "0").put(VISITANTE, "0")
						.put("acciones", new JSONObject().put(LOCAL, new JSONArray()).put(VISITANTE, new JSONArray()));
				innings.put(column, in);
			}
			half(away, home, inning, in, VISITANTE, rnd, homeruns);
			half(home, away, inning, in, LOCAL, inning >= 20 ? null : rnd, homeruns);
		}
		JSONObject stats = new JSONObject()
				.put("marcador", new JSONObject().put(LOCAL, home.runs).put(VISITANTE, away.runs)
						.put("local_hits", home.hits).put("visitante_hits", away.hits))
				.put("homeruns", homeruns).put(LOCAL, home.stats()).put(VISITANTE, away.stats());
		return new JSONObject().put(LOCAL, local).put(VISITANTE, visitante).put("stats", stats)
				.put("partido", new JSONObject().put("innings", innings));
	}

	public static int score(JSONObject match, String side) {
		return match.optJSONObject("stats").optJSONObject("marcador").optInt(side);
	}

	/** True when the home side won (a match never ends level). */
	public static boolean localWins(JSONObject match) {
		return score(match, LOCAL) > score(match, VISITANTE);
	}

	/**
	 * One half inning: bat's plate appearances against field's pitcher until three outs. Without a
	 * random source (the 20th inning still level) the first batter ends it with a home run.
	 */
	private static void half(Side bat, Side field, int inning, JSONObject in, String key, Random rnd, JSONArray homeruns) throws JSONException {
		JSONArray acc = in.getJSONObject("acciones").getJSONArray(key);
		Pitcher p = field.pitcher(inning);
		p.used = true;
		int outs = 0, runs = 0;
		int[] bases = new int[3]; // id_jugador of the runner on each base, 0 when empty
		double r = bat.strength / (bat.strength + field.strength);
		while (outs < 3 && (rnd != null || runs == 0)) {
			Batter b = bat.next();
			if (key.equals(LOCAL) && acc.length() == 0)
				acc.put(action(0, p.idJugador, bases));
			acc.put(action(8, b.idJugador, bases));
			if (key.equals(VISITANTE) && acc.length() == 1)
				acc.put(action(0, p.idJugador, bases));
			double x = rnd == null ? 0 : rnd.nextDouble(), walk = rnd == null ? 0 : 0.04 + 0.08 * r, hit = 0.10 + 0.30 * r;
			int balls = rnd == null ? 0 : rnd.nextInt(3), strikes = rnd == null ? 0 : rnd.nextInt(2);
			for (int i = 0; i < balls; i++)
				acc.put(action(5, b.idJugador, bases));
			for (int i = 0; i < strikes; i++)
				acc.put(action(6, b.idJugador, bases));
			List<Integer> scored = new ArrayList<Integer>();
			if (x < walk) {
				for (int i = balls; i < 3; i++)
					acc.put(action(5, b.idJugador, bases));
				scored = advance(bases, b.idJugador, 0);
				acc.put(action(5, b.idJugador, bases));
				b.bb++; p.bb++;
			} else if (x < walk + hit) {
				double kind = rnd == null ? 0 : rnd.nextDouble();
				int type = kind < 0.05 + 0.15 * r ? 1 : kind < 0.08 + 0.15 * r ? 2 : kind < 0.28 + 0.15 * r ? 3 : 4;
				scored = advance(bases, b.idJugador, 5 - type);
				acc.put(action(type, b.idJugador, bases));
				b.ab++; b.h++; bat.hits++; p.h++;
				if (type == 1)
					homeruns.put(Math.min(inning, 9) + "," + b.id + "," + bat.team.optInt("id"));
			} else if (rnd.nextDouble() < 0.35) {
				for (int i = strikes; i < 3; i++)
					acc.put(action(6, b.idJugador, bases));
				b.ab++; b.so++; p.so++; outs++; p.outs++;
			} else {
				acc.put(action(7, b.idJugador, bases));
				b.ab++; outs++; p.outs++;
			}
			for (int id : scored) {
				acc.put(action(9, b.idJugador, bases));
				bat.byJugador(id).r++;
			}
			b.rbi += scored.size(); p.r += scored.size(); runs += scored.size();
		}
		bat.runs += runs;
		in.put(key, String.valueOf(Integer.parseInt(in.getString(key)) + runs));
	}

	/**
	 * Moves the runners for a hit of that many bases (4 a home run; 0 a walk, which only forces) and
	 * puts the batter on; returns the runners who scored.
	 */
	private static List<Integer> advance(int[] bases, int batter, int hitBases) {
		List<Integer> scored = new ArrayList<Integer>();
		if (hitBases == 0) {
			int carry = batter;
			for (int i = 0; i < 3 && carry != 0; i++) {
				int was = bases[i];
				bases[i] = carry;
				carry = was;
			}
			if (carry != 0)
				scored.add(carry);
			return scored;
		}
		for (int i = 2; i >= 0; i--) {
			if (bases[i] == 0)
				continue;
			if (i + hitBases >= 3)
				scored.add(bases[i]);
			else
				bases[i + hitBases] = bases[i];
			bases[i] = 0;
		}
		if (hitBases >= 4)
			scored.add(batter);
		else
			bases[hitBases - 1] = batter;
		return scored;
	}

	private static String action(int type, int player, int... bases) {
		return type + "," + player + "," + (bases[0] != 0 ? 1 : 0) + "," + (bases[1] != 0 ? 1 : 0) + "," + (bases[2] != 0 ? 1 : 0);
	}

	/** One team in the match: its batting order, pitchers and totals. */
	private static class Side {
		final JSONObject team;
		final double strength;
		final List<Batter> order = new ArrayList<Batter>();
		final List<Pitcher> staff = new ArrayList<Pitcher>();
		int next, runs, hits;

		Side(JSONObject team) {
			this.team = team;
			this.strength = Math.max(1, team.optInt("team_value"));
			JSONObject plantilla = team.optJSONObject("plantilla");
			List<JSONObject> players = new ArrayList<JSONObject>();
			for (java.util.Iterator<String> k = plantilla.keys(); k.hasNext();)
				players.add(plantilla.optJSONObject(k.next()));
			players.sort(Comparator.comparingInt((JSONObject j) -> j.optInt("id_pos_campo") == 0 ? 99 : j.optInt("id_pos_campo"))
					.thenComparingInt(j -> j.optInt("id")));
			for (JSONObject j : players) {
				int pos = j.optInt("id_pos_campo");
				if (pos >= 1 && pos <= 9)
					order.add(new Batter(j));
				if (pos >= 9)
					staff.add(new Pitcher(j));
			}
			for (JSONObject j : players) // a short lineup fills from the bench
				if (order.size() < 9 && order.stream().noneMatch(b -> b.id == j.optInt("id")))
					order.add(new Batter(j));
			if (staff.isEmpty())
				staff.add(new Pitcher(players.get(players.size() - 1)));
		}

		Batter next() {
			return order.get(next++ % order.size());
		}

		Batter byJugador(int idJugador) {
			for (Batter b : order)
				if (b.idJugador == idJugador)
					return b;
			return order.get(0);
		}

		/** The starter to the sixth, the first reliever to the eighth, the closer (last of the staff) after. */
		Pitcher pitcher(int inning) {
			return staff.get(inning <= 6 ? 0 : inning <= 8 ? Math.min(1, staff.size() - 1) : staff.size() - 1);
		}

		JSONObject stats() throws JSONException {
			JSONArray hitters = new JSONArray(), pitchers = new JSONArray();
			for (Batter b : order)
				hitters.put(new JSONObject().put("id", b.id).put("ab", b.ab).put("r", b.r).put("h", b.h).put("rbi", b.rbi)
						.put("bb", b.bb).put("so", b.so).put("avg", b.ab == 0 ? 0.0 : Math.round(1000.0 * b.h / b.ab) / 1000.0));
			for (Pitcher p : staff)
				if (p.used)
					pitchers.put(new JSONObject().put("id", p.id).put("ip", p.outs / 3).put("h", p.h).put("r", p.r).put("er", p.r)
							.put("bb", p.bb).put("so", p.so).put("era", p.outs == 0 ? 0.0 : Math.round(100.0 * p.r * 27 / p.outs) / 100.0));
			return new JSONObject().put("hitters", hitters).put("pitchers", pitchers);
		}
	}

	private static class Batter {
		final int id, idJugador;
		int ab, r, h, rbi, bb, so;

		Batter(JSONObject j) {
			id = j.optInt("id");
			idJugador = j.optInt("id_jugador");
		}
	}

	private static class Pitcher {
		final int id, idJugador;
		int outs, h, r, bb, so;
		boolean used;

		Pitcher(JSONObject j) {
			id = j.optInt("id");
			idJugador = j.optInt("id_jugador");
		}
	}
}
