package com.fennenex.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Equipo 
{
	private int id;
	private String nombre;
	private String nombreEquipo;
	private String ciudad;
	private String siglas;
	private int idPais;
	private int idFranquicia;
	private int server;
	private int liga;
	private int value;
	private boolean no_confeccion;
	
	private int mlbpa_global_id;
	
	/**
	 * Keyed by player id; two players with the same id keep only the last one parsed.
	 */
	private HashMap<Integer, Jugador> players;//id, objeto

	/**
	 * Constructor por defecto
	 */
	public Equipo() 
	{
		players = new HashMap<Integer, Jugador>();
	}	

	/**
	 * Constructor equipo
	 * @param equipo JSONObject que contiene los datos del equipo.
	 */
	public Equipo(JSONObject equipo) 
	{
		players = new HashMap<Integer, Jugador>();

		// Unlike the constructor taking an explicit id, this one takes the id from the JSON; a
		// null equipo throws at once.
		id 			    = 		equipo.optInt("id");
		nombre 		    =  		equipo.optString("nombre");
		nombreEquipo    =        equipo.optString("nombre_equipo");
		ciudad 	        =  		equipo.optString("ciudad");
		// Must stay after nombreEquipo is assigned, since generateInitials reads it.
		siglas		    =  		generateInitials();
		idPais 		    =  		equipo.optInt("id_pais");
		idFranquicia =           equipo.optInt("id_franquicia");
		server 	        =  		equipo.optInt("server");
		liga				=			equipo.optInt("liga");
		value				=			equipo.optInt("team_value");
		no_confeccion    =       equipo.optInt("no_confeccion") == 1;
		mlbpa_global_id =      equipo.optInt("mlbpa_global_id");

		setPlayersFromJSON(equipo);
	}
	
	/**
	 * Constructor de equipo 
	 * @param equipo JSONObject con los datos del equipo.
	 * @param id ID del equipo.
	 */
	public Equipo(JSONObject equipo, int id) 
	{	
		players = new HashMap<Integer, Jugador>();

		this.id 			=		id;
		nombre 		    =  		equipo.optString("nombre");
		nombreEquipo	=		equipo.optString("nombre_equipo");
		ciudad 	        =  		equipo.optString("ciudad");
		// Same ordering rule: nombreEquipo has to be set first.
		siglas		    =  		generateInitials();
		idPais 		    =		equipo.optInt("id_pais");
		liga				=			equipo.optInt("liga");
		server 	        =  		equipo.optInt("server");
		idFranquicia 		    =		equipo.optInt("id_franquicia");
		no_confeccion 	 =     equipo.optInt("no_confeccion") == 1;
		value              =     equipo.optInt("team_value");
		mlbpa_global_id =      equipo.optInt("mlbpa_global_id");

		setPlayersFromJSON(equipo);
	}
	
	/**
	 * Metodo encargado de guardar los jugadores a partir de un JSON específico en su correspondiente array.
	 * @param JSONteam
	 */
	public void setPlayersFromJSON(JSONObject JSONteam)
	{
		// Clears first, so a JSON without "plantilla" leaves the team with no players.
		players.clear();
		Iterator<?> nodes=null;
		
		if(JSONteam.optJSONObject("plantilla")!=null)
		{
			nodes = JSONteam.optJSONObject("plantilla").keys();
		
			while(nodes.hasNext())
			{
				String key = (String) nodes.next();
				JSONObject jsonPlayer = JSONteam.optJSONObject("plantilla").optJSONObject(key); 
				Jugador player = new Jugador(jsonPlayer);
				players.put(player.getId(), player);
			}
		}
	}
	
	/**
	 * Devuelve un jugador
	 * @param pos_campo Identificador posición de campo
	 * @return Objeto jugador
	 */
	public Jugador getPlayerByPosCampo(int pos_campo)
	{
		// Returns the first match in HashMap order, so with duplicate positions which player comes
		// back is not fixed; null when none matches.
		Iterator<Map.Entry<Integer, Jugador>> it = players.entrySet().iterator();
		while(it.hasNext()){
			Jugador value = it.next().getValue();
			if(value.getId_pos_campo() == pos_campo)
				return value;
		}
		
		return null;
	}
	
	/**
	 * Devuelve un jugador
	 * @param idPlayer ID del jugador
	 * @return Objeto jugador
	 */
	public Jugador getPlayer(int idPlayer)
	{
		return players.get(idPlayer);
	}
	
	/**
	 * Devuelve la lista de jugadores del equipo
	 * @return Listado de jugadores.
	 */
	public List<Jugador> getPlayerList(){
		// Returns a new list, so adding or removing entries does not change the team; order
		// follows the map and is not stable.
		return new ArrayList<Jugador>(players.values());
	}
	
	/**
	 * Devuelve el ID mlbpa global team
	 * @return ID mlbpa global team.
	 */
	public int getMlbpa_global_id() {
		return mlbpa_global_id;
	}

	public void setMlbpa_global_id(int mlbpa_global_id) {
		this.mlbpa_global_id = mlbpa_global_id;
	}

	/**
	 * Devuelve el ID del equipo.
	 * @return ID del equipo.
	 */
	public int getId() {
		return id;
	}
	
	/** 
	 * Asigna un ID al equipo.
	 * @param id Identificador del equipo.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Devuelve el manager del equipo. 
	 * @return Nombre del manager del equipo.
	 */
	public String getNombre() {
		return nombre;
	}
	
	/**
	 * Devuelve el nombre del equipo.
	 * @return Nombre del equipo.
	 */
	public String getNombreEquipo(){
		return nombreEquipo;
	}
	
	/**
	 * Asigna el nombre al manager del equipo.
	 * @param nombre Nombre del manager.
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	/** 
	 * Devuelve el ID del país al que pertenece el equipo
	 * @return ID del país del equipo.
	 */
	public int getIdPais() {
		return idPais;
	}
	
	/** 
	 * Asigna el ID del país al que pertenece el equipo
	 * @param id ID del país del equipo.
	 */
	public void setIdPais(int id) {
		this.idPais = id;
	}
	
	/** 
	 * Devuelve el ID del server al que pertenece el equipo
	 * @return ID del server del equipo.
	 */
	public int getServer() {
		return server;
	}
	
	/**
	 * Devuelve el ID de la liga de pertenencia del equipo.
	 * @return ID de la liga.
	 */
	public int getLiga(){
		return liga;
	}
	
	/**
	 * Asigna la liga del equipo
	 * @param liga ID de la liga.
	 */
	public void setLiga(int liga){
		this.liga = liga;
	}

	/**
	 * Devuelve si el equipo se ha confeccion o no
	 * @return true si no se ha confeccionado, false si sí.
	 */
	public boolean isNo_confeccion() {
		return no_confeccion;
	}

	/**
	 * Asigna el valor confeccionable al equipo
	 * @param confeccionable Nuevo valor confeccionable.
	 */
	public void setNo_confeccion(boolean confeccionable) {
		this.no_confeccion = confeccionable;
	}
	
	/**
	 * Devuelve las siglas del equipo.
	 * @return Siglas de hasta 3 letras en mayúsculas de un equipo.
	 */
	public String getSiglas(){
		return siglas;
	}
	
	public int getIdFranquicia(){
		return idFranquicia;
	}

	/**
	 * Asigna unas iniciales a un equipo.
	 * @param s String con las iniciales del equipo.
	 */
	public void setSiglas(String s){
		this.siglas = s;
	}

	public String getCiudad() {
		return ciudad;
	}

	public void setCiudad(String ciudad) {
		this.ciudad = ciudad;
	}

	public int getValue(){
		return value;
	}

	//Private Methods
	/**
	 * Devuelve las siglas del equipo generadas.
	 * @return Devuelve las siglas del equipo.
	 */
	private String generateInitials(){
		final int max_letters = 3;
		String initials = "";
		String name_split[] = nombreEquipo.trim().split(" ");

		// More than one word: first letter of up to three words, e.g. "new york giants" gives
		// "NYG"; empty words from double spaces are skipped.
		if(name_split.length > 1) {
			for(int i=0; (i<max_letters && i < name_split.length); i++) {				
				if(name_split[i].length() > 0) {
					initials += name_split[i].substring(0, 1);
				}
			}
		}
		else {
			// One word: its first three characters, e.g. "Lakers" gives "LAK"; shorter names are
			// kept whole. This branch uses the untrimmed name.
			if(nombreEquipo.length() >= max_letters) {
				initials = nombreEquipo.substring(0, max_letters);
			}
			else {
				initials = nombreEquipo;
			}
		}

		return initials.toUpperCase();
	}
}
