/*
 * Shows a paged list of timed ranking rounds fetched from the server and handles what a player
 * does with them: joining and playing a round, browsing reward tiers by rank category, collecting
 * a finished round's prize, and watching an animated end-of-round summary. loadData fills the
 * static rounds array, and loadRondas turns each round JSON into a pager page through getItemView,
 * whose buttons lead to loadRivales, loadRecompensa or loadRecogerPremio. A one-second Timer
 * started in onActivityCreated counts down the time fields inside rounds and posts the new times
 * to the matching pages; onDestroyView stops it. The field ronda holds the round the latest action
 * targeted, and several screens read it, so callers set it before opening a screen.
 */
package com.fennenex.core.roadtoring;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.roadtoring.displayrewardstrategy.CashDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.CoinsDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.EquipmentDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.PhysicalObjDisplayRewardStrategy;
import com.fennenex.core.roadtoring.displayrewardstrategy.PlayerDisplayRewardStrategy;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoadToRingFragment extends CommonFragment{
	/**
	 * Round states, compared with each round's "status" integer. getItemView picks a page layout
	 * for each state, and only states 1 to 3 get a live countdown in updateContadoresUI.
	 */
	public static final int STATE_COMMING_SOON = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_OPEN_PLAYING = 3;
	public static final int STATE_FINISH_TO_COLLECT = 4;
	public static final int STATE_FINISH = 5;
	public static final int STATE_PROCESSING = 6;
	/**
	 * Rank categories from best to worst. isNewRankBetterThanOldOne treats a lower index as a
	 * better rank, so "A" (index 1) beats "B" (index 3).
	 */
	private final String[] rankOrder = {"A+", "A", "B+", "B", "C+", "C", "D+", "D", "E+", "E", "F+", "F"};
	
	/**
	 * Values of a rival's "estado". Only RESULT_NONE is checked here, and any other value counts
	 * the match as played.
	 */
	static final int RESULT_NONE = 0;
	static final int RESULT_WIN = 1;
	static final int RESULT_LOS = 2;
	static final int RESULT_MATCH_NEED = 3;
	
	static final int WINS_1_POINTS = 1;
	static final int WINS_2_POINTS = 4;
	static final int WINS_3_POINTS = 10;
	
	/**
	 * The Timer and its task are created in onActivityCreated and are cancelled and nulled in
	 * onDestroyView.
	 */
	Timer t;
	TimerTask tt;
	/**
	 * Static, so the array from the latest load outlives this fragment instance and is shared by
	 * every instance. The timer changes its countdown fields in place, and loadRecogerPremio
	 * rewrites a status in it.
	 */
	public static JSONArray rounds = null;
	/**
	 * The round the latest action targeted. getItemView sets it for every page it builds, so after
	 * loadRondas it holds the last page's round; click handlers set it to their own round again
	 * before using it.
	 */
	JSONObject ronda = null;
	/**
	 * The round the current rivalesAdapter was built for. It stays null until loadRivales first
	 * creates an adapter, and refreshPlayedValue reads its id.
	 */
	private JSONObject rondaActual;
	private RoadToRingOpponentAdapter rivalesAdapter = null;
	/**
	 * Running value for the count-up in animatePoints. It is set to the old points before counting
	 * starts and reset to 0 when the count reaches its target.
	 */
	private int ptosAnterior = 0;
	/**
	 * Cleared when the summary is closed. Each pending step of the summary animation chain checks
	 * it and stops, so no step touches a removed layer.
	 */
	private boolean continueResumeAnim;
	/**
	 * Both are reset by loadValoresPremios at each call. The multiplier grows by one for each
	 * reward shown, and both values are handed to the reward display strategies.
	 */
	private int delayMultiplier;
	private int delayValue;
	private AbstractFontFactory fontFactory;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created before any other method runs, because every typeface helper and
		// updateYourRankPositionInUI read fontFactory.
		fontFactory = new RobotoFontFactory(getActivity());
		return inflater.inflate(R.layout.road_ring_vacio, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);	
		
		// The task locks itself, while decrementarContadores and updateContadoresUI lock the
		// fragment. It does nothing until rounds holds data. Because rounds is static, an array
		// left by an earlier instance is ticked before this instance's load returns.
		tt = new TimerTask() {
			@Override
			public synchronized void run() {
				if(rounds != null){
					decrementarContadores();
					updateContadoresUI();
				}
			}
		};
		
		t = new Timer();
		// Runs at once and then every 1000 ms on the Timer's own background thread. For that
		// reason updateContadoresUI posts its text changes to the views instead of setting them
		// directly.
		t.scheduleAtFixedRate(tt, 0, 1000);
		
		loadData();
	}	
	
	/**
	 * Asks the server for all rounds. On a good reply the callback stores datos.rondas in rounds
	 * and rebuilds the pager, or closes the fragment when that array is missing. It does neither
	 * when ErrorManager reports an error. This is also called again by back navigation from the
	 * rival list and by closing the summary.
	 */
	public void loadData(){
		Runnable callBackDataReceived = new Runnable() {
			@Override
			public void run() {
				if(!ErrorManager.getInstance().check(receivedData)){
					if(receivedData != null && receivedData.optJSONObject("datos")!= null && receivedData.optJSONObject("datos").optJSONArray("rondas")!= null){
						rounds = receivedData.optJSONObject("datos").optJSONArray("rondas");
						loadRondas();
					}else{
						miInterfaz.finishFragment();
					}
				}
			}
		};
		
		CommonFragment.ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();	
		// The request goes to sprints.php with op=dame_datos, and the callback above reads the
		// reply through receivedData.
		dataAT.execute(new Connect_Holder("sprints.php", "op=dame_datos", 2, null, callBackDataReceived));
	}	
	
	/**
	 * Rebuilds the rounds pager from scratch. Both containers are emptied, one page is added for
	 * each round getItemView can build, and the pager opens on the first round that is open or
	 * being played. Does nothing while the fragment has no view or no pager container.
	 */
	private void loadRondas(){
		if(getView() != null && getView().findViewById(R.id.road_ring_vacio_contenedor) != null){
			clearViews();
			// Stays -1 when no round has status 2 or 3, and -1 is then the value passed to
			// setCurrentScreen.
			int sprint_activo = -1;
			View vRondas = Layer.inflar(getActivity(), R.layout.road_ring_rondas, ((FrameLayout)getView().findViewById(R.id.road_ring_vacio_contenedor)), false);
			if(vRondas != null && rounds != null){
				// The layout id is reused as this view's id, so the view can be looked up or
				// removed by that value.
				vRondas.setId(R.layout.road_ring_rondas);
				((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "road_to_the_world_series"));
				HorizontalPager hp = (HorizontalPager)vRondas.findViewById(R.id.road_ring_hp);
				hp.setItemDivider(1);
				((LinearLayout)vRondas.findViewById(R.id.road_ring_ll_pageindicator)).removeAllViews();
				hp.removeAllViews();
				
				for(int i = 0 ; i < rounds.length() ; i++){
					View v = getItemView(rounds.optJSONObject(i), i);
					if(v != null){
						hp.addView(v);
						//Buscamos el sprint activo tanto para jugar como inscribirse
						if(sprint_activo == -1 && (rounds.optJSONObject(i).optInt("status") == STATE_OPEN_PLAYING || rounds.optJSONObject(i).optInt("status") == STATE_OPEN)){
							sprint_activo = i;
						}
					}
				}
				hp.setSeparadorView((LinearLayout)vRondas.findViewById(R.id.road_ring_ll_pageindicator));				
				// The page indicator is attached to the pager before the current page is chosen.
				hp.setCurrentScreen(sprint_activo, false);
				
				((FrameLayout)getView().findViewById(R.id.road_ring_vacio_contenedor)).addView(vRondas);
			}
		}
	}
	
	/**
	 * Builds one pager page for a round. Shared texts and animations come first, then a
	 * participation block based on "posicion_ranking", then a switch on "status" that decides
	 * which buttons, seal and banner show and what the play button does. Returns null for a null
	 * round or a failed inflation, and loadRondas skips those rounds.
	 */
	private View getItemView(final JSONObject rondaJSON, final int idx){
		View vRound = null;
		if(rondaJSON == null) return vRound;
		vRound = Layer.inflar(getActivity().getApplicationContext(), R.layout.item_road_ring_round, null, false);
		
		if(vRound == null) return vRound;
		// Every page built here overwrites ronda, which is why each listener below sets ronda to
		// its own round again before using it.
		ronda = rondaJSON;
		
		// The round id as a string is the key updateContadoresUI uses to match pages to rounds, so
		// the two formats must stay the same.
		vRound.setTag(""+ronda.optInt("id"));
		
		//Aparecen los tiempos con un fade in con duración de 1000ms y que empieza después de 1000ms
		fadeInLiveTime(vRound);
		
		//Animaciones para el circulo de rango en directo
		startLiveCircleAnimation(vRound);
		
		((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_jugar)).setText(Lang.get("retos", "retar"));
		((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_recompensa)).setText(Lang.get("sprints", "recompensas"));
		((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize)).setText(Lang.get("comun", "recoger"));
		
		// getView() must not be null, because the header title in the fragment's own layout is
		// restyled too. loadRondas checks this before it gets here.
		setRobotoTypeface(vRound);
				
		final TextView sprintItemName = (TextView)vRound.findViewById(R.id.sprintItemName);
		sprintItemName.setText(rondaJSON.optString("nombre").toUpperCase());
		
		// A ranking position of "-", or a missing one, means the player has not joined the round.
		// Otherwise points, position and rank image are shown; for example, category "B+" loads
		// the drawable "ranks_bplus".
		if(rondaJSON.optString("posicion_ranking", "-").equals("-")){
			vRound.findViewById(R.id.item_road_ring_round_tv_no_participado).setVisibility(View.VISIBLE);
			((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_no_participado)).setText(Lang.get("sprints", "no_has_participado"));
			((ImageView)vRound.findViewById(R.id.item_road_ring_round_iv_rank)).setImageResource(R.drawable.ranks_x);
		}else{
			vRound.findViewById(R.id.item_road_ring_round_tv_no_participado).setVisibility(View.GONE);
			((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_points)).setText(rondaJSON.optString("puntos"));
			((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_rank)).setText(rondaJSON.optString("posicion_ranking")+"º");
			((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_points_text)).setText(Lang.get("sprints", "tus_puntos"));
			((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_rank_text)).setText(Lang.get("sprints", "tu_posicion"));
			((ImageView)vRound.findViewById(R.id.item_road_ring_round_iv_rank)).setImageResource(Functions.getResIdDrawable("ranks_"+rondaJSON.optString("categoria").replace("+", "plus").toLowerCase()));
			vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.VISIBLE);
			vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.VISIBLE);
			vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.VISIBLE);
			vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.VISIBLE);
		}
		
		switch (rondaJSON.optInt("status")){
			case STATE_COMMING_SOON:{
				vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.VISIBLE);
				// The disabled animation marks the play area as inactive for a round that has not
				// started, and no click listener is attached in this state.
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
				vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste).setVisibility(View.VISIBLE);
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste)).setText(rondaJSON.optString("coste_energia"));
				vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);
				vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.VISIBLE);
				
				loadSprintBannerImage((ImageView)vRound.findViewById(R.id.sprintItemHeaderBanner), rondaJSON, STATE_COMMING_SOON);
				
				((ImageView)vRound.findViewById(R.id.sprintItemSealImage)).setImageResource(R.drawable.sello_comingsoon_sprint);
				vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.grayInfoContainer).setVisibility(View.GONE);				
				vRound.findViewById(R.id.item_road_ring_round_iv_rank).setVisibility(View.GONE);
				break;
			}
			case STATE_OPEN:{
				vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
				vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste).setVisibility(View.VISIBLE);
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste)).setText(rondaJSON.optString("coste_energia"));
				
				// The rank image is centred only when the player already has a position. Otherwise
				// the "not joined" image keeps its place in the layout.
				if(!rondaJSON.optString("posicion_ranking", "-").equals("-")){
					centerRankImage(vRound);
				}
				
				vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);
				vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
				
				loadSprintBannerImage((ImageView)vRound.findViewById(R.id.sprintItemHeaderBanner), rondaJSON, STATE_OPEN);
				
				((ImageView)vRound.findViewById(R.id.sprintItemSealImage)).setImageBitmap(null);
				vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.GONE);
				vRound.findViewById(R.id.liveTimeContainer).setVisibility(View.VISIBLE);
				
				// Joining costs energy. With less than Config.config_coste_sprint the no-energy
				// error shows and no request is sent. Otherwise op=inscribir is sent for this
				// round id. rounds is refreshed from the reply when it carries datos.rondas, and
				// the rival list opens for the same id either way.
				vRound.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(Usuario.getInstance().getEnergia()<Config.config_coste_sprint){
							loadErrorNoEnergia();
						}else{
							Runnable rPartidos = new Runnable() {
								@Override
								public void run() {
									if(!ErrorManager.getInstance().check(receivedData)){
										if(receivedData != null && receivedData.optJSONObject("datos")!= null && receivedData.optJSONObject("datos").optJSONArray("rondas")!= null){												
											rounds = receivedData.optJSONObject("datos").optJSONArray("rondas");
										}
										loadRivales(rondaJSON.optInt("id"));
									}	
								}
							};
							
							CommonFragment.ConnectToServerAsyncTask partidosAT = new ConnectToServerAsyncTask();	
							partidosAT.execute(new Connect_Holder("sprints.php", "op=inscribir&id_sprint="+rondaJSON.optInt("id"), 2, null, rPartidos));
						}
					}
				});		
				break;
			}
			// The player has already joined, so there is no cost to show. Position and points are
			// formatted as numbers, and the play button goes straight to the rival list without a
			// server call.
			case STATE_OPEN_PLAYING:{
				vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
				vRound.findViewById(R.id.item_road_ring_round_tv_jugar_coste).setVisibility(View.GONE);
				vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);
				vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
				
				centerRankImage(vRound);
				
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_points)).setText(Functions.formatearNumero(rondaJSON.optInt("puntos")));
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_rank)).setText(Functions.formatearNumero(rondaJSON.optInt("posicion_ranking"))+"º");
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_points_text)).setText(Lang.get("sprints", "tus_puntos"));
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_rank_text)).setText(Lang.get("sprints", "tu_posicion"));
				vRound.findViewById(R.id.inc_trabajando_ll_coste_complete).setVisibility(View.GONE);
				//Ajustamos el texto del botón ya que al desaparecer el coste queremos que ocupe todo el espacio disponible
				TextView playBtnText = (TextView)vRound.findViewById(R.id.item_road_ring_round_tv_jugar);
				LinearLayout.LayoutParams playBtnTextParams = (LinearLayout.LayoutParams) playBtnText.getLayoutParams();
				playBtnTextParams.weight = 100;
				playBtnText.setLayoutParams(playBtnTextParams);
				
				loadSprintBannerImage((ImageView)vRound.findViewById(R.id.sprintItemHeaderBanner), rondaJSON, STATE_OPEN_PLAYING);
				
				((ImageView)vRound.findViewById(R.id.sprintItemSealImage)).setImageBitmap(null);
				vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.GONE);
				vRound.findViewById(R.id.liveTimeContainer).setVisibility(View.VISIBLE);
				
				vRound.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadRivales(rondaJSON.optInt("id"));
					}
				});	
				break;
			}
			// A finished round with a prize still to collect. The play area is replaced by the
			// collect button, which points ronda at this round before loadRecogerPremio reads it.
			case STATE_FINISH_TO_COLLECT:{
				vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.GONE);
				vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.VISIBLE);	
				vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
				
				centerRankImage(vRound);
				
				loadSprintBannerImage((ImageView)vRound.findViewById(R.id.sprintItemHeaderBanner), rondaJSON, STATE_FINISH_TO_COLLECT);

				((ImageView)vRound.findViewById(R.id.sprintItemSealImage)).setImageResource(R.drawable.sello_finished_sprint);
				vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.VISIBLE);
				
				vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.VISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.VISIBLE);
				
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_points)).setText(Functions.formatearNumero(rondaJSON.optInt("puntos")));
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_rank)).setText(Functions.formatearNumero(rondaJSON.optInt("posicion_ranking"))+"º");				
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_points_text)).setText(Lang.get("sprints", "tus_puntos"));
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_rank_text)).setText(Lang.get("sprints", "tu_posicion"));
				
				vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						ronda = rondaJSON;
						loadRecogerPremio();
					}
				});
				break;
			}
			case STATE_FINISH:{
				vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);	
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.GONE);
				vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);
				
				vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
				
				// Unlike the open state, no default is given here. A missing key yields an empty
				// string, which is not "-", so the image is centred.
				if(!rondaJSON.optString("posicion_ranking").equals("-")){
					centerRankImage(vRound);
				}
				
				loadSprintBannerImage((ImageView)vRound.findViewById(R.id.sprintItemHeaderBanner), rondaJSON, STATE_FINISH);
				
				((ImageView)vRound.findViewById(R.id.sprintItemSealImage)).setImageResource(R.drawable.sello_finished_sprint);
				vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.VISIBLE);
				
				break;
			}
			// Results are not final yet, so the statistics image replaces the rank. INVISIBLE
			// rather than GONE keeps the hidden texts' space, so the layout does not shift.
			case STATE_PROCESSING:{
				vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setVisibility(View.VISIBLE);	
				vRound.findViewById(R.id.item_road_ring_round_ll_jugar).setVisibility(View.GONE);
				vRound.findViewById(R.id.item_road_ring_round_tv_collect_prize).setVisibility(View.GONE);
				vRound.findViewById(R.id.sprintItemLeaderboard).setVisibility(View.GONE);
				
				loadSprintBannerImage((ImageView)vRound.findViewById(R.id.sprintItemHeaderBanner), rondaJSON, STATE_PROCESSING);
				
				((ImageView)vRound.findViewById(R.id.sprintItemSealImage)).setImageResource(R.drawable.sello_finished_sprint);
				vRound.findViewById(R.id.sprintItemSealImage).setVisibility(View.VISIBLE);
				
				((ImageView)vRound.findViewById(R.id.item_road_ring_round_iv_rank)).setImageResource(R.drawable.ranks_stadistics);
				
				vRound.findViewById(R.id.item_road_ring_round_tv_rank_text).setVisibility(View.INVISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_rank).setVisibility(View.INVISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_points_text).setVisibility(View.INVISIBLE);
				vRound.findViewById(R.id.item_road_ring_round_tv_points).setVisibility(View.INVISIBLE);
				
				vRound.findViewById(R.id.item_road_ring_round_tv_no_participado).setVisibility(View.VISIBLE);
				((TextView)vRound.findViewById(R.id.item_road_ring_round_tv_no_participado)).setText(Lang.get("sprints", "procesando_ronda"));				
				
				break;
			}
			default:{
				break;
			}
		}
		
		// Shown in every state. The round's current status is passed on so the rewards screen can
		// handle a processing round differently.
		vRound.findViewById(R.id.item_road_ring_round_tv_recompensa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ronda = rondaJSON;
				loadRecompensa(rondaJSON.optInt("status"));
			}
		});
		
		return vRound;
	}

	/**
	 * Loads the round's banner from a URL made of the CDN base, the device type, a dot and the
	 * round's "imagen" value. Image options are chosen by round state, and the image fades in.
	 */
	private void loadSprintBannerImage(ImageView imageView, JSONObject rondaJSON, int roundState) {
		String imageName = rondaJSON.optString("imagen");
		ImageDownloader.setImageCache(Config.config_cdn_base_url+ Config.device_type + "." + imageName, imageView, AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in), 
				ImageOptions.getInstance().getSprintBanner(roundState));
	}

	/*
	 * Centra el icono del rango en la imagen estrella
	 * */
	private void centerRankImage(View vRound) {
		// Adding CENTER_HORIZONTAL and zeroing both side margins must happen together, because a
		// leftover margin would pull the image off centre.
		ImageView rankImage = (ImageView)vRound.findViewById(R.id.item_road_ring_round_iv_rank);
		RelativeLayout.LayoutParams rankImageParams = (RelativeLayout.LayoutParams) rankImage.getLayoutParams();
		//Para centrar horizontalmente
		rankImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		//Hacemos 0 los margins
		rankImageParams.leftMargin = 0;
		rankImageParams.rightMargin = 0;
		rankImage.setLayoutParams(rankImageParams);
	}

	/**
	 * Shows the prize collection layer for ronda. Back is disabled while the layer is open, the
	 * prize tier for the round's own category is shown, and the accept button asks the server to
	 * collect. ronda must be the finished round, which the collect button ensures.
	 */
	private void loadRecogerPremio(){
		View vRecoger = Layer.inflar(getActivity(), R.layout.road_ring_recoger_premio, null, false);
		if(vRecoger != null){
			miInterfaz.setBackEnabled(false);
			vRecoger.setId(R.layout.road_ring_recoger_premio);
			// Tiers are scanned in order, and the loop stops after the first matching tier whose
			// prize view inflates. If no tier matches, the layer opens with only the accept button
			// filled in.
			for(int i=0;i<ronda.optJSONArray("premios").length();i++){
				JSONObject currentPremio = ronda.optJSONArray("premios").optJSONObject(i);
				if(currentPremio.optString("categoria").equals(ronda.optString("categoria"))){
					//Si entre los premios hay un jugador quitamos el margen superior del contenedor del premio
					for (int j = 0; j < currentPremio.optJSONArray("premios").length(); j++) {
						// A reward of type "9" gets the player display strategy in
						// loadValoresPremios, and the prize container's top margin is removed for
						// it.
						if(currentPremio.optJSONArray("premios").optJSONObject(j).optString("tipo").equals("9")){
							RelativeLayout infoLayout = (RelativeLayout) vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_premio);
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoLayout.getLayoutParams();
							params.topMargin = 0;
							infoLayout.setLayoutParams(params);
						}
					}
					((ImageView)vRecoger.findViewById(R.id.road_ring_recoger_premio_iv_back_rank_big)).setImageResource(R.drawable.estrella_detras_iconrank_sprint);
					((ImageView)vRecoger.findViewById(R.id.road_ring_recoger_premio_iv_back_rank_big)).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_spinner));
					((ImageView)vRecoger.findViewById(R.id.road_ring_recoger_premio_iv_rank_big)).setImageResource(Functions.getResIdDrawable("ranks_"+currentPremio.optString("categoria").replace("+", "plus").toLowerCase()));
					((TextView)vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena)).setText(Lang.get("comun", "enhorabuena"));
					((TextView)vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_enhorabuena_subtitulo)).setText(Lang.get("sprints", "has_conseguido"));
					
					((RelativeLayout)vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_textos_premios)).removeAllViews();
					View vPremioGrande = Layer.inflar(getActivity(),getResourcePremio(currentPremio),((RelativeLayout)vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_textos_premios)), false);
					if(vPremioGrande != null){
						// true marks this as the collection screen for the player reward display.
						loadValoresPremios(vPremioGrande,currentPremio, true);
						((RelativeLayout)vRecoger.findViewById(R.id.road_ring_recoger_premio_rl_textos_premios)).addView(vPremioGrande);
						break;
					}
				}
			}
			
			((TextView)vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
			vRecoger.findViewById(R.id.road_ring_recoger_premio_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Runnable rData = new Runnable() {
						@Override
						public void run() {
							// Only a reply with datos.status equal to 1 closes the layer. Any
							// other reply leaves it open, with back still disabled.
							if(!ErrorManager.getInstance().check(receivedData)){
								if(receivedData != null && receivedData.optJSONObject("datos") != null){
									if(receivedData.optJSONObject("datos").optInt("status")==1){
										//Sustituimos el estado premio recogido en el array de las rondas por el estado finalizada para que se me recargue de nuevo el estado actual
										for (int i = 0; i < rounds.length(); i++) {
											if(ronda.optInt("id")==rounds.optJSONObject(i).optInt("id")){
												try {
													rounds.optJSONObject(i).put("status", STATE_FINISH);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												break;
											}
										}
										// The pager is rebuilt before back is re-enabled and the
										// layer is removed, so the screen below already shows the
										// new status.
										loadRondas();
										miInterfaz.setBackEnabled(true);
										miInterfaz.removeLayerById(R.layout.road_ring_recoger_premio);
									}
								}
							}	
						}
					};
					
					CommonFragment.ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();	
					dataAT.execute(new Connect_Holder("sprints.php", "op=recoger_premio&id_sprint="+ronda.optInt("id"), 2, null, rData));					
				}
			});
			// Added as a layer rather than into the fragment's containers, and removed later by
			// the layout id set above.
			miInterfaz.setLayer(vRecoger);			
		}
	}
	/**
	 * Fills one prize view with every reward in tier p, choosing a display strategy by the
	 * reward's "tipo" string: "9" player, "1" coins, "2" cash, "4" equipment, "8" physical object.
	 * Unknown types are skipped and do not raise the delay multiplier, so types "1", "7", "4" get
	 * multipliers 1 and 2.
	 */
	private void loadValoresPremios(View vPremios, JSONObject p, boolean recogiendo){
		delayMultiplier = 1;
		delayValue = 200;
		for(int j=0;j< p.optJSONArray("premios").length();j++){
			JSONObject premio = p.optJSONArray("premios").optJSONObject(j);
			if(premio.optString("tipo").equals("9")){
				// The player strategy is driven step by step rather than through execute(), and it
				// is the only one told whether this is the collection screen.
				PlayerDisplayRewardStrategy playerDisplayStrategy = new PlayerDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
				playerDisplayStrategy.setRecogiendo(recogiendo);
				playerDisplayStrategy.setVisibilities();
				playerDisplayStrategy.setTexts();
				playerDisplayStrategy.animate();
				delayMultiplier ++;
			}
			else if(premio.optString("tipo").equals("1")){
				CoinsDisplayRewardStrategy coinsDisplayStrategy = new CoinsDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
				coinsDisplayStrategy.execute();
				delayMultiplier ++;
			}
			else if(premio.optString("tipo").equals("2")){
				CashDisplayRewardStrategy cashDisplayStrategy = new CashDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
				cashDisplayStrategy.execute();
				delayMultiplier++;
			}
			else if(premio.optString("tipo").equals("4")){
				EquipmentDisplayRewardStrategy equipmentDisplayStrategy = new EquipmentDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
				equipmentDisplayStrategy.execute();
				delayMultiplier++;
			}
			else if(premio.optString("tipo").equals("8")){//PhysicalObjectRewardStrategy
				PhysicalObjDisplayRewardStrategy physicalObjectDisplayStrategy = new PhysicalObjDisplayRewardStrategy(vPremios, premio, delayMultiplier, delayValue, getActivity());
				physicalObjectDisplayStrategy.execute();
				delayMultiplier ++;
			}
		}
	}
	
	/**
	 * Replaces the pager with the rewards screen for ronda and installs a back action that
	 * rebuilds the pager. Does nothing when ronda is null; the rewards button sets ronda to its
	 * round first.
	 */
	private void loadRecompensa(int roundStatus){
		if(ronda != null){
			clearViews();
			View vRecompensa = Layer.inflar(getActivity(), R.layout.road_ring_reward, ((FrameLayout)getView().findViewById(R.id.road_ring_vacio_reward)), false);
			if(vRecompensa != null){
				((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("sprints", "recompensas"));
				TextView selectCategoryText = (TextView)vRecompensa.findViewById(R.id.road_ring_reward_tv_selecciona_texto);
				selectCategoryText.setText(Lang.get("sprints", "selecciona_categoria"));				
				
				//Nos hacemos un parser para pillar las posiciones y asi no tener que estar pillandolas cada vez
				for (int i = 0; i < ronda.optJSONArray("premios").length(); i++) {
					// Splits each tier's range once. "1-10" stores posicionInicio "1" and
					// posicionFin "10", while "5" stores "5" in both. A missing range splits into
					// one empty string, so both keys become empty.
					String[] posiciones = ronda.optJSONArray("premios").optJSONObject(i).optString("posiciones").split("-");
					try {
						if(posiciones.length>1){
							ronda.optJSONArray("premios").optJSONObject(i).put("posicionInicio", posiciones[0]);
							ronda.optJSONArray("premios").optJSONObject(i).put("posicionFin", posiciones[1]);
						}else if(posiciones.length==1){
							ronda.optJSONArray("premios").optJSONObject(i).put("posicionInicio", posiciones[0]);
							ronda.optJSONArray("premios").optJSONObject(i).put("posicionFin", posiciones[0]);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The round's own category serves both as the first selected tier and as the
				// player's rank.
				updateRecompensas(vRecompensa, ronda.optJSONArray("premios"), ronda.optString("categoria"), ronda.optString("categoria"), roundStatus);
				((FrameLayout)getView().findViewById(R.id.road_ring_vacio_reward)).addView(vRecompensa); 	
				// Must run after updateRecompensas has added the prize view, because several of
				// these ids live in that inflated prize layout.
				setRewardsScreenRobotoTypeface(vRecompensa);
								
				// The back action rebuilds the pager only while the fragment view and its
				// container still exist.
				miInterfaz.checkBackRunnable(true, new Runnable() {		
					@Override
					public void run(){
						if(getView() != null && getView().findViewById(R.id.road_ring_vacio_contenedor) != null){
							clearViews();
							loadRondas();
						}
					}
				});
			}
		}
	}
	
	/**
	 * Draws the tier list and the large detail panel for the selected category. Tapping a tier's
	 * rank image calls this again with that tier's category, keeping myRank and roundStatus. An
	 * empty selected category falls back to "A+".
	 */
	private void updateRecompensas(final View vRecompensa, final JSONArray premios, String categoriaPrincipal, final String myRank, final int roundStatus){
		int premioCargando = 0;
		if(categoriaPrincipal.equals("")) categoriaPrincipal = "A+";
		
		for(int i=0;i<premios.length();i++){
			// Only the first twelve tiers are drawn, one for each entry of rankOrder, matching
			// rows road_ring_reward_ll_premio_1 to _12 in the layout.
			if(i<=11){
				final JSONObject p = premios.optJSONObject(i);
				
				// premioCargando is the 1-based row number, so tier index 0 fills row _1.
				premioCargando ++;
				LinearLayout llPremio = (LinearLayout) vRecompensa.findViewById(Functions.getResIdLayout(getActivity(), "road_ring_reward_ll_premio_"+premioCargando));
				// Row children are read by position. Child 0 is a FrameLayout whose child 2 is the
				// rank image, child 1 shows the position range, and child 2 shows a label.
				if(llPremio != null){
					((ImageView)((FrameLayout)llPremio.getChildAt(0)).getChildAt(2)).setImageResource(Functions.getResIdDrawable("ranks_"+p.optString("categoria").replace("+", "plus").toLowerCase()));
					((TextView)llPremio.getChildAt(1)).setText(p.optString("posiciones"));
					((TextView)llPremio.getChildAt(2)).setText(Lang.get("torneos", "clasificado"));		
					//Cuando pulsas en la imagen de cada rango de la lista de recompensas tienes que cambiar el cuadro de abajo
					//con la informacion correspondiente
					((ImageView)((FrameLayout)llPremio.getChildAt(0)).getChildAt(2)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							updateRecompensas(vRecompensa, premios, p.optString("categoria"), myRank, roundStatus);
						}
					});
				}
				
				// The selected tier fills the large panel. The player's own tier, outside the
				// processing state, shows the "your position" marker instead of the plain one.
				if(p.optString("categoria").equals(categoriaPrincipal)){
					if(p.optString("categoria").equals(myRank) && roundStatus!=STATE_PROCESSING){
						//Si el rango me pertenece y la ronda no está en procesando lo mostramos con la información de tu posición
						updateYourRankPositionInUI(llPremio, roundStatus);
					}else{
						((FrameLayout)llPremio.getChildAt(0)).getChildAt(1).setVisibility(View.VISIBLE);
					}
					((ImageView)vRecompensa.findViewById(R.id.road_ring_reward_iv_back_rank_big)).setImageResource(R.drawable.estrella_white_detras_iconrank_sprint);
					((ImageView)vRecompensa.findViewById(R.id.road_ring_reward_iv_back_rank_big)).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_star));
					((ImageView)vRecompensa.findViewById(R.id.road_ring_reward_iv_rank_big)).setImageResource(Functions.getResIdDrawable("ranks_"+p.optString("categoria").replace("+", "plus").toLowerCase()));
					((TextView)vRecompensa.findViewById(R.id.road_ring_reward_tv_rank_big)).setText(p.optString("posiciones"));
					((TextView)vRecompensa.findViewById(R.id.road_ring_reward_tv_clasificado_rank_big)).setText(Lang.get("torneos", "clasificado"));
					//Borramos todo el contenido de la lista de premios
					((RelativeLayout)vRecompensa.findViewById(R.id.road_ring_reward_rl_textos_premios)).removeAllViews();
					
					//Cargamos los premios de la categoría seleccionada
					View vPremioGrande = Layer.inflar(getActivity(),getResourcePremio(p),((RelativeLayout)vRecompensa.findViewById(R.id.road_ring_reward_rl_textos_premios)), false);
					if(vPremioGrande != null){
						loadValoresPremios(vPremioGrande, p, false);
						((RelativeLayout)vRecompensa.findViewById(R.id.road_ring_reward_rl_textos_premios)).addView(vPremioGrande);
					}
				}else{
					// Tiers that are not selected hide child 1 of the image frame, so only the
					// selected tier shows it, unless the tier is the player's own.
					if(p.optString("categoria").equals(myRank) && roundStatus!=STATE_PROCESSING){
						//Si el rango me pertenece y la ronda no está en procesando lo mostramos con la información de tu posición
						updateYourRankPositionInUI(llPremio, roundStatus);
					}else{
						((FrameLayout)llPremio.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	}
	/**
	 * Marks a tier row as the player's own. Child 0 of the image frame is shown and child 1
	 * hidden, child 3 gets the "your position" text in the condensed font, and the row's range and
	 * label texts are hidden.
	 */
	private void updateYourRankPositionInUI(LinearLayout llPremio, int roundStatus){
		//Mostramos el iconRanking y ocultamos el marcador de posicion
		((FrameLayout)llPremio.getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
		((FrameLayout)llPremio.getChildAt(0)).getChildAt(1).setVisibility(View.INVISIBLE);
		//Cambiamos el texto por el correspondiente de tu posicion
		TextView myRankText = (TextView) ((FrameLayout)llPremio.getChildAt(0)).getChildAt(3);
		myRankText.setText(Lang.get("sprints", "tu_posicion"));
		//Aplicamos el typeface
		Typeface robotoCondensed = fontFactory.getCondensedFont();
		myRankText.setTypeface(robotoCondensed);
		//Hacemos invisibles mis textos
		llPremio.getChildAt(1).setVisibility(View.INVISIBLE);
		llPremio.getChildAt(2).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Every non-null tier uses the same prize layout; null gives 0.
	 */
	private int getResourcePremio(JSONObject premio){
		int res=0;
		if(premio == null) return res;
		res = R.layout.inc_road_ring_reward_premio1;
		return res;
	}
	/**
	 * Empties both the pager container and the rewards container, but only when the fragment view
	 * and the pager container exist.
	 */
	private void clearViews(){
		if(getView() != null && getView().findViewById(R.id.road_ring_vacio_contenedor) != null){
			((FrameLayout)getView().findViewById(R.id.road_ring_vacio_contenedor)).removeAllViews();
			((FrameLayout)getView().findViewById(R.id.road_ring_vacio_reward)).removeAllViews();
		}
	}
	
	/**
	 * Shows the rival list for the round with the given id, which becomes ronda. The last round in
	 * rounds with that id wins; if none matches, ronda keeps its earlier value. Returns without
	 * change when that round has no rivals. When every match has been played, the summary opens as
	 * well.
	 */
	public void loadRivales(int id){
		if(getView() != null && getView().findViewById(R.id.road_ring_vacio_contenedor) != null){
			for(int i = 0 ; i < rounds.length() ; i++){
				if(rounds.optJSONObject(i).optInt("id") == id){
					ronda = rounds.optJSONObject(i);
				}
			}
		
			if(ronda == null || ronda.optJSONArray("rivales") == null || ronda.optJSONArray("rivales").length()==0) return;
			clearViews();
			View vPartidos = Layer.inflar(getActivity(), R.layout.inc_road_ring_rivales, ((FrameLayout)getView().findViewById(R.id.road_ring_vacio_contenedor)), false);
			if(vPartidos != null){
				vPartidos.setId(R.layout.inc_road_ring_rivales);
				
				int jugados = 0;
				// A rival counts as played when its "estado" is anything but RESULT_NONE; for
				// example, estados [1, 0, 2] give 2 played.
				for(int i=0;i<ronda.optJSONArray("rivales").length();i++){
					if(ronda.optJSONArray("rivales").optJSONObject(i).optInt("estado")!=RESULT_NONE){
						jugados++;
					}
				}	
				
				Functions.myLog("SPRINTS", "Jugados:" + jugados);
				
				Typeface robotoCondensed = fontFactory.getCondensedFont();
				TextView opponentsText = (TextView)vPartidos.findViewById(R.id.inc_road_ring_rivales_tv_opponents);
				TextView playedMatchesText = (TextView)vPartidos.findViewById(R.id.inc_road_ring_rivales_tv_played);
				opponentsText.setTypeface(robotoCondensed);
				playedMatchesText.setTypeface(robotoCondensed);
				
				((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(ronda.optString("nombre"));
				
				opponentsText.setText(Lang.get("sprints", "oponentes"));
				playedMatchesText.setText(Lang.get("sprints", "jugados")+" "+jugados+"/"+ronda.optInt("partidos_totales"));
				 
				 // A new adapter, and rondaActual, for each round shown, so its plays send this round's id.
				 if(rivalesAdapter == null || rondaActual.optInt("id") != ronda.optInt("id")) {
					rivalesAdapter = new RoadToRingOpponentAdapter(getActivity(), miInterfaz, this, rounds, ronda);
					// rondaActual is replaced together with the adapter, so the two always
					// describe the same round.
					rondaActual = ronda;
				}
				((ListView)vPartidos.findViewById(R.id.inc_road_ring_rivales_lv)).setAdapter(rivalesAdapter);				

				// The adapter receives ronda's rivals on every call, including when an existing
				// adapter is reused.
				rivalesAdapter.add(ronda.optJSONArray("rivales"));
				rivalesAdapter.notifyDataSetChanged();
				
				((FrameLayout)getView().findViewById(R.id.road_ring_vacio_contenedor)).addView(vPartidos);
				
				// Back from the rival list reloads everything from the server instead of reusing
				// rounds.
				miInterfaz.checkBackRunnable(true, new Runnable() {		
					@Override
					public void run(){
						loadData();
					}
				});
				
				// Exact equality here, while loadResumen accepts any count at or above the total.
				if(jugados==ronda.optInt("partidos_totales")){
					loadResumen(ronda.optString("nombre"));
				}
			}
		}		
	}	
	
	/**
	 * Re-runs loadRivales for the current adapter's round. rondaActual must already be set by an
	 * earlier loadRivales.
	 */
	public void refreshPlayedValue(){
		loadRivales(rondaActual.optInt("id"));		
	}
	
	//Carga el cuadro de recompensas del final cuando se ha jugado todos los partidos de la ronda.
	public void loadResumen(String sprintName){
		// The summary comes from receivedData.datos.sprint.resumen_sprint of the latest server
		// reply, so it shows only after a request whose reply carries that object; otherwise
		// nothing happens. With fewer played matches than "partidos_totales", it falls back to the
		// rival list.
		int jugados = 0;
		// Set before the checks, so a new summary can animate after an earlier one was closed.
		continueResumeAnim = true;
		if(ronda!=null){
			for(int i=0;i<ronda.optJSONArray("rivales").length();i++){
				if(ronda.optJSONArray("rivales").optJSONObject(i).optInt("estado")!=RESULT_NONE){
					jugados++;
				}
			}
			if(jugados >= ronda.optInt("partidos_totales")){//Se han jugado todos los partidos
				// Inflated without a parent, because it is shown as a layer at the end.
				View vResumen = Layer.inflar(getActivity(), R.layout.inc_road_ring_resume, null, false);
				if(vResumen != null && receivedData != null && receivedData.optJSONObject("datos")!=null && 
						receivedData.optJSONObject("datos").optJSONObject("sprint")!=null && receivedData.optJSONObject("datos").optJSONObject("sprint").optJSONObject("resumen_sprint")!=null){
					// Back stays disabled until the close button, which is the only way out of
					// this layer.
					miInterfaz.setBackEnabled(false);
					vResumen.setId(R.layout.inc_road_ring_resume);

					JSONObject resumenSprint = receivedData.optJSONObject("datos").optJSONObject("sprint").optJSONObject("resumen_sprint");
					
					TextView sprintResumeTitle = (TextView)vResumen.findViewById(R.id.sprintResumeTitle);
					sprintResumeTitle.setText(sprintName);
					
					((ImageView)vResumen.findViewById(R.id.sprintResumeIcon)).setImageResource(R.drawable.ranks_aplus);
					
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_points_texto)).setText(Lang.get("sprints", "tus_puntos"));
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_level_texto)).setText(Lang.get("sprints", "tu_posicion"));
					((ImageView)vResumen.findViewById(R.id.sprintResumeIcon)).setImageResource(Functions.getResIdDrawable("ranks_"+resumenSprint.optString("categoria_anterior_ranking").replace("+", "plus").toLowerCase()));
					
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_points)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_anterior")));
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_suma_points)).setText("+"+(resumenSprint.optInt("ptos_actual")-resumenSprint.optInt("ptos_anterior")));
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_level)).setText(Functions.formatearNumero(resumenSprint.optInt("posicion_anterior_ranking"))+"º");
					
					// Sum of the points of the rows actually shown. For example, ptos_victoria 30
					// and ptos_victorias_seguidas 10 with no third row give "+40". The green gain
					// above is computed separately, as ptos_actual minus ptos_anterior (120 and
					// 165 give "+45").
					int sumaPuntos=0;
										
					//Guardamos las filas a las que se les va a aplicar la animación
					LinkedList<Integer> rowsToAnimate = new LinkedList<Integer>();
					
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_izq_fila1)).setText(Functions.formatearNumero(resumenSprint.optInt("num_victoria"))+" "+Lang.get("sprints", "victorias"));
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_der_fila1)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_victoria"))+" "+Lang.get("sprints", "puntos"));
					vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila1).setVisibility(View.VISIBLE);
					sumaPuntos += resumenSprint.optInt("ptos_victoria");
					rowsToAnimate.add(R.id.inc_road_ring_resume_ll_fila1);
					
					// The -1 default hides the row both when the count is zero and when the key is
					// missing.
					if(resumenSprint.optInt("num_victoria_seguidas", -1)>0){
						((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_izq_fila2)).setText(Functions.formatearNumero(resumenSprint.optInt("num_victoria_seguidas"))+" "+Lang.get("ficha_equipo", "racha_ganados"));
						((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_der_fila2)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_victorias_seguidas"))+" "+Lang.get("sprints", "puntos"));
						vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila2).setVisibility(View.VISIBLE);
						sumaPuntos += resumenSprint.optInt("ptos_victorias_seguidas");
						rowsToAnimate.add(R.id.inc_road_ring_resume_ll_fila2);
					}else{
						vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila2).setVisibility(View.GONE);
					}
					if(resumenSprint.optInt("num_victoria_totales",-1)>0){
						((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_izq_fila3)).setText(Functions.formatearNumero(resumenSprint.optInt("num_victoria_totales"))+" "+Lang.get("ficha_equipo", "total_ganados"));
						((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_der_fila3)).setText(Functions.formatearNumero(resumenSprint.optInt("ptos_victorias_totales"))+" "+Lang.get("sprints", "puntos"));
						vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila3).setVisibility(View.VISIBLE);
						sumaPuntos += resumenSprint.optInt("ptos_victorias_totales");
						rowsToAnimate.add(R.id.inc_road_ring_resume_ll_fila3);
					}else{
						vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila3).setVisibility(View.GONE);
					}
					
					((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_total)).setText("+"+sumaPuntos+" "+Lang.get("sprints", "puntos"));
					
					// continueResumeAnim is cleared before the layer is removed, so the remaining
					// chained animation steps do not run on views that are gone.
					vResumen.findViewById(R.id.inc_road_ring_resume_iv_cerrar).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.setBackEnabled(true);
							continueResumeAnim = false;
							//Quitamos la capa
							miInterfaz.removeLayerById(R.layout.inc_road_ring_resume);
							//Limpiamos la vista
							clearViews();
							//Recargamos los datos desde el servidor
							loadData();
						}
					});
					
					setResumeRobotoTypeface(vResumen);
					
					// Passes the old and new points, the old and new category, and the new
					// position to drive the count-up and the rank change.
					startResumeDialogAnimations(vResumen, rowsToAnimate,resumenSprint.optInt("ptos_anterior"), resumenSprint.optInt("ptos_actual"), resumenSprint.optString("categoria_anterior_ranking"),
							resumenSprint.optString("categoria_ranking"), resumenSprint.optInt("posicion_ranking"));
					
					miInterfaz.setLayer(vResumen);
				}
			}else{
				loadRivales(ronda.optInt("id"));
			}
		}
	}
	
	/**
	 * Runs the summary's entrance animation, then a chain of steps: the green points appear, the
	 * points count up, and then the position value and rank icon are swapped. Each step runs only
	 * while continueResumeAnim is true.
	 */
	private void startResumeDialogAnimations(final View vResumen, final LinkedList<Integer> rowsToAnimate, final int ptosAnterior,
			final int ptosActual, final String oldRank, final String newRank, final int newPositionValue) {
		// Posting to the view defers the work until after layout, so getWidth() returns the
		// measured widths used as slide distances; before layout they would be 0.
		vResumen.post(new Runnable() {		
			@Override
			public void run() {
				if(continueResumeAnim){
					final RelativeLayout rankIconContainer = (RelativeLayout)vResumen.findViewById(R.id.rankIconContainer);
					final FrameLayout pointsResume = (FrameLayout)vResumen.findViewById(R.id.inc_road_ring_resume_ll_points);
					final FrameLayout levelResume = (FrameLayout)vResumen.findViewById(R.id.inc_road_ring_resume_ll_level);
					final View sprintResumeBottomSeparator = vResumen.findViewById(R.id.sprintResumeBottomSeparator);
					final View rewardsTitle = vResumen.findViewById(R.id.inc_road_ring_resume_tv_reward_texto);
					//Cogemos la primera fila para conocer el with en las animaciones momentaneamente
					final View rewardsRow1 = vResumen.findViewById(R.id.inc_road_ring_resume_ll_fila1);
					
					SimpleAnimation resumeDialogAnimation = new SimpleAnimation();
					
					((TextView)rewardsTitle).setText(Lang.get("sprints", "recompensas"));
					
					//Empezamos mostrando el iconRank en la misma posición, transparente y con la opacidad a 0.
					//Queremos que entre desde la izquierda
					resumeDialogAnimation.newAnimation(rankIconContainer, "translationX", -rankIconContainer.getWidth(), 0)
						.setInterpolatorGeneral(new DecelerateInterpolator())
						.setDurationDefault(1000)
						.addAnimation("alpha", 0, 1)
						.playWithLast()
					//Ponemos el titulo points y level, separador de # y subtitulo recompensas
						.newAnimation(pointsResume, "alpha", 0, 1)
						.playAfterLast()
						.newAnimation(levelResume, "alpha", 0, 1)
						.playWithLast()
						.newAnimation(sprintResumeBottomSeparator, "alpha", 0, 1)
						.setDuration(500)
						.playAfterLast()
						.newAnimation(rewardsTitle, "alpha", 0, 1)
						.setDuration(500)
						.playAfterLast();
					 
					//Añadimos la animación a todas las filas que se van a mostrar del resumen de las recompensas
					for(Integer rowId: rowsToAnimate){
						// Each reward row slides in from the right by the first row's width while
						// fading in, with a bounce interpolator. Rows are added in the order they
						// were collected.
						resumeDialogAnimation
							.newAnimation(vResumen.findViewById(rowId), "translationX", rewardsRow1.getWidth(), 0)
							.setDuration(500)
							.setInterpolator(new BounceInterpolator())
							.playAfterLast()
							.newAnimation(vResumen.findViewById(rowId), "alpha", 0, 1)
							.setDuration(500)
							.playWithLast();
					}					
					resumeDialogAnimation.addListener(new Runnable() {
						
						@Override
						public void run() {
							if(continueResumeAnim){
								animateGreenPoints(vResumen,new Runnable() {
									@Override
									public void run() {
										if(continueResumeAnim){
											// Seeds the count-up with the old points, so the
											// display starts from the value already shown.
											RoadToRingFragment.this.ptosAnterior=ptosAnterior;
											// 20 ms per point; for example, 120 to 165 takes 45
											// steps, about 0.9 s plus scheduling.
											animatePoints((TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_points), 20, ptosActual,
												new Runnable() {
												@Override
												public void run() {
													if(continueResumeAnim){
														//Animo el center
														animateRankPositionValue(vResumen, newPositionValue);
														//animacion del cambio de rango, apareciendo la nueva estrella
														animateRankChange(vResumen, oldRank,newRank);
													}
												}												
													});
										}	
									}
								});																				
							}						
						}
					}, false);
					// Starts the entrance chain; the listener added above runs the follow-up
					// steps.
					resumeDialogAnimation.start();
				}
			}
		});
	}	
	
	/**
	 * Raises ptosAnterior by one per step, posts the next step after delay ms, and writes each
	 * value to v. When the target is reached or passed, it resets ptosAnterior to 0 and runs the
	 * callback once. new Handler() binds to the calling thread's Looper, so that thread must have
	 * one.
	 */
	private void animatePoints(final TextView v, final int delay, final int ptosActual, final Runnable callbackOnAnimationEnd) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Using >= also ends at once when the new total is not larger, for example with no
				// gain.
				if(ptosAnterior >= ptosActual){
					ptosAnterior=0;//Se reinicia para que pueda volver a animar al acceder de nuevo
					if(callbackOnAnimationEnd != null) callbackOnAnimationEnd.run();
				}else{
					ptosAnterior++;
					v.setText(Functions.formatearNumero(ptosAnterior));
					animatePoints(v, delay, ptosActual, callbackOnAnimationEnd);
				}
			}
		}, delay);
	}
	
	/**
	 * Fades in the big star and the small stars over 500 ms while the big star turns a full circle
	 * every 15 s without end. A null interpolator gives a linear turn, so the repeats join without
	 * easing.
	 */
	private void animateBigStar(View vResumen) {
		final ImageView sprintResumeBigStar = (ImageView)vResumen.findViewById(R.id.sprintResumeBigStar);
		final ImageView sprintResumeLittleStars = (ImageView)vResumen.findViewById(R.id.sprintResumeLittleStars);
		// Keyframes 0, 1, 1 reach full opacity at the midpoint of the interpolated time and hold
		// it.
		ValueAnimator alphaAnim = ObjectAnimator.ofFloat(sprintResumeBigStar, "alpha", new float[]{0,1,1});
        alphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnim.setDuration(500);
        
        ValueAnimator alphaAnimLittleStars = ObjectAnimator.ofFloat(sprintResumeLittleStars, "alpha", new float[]{0,1,1});
        alphaAnimLittleStars.setInterpolator(new AccelerateDecelerateInterpolator());
        alphaAnimLittleStars.setDuration(500);
        
        ValueAnimator rotateAnim = ObjectAnimator.ofFloat(sprintResumeBigStar, "rotation", new float[]{0,360});
        rotateAnim.setDuration(15000);
        rotateAnim.setInterpolator(null);
        //Ponemos para que rote sin parar
        rotateAnim.setRepeatMode(ValueAnimator.RESTART);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);      
        
        AnimatorSet animatorSet = new AnimatorSet();
        //Hacemos que se lancen todas a la vez
        animatorSet.playTogether(alphaAnim, alphaAnimLittleStars, rotateAnim);
        animatorSet.start();
	}
	
	/**
	 * Slides the position text 100 px right while it fades out over 500 ms, then writes the new
	 * position as plain integer text and slides it back while it fades in.
	 */
	private void animateRankPositionValue(View vResumen, final int newPositionValue) {
		final TextView positionValue = (TextView) vResumen.findViewById(R.id.inc_road_ring_resume_tv_level);
		SimpleAnimation positionValueAnim = new SimpleAnimation();
		positionValueAnim.newAnimation(positionValue, "translationX", 0, 100)
			.setDurationGeneral(500)
			.setInterpolatorGeneral(new AccelerateDecelerateInterpolator())
			.addAnimation("alpha", 1, 0)
			.playWithLast()
			.addListener(new Runnable() {	
				@Override
				public void run() {
					positionValue.setText(""+newPositionValue);
					SimpleAnimation positionValueReturnAnim = new SimpleAnimation();
					positionValueReturnAnim.newAnimation(positionValue, "translationX", 100, 0)
					.setInterpolatorGeneral(new AccelerateDecelerateInterpolator())
					.addAnimation("alpha", 0, 1)
					.playWithLast();
					positionValueReturnAnim.start();								
				}
			}, false);
		positionValueAnim.start();
	}	
	
	/**
	 * Swaps the rank icon only when the new rank is better. The icon slides 100 px left and fades
	 * out, the new category's drawable is set, and the icon returns and fades in, followed by the
	 * rotating star. For an equal or worse rank nothing starts, so the icon keeps the old
	 * category.
	 */
	private void animateRankChange(final View vResumen, final String oldRank,final String newRank) {
		final ImageView rankIcon = (ImageView)vResumen.findViewById(R.id.sprintResumeIcon);
		SimpleAnimation changeRankAnim = new SimpleAnimation();
		changeRankAnim.newAnimation(rankIcon, "translationX", 0, -100)
			.setDurationGeneral(500)
			.setInterpolatorGeneral(new AccelerateDecelerateInterpolator())
			.addAnimation("alpha", 1, 0)
			.playWithLast()
			.addListener(new Runnable() {	
				@Override
				public void run() {
					// For example, "A+" becomes "ranks_aplus".
					rankIcon.setImageResource(Functions.getResIdDrawable("ranks_"+newRank.replace("+", "plus").toLowerCase()));
					
					SimpleAnimation showAgainRankAnim = new SimpleAnimation();
					showAgainRankAnim.newAnimation(rankIcon, "translationX", -100, 0)
					.setDurationGeneral(500)
					.setInterpolatorGeneral(new AccelerateDecelerateInterpolator())
					.addAnimation("alpha", 0, 1)
					.playWithLast();
					showAgainRankAnim.start();
					
					//Si el nuevo rango es mejor que el anterior
					if(isNewRankBetterThanOldOne(oldRank, newRank)){
						animateBigStar(vResumen);
					}					
				}
			}, false);
		//Si newRank es mejor que oldRank salta la animación. En caso contrario no, para la animación
		if(isNewRankBetterThanOldOne(oldRank, newRank))
			changeRankAnim.start();
	}
	
	//Verificamos si el nuevo rango al terminar rounds es mejor que el anterior
	private boolean isNewRankBetterThanOldOne(String oldRank, String newRank){
		// Compares positions in rankOrder; for example, old "C" (5) and new "B+" (2) returns true.
		// A rank not in the list keeps position 0, the same as "A+".
		int oldRankPosition=0;
		int newRankPosition=0;
		for(int i=0;i<rankOrder.length;i++){
			if(rankOrder[i].equals(oldRank)){
				oldRankPosition=i;
			}
			if(rankOrder[i].equals(newRank)){
				newRankPosition=i;				
			}
		}
		return newRankPosition < oldRankPosition;
	}
	
	/**
	 * Both green totals go through the same Animations helper with the same values. Only the
	 * second is given the callback, so the next step of the chain waits on it.
	 */
	private void animateGreenPoints(View vResumen,Runnable onAnimationEndCallback) {
		final TextView totalPoints = (TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_suma_points);
		final TextView bottomTotalPoints = (TextView)vResumen.findViewById(R.id.inc_road_ring_resume_tv_total);
		Animations.translationYWithFadeInFromTo(totalPoints, 100, 0, 500, null, 0);
		Animations.translationYWithFadeInFromTo(bottomTotalPoints, 100, 0, 500, onAnimationEndCallback, 0);
	}
	
	/**
	 * Runs once per timer tick. Rounds with status 1 count tiempo_comienzo down; every other
	 * status counts countdown down. Each tick takes one second off and never goes below 0, so a
	 * start time of 2 reads 1, then 0, then stays 0.
	 */
	public synchronized void decrementarContadores(){
		for(int i = 0 ; i < rounds.length() ; i++){
			
			//Comienza
			if(rounds.optJSONObject(i).optInt("status")==1){
				int tiempo_comienzo = rounds.optJSONObject(i).optInt("tiempo_comienzo");
				if(tiempo_comienzo>0){
					try {
						rounds.optJSONObject(i).put("tiempo_comienzo", tiempo_comienzo-1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			//Finaliza
			else{
				int tiempoRestante = rounds.optJSONObject(i).optInt("countdown");
				if(tiempoRestante>0){
					try {
						rounds.optJSONObject(i).put("countdown", tiempoRestante-1);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * For each pager page whose tag matches the id of a round with status 1, 2 or 3, reads both
	 * counters and posts a text update to the page's thread. The start time is split into the four
	 * day, hour, minute and second fields, and the remaining time goes to the live-time text.
	 * Pages in other states are left unchanged.
	 */
	public synchronized void updateContadoresUI(){
		if(getView() != null && getView().findViewById(R.id.road_ring_vacio_contenedor) != null){
			HorizontalPager hp = (HorizontalPager)getView().findViewById(R.id.road_ring_vacio_contenedor).findViewById(R.id.road_ring_hp);
			if(hp != null){
				for(int i = 0 ; i < hp.getChildCount() ; i++){
					View v = hp.getChildAt(i);
					if(v != null){
						for(int j=0;j<rounds.length();j++){
							// Relies on getItemView having set the tag to the id as a string.
							if(v.getTag().equals(""+rounds.optJSONObject(j).optInt("id"))){
								if((rounds.optJSONObject(j).optInt("status")==STATE_COMMING_SOON || rounds.optJSONObject(j).optInt("status")==STATE_OPEN_PLAYING) 
										|| (rounds.optJSONObject(j).optInt("status")==STATE_OPEN)){
									final TextView sprintItemDays = (TextView)v.findViewById(R.id.sprintItemDays);
									final TextView sprintItemHours = (TextView)v.findViewById(R.id.sprintItemHours);
									final TextView sprintItemMinutes = (TextView)v.findViewById(R.id.sprintItemMinutes);
									final TextView sprintItemSeconds = (TextView)v.findViewById(R.id.sprintItemSeconds);
									final TextView sprintItemLiveTime = (TextView)v.findViewById(R.id.sprintItemLiveTime);
									// The values are copied into finals before posting, so the
									// posted update shows this tick's numbers even if the next
									// tick changes rounds first.
									final int tiempo = rounds.optJSONObject(j).optInt("tiempo_comienzo");
									final int tiempoRestante = rounds.optJSONObject(j).optInt("countdown");
									if(sprintItemDays!=null){
										sprintItemDays.post(new Runnable() {
											@Override
											public void run() {
												if(sprintItemDays!=null){
													String[] leaderBoardTextArray = Functions.getLeaderboardFormattedTextFromSecs(tiempo);
													sprintItemDays.setText(""+leaderBoardTextArray[0]);
													sprintItemHours.setText(""+leaderBoardTextArray[1]);
													sprintItemMinutes.setText(""+leaderBoardTextArray[2]);
													sprintItemSeconds.setText(""+leaderBoardTextArray[3]);
													sprintItemLiveTime.setText(Functions.getFormattedTextFromSecs(tiempoRestante));
												}
											}
										});
									}																			
								}
							}
						}
					}
				}	
			}
		}
	}
	
	/**
	 * Starts 1000 ms after the page is built, and runs again for each new page every time
	 * loadRondas rebuilds the pager.
	 */
	private void fadeInLiveTime(View vRound) {
		final View sprintItemLiveTime = (View)vRound.findViewById(R.id.sprintItemLiveTime);
		sprintItemLiveTime.postDelayed(new Runnable() {		
			@Override
			public void run() {
				SimpleAnimation timeFadeInAnimation = new SimpleAnimation();
				//Queremos que cada vez que entre lo haga con el alpha en 0(correspondiente al xml) y en vez de
				//empezar en 1 empiece desde 0. De esta manera cuando vuelves a entrar tienes la opacidad al mínimo
				//y la subes para que empiece con 0
				timeFadeInAnimation.newAnimation(sprintItemLiveTime, "alpha", 0, 1)
					.setDuration(1000)
					.start();
			}
		}, 1000);
	}
	/**
	 * Pulses the green circle between transparent and opaque, 1000 ms each way, reversing and
	 * repeating without end.
	 */
	private void startLiveCircleAnimation(View vRound) {
		final View sprintItemGreenCircle = (View)vRound.findViewById(R.id.sprintItemGreenCircle);
		
		SimpleAnimation liveCircleAnim = new SimpleAnimation();
		liveCircleAnim.newAnimation(sprintItemGreenCircle, "alpha", 0, 1)
			.setDuration(1000)
			.setRepeatMode(ValueAnimator.REVERSE)
			.setRepeatCount(ValueAnimator.INFINITE)
			.start();
	}
	
	/**
	 * Applies the condensed font to the page's labels and the thin font to the four countdown
	 * fields. Every listed id must exist in the page layout, because each result is cast and used
	 * directly.
	 */
	private void setRobotoTypeface(View vRound) {
		LinkedList<Integer> textList=new LinkedList<Integer>();
		//Añadimos los textos que se usan normalment
		textList.add(R.id.sprintItemName);			
		textList.add(R.id.item_road_ring_round_tv_recompensa);
		textList.add(R.id.item_road_ring_round_tv_jugar);
		textList.add(R.id.item_road_ring_round_tv_jugar_coste);
		textList.add(R.id.item_road_ring_round_tv_no_participado);
		textList.add(R.id.item_road_ring_round_tv_rank_text);
		textList.add(R.id.item_road_ring_round_tv_rank);
		textList.add(R.id.item_road_ring_round_tv_points_text);
		textList.add(R.id.item_road_ring_round_tv_points);
		textList.add(R.id.sprintItemGreenLive);
		textList.add(R.id.sprintItemLiveTime);
		
		Typeface robotoCondensed = fontFactory.getCondensedFont();
		
		for (Integer resourceId : textList) {
			TextView currentText = (TextView) vRound.findViewById(resourceId);
			currentText.setTypeface(robotoCondensed);
		}
		
		LinkedList<Integer> textListThin=new LinkedList<Integer>();
		//Añadimos los textos para Thin
		textListThin.add(R.id.sprintItemDays);
		textListThin.add(R.id.sprintItemHours);
		textListThin.add(R.id.sprintItemMinutes);
		textListThin.add(R.id.sprintItemSeconds);
		
		Typeface robotoThin = fontFactory.getThinFont();
		
		for (Integer resourceIdThin : textListThin) {
			TextView currentText = (TextView) vRound.findViewById(resourceIdThin);
			currentText.setTypeface(robotoThin);
		}
		
		// Reads the fragment's root view, so getView() must not be null.
		TextView cabeceraTitulo = (TextView) getView().findViewById(R.id.cabecera_02_tv_titulo);
		cabeceraTitulo.setTypeface(robotoCondensed);
	}
	
	/**
	 * Applies the condensed font to the summary's texts, including all three reward rows even when
	 * some of them are hidden.
	 */
	private void setResumeRobotoTypeface(View vResumen) {
		LinkedList<Integer> textList=new LinkedList<Integer>();
		//Añadimos los textos que se usan normalment
		textList.add(R.id.sprintResumeTitle);			
		textList.add(R.id.inc_road_ring_resume_tv_points_texto);
		textList.add(R.id.inc_road_ring_resume_tv_points);
		textList.add(R.id.inc_road_ring_resume_tv_level_texto);
		textList.add(R.id.inc_road_ring_resume_tv_level);
		textList.add(R.id.inc_road_ring_resume_tv_reward_texto);
		textList.add(R.id.inc_road_ring_resume_tv_izq_fila1);
		textList.add(R.id.inc_road_ring_resume_tv_izq_fila2);
		textList.add(R.id.inc_road_ring_resume_tv_izq_fila3);
		textList.add(R.id.inc_road_ring_resume_tv_der_fila1);
		textList.add(R.id.inc_road_ring_resume_tv_der_fila2);
		textList.add(R.id.inc_road_ring_resume_tv_der_fila3);
		textList.add(R.id.inc_road_ring_resume_tv_total);
		textList.add(R.id.inc_road_ring_resume_tv_suma_points);
		
		Typeface robotoCondensed = fontFactory.getCondensedFont();		
		for (Integer resourceId : textList) {
			TextView currentText = (TextView) vResumen.findViewById(resourceId);
			currentText.setTypeface(robotoCondensed);
		}		
	}
	
	/**
	 * Several of these ids belong to the inflated prize layout rather than the rewards layout, so
	 * they are found only after that view has been added.
	 */
	private void setRewardsScreenRobotoTypeface(View vRecompensa) {
		LinkedList<Integer> textList=new LinkedList<Integer>();
		//Añadimos los textos que se usan normalment
		textList.add(R.id.road_ring_reward_tv_selecciona_texto);			
		textList.add(R.id.road_ring_reward_tv_rank_big);
		textList.add(R.id.road_ring_reward_tv_clasificado_rank_big);
		textList.add(R.id.inc_road_ring_reward_premio_tv_camiseta);
		textList.add(R.id.inc_road_ring_reward_premio_tv_jugador_teamvalue);
		textList.add(R.id.inc_road_ring_reward_premio_tv_jugador_nombre);
		textList.add(R.id.inc_road_ring_reward_premio_tv_equipamiento);
		textList.add(R.id.inc_road_ring_reward_premio_tv_coins);
		textList.add(R.id.inc_road_ring_reward_premio_tv_cash);
		
		Typeface robotoCondensed = fontFactory.getCondensedFont();		
		for (Integer resourceId : textList) {
			TextView currentText = (TextView) vRecompensa.findViewById(resourceId);
			currentText.setTypeface(robotoCondensed);
		}	
	}
	
	/**
	 * Stops the countdown timer and its task so no tick touches the destroyed view, and clears the
	 * back action. rounds is static and is kept.
	 */
	@Override
	public void onDestroyView(){
		if(t != null){
			t.cancel();
			t = null;
		}
		
		if(tt != null){
			tt.cancel();
			tt = null;
		}
		
		miInterfaz.checkBackRunnable(false, null);
		super.onDestroyView();
	}
}
