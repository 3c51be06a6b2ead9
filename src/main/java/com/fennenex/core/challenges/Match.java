/*
 * Turns one challenge match JSON into data ready for display, all inside the constructor. It
 * builds both teams first, then the sorted inning lists, the home run entries and the hitter and
 * pitcher rows. The last three look up player names and franchises through those teams. After
 * construction the object answers scoreboard, winner and reward queries, and walks the innings
 * with a cursor. The cursor starts before the first inning, so moveToNextInning must be called
 * before the current-inning getters.
 */
package com.fennenex.core.challenges;

import com.fennenex.core.challenges.result.HomeRunVO;
import com.fennenex.core.challenges.result.InningVO;
import com.fennenex.core.challenges.result.PlayerVO;
import com.fennenex.data.Equipo;
import com.fennenex.data.Jugador;
import com.fennenex.data.Usuario;
import com.fennenex.lib.data.Data;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Match {
	private final String LOG_TAG = this.getClass().getSimpleName();
	/**
	 * Indexes into one comma-separated home run entry, in the order given by the comment above
	 * setHomeRuns.
	 */
	private static final int POSITION_INNING = 0, POSITION_ID_PLAYER = 1, POSITION_ID_USER = 2;
	/**
	 * Used both as keys of the team, stats and scoreboard objects and as keys inside each inning.
	 */
	public final static String LOCAL = "local"; 
	public final static String VISITANTE = "visitante";  
	
	private JSONObject _stats, _scoreboard, _innings, _reward;
	private JSONArray _homeRun;
	
	/**
	 * Stays null when that side is missing or has no "plantilla"; the lookups below dereference
	 * these without checks.
	 */
	public Equipo _localTeam = null, _awayTeam = null;
	
	public List<InningVO> inningsLocal = new ArrayList<InningVO>(), inningsAway = new ArrayList<InningVO>();
	public List<HomeRunVO> homeRuns = new ArrayList<HomeRunVO>();
	
	/**
	 * Raw lists that hold PlayerVO rows built by setHitters and setPitchers.
	 */
	public List hittersLocal = new ArrayList(), pitchersLocal = new ArrayList(); 
	public List hittersAway = new ArrayList(), pitchersAway = new ArrayList();
	
	/**
	 * -1 means no inning selected yet; moveToNextInning makes it 0 for the first inning.
	 */
	private int currentInning = -1;
	
	/**
	 * The stats object and partido.innings are read without null checks, so the JSON must contain
	 * them; "recompensa" and "homeruns" are optional.
	 */
	public Match(JSONObject datosJSON) {  
		_stats 		= datosJSON.optJSONObject("stats");
		_scoreboard = _stats.optJSONObject("marcador");
		_innings 	= datosJSON.optJSONObject("partido").optJSONObject("innings"); 
		_reward 	= datosJSON.optJSONObject("recompensa");
		_homeRun	= _stats.optJSONArray("homeruns");
		
		// Teams come first because the home run and player steps below resolve names and
		// franchises through them.
		_localTeam = setTeamOrdered(datosJSON, LOCAL);
		_awayTeam = setTeamOrdered(datosJSON, VISITANTE);
		   
		setInnings(); 
		if(_homeRun != null){
			setHomeRuns();
		}
		hittersLocal 	= setHitters(LOCAL);
		pitchersLocal 	= setPitchers(LOCAL);
		
		hittersAway 	= setHitters(VISITANTE);
		pitchersAway 	= setPitchers(VISITANTE);
	}

	/**
	 * Returns null when the side is absent or has no roster object.
	 */
	private Equipo setTeamOrdered(JSONObject datosJSON, String type){
		JSONObject JSONteam = datosJSON.optJSONObject(type);
		if(JSONteam != null && JSONteam.optJSONObject("plantilla") != null)
			return new Equipo(JSONteam);
		return null;
	}
	
	/**
	 * The user played at home when the local team's id equals the current user's id.
	 */
	public boolean isPlayedOnHome(){
		return _localTeam.getId() == Usuario.getInstance().getUserId();
	} 
	  
	/**
	 * Each key of the innings object is an inning number as a string. Each key yields two InningVO
	 * objects, one per side, carrying that side's runs string, its actions array and a flag that
	 * is true for local.
	 */
	private void setInnings(){
		InningVO inning;  
		inningsLocal.clear();
		inningsAway.clear();
		
		String key;
		JSONObject JSONinning;
		Iterator<?> nodes = _innings.keys();
		while(nodes.hasNext()){
			key = (String) nodes.next();
			JSONinning = _innings.optJSONObject(key); 
			inning = new InningVO(Integer.parseInt(key), JSONinning.optString(LOCAL), JSONinning.optJSONObject("acciones").optJSONArray(LOCAL), true);
			inningsLocal.add(inning);  
			inning = new InningVO(Integer.parseInt(key), JSONinning.optString(VISITANTE), JSONinning.optJSONObject("acciones").optJSONArray(VISITANTE), false);
			inningsAway.add(inning);
			 
		}
		// JSON key order is not fixed, so both lists are sorted after filling, using an InningVO
		// instance as the comparator.
		Collections.sort(inningsLocal, new InningVO());
		Collections.sort(inningsAway, new InningVO());
	}
	
	
	/*
	 * 0 -> inningNumberHomeRun
	 * 1 -> idPlayerHomeRun
	 * 2 -> idUserHomeRun
	 */
	private void setHomeRuns(){
		// An entry "3,17,42" gives inning "3", player id 17 and user id 42. The user id picks the
		// team, and the team gives the player name, the franchise color and the acronym.
		for(int i=0; i<_homeRun.length() ; i++ ){
			try {
				String[] homeRun = _homeRun.get(i).toString().split(",");
				int idTeam = getIdTeam(homeRun[POSITION_ID_USER]);
				String playerName = getPlayerName(Integer.parseInt(homeRun[POSITION_ID_PLAYER]), homeRun[POSITION_ID_USER]);
				String inning = homeRun[POSITION_INNING];
				int colorTeam = Functions.getColorPrincipalTeam(idTeam);
				String acronymTeam = getAcronimTeam(idTeam);
				 
				homeRuns.add(new HomeRunVO(playerName, inning, colorTeam, acronymTeam));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The user id picks the team: it is the local team when it equals the local team id, otherwise
	 * the away team.
	 */
	private String getPlayerName(int idPlayer, String idUser){
		if(isPlayerFromLocalTeam(idUser))
			return getNamePlayer(_localTeam, idPlayer);
		else
			return getNamePlayer(_awayTeam, idPlayer);
	} 

	/**
	 * Reads the "hitters" array under stats.local or stats.visitante and maps each entry to a
	 * PlayerVO. The row carries the roster name, field position, its acronym and batting numbers.
	 * Missing numbers come out as 0, or as NaN for avg.
	 */
	private List setHitters(String type){
		List<PlayerVO> players = new ArrayList<PlayerVO>();
		JSONArray hittersJSON = _stats.optJSONObject(type).optJSONArray("hitters");
		
		
		for (int i=0; i < hittersJSON.length() ; i++) {
			try {
				JSONObject hitter = hittersJSON.getJSONObject(i);
				Equipo team =  type.equals(LOCAL) ? _localTeam : _awayTeam;
				// -1 is the fallback passed for a missing id. Such entries are logged and left
				// out, so the list can be shorter than the JSON array.
				int idPlayer = Data.getInstance(hitter).getInt("id", -1).toInt();
				
				if(idPlayer == -1){
					Functions.myLog(LOG_TAG, "hitter fake("+i+"): "+hitter.toString());
					continue;
				}
					
				String namePlayer = getNamePlayer(team, idPlayer);
				int idPosCampo = getIdPosCampoPlayer(team, idPlayer);
				PlayerVO player = new PlayerVO(namePlayer,
											   idPosCampo,
											   hitter.optInt("bb"), 
											   hitter.optInt("so"), 
											   hitter.optInt("h"), 
											   hitter.optInt("r"),
											   Functions.getPosCampoAcronym(idPosCampo),
											   hitter.optInt("ab"),
											   hitter.optInt("rbi"),
											   hitter.optDouble("avg"));
				
				players.add(player);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return players;		
	}
	 
	/**
	 * Same walk as setHitters over "pitchers", using the pitching constructor, which has no field
	 * position. ip is read as an int.
	 */
	private List setPitchers(String type){
		List<PlayerVO> players = new ArrayList<PlayerVO>();
		JSONArray hittersJSON = _stats.optJSONObject(type).optJSONArray("pitchers");
		for (int i=0; i < hittersJSON.length() ; i++) {
			try {
				JSONObject pitcher = hittersJSON.getJSONObject(i);
				Equipo team = type.equals(LOCAL) ? _localTeam : _awayTeam;
				
				int idPlayer = Data.getInstance(pitcher).getInt("id", -1).toInt();
				
				if(idPlayer == -1){
					Functions.myLog(LOG_TAG, "pitcher fake("+i+"): "+pitcher.toString());
					continue;
				}
					
				String namePlayer = getNamePlayer(team, idPlayer);
				PlayerVO player = new PlayerVO(namePlayer, 
											   pitcher.optInt("bb"), 
											   pitcher.optInt("so"), 
											   pitcher.optInt("h"),
											   pitcher.optInt("r"),
											   pitcher.optInt("ip"),
											   pitcher.optInt("er"),
											   pitcher.optDouble("era"));
				
				players.add(player);
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
		return players;
	}
	
	private boolean isPlayerFromLocalTeam(String idUser){
		 // A user id string that is not a number throws NumberFormatException here.
		 return _localTeam.getId() == Integer.valueOf(idUser);
	}
	
	private int getIdPosCampoPlayer(Equipo t, int idPlayer){
		Jugador p = t.getPlayer(idPlayer);
		return p.getId_pos_campo();
	}
	
	private String getNamePlayer(Equipo t, int idPlayer){
		Jugador p = t.getPlayer(idPlayer);
		return p.getNombre() +" "+ p.getApellido();
	}
	 
	private int getIdTeam(String idUser){
		// Any user id other than the local team id resolves to the away franchise.
		return _localTeam.getId() == Integer.valueOf(idUser)? _localTeam.getIdFranquicia() : _awayTeam.getIdFranquicia();
	}
	 

	public String getAcronimTeam(int idTeam){
		// Any franchise id other than the local one returns the away team's acronym.
		return _localTeam.getIdFranquicia() == idTeam?_localTeam.getSiglas() : _awayTeam.getSiglas();
	}
	
	public boolean hasReward(){
		return this._reward != null;
	}
	
	/**
	 * A tie goes to the else branch. At 3-3, or with both scores missing (0-0), the user counts as
	 * the winner only when playing away.
	 */
	public boolean userHasWon(){
		if(_scoreboard.optInt(LOCAL) > _scoreboard.optInt(VISITANTE))
			return isPlayedOnHome();
		else
			return !isPlayedOnHome();
	}

	
	/**
	 * Needs hasReward() to be true. The winner gets the "experiencia" value, otherwise
	 * "presupuesto" is shown.
	 */
	public String getReward(){
		return userHasWon() ? _reward.optString("experiencia") : _reward.optString("presupuesto");
	}
	
	public String getScoreLocalTeam(){
		return _scoreboard.optString(LOCAL);
	}
	
	public String getScoreAwayTeam(){
		return _scoreboard.optString(VISITANTE);
	}
	
	public String getHitsLocalTeam(){
		return _scoreboard.optString("local_hits");
	}
	
	public String getHitsAwayTeam(){
		return _scoreboard.optString("visitante_hits");
	} 
	
	public int getColorLocalTeam(){
		return Functions.getColorPrincipalTeam(_localTeam.getIdFranquicia());
	}
	
	public int getColorAwayTeam(){
		return Functions.getColorPrincipalTeam(_awayTeam.getIdFranquicia());
	}
	
	public Equipo getLocalTeam() {
		return _localTeam;
	}

	public Equipo getAwayTeam() {
		return _awayTeam;
	} 
	
	public void moveToNextInning(){
		currentInning++;
	}
	
	public InningVO getCurrentInningLocal(){
		// Returns null once the cursor passes the last inning. It must not be called while the
		// cursor is still -1, since get(-1) throws.
		return currentInning >= inningsLocal.size() ? null : inningsLocal.get(currentInning);
	}
	
	public InningVO getCurrentInningAway(){
		return currentInning >= inningsAway.size() ? null :inningsAway.get(currentInning);
	}
	
	public int getCurrentInningNumber(){
		// 1-based, so after the first moveToNextInning the cursor is 0 and this returns 1.
		return currentInning+1;
	}
}
