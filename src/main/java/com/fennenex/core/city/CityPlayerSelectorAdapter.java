/*
 * Shows the user's squad as a list of selectable players for a city job (Trabajo). populate()
 * rebuilds the list from the Usuario roster, applies the position and active-only flags, and sorts
 * by field position. getView binds each row. Active players (on the field, training or improving)
 * appear dimmed, and tapping one opens an alert that can lead to the screen holding him. Tapping a
 * free player closes the selector layer and passes his id and the current trabajo to the listener,
 * so setTrabajo and setFilters should run before populate and before any tap.
 */
package com.fennenex.core.city;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.Alineacion;
import com.fennenex.core.improve.ImproveAnimations;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Constant.BaseballerFieldPos;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Trabajo;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityPlayerSelectorAdapter extends BaseAdapter {
	private Activity _activity;
	private List<Jugador> _players;
	private MiInterfaz _interfaz;
	private int posHueco;
	/**
	 * Job handed to the listener when a free player is tapped; it stays null until setTrabajo is
	 * called.
	 */
	private Trabajo trabajo;
	private InsertCityPlayerListener insertCityPlayerListener;
	/**
	 * Flag order is catcher, pitcher, infielder, outfielder, active-only; the default shows every
	 * position with no active-only restriction.
	 */
	private boolean[] filters = new boolean[]{true, true, true, true, false};

	/**
	 * The list starts empty, and the fragment serves as the activity source, the layer interface
	 * and the insert listener.
	 */
	public CityPlayerSelectorAdapter(CiudadDeportiva cityFragment){
		_players = new ArrayList<Jugador>();
		_activity = cityFragment.getActivity();
		_interfaz = cityFragment.miInterfaz;
		insertCityPlayerListener = cityFragment;
	}
	/**
	 * Does not call notifyDataSetChanged, so the list view changes only when the caller refreshes
	 * it.
	 */
	public void clear(){
		_players.clear();
	}

	@Override
	public int getCount() {
		return _players.size();
	}

	@Override
	public Jugador getItem(int position) {
		return _players.get(position);
	}

	/**
	 * Every row reports id 0, so item ids cannot tell players apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		final Jugador player = _players.get(position);
		ViewHolder vh;
		// Child views are looked up only when a row is inflated; recycled rows reuse the holder
		// stored in the tag.
		if(v == null){
			v = LayoutInflater.from(_activity).inflate(R.layout.item_selector_improve, parent, false);
			vh = new ViewHolder();
			vh.rootView = v;
			vh.item_jugador_rl_pos = (RelativeLayout)v.findViewById(R.id.item_jugador_rl_pos);
			vh.item_jugador_rl_pos2 = (RelativeLayout)v.findViewById(R.id.item_jugador_rl_pos2);
			vh.item_jugador_tv_nombre = (TextView) v.findViewById(R.id.item_jugador_tv_nombre);
			vh.item_jugador_tv_value = (TextView) v.findViewById(R.id.item_jugador_tv_value);
			vh.iv_active = (ImageView)v.findViewById(R.id.iv_active);
			vh.iv_dumbbell = (ImageView)v.findViewById(R.id.iv_dumbbell);
			vh.inc_ficha_jugador_iv_nivel = (ImageView) v.findViewById(R.id.inc_ficha_jugador_iv_nivel);
			vh.item_jugador_tv_value = (TextView)v.findViewById(R.id.item_jugador_tv_value);
			vh.item_jugador_iv_background_nombre = (ImageView)v.findViewById(R.id.item_jugador_iv_background_nombre);
			vh.item_jugador_iv_pos = (ImageView)v.findViewById(R.id.item_jugador_iv_pos);
			vh.item_jugador_iv_pos2 = (ImageView)v.findViewById(R.id.item_jugador_iv_pos2);
			vh.item_jugador_tv_pos = (TextView) v.findViewById(R.id.item_jugador_tv_pos);
			vh.item_jugador_tv_pos2 = (TextView) v.findViewById(R.id.item_jugador_tv_pos2);
			vh.inc_jugador = (RelativeLayout)v.findViewById(R.id.inc_jugador);
			v.setTag(vh);
		}else{
			vh = (ViewHolder) v.getTag();
		}

		ImageDownloader.setImagePlayerLevel(vh.inc_ficha_jugador_iv_nivel, player.getNivel());
		DownloadSkinPlayer.setSkinJugador(vh.inc_jugador, player.getIdJugador(), Config.id_franquicia);

		// Recycled rows keep the previous player's visibility and animation, so both are reset
		// before rebinding.
		vh.iv_dumbbell.clearAnimation();
		vh.iv_dumbbell.setVisibility(View.GONE);
		vh.iv_active.setVisibility(View.GONE);
		vh.item_jugador_rl_pos2.setVisibility(View.GONE);
		// Active rows get a dimming animation and a tap that explains why the player cannot be
		// assigned.
		if(isPlayerActive(player)){
			// A bench player reaches this branch only when training or improving, so he gets the
			// dumbbell instead of the active icon.
			if(player.getId_pos_campo()==BaseballerFieldPos.BENCH.ordinal()){
				vh.iv_dumbbell.setVisibility(View.VISIBLE);
				if(player.getEstado_jugador()==Jugador.MEJORANDO){
					vh.iv_dumbbell.setBackgroundResource(R.drawable.animacion_improve);
					// The background must be set first so that getBackground returns the
					// AnimationDrawable to start.
					AnimationDrawable iconAnim = (AnimationDrawable) vh.iv_dumbbell.getBackground();
					iconAnim.start();
				}else{
					vh.iv_dumbbell.setBackgroundResource(R.drawable.icon_training_animado_android);
				}
				ImproveAnimations.animationDumbbellSlotView(vh.iv_dumbbell);

			}else{
				vh.iv_active.setVisibility(View.VISIBLE);
			}

			vh.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadAlertaNoTrabajar(player);
				}
			});
			vh.rootView.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.disabled));
		}else{
			// The selector layer is closed before the listener receives the player id and the job.
			vh.rootView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_interfaz.removeLayerById(R.layout.inc_selector_general);
					insertCityPlayerListener.anyadirJugador(player.getId(), trabajo);
				}
			});
			vh.rootView.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.enabled));
		}

		vh.item_jugador_tv_value.setText(""+player.getPlayerValue());
		vh.item_jugador_tv_value.setTextColor(Functions.getColorPrincipalTeam(player.getId()));

		vh.item_jugador_tv_nombre.setText(player.getApodo());
		// The enum is indexed directly by id_pos_campo, so that value must be a valid ordinal.
		BaseballerFieldPos pos = Constant.BaseballerFieldPos.values()[player.getId_pos_campo()];
		vh.item_jugador_tv_pos.setText(Functions.getPosCampoTypeAcronym(player.getPosicion()));
		vh.item_jugador_tv_pos2.setText(Functions.getPosCampoAcronym(pos));
		vh.item_jugador_rl_pos.setBackgroundResource(Functions.getPosCampoTypeColor(player.getPosicion()));
		return v;
	}
	/**
	 * True when the player is off the bench, training, or improving; for example, a bench player
	 * whose isEntrenando() is true counts as active.
	 */
	private boolean isPlayerActive(Jugador player){
		return (player.getId_pos_campo()!=BaseballerFieldPos.BENCH.ordinal() ||player.isEntrenando() || player.getEstado_jugador()==Jugador.MEJORANDO);
	}
	/**
	 * Copies into the existing five-slot array, so the input may have at most five entries; any
	 * flags it omits keep their old values.
	 */
	public void setFilters(boolean[] filters){
		for(int i = 0; i < filters.length; i++)
			this.filters[i] = filters[i];
	}
	/**
	 * For example, with only filters[1] and filters[4] set, an active pitcher passes, and a
	 * pitcher on the bench who is neither training nor improving does not; with all four position
	 * flags off, nothing passes.
	 */
	private boolean isPlayerInFilter(Jugador player){
		// filters[0..3] select by position, filters[4] keeps only active players
		return ((filters[0] && player.getPosicion() == Jugador.CATCHER) || (filters[1] && player.getPosicion() == Jugador.PITCHER) || (filters[2] && player.getPosicion() == Jugador.INFIELDER) || (filters[3] && player.getPosicion() == Jugador.OUTFIELDER))
				&& ((filters[4] && isPlayerActive(player)) || !filters[4]);
	}
	/**
	 * If the roster is null, the list stays empty. Players in the working state are left out.
	 */
	public void populate(){
		_players.clear();
		if(Usuario.getInstance().getListaPlantilla() != null){
			for(Jugador player : Usuario.getInstance().getListaPlantilla())
				if(isPlayerInFilter(player) && player.getEstado_jugador() != Jugador.TRABAJANDO && player.getEstado_jugador() != Jugador.TRABAJANDO)
					_players.add(player);
			Collections.sort(_players, new Functions.CompararPorPosicionesCampo());
		}
	}

	public void setPosHueco(int posHueco) {
		this.posHueco = posHueco;
	}
	/**
	 * Builds an alert layer for a player who cannot be assigned. Go leads to the improve screen
	 * when he is improving, the lineup when he is on the bench or starting, and training when he
	 * is training. If none of these match, Go keeps its label but has no click action.
	 */
	public void loadAlertaNoTrabajar(final Jugador player) {
		final View view = Layer.inflar(_activity,R.layout.inc_alerta_img,null,false);
		if(view != null){
			// The layout id serves as the view id so that Cancel can remove this layer with
			// removeLayerById.
			view.setId(R.layout.inc_alerta_img);
			view.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
			View inc_jugador_confirm = view.findViewById(R.id.inc_jugador_confirm);
			DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, player.getIdJugador(), Config.id_franquicia);
			String nombre = player.getNombre() +" "+ player.getApellido();
			((TextView)view.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
			if(player.getEstado_jugador() == Jugador.MEJORANDO){
				((TextView)view.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error","msg_ko_trabajar_mejorando").replace("$$$", player.getNombre()+" "+player.getApellido()));
				view.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears every layer and finishes the current fragment before switching
						// screens.
						_interfaz.removeAllViews();
						_interfaz.finishFragment();
						Fragment frg = new ImproveFragment();
						if(frg != null)
							_interfaz.cambiarDeFragment(frg);
					}
				});
			} else if (player.getEstado_jugador() == Jugador.BANQUILLO || player.getEstado_jugador() == Jugador.TITULAR) {
								((TextView)view.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("instalaciones","jugador_alineado").replace("$$$", player.getNombre()+" "+player.getApellido()));
								view.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										_interfaz.removeAllViews();
										_interfaz.finishFragment();
										_interfaz.cambiarDeFragment(new Alineacion());
									}
								});
			} else if (player.getEstado_jugador() == Jugador.ENTRENANDO || player.isEntrenando()) {
				((TextView)view.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error","msg_ko_trabajar_entrenando").replace("$$$", player.getNombre()+" "+player.getApellido()));
				view.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						_interfaz.removeAllViews();
						_interfaz.finishFragment();
						_interfaz.cambiarDeFragment(new TrainingFragment());
					}
				});
			}
			((TextView)view.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun","ir"));
			((TextView)view.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun","btn_cancelar"));
			view.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					_interfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});
			_interfaz.setLayer(view);
		}
	}
	/**
	 * Job passed with each player chosen from this adapter.
	 */
	public void setTrabajo(Trabajo trabajo){
		this.trabajo = trabajo;
	}
	/**
	 * Holds a row's child views so that findViewById runs only once per inflated row.
	 */
	private class ViewHolder{
		View rootView;
		RelativeLayout item_jugador_rl_pos, item_jugador_rl_pos2, inc_jugador;
		TextView item_jugador_tv_nombre, item_jugador_tv_value, item_jugador_tv_pos, item_jugador_tv_pos2;
		ImageView iv_active, iv_dumbbell, inc_ficha_jugador_iv_nivel, item_jugador_iv_background_nombre, item_jugador_iv_pos, item_jugador_iv_pos2;

	}
}
