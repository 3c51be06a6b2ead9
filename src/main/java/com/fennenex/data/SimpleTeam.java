/*
 * Holds a team's basic fields and its players keyed by player id. setPlayersFromJSON rebuilds that
 * map from the plantilla object, and getSimplePlayerList returns a sorted copy.
 */
package com.fennenex.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SimpleTeam {
	public int _id;
	public int _userId;
	public String _name;
	public String _acronym;
	public int _value;

	private HashMap<Integer, SimplePlayer> _players = new HashMap<Integer, SimplePlayer>();

	/**
	 * Crea los players de manera simplificada.
	 * @param JSONteam
	 * @param onlyConvocados - eligir si quieres jugadores solo convocados o todos
	 */
	public void setPlayersFromJSON(JSONObject JSONteam, boolean onlyConvocados)
	{
		// Clearing first makes a second call replace the roster rather than merge into it.
		_players.clear();
		String key;
		JSONObject jsonPlayer;
		SimplePlayer simplePlayer;
		Iterator<?> nodes = JSONteam.optJSONObject("plantilla").keys();
		while(nodes.hasNext())
		{
			key = (String) nodes.next();
			jsonPlayer = JSONteam.optJSONObject("plantilla").optJSONObject(key);
			// With the filter on, a player whose convocado is 0 or missing is skipped.
			if (onlyConvocados && jsonPlayer.optInt("convocado")==0)
				continue;
			else
			{
				simplePlayer = new SimplePlayer(jsonPlayer);
				// Players sharing an id overwrite each other, and the last one iterated stays.
				_players.put(simplePlayer.id, simplePlayer);
			}
		}
	}

	public SimplePlayer getSimplePlayer(int idPlayer)
	{
		return _players.get(idPlayer);
	}

	public List<SimplePlayer> getSimplePlayerList()
	{
		List<SimplePlayer> list = new ArrayList<SimplePlayer>(_players.values());
		// Sorting a new list leaves the map untouched; an empty SimplePlayer serves only as the
		// comparator.
		Collections.sort(list, new SimplePlayer());
		return list;
	}
}
