/*
 * Builds and shows a team-value overlay from the user's roster, then animates the total counting
 * up from zero. `show` splits roster players into field hitters, which are sorted by
 * `Functions.ComparadorFantasyPoints` into numbered slots, and four pitcher slots, adding each
 * group's player values into separate sums. Those sums fill three value panels. A posted entrance
 * animation ends by starting `updateTeamValue`, which steps the shared `showedTeamValue` toward
 * the user's total. Tapping the content or going back runs `close`, which animates the panels out
 * and then removes the layer by the id set on the root view.
 */
package com.fennenex.core;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.animations.TeamValueAnimations;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TeamValue {
	/**
	 * Number currently displayed by the count-up; `show` resets it to 0 and each `updateTeamValue`
	 * tick advances it, so only one count-up should run at a time.
	 */
	public static int showedTeamValue;
	
	public static void show(final MiInterfaz interfaz, final Context ctx){
		showedTeamValue = 0;
		// Index 0 is a placeholder so slot numbers start at 1, matching the counter `i` below;
		// eight field slots follow.
		final int idsPlayersField[] = {0, 
									   R.id.team_value_ll_field_player_1,
									   R.id.team_value_ll_field_player_2,
									   R.id.team_value_ll_field_player_3,
									   R.id.team_value_ll_field_player_4,
									   R.id.team_value_ll_field_player_5,
									   R.id.team_value_ll_field_player_6,
									   R.id.team_value_ll_field_player_7,
									   R.id.team_value_ll_field_player_8};		
		List<Jugador> plantillaField = new ArrayList<>();
		
		final View vTeamValue = Layer.inflar(ctx, R.layout.team_value, null, false);
		// When inflation fails nothing is shown and no listeners are registered.
		if(vTeamValue == null) return;
		
		// Using the layout id as the view id lets `close` find and remove this exact layer with
		// `removeLayerById`.
		vTeamValue.setId(R.layout.team_value);
		
		int fieldVal = 0;
		int pitchVal = 0;
		int mPitchVal = 0;
		
		@SuppressWarnings("unchecked") Iterator<String> it = Usuario.getInstance().getPlantilla().keys();
    	while(it.hasNext()){
			String k = it.next();
			Jugador j = new Jugador(Usuario.getInstance().getPlantilla().optJSONObject(k));

			// Positions ordered before `PITCHER_STARTER`, except `BENCH`, count as field players.
			// A player at any other position that matches none of the four pitcher cases below is
			// neither shown nor added to any sum.
			if(j.getId_pos_campo() < Constant.BaseballerFieldPos.PITCHER_STARTER.ordinal()
			&& j.getId_pos_campo() != Constant.BaseballerFieldPos.BENCH.ordinal()){
				plantillaField.add(j);
				fieldVal += j.getPlayerValue();
			}else{
				if(j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_STARTER.ordinal()){
					loadPlayer(vTeamValue.findViewById(R.id.team_value_ll_pitcher_sp), j);
					pitchVal += j.getPlayerValue();
				}else if(j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_CLOSER.ordinal()){
					loadPlayer(vTeamValue.findViewById(R.id.team_value_ll_pitcher_cl), j); 
					pitchVal += j.getPlayerValue();
				}else if(j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE1.ordinal()){
					loadPlayer(vTeamValue.findViewById(R.id.team_value_ll_pitcher_m1), j);
					mPitchVal += j.getPlayerValue();
				}else if(j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE2.ordinal()){
					loadPlayer(vTeamValue.findViewById(R.id.team_value_ll_pitcher_m2), j);
					mPitchVal += j.getPlayerValue();
				}
			}
		}

		// Sorting before filling slots decides which player lands in slot 1, and that slot gets
		// the "on fire" badge below.
		Collections.sort(plantillaField, new Functions.ComparadorFantasyPoints()); 
		int i=1;
		for(Jugador j: plantillaField){
			loadPlayer(vTeamValue.findViewById(idsPlayersField[i]), j);
			i++;
		}

		// Slot 1 is read whatever the roster holds, so it gets the badge even when no field player
		// was loaded into it.
		View onfire = vTeamValue.findViewById(idsPlayersField[1]);
		onfire.findViewById(R.id.item_jugador_iv_onfire).setVisibility(View.VISIBLE);
		onfire.findViewById(R.id.item_jugador_iv_onfire_label).setVisibility(View.VISIBLE);
		
		interfaz.setLayer(vTeamValue);
		
		// `loadTexts` writes the full formatted team value into the header; the text is set back
		// to "0" further down before the count-up starts.
		loadColor(vTeamValue);
		loadTexts(vTeamValue);
		
		setValueInfo(vTeamValue.findViewById(R.id.team_value_ll_field_value), Lang.get("puntos", "ptos_hitters"), 100, fieldVal);
		setValueInfo(vTeamValue.findViewById(R.id.team_value_ll_pitchers_value), "SP + CL " + Lang.get("puntos", "ptos_pitchers"), 100, pitchVal);
		// Middle relievers are shown at half weight, labelled 50%. For example, values of 41 and
		// 60 give `mPitchVal` 101, and integer division shows 50.
		setValueInfo(vTeamValue.findViewById(R.id.team_value_ll_middle_pitchers_value), "RP " + Lang.get("puntos", "ptos_pitchers"), 50, mPitchVal/2);

        // These four sections are animated open as steps and later closed in the same order by
        // `close`.
        final ArrayList<View> animViews = new ArrayList<View>();
        animViews.add(vTeamValue.findViewById(R.id.team_value_rl_header));
        animViews.add(vTeamValue.findViewById(R.id.team_value_ll_field_content));
        animViews.add(vTeamValue.findViewById(R.id.team_value_ll_pitchers));
        animViews.add(vTeamValue.findViewById(R.id.team_value_ll_middle_pitchers));

		final TextView tvValue = (TextView) vTeamValue.findViewById(R.id.team_value_tv_teamvalue);
		tvValue.setText("0");
		
		// Posting defers the entrance until the view has been laid out. The count-up starts only
		// after the header enter animation finishes.
		vTeamValue.post(new Runnable() {
			@Override
			public void run() {
				DialogsAnimations.showOpenStepsPopup(animViews);
				
				TeamValueAnimations.showEnterHeader(vTeamValue, new Runnable() {
					@Override
					public void run() {
						updateTeamValue(tvValue, 10);
					}
				});
			}
		});
		
		// Runs right away, not inside the post, so the flashes start while the entrance is still
		// queued.
		TeamValueAnimations.showHeaderFlashes(vTeamValue);
		
		vTeamValue.findViewById(R.id.team_value_rl_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close(interfaz, animViews);
			}
		});
		
		// Registers the same close routine with the interface's back handling, so back and a tap
		// on the content both dismiss the overlay the same way.
		interfaz.checkBackRunnable(true, new Runnable() {
			@Override
			public void run() {
				close(interfaz, animViews);
			}
		});
	}
	
	/**
	 * Removes the layer only in the callback, once the closing step animation has run.
	 */
	private static void close(final MiInterfaz interfaz, ArrayList<View> animViews){
		DialogsAnimations.showCloseStepsPopup(animViews, new Runnable(){
			@Override
			public void run() {
				interfaz.removeLayerById(R.layout.team_value);
			}
		});
	}
	
	/**
	 * Sets the player's skin image for the current franchise, their name in upper case, and a
	 * value drawn in the team colour.
	 */
	private static void loadPlayer(View player, Jugador j){
		DownloadSkinPlayer.setSkinJugador(player, j.getIdJugador(), Config.id_franquicia);
		
		((TextView) player.findViewById(R.id.item_jugador_tv_nombre)).setText(j.getNombre().toUpperCase() + " " + j.getApellido().toUpperCase());

		TextView tv = (TextView) player.findViewById(R.id.item_jugador_team_value_tv_value);
		// Middle relievers show half their value so each card matches the halved panel sum; 41
		// shows as 20.
		if(j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE1.ordinal() 
		|| j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE2.ordinal())
			tv.setText(j.getPlayerValue()/2+"");
		else
			tv.setText(j.getPlayerValue()+"");
		
		tv.setTextColor(Functions.getColorPrincipalTeam());
	}
	
	private static void loadColor(View vTeamValue){
		vTeamValue.findViewById(R.id.team_value_rl_header).setBackgroundColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((ImageView) vTeamValue.findViewById(R.id.team_value_iv_plus_middle_pitchers)).setColorFilter(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((ImageView) vTeamValue.findViewById(R.id.team_value_iv_plus_pitchers)).setColorFilter(Functions.getColorPrincipalTeam(Config.id_franquicia));
	}
	
	private static void loadTexts(View vTeamValue){
		((TextView) vTeamValue.findViewById(R.id.team_value_tv_teamvalue)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
		((TextView) vTeamValue.findViewById(R.id.team_value_tv_texto_teamvalue)).setText(Lang.get("comun", "team_value"));
		((TextView) vTeamValue.findViewById(R.id.team_value_tv_pitchers)).setText(Lang.get("puntos", "ptos_pitchers"));
		((TextView) vTeamValue.findViewById(R.id.team_value_tv_field)).setText(Lang.get("puntos", "ptos_hitters"));
	}
	
	private static void setValueInfo(View v, String label, int percent, int value){

		((TextView) v.findViewById(R.id.inc_team_value_info_tv_value_title)).setText(label);
		((TextView) v.findViewById(R.id.inc_team_value_info_tv_value_percent)).setText("(" + percent + "%)");
		((TextView) v.findViewById(R.id.inc_team_value_info_tv_value_value)).setText(value + "");
		((TextView) v.findViewById(R.id.inc_team_value_info_tv_value_value)).setTextColor(Functions.getColorPrincipalTeam());
	}
	
	/**
	 * Each tick adds 30, caps the value at the user's team value, redraws it, and schedules
	 * another tick after `delay` ms until the two are equal. A total of 95 shows 30, 60, 90, then
	 * 95 and stops. A total of 0 or below is reached on the first tick, because 30 is greater and
	 * is capped to it.
	 */
	private static void updateTeamValue(final TextView v, final int delay){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showedTeamValue += 30;
				
				if(showedTeamValue > Usuario.getInstance().getTeamValue())
					showedTeamValue = Usuario.getInstance().getTeamValue();
				
				v.setText(Functions.formatearNumero(showedTeamValue));
				
				if(Usuario.getInstance().getTeamValue() != showedTeamValue)
					updateTeamValue(v, delay);
			}
		}, delay);
	}
}
