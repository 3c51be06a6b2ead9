/*
 * Shows a tournament reward overlay built from a response object's `recompensa` entry and its
 * `premio` list. It returns without showing anything when the data, the reward or the inflated
 * view is missing. The finishing position decides the content. First place can reveal an equipment
 * panel from a type 4 prize. Positions 1 to 3 list the exp, cash and coin amounts from type 5, 2
 * and 1 prizes and log each one to GameAnalytics when it is enabled. Other positions show only the
 * reward name. The cup image follows the position, and a posted animation brings in the titles and
 * the cup. The continue button removes the layer by id and then runs `onClose`.
 */
package com.fennenex.core;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorneoReward {
	public static void show(JSONObject datos, final CommonFragment cf, final Runnable onClose){
		if(datos == null) return;
		
		final JSONObject recompensa = datos.optJSONObject("recompensa");
		if(recompensa == null) return;

		JSONArray premio = recompensa.optJSONArray("premio");
		final View v = Layer.inflar(cf.getActivity(), R.layout.inc_recompensa_torneo, null, false);
		if(v == null) return;

		// The layout id becomes the view id so the continue handler can remove this layer with
		// `removeLayerById`.
		v.setId(R.layout.inc_recompensa_torneo);
		
		// Back is turned off before the layer is shown, leaving the continue button as the way out
		// that this code provides.
		cf.miInterfaz.setBackEnabled(false);

		// The equipment panel starts hidden and is revealed only when first place has a prize of
		// type 4.
		v.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.GONE);

		if(recompensa.optInt("posicion") == 1) {
			for(int i=0; i < premio.length(); i++){
				if(premio.optJSONObject(i).optInt("tipo") == Integer.parseInt("4")){
					v.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.VISIBLE);

					JSONObject equipDatos = premio.optJSONObject(i).optJSONObject("datos");
					
					((TextView) v.findViewById(R.id.item_daily_equipamientos_tv_nombre)).setText(equipDatos.optString("nombre"));
					((TextView) v.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setText(Functions.formatearNumero(equipDatos.optInt("team_value")));
					((TextView) v.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setTextColor(Functions.getColorPrincipalTeam());
					((TextView) v.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setText("x" + Functions.formatearNumero(equipDatos.optInt("partidos_valido")) + " " + Lang.get("comun", "partidos"));
					((ImageView) v.findViewById(R.id.item_daily_equipamientos_iv_pos)).setImageResource(Functions.getIdImgPosTienda(equipDatos.optInt("posicion")));

					// The image URL is the CDN base plus the `img_cab` string resource, a dot, and
					// the prize's `imagen` value. It fades in, with the shop's default image used
					// by `ImageOptions`.
					ImageDownloader.setImageCache(
						  Config.config_cdn_base_url + cf.getResources().getString(R.string.img_cab) + "." + equipDatos.optString("imagen"), 
						  (ImageView) v.findViewById(R.id.item_daily_equipamientos_iv),
						  AnimationUtils.loadAnimation(cf.getActivity(), R.anim.fade_in),
						  ImageOptions.getInstance().getImageTiendaGeneralDefault()
				    );
				}
			}
		}
		
		// Positions 1 to 3 list their prizes. Any other position, including 0 or missing, shows
		// only the reward name.
		if(recompensa.optInt("posicion") >= 1 && recompensa.optInt("posicion") <= 3){
			if(recompensa.optInt("posicion") == 2 || recompensa.optInt("posicion") != 1) {
			}
			
			((TextView) v.findViewById(R.id.item_torneo_recompensa_tv_descripcion)).setVisibility(View.GONE);
			// All three amount rows are hidden first and then revealed only for prize types found
			// in the list. A list holding types 5 and 2 shows exp and cash, while coins stays
			// hidden.
			v.findViewById(R.id.item_torneo_recompensa_ll_exp).setVisibility(View.GONE);
			v.findViewById(R.id.item_torneo_recompensa_ll_cash).setVisibility(View.GONE);
			v.findViewById(R.id.item_torneo_recompensa_ll_coins).setVisibility(View.GONE);

			for(int i=0; i<premio.length(); i++){
				if(premio.optJSONObject(i).optInt("tipo") == Integer.parseInt("5")){
					// The event value is the prize amount converted to float; the event is sent
					// only when GameAnalytics is enabled in `Config`.
					if(Config.config_gameanalytics_abierto) GameAnalytics.newDesignEvent("Exp:Torneos", (float) (1.0 * premio.optJSONObject(i).optInt("cantidad")));
					
					v.findViewById(R.id.item_torneo_recompensa_ll_exp).setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.item_torneo_recompensa_tv_exp)).setText(Functions.formatearNumero(premio.optJSONObject(i).optInt("cantidad")));
				}else if(premio.optJSONObject(i).optInt("tipo") == Integer.parseInt("2")){
					if(Config.config_gameanalytics_abierto) GameAnalytics.newDesignEvent("Cash:Torneos", (float) (1.0 * premio.optJSONObject(i).optInt("cantidad")));

					v.findViewById(R.id.item_torneo_recompensa_ll_cash).setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.item_torneo_recompensa_tv_cash)).setText(Functions.formatearNumero(premio.optJSONObject(i).optInt("cantidad")));
				}else if(premio.optJSONObject(i).optInt("tipo") == Integer.parseInt("1")){
					if(Config.config_gameanalytics_abierto) GameAnalytics.newDesignEvent("Coins:Torneos", (float) (1.0 * premio.optJSONObject(i).optInt("cantidad")));

					v.findViewById(R.id.item_torneo_recompensa_ll_coins).setVisibility(View.VISIBLE);
					((TextView) v.findViewById(R.id.item_torneo_recompensa_tv_coins)).setText(Functions.formatearNumero(premio.optJSONObject(i).optInt("cantidad")));
				}
			}
		}else{
			v.findViewById(R.id.item_torneo_recompensa_ll_exp).setVisibility(View.GONE);
			v.findViewById(R.id.item_torneo_recompensa_ll_cash).setVisibility(View.GONE);
			v.findViewById(R.id.item_torneo_recompensa_ll_coins).setVisibility(View.GONE);

			((TextView) v.findViewById(R.id.item_torneo_recompensa_tv_descripcion)).setVisibility(View.VISIBLE);
			((TextView) v.findViewById(R.id.item_torneo_recompensa_tv_descripcion)).setText(recompensa.optString("nombre"));
		}

		((ImageView) v.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(getImgCopaTorneo(recompensa.optInt("posicion")));

		// The second title's text and colour are set only when the fragment's received data holds
		// `datos.torneo`. Its colour comes from that tournament's franchise rather than from the
		// reward data.
		if(cf.receivedData.optJSONObject("datos") != null) {
			if(cf.receivedData.optJSONObject("datos").optJSONObject("torneo") != null) {
				((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_titulo2)).setText(Lang.get("comun", "recompensa"));
				((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_titulo2)).setTextColor(Functions.getColorPrincipalTeam(cf.receivedData.optJSONObject("datos").optJSONObject("torneo").optInt("franquicia")));
			}
		}
		
		((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_titulo3)).setText(datos.optJSONObject("torneo").optString("torneo_nivel"));
		((TextView) v.findViewById(R.id.inc_recompensa_torneo_tv_recoger)).setText(Lang.get("comun", "continuar"));
		// Removes the overlay first, then runs the optional `onClose` callback; a null callback is
		// skipped.
		v.findViewById(R.id.inc_recompensa_torneo_tv_recoger).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cf.miInterfaz.removeLayerById(R.layout.inc_recompensa_torneo);
				if(onClose != null) onClose.run();
			}
		});

		// The animation is posted so it runs after layout. Both titles slide up 50 px from hidden
		// together over 300 ms, then the cup scales from 3 to 1 while fading in.
		v.post(new Runnable() {
			@Override
			public void run() {
				new SimpleAnimation()
						.newAnimation(v.findViewById(R.id.inc_recompensa_torneo_tv_titulo2), "translationY", 50, 0).setVisibilityInitial(View.INVISIBLE).setDuration(300)
						.newAnimation(v.findViewById(R.id.inc_recompensa_torneo_tv_titulo3), "translationY", 50, 0).setVisibilityInitial(View.INVISIBLE).playWithLast()
						.newAnimation(v.findViewById(R.id.item_torneo_recompensa_iv_copa), "scaleXY", 3, 1).setVisibilityInitial(View.INVISIBLE).setDuration(300).playAfterLast()
						.addAnimation("alpha", 0, 1).playWithLast()
						.start();
			}
		});

		// Adding the layer is the last step, after every view and listener has been set.
		cf.miInterfaz.setLayer(v);
	}
	
	/**
	 * Positions 1, 2 and 3 map to their own cup images, and every other value, such as 0 or 7,
	 * maps to the fourth image.
	 */
	private static int getImgCopaTorneo(int trofeo){		
		switch (trofeo) {
			case 1:
				return R.drawable.prize01_torneos_android;
			case 2:
				return R.drawable.prize02_torneos_android;
			case 3:
				return R.drawable.prize03_torneos_android;

			default: return R.drawable.prize04_torneos_android;
		}
	}
}
