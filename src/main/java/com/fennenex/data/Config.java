/*
 * Holds the game's settings as static fields shared across the process. add(JSONObject) fills most
 * of them from a server settings object. It turns "1" strings and 1 ints into flags and passes
 * key-like strings through Functions.desencriptarChorizo. It also rebuilds the country, language,
 * team, referral-level and friend-challenge tables. config_id_store has to be set before add runs,
 * because it picks the store-specific analytics and charboost keys. setCacheDir fills
 * ruta_images_cache, and CheckNivelesRetosAmigosFacebook reads the level ranges that add builds;
 * the remaining fields are plain static holders with no logic here.
 */
package com.fennenex.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase estatica donde se guardan todos los Ajustes del juego.
 */

public class Config {
	/**
	 * Key passed to Functions.desencriptarChorizo for every key-like value that add reads, so
	 * changing it changes what all those fields end up holding.
	 */
	public static String config_private_key_chorizo = "CHORIZO";
	public static String config_server_version;
	public static boolean config_mostrar_log;
	public static boolean config_juego_amazon_abierto;
	public static String config_facebook_api_key, config_facebook_app_link;
	public static String config_google_public_publisher_key;
	
	public static String config_gameanalytics_secret_key, config_gameanalytics_game_key;
	public static boolean config_gameanalytics_abierto;
	
	public static String config_tapjoyID,config_tapjoySecretKey;
	public static boolean config_tapjoy_abierto;
	
	public static String config_appflyer_key;
	public static int config_appsflyer_loyal_user_level;
	public static boolean config_appflyer_abierto;
	
	public static String config_charboost_id,config_charboost_signature;
	public static boolean config_charboost_abierto;
	
	public static String config_gcm_senderid;
	public static String gcm_senderid;
	public static String config_idioma_por_defecto;
	public static String config_php_base_url;
	/**
	 * Empty until add copies config_cdn_base_url from the server data, so any read before add sees
	 * an empty string.
	 */
	public static String config_cdn_base_url = "";
	public static String config_url_ftbaccount;
	public static String config_url_ftb_foro;
	public static String config_id_servidor = "";
	public static int config_version_obsoleta;
	public static int config_escudos_principiante;
	public static int config_min_nivel_socios;
	public static int config_min_nivel_ligas;
	public static int config_min_nivel_mejorar_empleado;
	public static int config_min_nivel_mejora_jugador;
	public static int config_min_nivel_trabajos;
	public static int config_min_nivel_subastas;
	public static int config_min_nivel_instalaciones;
	public static int config_max_jugadores_plantilla;
	public static int config_banco_porcentaje_comision;
	public static int config_min_nivel_torneos;
	public static int config_mejora_base_tiempos;
	public static int config_coste_sprint;
	public static int config_torneos_coste_partido;
	public static int config_coste_puja_subastas;
	public static int config_coste_reto_energia;
	public static float config_velocidad_entrenamiento;
	public static int config_prioridad_limite;
	public static int config_prioridad_sin_preguntar;
	public static int config_oferta_principiante;
	public static int config_horas_principiante;
	public static int config_offseason_activo;
	/**
	 * The 50 holds only until add runs; add then stores the server value and uses 1 when the key
	 * is absent.
	 */
	public static int config_free_shields_ftb_account = 50;
	public static int config_sprint_remaining_time; //En segundos
	public static boolean config_sprint_abierto;
	public static boolean config_android_inappbilling;
	public static boolean config_amazon_inappbilling;
	public static boolean config_show_rate_button;
	
	public static int config_players_level_cap;
	
	public static int config_misiones_max_num;
	public static int config_misiones_nivel_min;
	public static JSONObject config_misiones_tiempo;
	
	public static String config_zendesk_url, config_zendesk_team;
	public static String config_gms_leaderboard_experiencia_id, config_gms_leaderboard_teamvalue_id;
	public static boolean config_gms_leaderboards_enabled;
	/**
	 * Maps achievement names to ids from config_gms_logros; LinkedHashMap keeps the order in which
	 * JSONObject.names() listed them.
	 */
	public static LinkedHashMap<String, String> config_gms_logros_map = new LinkedHashMap<String, String>();
	
	/**
	 * One row of the friend-challenge table: for a player level inside nivelMin..nivelMax, both
	 * ends inclusive, the allowed level gap is diferencia.
	 */
	private static class RangoNivelesRetosFacebook{
		public int nivelMin;
		public int nivelMax;
		public int diferencia;
		
		public RangoNivelesRetosFacebook(int min, int max, int dif){
			nivelMin = min;
			nivelMax = max;
			diferencia = dif;
		}
		public boolean checkInRange(int nivel){
			return (nivel >= nivelMin && nivel<=nivelMax);
		}
	}
	/**
	 * Null until the first add; each add assigns a fresh list, parsed from the server or built
	 * from the two default ranges.
	 */
	public static List<RangoNivelesRetosFacebook> config_niveles_diferencia_retos_amigos;
	/**
	 * Decides whether two levels are close enough for a friend challenge, returning false while
	 * add has not built the table. Otherwise the first range in list order that contains nivelmio
	 * gives the allowed gap, and nivelamigo only counts through the absolute difference. With the
	 * default ranges, levels 10 and 14 give 4 <= 5, true; 10 and 20 give 10 > 5, false; 40 and 900
	 * fall in 30-999 with 9999, true.
	 */
	public static boolean CheckNivelesRetosAmigosFacebook(int nivelmio, int nivelamigo){
		boolean result = false;
		if(config_niveles_diferencia_retos_amigos != null){
			result = true;	//Siempre empezamos a suponer que es cierto
			int nivelx = Math.abs(nivelmio - nivelamigo);
			// Stays false when no range holds nivelmio; the last entry then decides, and the pair
			// passes only if the gap is strictly below its diferencia, e.g. levels 1200 and 1000
			// give 200 < 9999, true with the defaults.
			boolean nivelxparamio_encontrado = false;
			/* Buscamos el rango de niveles donde quepa nuestro nivel */
			for(RangoNivelesRetosFacebook rango: config_niveles_diferencia_retos_amigos){
				if(rango.checkInRange(nivelmio)){
					result = nivelx<=rango.diferencia;
					nivelxparamio_encontrado = true;
					break;
				}
			}
			/* Si no se encontró el rango de nuestros niveles, usamos el ultimo que tenga el mayor valor; */
			if(!nivelxparamio_encontrado)
				result = nivelx>=config_niveles_diferencia_retos_amigos.get(config_niveles_diferencia_retos_amigos.size()-1).diferencia? false:true;
		}
		return result;
	}
	
	public static int config_id_store;
	public static String country;
	public static boolean devGameAnalyticsServer = false;
	public static int width_screen;
	public static DisplayMetrics displayMetrics;
	public static int id_franquicia = 0;
	public static LinkedHashMap<String,Pais> paises = new LinkedHashMap<String,Pais>();
	public static LinkedHashMap<String,Idioma> idiomas = new LinkedHashMap<String,Idioma>();
	/**
	 * Keyed by the integer team id parsed from the config_todos_equipos names.
	 */
	public static SparseArray<Equipo> equipos = new SparseArray<Equipo>();
	public static List<Integer> lIdEquiposActivos = new ArrayList<Integer>();
	public static String ticket = "";
	public static String facebook_accesstoken = "";
	public static float scale;//PARA CONVERTIR DP A PIXELS (TYPEUNIT)
	public static String ruta_images_cache = "";
	/**
	 * Asks Universal Image Loader's StorageUtils.getOwnCacheDirectory for a
	 * FromTheBench/<package>/Cache folder, which may fall back to the app's own cache directory.
	 * It then stores the absolute path with a trailing slash in ruta_images_cache, so callers can
	 * append file names directly.
	 */
	public static File setCacheDir(Context cxt){
		 
		//Comprobamos si tenemos una tarjeta SD
		//Y escribimos en el la ruta que utiliza nuestra AplicacionAPP
		File filedir = StorageUtils.getOwnCacheDirectory(cxt, "FromTheBench/"+cxt.getApplicationInfo().packageName+"/Cache");
		filedir.mkdir();
		ruta_images_cache = (filedir.getAbsolutePath()+"/");
		return filedir;
	}
	public static String version_name = "";
	/**
	 * Guarda en el objeto estatico todos los ajustes.
	 * @param datos
	 */
	public static void add(JSONObject datos){
		// A null datos leaves every field as it was; optInt gives 0 for any missing number.
		if(datos != null){
			// Flags read as strings are true only for exactly "1"; a missing key gives an empty
			// string and so false.
			Config.config_android_inappbilling = datos.optString("config_android_inappbilling").equals("1");
			Config.config_amazon_inappbilling = datos.optString("config_amazon_pagos_abierto").equals("1");
			Config.config_juego_amazon_abierto = datos.optString("config_juego_amazon_abierto").equals("1");
			// Key-like values go through Functions.desencriptarChorizo with
			// config_private_key_chorizo; plain values such as the app link are copied as read.
			Config.config_facebook_api_key =  Functions.desencriptarChorizo(datos.optString("config_facebook_api_key"), config_private_key_chorizo);
			Config.config_facebook_app_link =  datos.optString("config_facebook_app_link");
			Config.config_google_public_publisher_key = Functions.desencriptarChorizo(datos.optString("config_google_public_publisher_key"), config_private_key_chorizo);
			// STORE_AMAZON selects the _amazon analytics keys and flag, and any other store id
			// selects the default ones, so config_id_store must already hold its final value.
			if(config_id_store==Constant.STORE_AMAZON){
				Config.config_gameanalytics_secret_key = Functions.desencriptarChorizo(datos.optString("config_secret_game_analytics_amazon"), config_private_key_chorizo);
				Config.config_gameanalytics_game_key =  Functions.desencriptarChorizo(datos.optString("config_key_game_analytics_amazon"), config_private_key_chorizo);
				Config.config_gameanalytics_abierto =  datos.optInt("config_game_analytics_abierto_amazon")==1;
			}else{
				Config.config_gameanalytics_secret_key = Functions.desencriptarChorizo(datos.optString("config_secret_game_analytics"), config_private_key_chorizo);
				Config.config_gameanalytics_game_key =  Functions.desencriptarChorizo(datos.optString("config_key_game_analytics"), config_private_key_chorizo);
				Config.config_gameanalytics_abierto =  datos.optInt("config_game_analytics_abierto")==1;
			}
			Config.config_tapjoyID =  Functions.desencriptarChorizo(datos.optString("config_tapjoy_app_id"), config_private_key_chorizo);
			Config.config_tapjoySecretKey =  Functions.desencriptarChorizo(datos.optString("config_tapjoy_app_secret_key"), config_private_key_chorizo);
			// The tapjoy keys and flag use the same keys for every store.
			Config.config_tapjoy_abierto =  datos.optInt("config_tapjoy_abierto_android")==1;
			
			Config.config_appflyer_key =  Functions.desencriptarChorizo(datos.optString("config_appflyer_key"), config_private_key_chorizo);
			Config.config_appsflyer_loyal_user_level =  datos.optInt("config_appsflyer_loyal_user_level");
			Config.config_appflyer_abierto =  datos.optInt("config_appflyer_abierto")==1;
			// Same store switch as above, for the charboost id, signature and flag.
			if(config_id_store==Constant.STORE_AMAZON){
				Config.config_charboost_id =  Functions.desencriptarChorizo(datos.optString("config_charboost_id_amazon"), config_private_key_chorizo);
				Config.config_charboost_signature = Functions.desencriptarChorizo(datos.optString("config_charboost_signature_amazon"), config_private_key_chorizo);
				Config.config_charboost_abierto = datos.optInt("config_charboost_abierto_amazon")==1;
			}else{
				Config.config_charboost_id =  Functions.desencriptarChorizo(datos.optString("config_charboost_id"), config_private_key_chorizo);
				Config.config_charboost_signature = Functions.desencriptarChorizo(datos.optString("config_charboost_signature"), config_private_key_chorizo);
				Config.config_charboost_abierto = datos.optInt("config_charboost_abierto")==1;
			}
			
			Config.config_zendesk_url = datos.optString("config_zendesk_url");
			Config.config_zendesk_team = datos.optString("config_zendesk_team");
			Config.config_gms_leaderboard_experiencia_id = Functions.desencriptarChorizo(datos.optString("config_gms_leaderboard_experiencia_id"), config_private_key_chorizo);
			Config.config_gms_leaderboard_teamvalue_id = Functions.desencriptarChorizo(datos.optString("config_gms_leaderboard_teamvalue_id"),config_private_key_chorizo);
			// Leaderboards count as enabled when at least one of the two ids is non-empty after
			// conversion.
			Config.config_gms_leaderboards_enabled = (config_gms_leaderboard_experiencia_id!=null && !config_gms_leaderboard_experiencia_id.isEmpty()) || 
													(config_gms_leaderboard_teamvalue_id!=null && !config_gms_leaderboard_teamvalue_id.isEmpty());
			JSONObject gms_logros_obj = datos.optJSONObject("config_gms_logros");
			// Cleared before refilling, so achievements missing from the new data disappear; an
			// absent config_gms_logros leaves the map empty.
			config_gms_logros_map.clear();
			if(gms_logros_obj != null){
				JSONArray nombres = gms_logros_obj.names();
				// names() returns null for an empty JSONObject, hence the null test inside the
				// loop condition.
				for(int i=0;nombres != null && i<nombres.length();i++){
					String nombre = nombres.optString(i);
					String value = gms_logros_obj.optString(nombre);
					config_gms_logros_map.put(nombre, value);
				}
			}
			Config.config_version_obsoleta = datos.optInt("config_version_obsoleta");
			Config.config_min_nivel_mejorar_empleado = datos.optInt("config_min_nivel_mejorar_empleado");
			Config.config_escudos_principiante = datos.optInt("config_escudos_principiante");
			Config.config_php_base_url = datos.optString("config_php_base_url");
			Config.config_cdn_base_url = datos.optString("config_cdn_base_url");
			Config.config_url_ftbaccount = datos.optString("config_url_ftbaccount");
			Config.config_url_ftb_foro = datos.optString("config_url_ftb_foro");
			Config.config_id_servidor = datos.optString("config_id_servidor");
			Config.config_mejora_base_tiempos = datos.optInt("config_mejora_base_tiempos");
			Config.config_idioma_por_defecto = datos.optString("config_idioma_por_defecto");
			Config.config_min_nivel_socios = datos.optInt("config_min_nivel_socios");
			Config.config_min_nivel_instalaciones = datos.optInt("config_min_nivel_instalaciones");
			Config.config_min_nivel_ligas = datos.optInt("config_min_nivel_ligas");
			Config.config_min_nivel_mejora_jugador = datos.optInt("config_min_nivel_mejora_jugador");
			Config.config_min_nivel_trabajos = datos.optInt("config_min_nivel_trabajos");
			Config.config_min_nivel_subastas = datos.optInt("config_min_nivel_subastas");
			Config.config_min_nivel_torneos = datos.optInt("config_min_nivel_torneos");
			Config.config_max_jugadores_plantilla = datos.optInt("config_max_jugadores_plantilla");
			Config.config_version_obsoleta = datos.optInt("config_version_obsoleta");
			Config.config_misiones_nivel_min = datos.optInt("config_misiones_nivel_min");
			Config.config_misiones_max_num = datos.optInt("config_misiones_max_num");
			Config.config_misiones_tiempo = datos.optJSONObject("config_misiones_tiempo");
			Config.config_escudos_principiante = datos.optInt("config_escudos_principiante");
			Config.config_coste_puja_subastas = datos.optInt("config_coste_puja_subastas");
			Config.config_coste_reto_energia = datos.optInt("config_reto_coste_energia");
			// The sprint cost is fixed at 10 and is not taken from datos.
			Config.config_coste_sprint = 10; 
			Config.config_torneos_coste_partido = datos.optInt("config_torneos_coste_partido");
			Config.config_oferta_principiante = datos.optInt("config_oferta_principiante");
			Config.config_horas_principiante = datos.optInt("config_horas_principiante");
			Config.config_mostrar_log = datos.optString("config_mostrar_log").equals("1");
			// If config_velocidad_entrenamiento is missing, optString gives an empty string and
			// Float.parseFloat throws NumberFormatException.
			Config.config_velocidad_entrenamiento = Float.parseFloat(datos.optString("config_velocidad_entrenamiento"));
			Config.config_banco_porcentaje_comision = datos.optInt("config_banco_porcentaje_comision");
			Config.config_free_shields_ftb_account = datos.optInt("config_free_shields_ftb_account", 1);
			Config.config_server_version = datos.optString("config_server_version");
			Config.config_offseason_activo = datos.optInt("config_offseason_activo");
			Config.config_flurry_api_key = Functions.desencriptarChorizo(datos.optString("config_flurry_api_key"), config_private_key_chorizo);
			Config.config_gcm_senderid = Functions.desencriptarChorizo(datos.optString("config_gcm_senderid"), config_private_key_chorizo);
			// optBoolean defaults to true, so the rate button shows unless the server sends false.
			Config.config_show_rate_button = datos.optBoolean("config_show_rate_button", true);
					
			// The texts object goes to a new Lang; the created instance is not kept here.
			new Lang(datos.optJSONObject("textos"));
			
			
			// Rebuilt keyed by abreviatura; a repeated abbreviation keeps the last entry's name
			// but the first entry's position in the LinkedHashMap.
			paises.clear();
			for(int i=0;i<datos.optJSONArray("config_paises").length();i++){
				JSONObject j = datos.optJSONArray("config_paises").optJSONObject(i);
				Pais p = new Pais();
				p.abreviatura = j.optString("abreviatura");
				p.nombre = j.optString("nombre");
				Config.paises.put(p.abreviatura, p);
			}
			JSONArray jArray;
			JSONObject o;
			JSONObject jEquipos = datos.optJSONObject("config_todos_equipos");
			// equipos is not cleared, so teams are added or replaced by id, and ids absent from
			// the new data remain.
			if(jEquipos != null){
				JSONArray jNames = jEquipos.names();
				String temp=null;
				int id_equipo=0;
				Equipo eq;
				for(int i=0; i<jNames.length(); i++){
					temp = jNames.optString(i);
					// Each name in config_todos_equipos must be a decimal integer string, or
					// Integer.parseInt throws.
					id_equipo = Integer.parseInt(temp);
					eq = new Equipo(jEquipos.optJSONObject(temp));
					equipos.put(id_equipo, eq);
				}
			}
			idiomas.clear();
			jArray = datos.optJSONArray("idiomas");
			for(int i=0;i<jArray.length();i++){
				o = jArray.optJSONObject(i);
				// Each array element is a one-pair object like {"es": "Spanish"}; its first name
				// becomes the locale and its value the display name.
				String key = o.names().optString(0);
				String value = o.optString(key);
				Idioma idioma = new Idioma();
				idioma.locale = key;
				idioma.nombre = value;
				idiomas.put(key, idioma);
			}
			products_pagos = datos.optJSONArray("products_pagos");
			
			config_niveles_usuario_referido.clear();
			String nivelesRef = datos.optString("config_niveles_usuario_referido");
			// A value such as "5,10,20" becomes [5, 10, 20]; an empty or missing value splits into
			// one empty piece, which the check skips, leaving the list empty.
			String[] nivelesReft = nivelesRef.split(",");
			for(String nivR:nivelesReft){
				if(nivR != null && !nivR.equals("")){
					Integer value = Integer.parseInt(nivR);
					config_niveles_usuario_referido.add(value);
				}
			}
			config_niveles_diferencia_retos_amigos = new ArrayList<RangoNivelesRetosFacebook>();
			JSONArray jNivelesAmigos = datos.optJSONArray("config_niveles_diferencia_retos_amigos");
			// Each server entry is a "min,max,diferencia" string such as "0,29,5", and parsing
			// throws on fewer than three parts or non-numbers. Without the array, two defaults
			// apply: levels 0-29 allow a gap of 5, and 30-999 a gap of 9999.
			if(jNivelesAmigos != null){
				for( int i=0; i<jNivelesAmigos.length(); i++){
					String[] datosnivelesamigos = jNivelesAmigos.optString(i).split(",");
					int nMin = Integer.parseInt(datosnivelesamigos[0]);
					int nMax = Integer.parseInt(datosnivelesamigos[1]);
					int nDif = Integer.parseInt(datosnivelesamigos[2]);
					config_niveles_diferencia_retos_amigos.add(new RangoNivelesRetosFacebook(nMin, nMax, nDif));
				}
			}
			else{
				//Esto es por si no llega de config
				config_niveles_diferencia_retos_amigos.add(new RangoNivelesRetosFacebook(0, 29, 5));
				config_niveles_diferencia_retos_amigos.add(new RangoNivelesRetosFacebook(30, 999, 9999));
			}
		}
	}
	
	public static String device_token;
	public static String device_type = "";
	/**
	 * Entorno a donde se le aplicará el send que capture la url
	 */	
	public static String gameURL = "";
	public static String launcherpackage;
	public static String urlBaseGraphFacebook = "https://graph.facebook.com/";
	public static JSONArray products_pagos;
	public static boolean preguntar_descarga = false;
	public static boolean user_acepta_descarga = false;
	public static String config_flurry_api_key;
	public static String config_grupo_control = "";
	/**
	 * Cleared and refilled by add from the comma-separated config_niveles_usuario_referido value.
	 */
	public static List<Integer> config_niveles_usuario_referido = new ArrayList<Integer>();
}
