/*
 * Shows a full-screen level-up layer when the user data received by the fragment carries a
 * "sube_nivel" object with a "bonus", then unlocks level achievements on Play Games. show stores
 * the fragment in a static field and calls levelUpLoad, which reads the JSON into static fields,
 * inflates the layout and caches its child views, fills texts, schedules the entrance animation,
 * wires the buttons, places the bonus item and pushes the layer. Every member is static and the
 * methods share these fields, so they depend on running in that order: JSON first, then views,
 * then anything that touches views. The continue button re-enables back navigation, drops
 * "sube_nivel" from the user object and removes the layer.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.fennenex.ads.AdsConfig;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import org.json.JSONObject;

/**
 * There are no instances, so only one level-up screen's views and data are held at a time, and a
 * second call to show overwrites all of them.
 */
public class LevelUp {
	
	/**
	 * View fields are filled by loadViews from the inc_subirnivel layout and stay null until it
	 * runs, so setTexts, setupListener, showAward and the animation must run after it.
	 */
	private static View viewDestello = null;
	private static View viewLevelDesc = null;
	private static TextView viewContinue = null;
	private static TextView viewLevel = null;
	private static View viewPelota = null;
	private static View viewCuadro = null;
	private static View viewLevelUp = null;
	private static View viewCity = null;
	private static View viewGradaDer = null;
	private static View viewGradaIzq = null;
	private static View viewField = null;
	private static View viewBackground = null;
	private static View viewCloudDer = null;
	private static View viewCloudIzq = null;
	private static View viewFlash = null;
	private static TextView btnDesbloqueado = null;
	private static TextView tvDesbloqueado = null;
	private static TextView tvConseguido = null;
	private static LinearLayout llConseguido = null;
	
	/**
	 * Set by show before anything else runs; every other method reads the activity, receivedData
	 * and miInterfaz through it.
	 */
	private static CommonFragment commonFragment = null;
	/**
	 * Filled by getJSONObjects; desbloqueado and bonusData can still be null after a successful
	 * read, while usuario, subeNivel and bonus are non-null whenever it returned true.
	 */
	private static JSONObject subeNivel = null;
	private static JSONObject desbloqueado = null;
	private static JSONObject bonus = null;
	private static JSONObject bonusData = null;
	private static JSONObject usuario = null;
	
	public static void show(CommonFragment commonFragment) {
		LevelUp.commonFragment = commonFragment;
		
		levelUpLoad();
		LevelUpLogrosCheck();
		
	}

	/**
	 * Returns true only when receivedData has "usuario", that has "sube_nivel", and that has
	 * "bonus"; "datos" and "desbloqueado" are optional. Fields are assigned as each level is
	 * found, and when it returns false earlier values in the fields are left in place.
	 */
	private static boolean getJSONObjects(){
		boolean continuar = false;
		if(commonFragment.receivedData!=null){
			if(commonFragment.receivedData.optJSONObject("usuario")!=null){
				usuario = commonFragment.receivedData.optJSONObject("usuario");
				
				subeNivel = usuario.optJSONObject("sube_nivel");
				
				if(subeNivel!=null){
					bonus = subeNivel.optJSONObject("bonus");

					if(bonus!=null){
						bonusData = bonus.optJSONObject("datos");
						
						desbloqueado = subeNivel.optJSONObject("desbloqueado");

						continuar = true;
					}
				}

			}
		}
		return continuar;
	}
	
	/**
	 * The view id is set to the layout resource id so the continue button can later remove the
	 * layer with removeLayerById using the same id. Back navigation is disabled here and only
	 * re-enabled by the continue button.
	 */
	private static View loadViews(){
		View v =  Layer.inflar(commonFragment.getActivity(), R.layout.inc_subirnivel, null, false);
		v.setId(R.layout.inc_subirnivel);
		commonFragment.miInterfaz.setBackEnabled(false);

			if(v!=null){

				viewFlash = v.findViewById(R.id.inc_subirnivel_flash);
				viewDestello = v.findViewById(R.id.inc_subirnivel_iv_destello);
				viewLevelDesc = v.findViewById(R.id.inc_subirnivel_rl_level_desc);
				viewContinue = (TextView)v.findViewById(R.id.inc_subirnivel_tv_continuar);
				viewLevel = (TextView)v.findViewById(R.id.inc_subirnivel_tv_nivel);
				viewPelota = v.findViewById(R.id.inc_subirnivel_iv_pelota);
				viewLevelUp = v.findViewById(R.id.inc_subirnivel_iv_levelup);
				viewCuadro = v.findViewById(R.id.inc_subirnivel_iv_cuadro);
				viewCity = v.findViewById(R.id.inc_subirnivel_iv_city);
				viewGradaDer = v.findViewById(R.id.inc_subirnivel_iv_grada_der);
				viewGradaIzq = v.findViewById(R.id.inc_subirnivel_iv_grada_izq);
				viewField = v.findViewById(R.id.inc_subirnivel_iv_field);
				viewBackground = v.findViewById(R.id.inc_subirnivel_iv_bg);
				viewCloudDer = v.findViewById(R.id.inc_subirnivel_iv_clouds_der);
				viewCloudIzq = v.findViewById(R.id.inc_subirnivel_iv_clouds_izq);
				btnDesbloqueado = (TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado);
				tvDesbloqueado = (TextView)v.findViewById(R.id.inc_subirnivel_tv_desbloqueado_texto);
				tvConseguido = (TextView)v.findViewById(R.id.inc_subirnivel_tv_conseguido_texto);
				llConseguido = (LinearLayout)v.findViewById(R.id.inc_subirnivel_ll_conseguido);
		}
		
		return v;
	}
	
	private static void setupListener(){
		// Continue is the only way out of the layer while back is disabled.
		viewContinue.setText(Lang.get("comun", "continuar"));
		viewContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commonFragment.miInterfaz.setBackEnabled(true);
				// Removing "sube_nivel" from the usuario object taken from receivedData means a
				// later getJSONObjects over the same data returns false, so the same level-up is
				// not shown twice.
				if(subeNivel!=null)
					usuario.remove("sube_nivel");
				commonFragment.miInterfaz.removeLayerById(R.layout.inc_subirnivel);
			}
		});
		
		setupListenerDesbloqueado();
	}
	
	/**
	 * Maps the unlocked section's "referencia" to a tab. A value with no matching branch leaves l
	 * null, so the button ends up with no click listener.
	 */
	private static void setupListenerDesbloqueado(){
		if(isNewMenuDesbloqueado()){
			View.OnClickListener l = null;
			
			if(desbloqueado.optString("referencia").equals("liga"))
				l = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking continue first re-enables back, clears "sube_nivel" and removes
						// the layer, and only then switches tab, so the tab change happens with
						// the layer gone.
						viewContinue.performClick();
						commonFragment.miInterfaz.setTab("home");
					}
				};
			else if(desbloqueado.optString("referencia").equals("socios"))
				l = new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewContinue.performClick();
						commonFragment.miInterfaz.setTab("finanzas");
					}
				};
			else if(desbloqueado.optString("referencia").equals("mejorar_jugador"))
				l = new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewContinue.performClick();
						commonFragment.miInterfaz.setTab("equipo");
					}
				};
			else if(desbloqueado.optString("referencia").equals("torneos"))
				l = new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewContinue.performClick();
						commonFragment.miInterfaz.setTab("home");
					}
				};
			else if(desbloqueado.optString("referencia").equals("mejorar_empleado"))
				l = new OnClickListener() {
					@Override
					public void onClick(View v) {
						viewContinue.performClick();
						commonFragment.miInterfaz.setTab("equipo");
					}
				};
			
			btnDesbloqueado.setOnClickListener(l);
		}
	}
	
	/**
	 * True when desbloqueado exists and its "referencia" is neither "liga" nor "trabajos".
	 * optString returns "" for a missing key, so an object without "referencia" still counts and
	 * gets the label and button shown.
	 */
	private static boolean isNewMenuDesbloqueado(){
		return (desbloqueado!=null && 
				!desbloqueado.optString("referencia").equals("liga") &&
				!desbloqueado.optString("referencia").equals("trabajos"));
	}

	/**
	 * Nothing is shown unless getJSONObjects succeeds; the view-dependent calls follow loadViews
	 * because they use the view fields it fills, and setLayer comes after the content is prepared.
	 */
	private static void levelUpLoad() {
		if(getJSONObjects()){
			ReferirCheck();
			View view = loadViews();
			if (view != null) {
				if (Config.config_appflyer_abierto) {
					// Level is compared as a string, so the AppsFlyer loyal-user event is sent
					// only when "nivel" reads exactly "7".
					if (usuario.optString("nivel").equals("7")) {
						AppsFlyerLib.sendTrackingWithEvent(commonFragment.getActivity(), Config.config_appflyer_key, "loyal_user_level_"+Config.config_appsflyer_loyal_user_level, "");
					}
				}
				setTexts();
				showAnimationEnterLevelUp();
				setupListener();
				showAward();	
				commonFragment.miInterfaz.setLayer(view);
				commonFragment.loadIntersticial("subir_nivel");
			}
		}
	}
	
	/**
	 * Runs after levelUpLoad whether or not the layer was shown, and reads the level from the
	 * Usuario singleton rather than the JSON. Thresholds are inclusive and checked independently,
	 * so a level of 60 unlocks the 5, 10, 20 and 50 achievements in one pass and 75 unlocks all
	 * five.
	 */
	private static void LevelUpLogrosCheck() {
		PlayGames gms = PlayGames.getInstance();
		if (gms.isSignedIn()) {
			int nivel = Usuario.getInstance().getNivel();
			if (nivel>=5) {
				gms.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel5"));
			}
			if (nivel>=10) {
				gms.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel10"));
			}
			if (nivel>=20) {
				gms.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel20"));
			}
			if (nivel>=50) {
				gms.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel50"));
			}
			if (nivel>=75) {
				gms.unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_nivel75"));
			}
			
		}
	}

	/**
	 * Calls loadReferir when the new level equals any configured referral level; break stops after
	 * the first match so it is called at most once. The Integer from the list is unboxed for the
	 * comparison with optInt, which gives 0 when "nivel" is missing.
	 */
	private static void ReferirCheck() {
		if (Config.config_niveles_usuario_referido!=null && Config.config_niveles_usuario_referido.size()!=0 && subeNivel != null) {
			for (Integer nivelCheck : Config.config_niveles_usuario_referido) {
				if (nivelCheck == usuario.optInt("nivel")) {
					commonFragment.loadReferir();
					break;
				}
			}
		}
	}
	
	private static void setTexts(){
		setTextsDesbloqueo();
		// The "$$$" placeholder in the localized text is replaced by the level string, e.g. a
		// template "Level $$$" with nivel "12" becomes "Level 12".
		viewLevel.setText(Lang.get("levelup", "has_alcanzado").replace("$$$", usuario.optString("nivel")));
		tvConseguido.setText(Lang.get("levelup", "has_conseguido"));
	}
	
	/**
	 * Chooses the reward layout from bonus "tipo": 1 shields, 2 cash, 3 a stimulus described by
	 * bonusData, 4 equipment described by bonusData. Any other value, including 0 when "tipo" is
	 * missing, leaves v null and the container untouched.
	 */
	private static void showAward(){		
		View v = null;
		
		if(bonus.optInt("tipo")==1){
			if (Config.config_gameanalytics_abierto)
				GameAnalytics.newDesignEvent("Coins:LevelUp", (float)bonus.optInt("cantidad")*1f);		
			// Inflated with llConseguido as parent for layout parameters but not attached; it is
			// added at the end of this method.
			v = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_escudos, llConseguido, false);
			if(v!=null){
				((TextView)v.findViewById(R.id.item_daily_escudos_tv_cantidad)).setText("+"+Functions.formatearNumero(bonus.optInt("cantidad")));
				((TextView)v.findViewById(R.id.item_daily_escudos_tv_shields)).setText(Lang.get("comun","escudos"));
				((TextView)v.findViewById(R.id.item_daily_escudos_tv_cantidad)).setTextColor(Color.parseColor("#ffffff"));
				((TextView)v.findViewById(R.id.item_daily_escudos_tv_shields)).setTextColor(Color.parseColor("#ffffff"));
			}
		}
		else if(bonus.optInt("tipo")==2){
			if (Config.config_gameanalytics_abierto)
				GameAnalytics.newDesignEvent("Cash:LevelUp", (float)bonus.optInt("cantidad")*1f);		
			v = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_presupuesto, llConseguido, false);
			if(v!=null){
				((TextView)v.findViewById(R.id.item_daily_presupuesto_tv_cantidad)).setText("+"+Functions.formatearNumero(bonus.optInt("cantidad")));
				((TextView)v.findViewById(R.id.item_daily_presupuesto_tv_cash)).setText(Lang.get("comun","cash"));
				((TextView)v.findViewById(R.id.item_daily_presupuesto_tv_cantidad)).setTextColor(Color.parseColor("#ffffff"));
				((TextView)v.findViewById(R.id.item_daily_presupuesto_tv_cash)).setTextColor(Color.parseColor("#ffffff"));
			}
		}
		else if(bonus.optInt("tipo")==3){
			v = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_estimulos, llConseguido, false);
			if(v!=null){
				((TextView)v.findViewById(R.id.item_daily_estimulos_tv_nombre)).setText(bonusData.optString("nombre"));
				((TextView)v.findViewById(R.id.item_daily_estimulos_tv_desc)).setText(bonusData.optString("desc"));
				// Image URL is the CDN base, then the device type, a dot, then the "imagen" value;
				// the image fades in once loaded.
				ImageDownloader.setImageCache(
					Config.config_cdn_base_url+Config.device_type+"."+bonusData.optString("imagen"), 
					(ImageView)v.findViewById(R.id.item_daily_estimulos_iv), 
					AnimationUtils.loadAnimation(commonFragment.getActivity(), R.anim.fade_in)
				);
				((TextView)v.findViewById(R.id.item_daily_estimulos_tv_nombre)).setTextColor(Color.parseColor("#ffffff"));
				((TextView)v.findViewById(R.id.item_daily_estimulos_tv_desc)).setTextColor(Color.parseColor("#ffffff"));
			}
		}
		else if(bonus.optInt("tipo")==4){
			v = Layer.inflar(commonFragment.getActivity(), R.layout.item_daily_equipamientos, llConseguido, false);
			if(v!=null){
				((TextView)v.findViewById(R.id.item_daily_equipamientos_tv_nombre)).setText(bonusData.optString("nombre"));
				((TextView)v.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setText(Functions.formatearNumero( bonusData.optInt("team_value") ));
				((TextView)v.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setTextColor(Functions.getColorPrincipalTeam());
				((TextView)v.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setText("x"+Functions.formatearNumero( bonusData.optInt("partidos_valido") )+" "+Lang.get("comun","partidos"));
				((ImageView)v.findViewById(R.id.item_daily_equipamientos_iv_pos)).setImageResource( Functions.getIdImgPosJugador( bonusData.optInt("posicion") ) );
				ImageDownloader.setImageCache(
					Config.config_cdn_base_url+Config.device_type+"."+bonusData.optString("imagen"), 
					(ImageView)v.findViewById(R.id.item_daily_equipamientos_iv), 
					AnimationUtils.loadAnimation(commonFragment.getActivity(), R.anim.fade_in)
				);
			}
		}
		
		// Replaces whatever the container held with the single reward view.
		if(v!=null){
			llConseguido.removeAllViews();
			llConseguido.addView(v);
		}
	}
	
	/**
	 * Shows or hides the unlock label and button together. When the referencia matches none of the
	 * branches the button stays visible with the text from the layout.
	 */
	private static void setTextsDesbloqueo(){
		if(isNewMenuDesbloqueado()){
			tvDesbloqueado.setVisibility(View.VISIBLE);
			btnDesbloqueado.setVisibility(View.VISIBLE);
			
			tvDesbloqueado.setText(Lang.get("levelup","has_desbloqueado"));
			
			if(desbloqueado.optString("referencia").equals("liga"))
				btnDesbloqueado.setText(Lang.get("seccion","liga"));
			else if(desbloqueado.optString("referencia").equals("socios"))
				btnDesbloqueado.setText(Lang.get("seccion","socios"));
			else if(desbloqueado.optString("referencia").equals("mejorar_jugador"))
				btnDesbloqueado.setText(Lang.get("seccion","mejorar_jugador"));
			else if(desbloqueado.optString("referencia").equals("torneos"))
				btnDesbloqueado.setText(Lang.get("seccion","torneos"));
			else if(desbloqueado.optString("referencia").equals("mejorar_empleado"))
				btnDesbloqueado.setText(Lang.get("seccion","contratar_empleado"));
			
		}
		else{
			tvDesbloqueado.setVisibility(View.GONE);
			btnDesbloqueado.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posting defers the animation setup so the getWidth and getHeight calls below read sizes
	 * after layout instead of at build time.
	 */
	private static void showAnimationEnterLevelUp() {
		viewLevelDesc.post(new Runnable() {
			
			@Override
			public void run() {
					// One timeline with a 500 ms initial delay and 250 ms default duration:
					// background fades in over 4 s, clouds drift for 60 s, field, stands and city
					// slide in, the shine spins for 50 s and repeats forever, then the frame,
					// level-up banner, ball, flash, level text, description and continue button
					// appear. Each step is chained with playWithLast or playAfterLast relative to
					// the step before it, so reordering lines changes the sequence.
					new SimpleAnimation()
						.setStartDelayGeneral(500)
						.setDurationDefault(250)
						//background
						.newAnimation(viewBackground, "alpha", 0, 1)
							.setDuration(4000)
							.setVisibilityInitial(View.INVISIBLE)
						//nubes
						.newAnimation(viewCloudDer, "translationX", 50, -viewCloudDer.getWidth())
							.setDuration(60000)
							.setInterpolator(SimpleAnimation.INTERPOLATOR_LINEAR)
							.setStartDelay(1000)
							.setVisibilityInitial(View.INVISIBLE)
						.newAnimation(viewCloudIzq, "translationX", -50, viewCloudIzq.getWidth())
							.setDuration(60000)
							.setInterpolator(SimpleAnimation.INTERPOLATOR_LINEAR)
							.setVisibilityInitial(View.INVISIBLE)
							.playWithLast()
						//fondo
						.newAnimation(viewField, "translationY", viewField.getHeight(), 0)
							.setVisibilityInitial(View.INVISIBLE)
							.playWithLast()
						//gradas
						.newAnimation(viewGradaIzq, "translationX", -viewGradaIzq.getWidth(), 0)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
						.newAnimation(viewGradaDer, "translationX", viewGradaDer.getWidth(), 0)
							.setVisibilityInitial(View.INVISIBLE)
							.playWithLast()
						.newAnimation(viewCity, "translationY", viewCity.getHeight(), 0)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
						//destello
						.newAnimation(viewDestello, "rotation", 0, 360)
							.setDuration(50000)
							.setVisibilityInitial(View.INVISIBLE)
							.setRepeatCount(Animation.INFINITE)
							.setInterpolator(SimpleAnimation.INTERPOLATOR_LINEAR)
							.playAfterLast()
						.newAnimation(viewDestello, "alpha", 0, 1)
							.setVisibilityInitial(View.INVISIBLE)
							.playWithLast()
						//cuadro
						.newAnimation(viewCuadro, "translationY", -viewCuadro.getHeight(), 0)
							.setStartDelay(500)
							.setVisibilityInitial(View.INVISIBLE)
							.playWithLast()
						.newAnimation(viewLevelUp, "scaleX", 2, 1)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
						.addAnimation("scaleY", 2, 1)
							.playWithLast()
						
						// pelota
						.newAnimation(viewPelota, "translationY", -viewPelota.getHeight(), 0)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
							
						// flash
						.newAnimation(viewFlash, "alpha", 1, 0)
							.setDuration(250)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
						.newAnimation(viewLevel, "alpha", 0, 1)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
						.newAnimation(viewLevelDesc, "height", 0, viewLevelDesc.getHeight())
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
						
						//continuar
						.newAnimation(viewContinue, "translationY", viewContinue.getHeight(), 0)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
						.addAnimation("alpha", 0, 1)
							.playWithLast()
							
						.start();
			}
		});
	}
	
	/**
	 * Loads and then immediately shows a MoPub interstitial only when AdsManager and its percents
	 * exist and canShowAd allows MoPub for the given section name.
	 */
	private static void loadIntersticial(String seccionName){
		if(AdsManager.getInstance()!=null && AdsManager.getInstance().getPercents()!=null){
			final AdsManager adsManager = AdsManager.getInstance();
			if(adsManager.getPercents().canShowAd(AdsManager.AdProvider.MoPub, seccionName)){
				adsManager.getMoPub().loadInterstitial(commonFragment.miInterfaz, adsManager.getMoPub().getConfig().getAdKey(AdsConfig.ID_INTERSTICIAL_MOPUB));
				adsManager.getMoPub().showInterstitial();
			}
		}
	}
	
}
