/*
 * Turns the server's advertising JSON into per-context display percentages stored through
 * AbstractAdsPercents.addAdPercent, keyed by the string constants declared here. The constructor
 * sets the payer flag and the hiding of ads for payers. It then fills banner and interstitial
 * percentages from the "banners" and "interstitials" sub-objects. Every percentage is read as a
 * string with "0" as the fallback value and parsed with Float.parseFloat.
 */
package com.fennenex.ads;

import com.fennenex.lib.data.Data;
import com.fennenex.libftbads.AbstractAdsPercents;

import org.json.JSONObject;

public class AdsPercents extends AbstractAdsPercents {
	/**
	 * Banner and interstitial constant values match the JSON field names, but the lookups use
	 * their own literals, so changing a constant only changes the key the value is stored under.
	 */
	public static final String BANNER_TORNEOS = "torneos_ronda";
	public static final String BANNER_RETOS = "retos";
	public static final String BANNER_EQUIPO = "equipo";
	public static final String BANNER_EMPLEADO = "mejorar_empleado";
	public static final String BANNER_MEJORAR = "mejorar_jugador";
	public static final String BANNER_FINANZAS = "finanzas";
	public static final String BANNER_BANCO = "finanzas_banco";
	public static final String BANNER_ENTRENAMIENTO = "equipo_entrenamiento";
	public static final String BANNER_MAS = "menu_mas";
	public static final String BANNER_SUBASTAS = "subastas";
	public static final String BANNER_SOCIOS = "fans";
	
	// Intersticiales
	public static final String INTERS_BANK_SAVE = "ingreso_banco";
	public static final String INTERS_LEVEL_UP = "subir_nivel";
	public static final String INTERS_GAME_WON = "ganar_partido";
	public static final String INTERS_INVITACION_ENVIADA = "invitacion_enviada";
	public static final String INTERS_JUGADOR_FICHADO = "jugador_fichado";
	public static final String INTERS_HITOS = "hitos";

	/**
	 * Porcentajes de mostrar incentivados
	 */
	public static final String INCENT_ABANDON_PURCHASE = "_incentAbandonPurchase_";
	/**
	 * Incentivized keys are wrapped in underscores and differ from the JSON fields
	 * setIncentivedPercent reads; for example, INCENT_WIN_TOURNAMENT is filled from
	 * "level_completed".
	 */
	public static final String INCENT_EMPLEADOS_COMPRA = "_incentEmpleadoCompra_";
	public static final String INCENT_INSUFFICIENT_TO_PURCHASE = "_incentInsuffiPurchase_";
	public static final String INCENT_WIN_TOURNAMENT = "_incentWinTournament_";
	public static final String INCENT_LEVEL_FAILED = "_incentLevelFailed_";
	public static final String INCENT_OUT_OF_CURRENCY = "_incentOurCurrency_";
	public static final String INCENT_OUT_OF_ENERGY = "_incentOutEnergy_";
	
	public AdsPercents(JSONObject publicidad) {
		super();
		// The paid flag is true only when "mostrar_banner_pago_desactiva_publi" is 0. A missing
		// field falls back to -1 and so counts as not paid.
		setUserHasPaid(Data.getInstance(publicidad).getInt("mostrar_banner_pago_desactiva_publi", -1).toInt()==0);
		
		// Hiding ads from payers is always switched on, whatever the JSON says.
		hideAdsToPayers(true);
		
		setBannerPercents(Data.getInstance(publicidad).getJSONObject("banners").toJSONObject());
		setInterstitialsPercent(Data.getInstance(publicidad).getJSONObject("interstitials").toJSONObject());
	}
	
	/**
	 * Maps seven incentivized JSON fields to the INCENT_ keys. Absent fields become 0.0f, while a
	 * present non-numeric string makes Float.parseFloat throw NumberFormatException.
	 */
	private void setIncentivedPercent(JSONObject incent) {
		addAdPercent(INCENT_ABANDON_PURCHASE, 		Float.parseFloat(Data.getInstance(incent).getString("abandon_in_app_purchase", 		"0").toString()));
		addAdPercent(INCENT_EMPLEADOS_COMPRA, 		Float.parseFloat(Data.getInstance(incent).getString("empleados_compra", 		"0").toString()));
		addAdPercent(INCENT_INSUFFICIENT_TO_PURCHASE, Float.parseFloat(Data.getInstance(incent).getString("insufficient_currency_to_purchase", 		"0").toString()));
		addAdPercent(INCENT_WIN_TOURNAMENT, 		Float.parseFloat(Data.getInstance(incent).getString("level_completed", 		"0").toString()));
		addAdPercent(INCENT_LEVEL_FAILED, 			Float.parseFloat(Data.getInstance(incent).getString("level_failed", 		"0").toString()));
		addAdPercent(INCENT_OUT_OF_CURRENCY, 		Float.parseFloat(Data.getInstance(incent).getString("out_of_currency", 		"0").toString()));
		addAdPercent(INCENT_OUT_OF_ENERGY, 			Float.parseFloat(Data.getInstance(incent).getString("not_enough_energy", 		"0").toString()));
	}

	/**
	 * Guarda en los contextos de abuso los que tengan que ver con intersticiales
	 */
	private void setInterstitialsPercent(JSONObject interstitialsJSON) {
		// A value such as "12.5" is stored as 12.5f under its key, and an absent field gives 0.0f.
		addAdPercent(INTERS_GAME_WON, 				Float.parseFloat(Data.getInstance(interstitialsJSON).getString("ganar_partido", 		"0").toString()));
		addAdPercent(INTERS_BANK_SAVE, 				Float.parseFloat(Data.getInstance(interstitialsJSON).getString("ingreso_banco", 		"0").toString()));
		addAdPercent(INTERS_LEVEL_UP, 				Float.parseFloat(Data.getInstance(interstitialsJSON).getString("subir_nivel", 		"0").toString()));
		addAdPercent(INTERS_INVITACION_ENVIADA, 	Float.parseFloat(Data.getInstance(interstitialsJSON).getString("invitacion_enviada", 		"0").toString()));
		addAdPercent(INTERS_JUGADOR_FICHADO, 		Float.parseFloat(Data.getInstance(interstitialsJSON).getString("jugador_fichado", 		"0").toString()));
		addAdPercent(INTERS_HITOS, 					Float.parseFloat(Data.getInstance(interstitialsJSON).getString("hitos", 		"0").toString()));
	}

	/**
	 * Guarda en los contextos de abuso los que tengan que ver solo con banners
	 */
	private void setBannerPercents(JSONObject bannersJSON) {
		// Reads eleven banner fields, each stored under its BANNER_ constant, with the same "0"
		// fallback and the same parse rules as the other percentage readers.
		addAdPercent(BANNER_RETOS, 			Float.parseFloat(Data.getInstance(bannersJSON).getString("retos", 		"0").toString()));
		addAdPercent(BANNER_TORNEOS, 		Float.parseFloat(Data.getInstance(bannersJSON).getString("torneos_ronda", 		"0").toString()));
		addAdPercent(BANNER_EQUIPO, 		Float.parseFloat(Data.getInstance(bannersJSON).getString("equipo", 		"0").toString()));
		addAdPercent(BANNER_ENTRENAMIENTO, 	Float.parseFloat(Data.getInstance(bannersJSON).getString("equipo_entrenamiento", 		"0").toString()));
		addAdPercent(BANNER_FINANZAS, 		Float.parseFloat(Data.getInstance(bannersJSON).getString("finanzas", 		"0").toString()));
		addAdPercent(BANNER_BANCO, 			Float.parseFloat(Data.getInstance(bannersJSON).getString("finanzas_banco", 		"0").toString()));
		addAdPercent(BANNER_SOCIOS, 		Float.parseFloat(Data.getInstance(bannersJSON).getString("fans", 		"0").toString()));
		addAdPercent(BANNER_MAS, 			Float.parseFloat(Data.getInstance(bannersJSON).getString("menu_mas", 		"0").toString()));
		addAdPercent(BANNER_EMPLEADO, 		Float.parseFloat(Data.getInstance(bannersJSON).getString("mejorar_empleado", 		"0").toString()));
		addAdPercent(BANNER_SUBASTAS, 		Float.parseFloat(Data.getInstance(bannersJSON).getString("subastas", 		"0").toString()));
		addAdPercent(BANNER_MEJORAR, 		Float.parseFloat(Data.getInstance(bannersJSON).getString("mejorar_jugador", 		"0").toString()));
	}
}
