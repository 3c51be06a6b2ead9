/*
 * Lets the user rearrange a baseball lineup and send it to the server. The field has twelve fixed
 * slots (catcher, four infielders, three outfielders and four pitchers) and there is a paged bench
 * of available players. onActivityCreated builds the field items and bench items from a working
 * squad list, then posts init() so that measurements are taken after layout. A long press starts a
 * drag that carries an AlineacionItem. Only cards with the same playing position accept the drop,
 * and a drop swaps the two players through swapPlayers. Each swap refreshes the shown team value,
 * the save button and the back-press guard by comparing the lineup with the one captured at load.
 */
package com.fennenex.core;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.commons.UI;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Constant.BaseballerFieldPos;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.views.ConfigurableHorizontalScrollView;
import com.fennenex.lib.views.FlowLayout;
import com.fennenex.lib.views.TextViewPulsado;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.DisplayUtils;
import com.fennenex.tools.Functions;
import com.fennenex.view.ProgressTrainingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class Alineacion extends CommonFragment {
	/**
	 * Items highlighted as valid drop targets during the current drag; each long press starts a
	 * new list, and DRAG_ENDED shrinks the circle of each item found in it.
	 */
	private ArrayList<AlineacionItem> changeable;
	private LinearLayout banquilloViewGroup;
	/**
	 * Field items indexed by BaseballerFieldPos ordinal; configField leaves index 0 null and fills
	 * the following indices from player_ids, so loops over this array must skip nulls.
	 */
	private AlineacionItem[] players;
	private AlineacionItem	dragPlayer;
	private AbstractFontFactory fontFactory;
	private ConfigurableHorizontalScrollView horizontalScrollView;
	
	private TextViewPulsado tvSaveBtn;
	private TextViewPulsado ivRecommendedBtn;
	
	private TextView tvTitle, tvTitleRecommended;
	private Point screenSize;
	private View rootView;
	/**
	 * Lineup id list, as a JSON string, captured before any edit and replaced after a successful
	 * save; isChanged compares against it.
	 */
	private String aliInicial;
	/**
	 * Main-looper handler that performs the bench scroll steps requested by the timer thread
	 * started in startDragToSide.
	 */
	private Handler autoScrollTimerHandler;

	/**
	 * Only the most recently started auto-scroll timer is kept here; leaving, dropping on or
	 * ending a drag over an auto-scroller cancels this one.
	 */
	private Timer lastTimerSet;

	/**
	 * Field card view ids in the same order as the BaseballerFieldPos ordinals they are stored
	 * under, starting at index 1; reordering this array puts views at the wrong positions.
	 */
	private static final int[] player_ids = {
		R.id.alineacion_player_c,
		R.id.alineacion_player_if_1,
		R.id.alineacion_player_if_2,
		R.id.alineacion_player_if_3,
		R.id.alineacion_player_if_4,
		R.id.alineacion_player_of_1,
		R.id.alineacion_player_of_2,
		R.id.alineacion_player_of_3,
		R.id.alineacion_player_p_1,
		R.id.alineacion_player_p_2,
		R.id.alineacion_player_p_3,
		R.id.alineacion_player_p_4
	};
	
	/**
	 * current_value is the team value shown in the header, and last_value is the value before the
	 * latest recalculation; their difference is passed to updateFakeTeamValue.
	 */
	private int current_value, last_value;
	/**
	 * Bench Y coordinates in pixels when closed and when open, computed in initBenchPosition after
	 * layout.
	 */
	private int	benchY;
	private int	benchYOpen;
	
	private View		bench;
	private View		benchPlayerDummy;
	private View		ivPlayerInfo;

	private ImageView	ivToogleEF;
	private RelativeLayout	rlPlayers;

	/**
	 * Message codes that autoScrollTimerHandler matches to choose the direction of a scroll step.
	 */
	private static final int UPDATE_BENCH_SCROLL_TO_LEFT_MSG = 195;
	private static final int UPDATE_BENCH_SCROLL_TO_RIGHT_MSG = 196;
	
	/**
	 * Lets hidePlayerInfoIconIfShowing run its fade-out only once per drag, even though every drag
	 * listener receives DRAG_ENDED.
	 */
	private boolean showingPlayerInfoIcon = false;
	
	/**
	 * Pairs a card view with the player it currently shows and, for field items, the translation
	 * offset that configField applies; swaps exchange player and keep view and pos.
	 */
	private class AlineacionItem{
		public Jugador player;
		public Point pos;
		public View view;
		
		public AlineacionItem(View view){
			this.view = view;
		}
	}
	
	/**
	 * Bench items in the order they were added to the pages; cargarRecomendada and benchOpen walk
	 * this list.
	 */
	private ArrayList<AlineacionItem> jugadoresBanquillo = new ArrayList<AlineacionItem>();
	/**
	 * Working squad that all edits act on; getAlineados and getBanquillo sort it in place and read
	 * the ids sent to the server from it.
	 */
	private List<Jugador> plantilla = new ArrayList<Jugador>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fontFactory = new RobotoFontFactory(getActivity());
		// Only views that need no other fragment state are bound here; everything that calls
		// getView() waits for onActivityCreated.
		rootView = inflater.inflate(R.layout.alineacion, container, false);
		banquilloViewGroup = (LinearLayout) rootView.findViewById(R.id.alineacion_scrollview_ll_banquillo);
		ivRecommendedBtn = (TextViewPulsado) rootView.findViewById(R.id.cabecera_02_iv_alineacion_rec);
		tvTitle = (TextView) rootView.findViewById(R.id.alineacion_tv_title);
		tvTitleRecommended = (TextView) rootView.findViewById(R.id.alineacion_tv_title_recomendada);
		DisplayMetrics screenMetrics = DisplayUtils.getDisplayMetrics(this.getActivity());
		// Screen size in pixels, used as the base for field offsets, bench travel and init timing.
		screenSize = new Point(screenMetrics.widthPixels, screenMetrics.heightPixels);
		((TextView)rootView.findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "alineacion"));
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters here. loadView builds plantilla and the baseline, configField creates the
		// items that cargarAlineacion fills, and cargarBanquillo must fill jugadoresBanquillo
		// before init computes the recommended value.
		loadTextos();
		configField();
		loadView();
		cargarAlineacion();
		cargarBanquillo();
		//Esperamos a que tenga las medidas definitivas
		getView().post(new Runnable(){
			@Override
			public void run() {
				init();
			}
			
		});
		// Header value starts from the user's stored team value, not from a recalculation of the
		// lineup on screen.
		current_value = Usuario.getInstance().getTeamValue();
		miInterfaz.setTransition(false);
	}
	
	public boolean isChanged(){
		// The string comparison is order sensitive. getAlineados sorts plantilla by field slot
		// first, so any swap that moves a player into or out of the lineup changes the id order
		// and counts as a change.
		return !aliInicial.equals(getAlineados().toString());
	}

    private void init() {
        // Places the bench before the first updateUI call, which needs recommended_value to decide
        // the look of the recommended button.
        initBenchPosition();
        // Recomendada
        recommended_value = calculateRecommendedTeamValue(false);
        updateUI(false);
    }
	
	@SuppressWarnings("deprecation")
	private void loadView(){
    	horizontalScrollView = (ConfigurableHorizontalScrollView) rootView.findViewById(R.id.scrollViewBanquillo);
		rlPlayers = (RelativeLayout) getView().findViewById(R.id.alineacion_rl_players);
		ivToogleEF = (ImageView) getView().findViewById(R.id.alineacion_iv_ef_info);
		// The on/off state lives inside the listener itself, so each tap flips it and sets both
		// the button image and the dumbbell blocks from it.
		ivToogleEF.setOnClickListener(new OnClickListener() {
			
			private boolean efInfoOn = false;
			
			@Override
			public void onClick(View v) {
				this.efInfoOn = !this.efInfoOn;
				if ( this.efInfoOn ) {
					ivToogleEF.setImageResource(R.drawable.btn_show_traning_on);
				} else {
					ivToogleEF.setImageResource(R.drawable.btn_show_traning_off);
				}
				
				// Only field items are affected, because bench cards are not in players; index 0
				// and any item without a dumbbell block are skipped.
				for ( AlineacionItem alineado : players ) {
					if ( alineado != null ) {
                        View bloque = null;
						if ( alineado.view!=null ) {
							bloque = alineado.view.findViewById(R.id.rl_wrapper_dumbbell);
						}
						if ( bloque!=null ) {
							bloque.setVisibility(this.efInfoOn ? View.VISIBLE : View.INVISIBLE);
						}
					}
				}
				
			}
		});
		ivPlayerInfo = (ImageView) getView().findViewById(R.id.alineacion_iv_player_info);
		tvSaveBtn = (TextViewPulsado) getView().findViewById(R.id.alineacion_tv_save);
		// The save button stays hidden until updateUI detects a difference from aliInicial.
		tvSaveBtn.setClickable(true);
		tvSaveBtn.setVisibility(View.GONE);
		tvSaveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				guardarAlineacion();
			}
		});
		
		tvTitleRecommended.setVisibility(View.GONE);
		
		((TextView)getView().findViewById(R.id.alineacion_tv_banquillo_open)).setText(Lang.get("alineacion", "no_convocados").toUpperCase());
		((TextView)getView().findViewById(R.id.alineacion_tv_banquillo_open)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.alineacion_tv_banquillo_open)).setTextColor(getResources().getColor(com.fennenex.lib.R.color.white));
		
		View benchBtn = getView().findViewById(R.id.alineacion_v_banquillo_open);
		
		// Tapping the bench handle toggles the bench between its open and closed heights.
		benchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!benchOpened) {
					benchOpen();
				}
				else {
					benchClose();	
				}
			}
		});
		
		// Returning true for DRAG_STARTED keeps the handle receiving events during a drag, so
		// dragging a card over it opens the bench, or closes it if it is already open.
		benchBtn.setOnDragListener(new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				boolean isDragable = true;
				final int action = event.getAction();
				switch (action) {
					case DragEvent.ACTION_DRAG_STARTED:
						break;
					case DragEvent.ACTION_DRAG_ENTERED:
						if (!benchOpened) {
							benchOpen();
						}
						else {
							benchClose();	
						}
						break;
					default:
						Functions.myLog("DragDrop", "Unknown action type received by OnDragListener.");
						// Every other action is answered with false after logging, including drop,
						// location and end events.
						isDragable = false;
						break;
				} 
				return isDragable;
			}
		});

		ivRecommendedBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargarRecomendada();
			}
		});
		
		
		// The placeholder bench card in the field layout is not used for real players and stays
		// hidden.
		benchPlayerDummy = (View) rlPlayers.findViewById(R.id.alineacion_player_bench);
		benchPlayerDummy.setVisibility(View.GONE);

		// The working list is built from new Jugador objects constructed from each entry of the
		// user's squad; all slot changes during editing are written to these.
		plantilla = new ArrayList<Jugador>();

		for(Jugador j: Usuario.getInstance().getListaPlantilla()){
			plantilla.add(new Jugador(j));
		}
		
		// Baseline taken before any swap is possible; because getAlineados sorts plantilla,
		// plantilla is also ordered by slot from this point on.
		aliInicial = getAlineados().toString();
		attachBenchAutoScrollerListeners();
	}
	
	private void initBenchPosition(){
		View v = getView().findViewById(R.id.alineacion_v_banquillo_open);
		// Leaves only a 35dp strip of the bench visible at the bottom of the field. For example, a
		// 1200 px field at density 2 gives benchY = 1200 − 70 = 1130.
		benchY = getView().findViewById(R.id.alineacion_rl_field).getHeight() - getResources().getDimensionPixelSize(R.dimen._35dp);
		// Opening raises the bench by half the screen height. With a 1600 px screen, benchYOpen =
		// 1130 − 800 = 330.
		benchYOpen = (int) (benchY - screenSize.y * 0.5f);
		bench = getView().findViewById(R.id.alineacion_ll_banquillo);
		bench.setY(benchY);
	}
	
	private void loadTextos(){
		((TextView)getView().findViewById(R.id.alineacion_tv_save)).setText(Lang.get("alineacion", "guarda_alineacion"));
		ivRecommendedBtn.setText(Lang.get("alineacion", "btn_recomendada"));
		tvTitle.setText(Lang.get("alineacion", "drag_and_drop"));
		tvTitleRecommended.setText(Lang.get("alineacion", "recomendada_activa"));
		
		((TextView)getView().findViewById(R.id.alineacion_tv_save)).setTypeface(fontFactory.getCondensedFont());
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
		ivRecommendedBtn.setTypeface(fontFactory.getCondensedFont());
		tvTitle.setTypeface(fontFactory.getCondensedFont());
	}
	
	private void configField(){
		changeable = new ArrayList<AlineacionItem>();
		// One slot per BaseballerFieldPos ordinal below COUNT. The loop below writes player_ids
		// into indices 1 and up, so the array has to be at least one longer than player_ids.
		players = new AlineacionItem[Constant.BaseballerFieldPos.COUNT.ordinal()];
		players[0] = null;
		int i=0;
		for(int pid : player_ids){
			// Pre-increment, so the first id goes to index 1 and index 0 stays null.
			players[++i] = new AlineacionItem(getView().findViewById(pid));
			players[i].view.setClickable(true);
		}
		Point ssize = screenSize;
		// Offsets are fractions of the screen so the field scales with the device. On a 1080×1920
		// screen, defaultY = 96 and the catcher gets y = 614 + 96 = 710 (1920 × 0.32 = 614.4,
		// truncated).
		int defaultY = (int) (screenSize.y*0.05f);
		players[BaseballerFieldPos.CATCHER.ordinal()].pos = new Point(0,(int) (ssize.y*0.32f) + defaultY);
		// Right-side slots use positive x and their left-side mirrors use negative x. On a 1080 px
		// wide screen, first base is at x = 388 and third base at x = −388.
		players[BaseballerFieldPos.FIRST_BASEMAN.ordinal()].pos = new Point((int) (ssize.x*0.36f),(int) (ssize.y*0.28f) + defaultY);
		players[BaseballerFieldPos.SECOND_BASEMAN.ordinal()].pos = new Point((int) (ssize.x*0.15f),(int) (ssize.y*0.20f) + defaultY);
		players[BaseballerFieldPos.SHORT_STOP.ordinal()].pos = new Point(-(int) (ssize.x*0.15f),(int) (ssize.y*0.20f) + defaultY);
		players[BaseballerFieldPos.THIRD_BASEMAN.ordinal()].pos = new Point(-(int) (ssize.x*0.36f),(int) (ssize.y*0.28f) + defaultY);
		players[BaseballerFieldPos.RIGHT_FIELDER.ordinal()].pos = new Point((int) (ssize.x*0.38f),(int) (ssize.y*0.11f) + defaultY);
		players[BaseballerFieldPos.CENTER_FIELDER.ordinal()].pos = new Point(0,(int) (ssize.y*0.06f) + defaultY);
		players[BaseballerFieldPos.LEFT_FIELDER.ordinal()].pos = new Point(-(int) (ssize.x*0.38f),(int) (ssize.y*0.11f) + defaultY);
		players[BaseballerFieldPos.PITCHER_STARTER.ordinal()].pos = new Point(-(int) (ssize.x*0.37f),(int) (ssize.y*0.465f) + defaultY);
		players[BaseballerFieldPos.PITCHER_MIDDLE1.ordinal()].pos = new Point(-(int) (ssize.x*0.12f),(int) (ssize.y*0.48f) + defaultY);
		players[BaseballerFieldPos.PITCHER_MIDDLE2.ordinal()].pos = new Point((int) (ssize.x*0.12f),(int) (ssize.y*0.48f) + defaultY);
		players[BaseballerFieldPos.PITCHER_CLOSER.ordinal()].pos = new Point((int) (ssize.x*0.37f),(int) (ssize.y*0.465f) + defaultY);
		
		// BENCH and COUNT are skipped because they have no field view or offset.
		for(Constant.BaseballerFieldPos p: Constant.BaseballerFieldPos.values()){
			int po = p.ordinal();
			if(p == Constant.BaseballerFieldPos.BENCH || p == Constant.BaseballerFieldPos.COUNT)
				continue;
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
				ObjectAnimator.ofFloat(players[po].view, "translationX", players[po].pos.x),
				ObjectAnimator.ofFloat(players[po].view, "translationY", players[po].pos.y)
			);
			// A zero-duration animator set applies both translations at once.
			set.setDuration(0);
			set.start();
		}
	}
	
	/**
	 * Walks players in index order and stops at the first pitcher slot when calculatePitchers is
	 * false, so the pitcher slots must stay after all position-player slots in the enum.
	 */
	private int calculateTeamValue(boolean calculatePitchers){
		int tv = 0;
		for(AlineacionItem p : players){
			if(p != null){
				if(!calculatePitchers && p.player.getId_pos_campo() >= Constant.BaseballerFieldPos.PITCHER_STARTER.ordinal()) {
					return tv;
				}
				if(p.player.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE1.ordinal() 
					|| p.player.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE2.ordinal()){
					// Middle relievers count half, using integer division. For example, a value of
					// 1001 adds 500. loadPlayer shows the same halved figure on the card.
					tv += p.player.getPlayerValue() / 2;
				} else {
					tv += p.player.getPlayerValue();
				}
			}
		}
		return tv;
	}
	
	private void updateTeamValue(){
		// Computed before the header text changes; a positive dif means the last change raised the
		// team value.
		int dif = current_value - last_value;
		((TextView)getView().findViewById(R.id.cabecera_02_tv_value)).setText(Functions.formatearNumero(current_value));
		updateFakeTeamValue(dif);
	}
	
	/**
	 * Non-pitcher total of the greedy best lineup; 0 until init runs.
	 */
	private int  recommended_value = 0;
	
	/**
	 * Greedy best lineup for position players on a scratch list of bench players. For each field
	 * slot in index order, it picks the highest-valued bench player with the same position whose
	 * value is at least the current one; on a tie the later player wins because of >=. Pitcher
	 * slots are never considered.
	 */
	private int calculateRecommendedTeamValue(boolean calculatePitchers){
		ArrayList<Jugador> bench = new ArrayList<Jugador>();
		for(AlineacionItem bp : jugadoresBanquillo)
			bench.add(bp.player);
		int tv = 0;
		for(AlineacionItem p : players){
			if(p != null){
				if(p.player.getId_pos_campo() >= Constant.BaseballerFieldPos.PITCHER_STARTER.ordinal()){
					return tv;
				}
				Jugador best = null;
				for(Jugador j : bench){
					// Example: a shortstop worth 50 with same-position bench players worth 60 and
					// 70 takes the 70. The bench then holds 60 and the 50, and the total rises by
					// 70.
					if(j.getPosicion() == p.player.getPosicion() && j.getPlayerValue() >= p.player.getPlayerValue()){
						if(best == null || j.getPlayerValue() >= best.getPlayerValue())
							best = j;
					}
				}
				if(best != null){
					// The displaced field player goes back to the scratch bench, so a later slot
					// of the same position may pick them, matching what cargarRecomendada does
					// with real swaps.
					bench.remove(best);
					bench.add(p.player);
					tv += best.getPlayerValue();
				}else{
					tv += p.player.getPlayerValue();
				}
			}
		}
		return tv;
	}
	
	private void cargarRecomendada(){
		// Does nothing when the lineup already matches the recommended total; otherwise it shows
		// the notice and fades it out after one second.
		if(calculateTeamValue(false) != recommended_value){
			tvTitleRecommended.setVisibility(View.VISIBLE);
			tvTitleRecommended.setAlpha(1.0f);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator.ofFloat(tvTitleRecommended, "alpha", 1.0f, 0.0f).start();
				}
			}, 1000);
		}else{
			return;
		}
		// Repeats the selection of calculateRecommendedTeamValue on the real items. After each
		// swap the bench item holds the former field player, so the two methods make the same
		// choices.
		for(AlineacionItem p : players){
			if(p != null){
				if(p.player.getId_pos_campo() >= Constant.BaseballerFieldPos.PITCHER_STARTER.ordinal()) break;
				AlineacionItem best = null;
				for(AlineacionItem bp : jugadoresBanquillo){
					if(bp.player.getPosicion() == p.player.getPosicion() && bp.player.getPlayerValue() >= p.player.getPlayerValue()){
						if(best == null || bp.player.getPlayerValue() >= best.player.getPlayerValue())
							best = bp;
					}
				}
				if(best != null){
					// Bench item first, so the field slot number goes to the incoming player. The
					// flag is false because the header value is updated once below, after all
					// swaps.
					swapPlayers(best,p,false);
				}
			}
		}
		// Includes pitchers, unlike the recommended comparison, so the header shows the full team
		// value.
		last_value = current_value;
		current_value = calculateTeamValue(true);
		updateTeamValue();
	}

	/**
	 * Page currently being filled; replaced every nine bench players.
	 */
	FlowLayout banquilloPlayersPage;
	
	private void cargarBanquillo(){
		attachBenchAutoScrollerListeners();
		int i = 0;
		for(Jugador j : plantilla){
			// Only bench players that are neither MEJORANDO nor isTrabajando() get a card, so they
			// are the only ones that can be swapped in.
			if(j.getId_pos_campo() == Constant.BaseballerFieldPos.BENCH.ordinal() && j.getEstado_jugador() != Jugador.MEJORANDO && !j.isTrabajando()) {
				// Pages hold nine cards, each a third of the screen wide. For example, 20 eligible
				// players give pages of 9, 9 and 2.
				if(i % 9 == 0 ){
					banquilloPlayersPage = new FlowLayout(getActivity());
				}
				ViewGroup jv = (ViewGroup)Layer.inflar(getActivity(),R.layout.item_jugador_alineacion_titular,null,false);
				AlineacionItem ji = new AlineacionItem(jv);
				ji.player = j;

		        // Each card is centred in its own RelativeLayout; benchOpen hides this wrapper
		        // through getParent() so that the page reflows around hidden cards.
		        RelativeLayout playerContainer = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams playerParams =
		    		    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				playerContainer.addView(jv, playerParams);
				
				int playerWidth = UI.getScreenMetrics(getActivity()).widthPixels / 3;
				banquilloPlayersPage.addView(playerContainer, new ViewGroup.LayoutParams(playerWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
				
				loadPlayer(ji);
				ji.view.setOnLongClickListener(buildDragAndDropLongClickListener(ji));
				ji.view.setOnDragListener(buildDragAndDropListener(ji));
				jugadoresBanquillo.add(ji);
				// A full page is attached and the counter reset, so the next player starts a new
				// page through i % 9 == 0.
				if(i == 9 - 1){
					banquilloViewGroup.addView(banquilloPlayersPage,new LinearLayout.LayoutParams(UI.getScreenMetrics(getActivity()).widthPixels,LinearLayout.LayoutParams.MATCH_PARENT));
					i = 0;
				}
				else ++i;
			}
		}
		// Attaches the last page only if it is partly filled; a page that reached nine cards was
		// already attached in the loop.
		if(i > 0) banquilloViewGroup.addView(banquilloPlayersPage,new LinearLayout.LayoutParams(UI.getScreenMetrics(getActivity()).widthPixels,LinearLayout.LayoutParams.MATCH_PARENT));
		
		
		// Fade-in starts half a second later, whether or not skin downloads have finished.
		getView().postDelayed(new Runnable() {
			@Override
			public void run() {
				doWhenPlayersFinishedLoading();
			}
		}, 500);
	}
	
	private void cargarAlineacion(){
		for(Jugador j : plantilla){
			// Bench players are skipped only when their slot in players is null, which is true for
			// index 0; every other squad player fills the field item matching its slot number.
			if(players[j.getId_pos_campo()] == null && j.getId_pos_campo() == Constant.BaseballerFieldPos.BENCH.ordinal()) continue;
			players[j.getId_pos_campo()].player = j; 
			loadPlayer(players[j.getId_pos_campo()]);
			players[j.getId_pos_campo()].view.setOnLongClickListener(buildDragAndDropLongClickListener(players[j.getId_pos_campo()]));
			players[j.getId_pos_campo()].view.setOnDragListener(buildDragAndDropListener(players[j.getId_pos_campo()]));
		}
	}
	
	/**
	 * Shows the bench and fades in the field cards, title, EF toggle and recommended button over
	 * one second each; the title and EF toggle play together.
	 */
	private void doWhenPlayersFinishedLoading(){
		getView().findViewById(R.id.alineacion_ll_banquillo).setVisibility(View.VISIBLE);
		
		SimpleAnimation playersFadeInAnim = new SimpleAnimation();
		playersFadeInAnim.newAnimation(getView().findViewById(R.id.alineacion_rl_players), "alpha", 0.0f, 1.0f)
			.setDurationGeneral(1000)
			.setInterpolatorGeneral(new DecelerateInterpolator())
			.setVisibilityInitial(View.VISIBLE);
		playersFadeInAnim.start();
		
		ImageView efButton = (ImageView) getView().findViewById(R.id.alineacion_iv_ef_info);
		SimpleAnimation dragAndDropTvFadeAnim = new SimpleAnimation();
		dragAndDropTvFadeAnim.newAnimation(tvTitle, "alpha", 0.0f, 1.0f)
			.setDurationGeneral(1000)
			.setInterpolatorGeneral(new DecelerateInterpolator())
			.newAnimation(efButton, "alpha", 0.0f, 1.0f).playWithLast();
		dragAndDropTvFadeAnim.start();
		
		SimpleAnimation recommendedBtnFadeInAnim = new SimpleAnimation();
		recommendedBtnFadeInAnim.newAnimation(ivRecommendedBtn, "alpha", 0.0f, 1.0f)
			.setDurationGeneral(1000)
			.setInterpolatorGeneral(new DecelerateInterpolator())
			.setVisibilityInitial(View.VISIBLE);
		recommendedBtnFadeInAnim.start();
	}
	
	/**
	 * Sorts the squad by field position first, because the lineup and bench lists are cut from
	 * that order by index. aliInicial is reset to the sent lineup only when the server accepts
	 * the request.
	 */
	private void guardarAlineacion( ){
		Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
		miInterfaz.setTransition(true);
		// The lineup is captured at send time, so edits made while the request is running stay
		// unsaved after it completes.
		final String aliEnviada = getAlineados().toString();
		Runnable rGuardar = new Runnable() {
			@Override
			public void run() {
				// On success, the back guard and transition overlay are cleared and updateUI hides
				// the save button again.
				if(!ErrorManager.getInstance().check(receivedData)){
					aliInicial = aliEnviada;
					miInterfaz.checkBackRunnable(false, null);
					miInterfaz.setTransition(false);
					updateUI(false);
				}
			}
		};
		ConnectToServerAsyncTask guardarAT = new ConnectToServerAsyncTask();
		// Lineup and bench are sent as JSON array strings joined directly into the parameter text.
		guardarAT.execute(
			new Connect_Holder("alineacion.php", 
							   "op=guarda_alineacion&alineacion=" + getAlineados() +"&banquillo="+ getBanquillo(), 
							   2, 
							   null, 
							   rGuardar));
	}

	public JSONArray getAlineados(){
		Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
		JSONArray j = new JSONArray();
		// The first COUNT − 1 entries after sorting are taken as the lineup. This assumes the
		// comparator places every fielded player ahead of bench players, and List.get throws if
		// the squad is shorter than that.
		for(int i=0;i<Constant.BaseballerFieldPos.COUNT.ordinal()-1;++i){
			j.put(plantilla.get(i).getId());
		}
		return j;
	}
	
	public JSONArray getBanquillo(){
		Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
		JSONArray j = new JSONArray();
		// Every entry after the lineup cut, in the order the sort leaves them.
		for(int i=Constant.BaseballerFieldPos.COUNT.ordinal()-1;i<plantilla.size();++i){
			j.put(plantilla.get(i).getId());
		}
		return j;
	}
	
	private void loadPlayer(AlineacionItem i){
		loadPlayer(i.view,i.player);
	}
	
	private void loadPlayer(View v,Jugador j){
		// The slot number indexes BaseballerFieldPos.values(), so it must be a valid ordinal.
		Constant.BaseballerFieldPos pos = BaseballerFieldPos.values()[j.getId_pos_campo()];
		((TextView)v.findViewById(R.id.item_jugador_tv_nombre)).setText(j.getApodo());
		((TextView)v.findViewById(R.id.item_jugador_tv_pos)).setText(Functions.getPosCampoTypeAcronym(j.getPosicion()));
		((TextView)v.findViewById(R.id.item_jugador_tv_pos2)).setText(Functions.getPosCampoAcronym(pos));
		((RelativeLayout)(v.findViewById(R.id.item_jugador_rl_pos))).setBackgroundResource(Functions.getPosCampoTypeColor(j.getPosicion()));
		// The second position badge is hidden for bench and catcher cards; nothing here makes it
		// visible again.
		if(j.getId_pos_campo() == Constant.BaseballerFieldPos.BENCH.ordinal() || j.getId_pos_campo() == Constant.BaseballerFieldPos.CATCHER.ordinal()) ((RelativeLayout)(v.findViewById(R.id.item_jugador_rl_pos2))).setVisibility(View.GONE);
		int value;
		// Same halving as calculateTeamValue, so cards and the header total agree.
		if ( j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE1.ordinal() 
				|| j.getId_pos_campo() == Constant.BaseballerFieldPos.PITCHER_MIDDLE2.ordinal() ) {
			value = j.getPlayerValue() / 2;
		} else {
			value = j.getPlayerValue();
		}
		((TextView)v.findViewById(R.id.item_jugador_tv_value)).setText(Functions.formatearNumero(value));
		
		ProgressTrainingView pv = (ProgressTrainingView) v.findViewById(R.id.circle_chart_progress);
		// Only card layouts that include the training ring get EF data; cards without it skip this
		// block.
		if ( pv != null ) {

			ImageView marco = (ImageView) v.findViewById(R.id.iv_dumbbell);
			View bloque		= v.findViewById(R.id.rl_wrapper_dumbbell);
			int iEF = j.getEf();
			pv.startAnim(iEF);
			// An EF below 30 selects the red dumbbell frame; 30 and above selects the brown one.
			if ( iEF < 30 ) {
				marco.setBackgroundResource(R.drawable.icon_training_sin_red_animado_android);
			} else {
				marco.setBackgroundResource(R.drawable.icon_training_sin_brown_animado_android);
			}
			// adjust pesa position for TBs and 2Bs
			if ( j.getId_pos_campo() == Constant.BaseballerFieldPos.THIRD_BASEMAN.ordinal()
					|| j.getId_pos_campo() == Constant.BaseballerFieldPos.SECOND_BASEMAN.ordinal() ) {
				// Moves the dumbbell to the card's left edge. Passing 0 as the anchor to addRule
				// drops the ALIGN_RIGHT rule, so the two alignments do not conflict.
				RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams) bloque.getLayoutParams();
				newParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.item_jugador_incluido);
				newParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);

				bloque.setLayoutParams(newParams);
			}
		}
		
		View inc_jugador_confirm = (View)v.findViewById(R.id.inc_jugador);
		DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j.getIdJugador(), Config.id_franquicia);
	}
	
	private Boolean benchOpened = false;
	
	/**
	 * Animates down from the open to the closed height, so calling it while closed makes the bench
	 * jump up and slide back down.
	 */
	private void benchClose() {
		bench.setActivated(false);
		bench.setBackgroundResource(R.drawable.bg_banquillo_off_android);
		ObjectAnimator.ofFloat(bench, "translationY", benchYOpen, benchY).start();
		((TextView)getView().findViewById(R.id.alineacion_tv_banquillo_open)).setTextColor(getResources().getColor(com.fennenex.lib.R.color.white));
		benchOpened = false;
	}
	
	private void benchOpen() {
		// During a drag, only bench cards with the dragged player's position stay visible, and
		// their wrappers are hidden too so the pages close the gaps.
		if ( dragPlayer != null ) {
			for (AlineacionItem i : jugadoresBanquillo) {
				if ( i.player.getPosicion() != dragPlayer.player.getPosicion() ) {
					i.view.setVisibility(View.GONE);
					((RelativeLayout)i.view.getParent()).setVisibility(View.GONE);
				} else {
					i.view.setVisibility(View.VISIBLE);
					((RelativeLayout)i.view.getParent()).setVisibility(View.VISIBLE);
				}
				
			}
		} else {
			for (AlineacionItem i : jugadoresBanquillo) {
				i.view.setVisibility(View.VISIBLE);
				((RelativeLayout)i.view.getParent()).setVisibility(View.VISIBLE);
			}
		}
		rlPlayers.invalidate();
		
		bench.setActivated(true);
		// The bench is raised above the field cards, and the dragged card above the bench so it
		// stays visible.
		bench.bringToFront();
		if ( dragPlayer != null ) {
			dragPlayer.view.bringToFront();
		}
		
		bench.setBackgroundResource(R.drawable.bg_banquillo_on_android);
		ObjectAnimator.ofFloat(bench, "translationY", benchY, benchYOpen).start();
		((TextView)getView().findViewById(R.id.alineacion_tv_banquillo_open)).setTextColor(getResources().getColor(R.color.brown));
		benchOpened = true;
		
	}
	
	/**
	 * Swaps the players while each item keeps its slot. The player arriving in p1 takes p1's
	 * former slot number and the one arriving in p2 takes p2's, which is what later sorting and
	 * saving read.
	 */
	private void swapPlayers( AlineacionItem p1, AlineacionItem p2, boolean updatetv){
		Jugador jtemp = p1.player;
		int posCampo1 = p1.player.getId_pos_campo();
		int posCampo2 = p2.player.getId_pos_campo();
		p1.player = p2.player;
		p1.player.setId_pos_campo(posCampo1);
		p2.player = jtemp;
		p2.player.setId_pos_campo(posCampo2);
		loadPlayer(p1);
		loadPlayer(p2);
		// Writes the new slot numbers into plantilla entries with the same ids, so getAlineados
		// and getBanquillo see the swap.
		for(Jugador j: plantilla){
			if(j.getId() == p1.player.getId()) j.setId_pos_campo(p1.player.getId_pos_campo());
			if(j.getId() == p2.player.getId()) j.setId_pos_campo(p2.player.getId_pos_campo());
		}
		ObjectAnimator.ofFloat(p1.view, "alpha", 0f, 1.0f).start();
		ObjectAnimator.ofFloat(p2.view, "alpha", 0f, 1.0f).start();
		// Both cards are reloaded and faded in before the UI and back guard are updated for the
		// new state.
		updateUI(updatetv);
		// The back-press guard is registered only while the lineup differs from the saved one.
		if(isChanged()){
			miInterfaz.checkBackRunnable(true, onBack);
		}else{
			miInterfaz.checkBackRunnable(false, null);
		}
	}
	
	private void updateUI(boolean updatetv){
		// The recommended button shows as active only while the non-pitcher total equals the value
		// computed in init.
		if(calculateTeamValue(false) == recommended_value) ivRecommendedBtn.setBackgroundResource(R.drawable.btn_menuback_recomendada_on_android);
		else ivRecommendedBtn.setBackgroundResource(R.drawable.btn_menuback_recomendada_off_android);
		if(updatetv){
			last_value = current_value;
			current_value = calculateTeamValue(true);
			updateTeamValue();			
		}
		// When nothing has changed, the instruction title is shown; when something has, it gives
		// way to the save button.
		if (!isChanged()) {
			tvTitle.setVisibility(View.VISIBLE);
			tvSaveBtn.setVisibility(View.GONE);
		} else {
			tvTitle.setVisibility(View.GONE);
			tvSaveBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Back-press guard that asks whether to save the unsaved lineup or leave without saving.
	 */
	final Runnable onBack = new Runnable() {
		@Override
		public void run() {
			View v = DialogController.createViewConfirm(
					getActivity(), 
					Lang.get("alertas", "espera"), 
					Lang.get("alertas", "alineacion_no_guardada"), 
					0, 
					Empleados.TYPE_ENTRENADOR, 
					Empleados.getSegundoEntrenadorEmp().getNivel(),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The yes choice saves only if a change is still pending, then
							// dismisses the dialog in both cases.
							if (isChanged()) {
								guardarAlineacion();
							}
							miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						}
					}, 
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The no choice dismisses the dialog and closes the fragment,
							// discarding the working squad.
							miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
							miInterfaz.finishFragment();
						}
					});
			((TextView)v.findViewById(R.id.inc_alerta_confirmacion_sino_tv_no)).setText(Lang.get("comun", "salir"));
			((TextView)v.findViewById(R.id.inc_alerta_confirmacion_sino_tv_si)).setText(Lang.get("alineacion", "guarda_alineacion"));
			miInterfaz.setLayer(v);
		}
	};
	
	@Override
	public void onDestroyView() {
		((TextView)getView().findViewById(R.id.cabecera_02_tv_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
		miInterfaz.checkBackRunnable(false, null);
		super.onDestroyView();
	}
	
	private View.OnLongClickListener buildDragAndDropLongClickListener(final AlineacionItem alineacionItem) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A new list for each drag, and the bench scroll view is locked so that only the
				// auto-scrollers move it during the drag.
				changeable = new ArrayList<AlineacionItem>();
				horizontalScrollView.setScrollingEnabled(false);
				showPlayerInfoIcon();
				
				// shadow
				DragShadowBuilder myShadow = new DragShadowBuilder(alineacionItem.view);
				// The item is passed as local state, so every drag listener can read the dragged
				// player through getLocalState.
				v.startDrag(null, myShadow, alineacionItem, 0);
				
				return true;
			}
		};
	}
	
	private View.OnDragListener buildDragAndDropListener(final AlineacionItem currentPassiveAlineacionItem) {
		return new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				boolean isDragable = true;
				// The passive item is the card this listener belongs to, and the dragging item is
				// the one carried by the drag.
				AlineacionItem currentlyDraggingAlineacionItem = (AlineacionItem) event.getLocalState();
				final int action = event.getAction();
				switch (action) {
					case DragEvent.ACTION_DRAG_STARTED:
						View jv = currentPassiveAlineacionItem.view;
						// A card accepts the drop only for a different player with the same
						// position. The dragged card itself fails the id test and is dimmed.
						if(
							currentlyDraggingAlineacionItem.player.getPosicion() == currentPassiveAlineacionItem.player.getPosicion() &&
							currentlyDraggingAlineacionItem.player.getId() != currentPassiveAlineacionItem.player.getId()
						){
							jv.setAlpha(1.0f);
							View c = jv.findViewById(R.id.item_jugador_iv_circle);
				 			c.setVisibility(View.VISIBLE);
				 			focusHide(c);
				 			AnimatorSet a = new AnimatorSet();
							a.playTogether(
								ObjectAnimator.ofFloat(c, "scaleX", 0.0f, 1.0f),
								ObjectAnimator.ofFloat(c, "scaleY", 0.0f, 1.0f)
							);
							a.setDuration(300);
							a.start();
							// Recorded so that DRAG_ENDED shrinks only the circles that were grown
							// here.
							changeable.add(currentPassiveAlineacionItem);
						}
						else{
							// Returning false declines being a drop target for this drag.
							jv.setAlpha(0.4f);
							isDragable = false;
						}
						break;
					case DragEvent.ACTION_DRAG_ENTERED:
						focusShow(currentPassiveAlineacionItem.view);
						break;
					case DragEvent.ACTION_DRAG_LOCATION:
						break;
					case DragEvent.ACTION_DRAG_EXITED:
						focusHide(currentPassiveAlineacionItem.view);
						break;
					// The swap runs on the card under the drop point. Closing the bench afterwards
					// returns it to its strip.
					case DragEvent.ACTION_DROP:
						swapPlayers(
							currentPassiveAlineacionItem, 
							currentlyDraggingAlineacionItem,
							true
						);
						if ( benchOpened ) {
							bench.bringToFront();
							rlPlayers.invalidate();
							benchClose();
						}
						break;
					case DragEvent.ACTION_DRAG_ENDED:
						// Restores this card's alpha and circle and unlocks bench scrolling; the
						// info icon fades only once, guarded by showingPlayerInfoIcon.
						currentPassiveAlineacionItem.view.setAlpha(1.0f);
						if(changeable.contains(currentPassiveAlineacionItem)) changeableUnset(currentPassiveAlineacionItem);
						horizontalScrollView.setScrollingEnabled(true);
						hidePlayerInfoIconIfShowing();
						break;
					default:
						Functions.myLog("DragDrop", "Unknown action type received by OnDragListener.");
						isDragable = false;
						break;
				}
				return isDragable;
			}
		};
	}
	
	private void showPlayerInfoIcon() {
		// The listener is one-shot. Entering the info icon opens the dragged player's sheet and
		// detaches the listener, so each long press opens it at most once.
		OnDragListener playerInfoDragListener = new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				boolean isDragable = true;
				AlineacionItem currentlyDraggingPlayerItem = (AlineacionItem) event.getLocalState();
				final int action = event.getAction();
				switch (action) {
					case DragEvent.ACTION_DRAG_ENTERED:
						DialogController.createFichaJugador(
								Config.id_franquicia, 
								DialogController.FICHA_JUGADOR_NORMAL, 
								currentlyDraggingPlayerItem.player, 
								Alineacion.this);
						ivPlayerInfo.setOnDragListener(null);
						break;
					case DragEvent.ACTION_DRAG_STARTED:
						break;
					default:
						isDragable = false;
						break;
				}
				return isDragable;
			}
		};
		ivPlayerInfo.setOnDragListener(playerInfoDragListener);
		
		// Fade in with animation
		AnimatorSet a = new AnimatorSet();
		// The icon slides in from 100 px right and 100 px up while fading in.
		a.playTogether(
				ObjectAnimator.ofFloat(ivPlayerInfo, "translationX", 100f, 0f),
				ObjectAnimator.ofFloat(ivPlayerInfo, "translationY", -100f, 0f),
				ObjectAnimator.ofFloat(ivPlayerInfo, "alpha", 0f, 1f)
			);
			a.start();
			showingPlayerInfoIcon = true;
	}
	
	private void hidePlayerInfoIconIfShowing() {
		// Reverses the entry animation and clears the flag so that later DRAG_ENDED events skip
		// it.
		if ( showingPlayerInfoIcon ) {
			// Fade out with animation
			AnimatorSet a = new AnimatorSet();
			a.playTogether(
					ObjectAnimator.ofFloat(ivPlayerInfo, "translationX", 0f, 100f),
					ObjectAnimator.ofFloat(ivPlayerInfo, "translationY", 0f, -100f),
					ObjectAnimator.ofFloat(ivPlayerInfo, "alpha", 1f, 0f)
				);
				a.start();
	      showingPlayerInfoIcon = false;
		}
	}
	
	private void focusShow(View v) {
		ImageView c = ((ImageView)v.findViewById(R.id.item_jugador_iv_circle));
		// Highlighting tints the card circle with the team's main colour, and focusHide restores
		// white.
		Functions.tintCircle(c, Functions.getColorPrincipalTeam());
	}

	private void focusHide(View v) {
		ImageView c = ((ImageView)v.findViewById(R.id.item_jugador_iv_circle));
		Functions.tintCircle(c, getResources().getColor(com.fennenex.lib.R.color.white));
	}

	/**
	 * Shrinks the target circle from full size to zero over 300 ms and untints it.
	 */
	private void changeableUnset(AlineacionItem i){
		View c = i.view.findViewById(R.id.item_jugador_iv_circle);
		c.setVisibility(View.VISIBLE);
		AnimatorSet a = new AnimatorSet();
		a.playTogether(
			ObjectAnimator.ofFloat(c, "scaleX", 1.0f, 0.0f),
			ObjectAnimator.ofFloat(c, "scaleY", 1.0f, 0.0f)
		);
		a.setDuration(300);
		a.start();
		focusHide(i.view);
	}

    private void attachBenchAutoScrollerListeners() {
		View leftAutoScroller = (View) rootView.findViewById(R.id.leftAutoScrollerOnDragOverView);
		View rightAutoScroller = (View) rootView.findViewById(R.id.rightAutoScrollerOnDragOverView);
		leftAutoScroller.setOnDragListener(buildAutoScrollerListener(true));
		rightAutoScroller.setOnDragListener(buildAutoScrollerListener(false));
		// Runs on the main looper because the timer thread cannot touch views. Each message
		// scrolls the bench by 20dp left or right.
		autoScrollTimerHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message inputMessage) {
				switch (inputMessage.what) {
				case UPDATE_BENCH_SCROLL_TO_LEFT_MSG:
					horizontalScrollView.scrollBy(-(int)getResources()
							.getDimensionPixelSize(R.dimen._20dp), 0);
					break;
				case UPDATE_BENCH_SCROLL_TO_RIGHT_MSG:
					horizontalScrollView.scrollBy(
							(int)getResources()
							.getDimensionPixelSize(R.dimen._20dp), 0);
					break;

				default:
					break;
				}
			}
		};
	}

    private View.OnDragListener buildAutoScrollerListener(final boolean isLeft) {
		return new OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {
				boolean isDragable = true;
				final int action = event.getAction();
				switch (action) {
				// Called when the drag event starts
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				// Called when the "selected" item enters the autoscroller
				case DragEvent.ACTION_DRAG_ENTERED:
					// Auto-scroll starts only while the bench is open; with a closed bench,
					// entering an auto-scroller does nothing.
					if ( benchOpened ) {
						 lastTimerSet = startDragToSide(isLeft);
						}
					break;
				// This is called when the "selected" item drops on the
				// autoscroller
				case DragEvent.ACTION_DROP:
				// This happens when the "selected" item exits the
				// autoscroller
				case DragEvent.ACTION_DRAG_EXITED:
				// Called when the drag event ends
				case DragEvent.ACTION_DRAG_ENDED:
					// Drop, exit and end all stop the last timer. Without this the bench would
					// keep scrolling after the drag leaves the edge.
					if (lastTimerSet != null) {
						lastTimerSet.cancel();
					}
					break;
				// Any other event
				default:
					isDragable = false;
					break;
				}
				return isDragable;
			}
		};
	}
	
	private Timer startDragToSide(final boolean isLeft) {
		// If it is left then scroll back
	    // Otherwise scroll forward
		Timer autoScrollTimer = new Timer();
		// Posts a scroll message at once and then every 25 ms, that is, about 40 steps of 20dp per
		// second, or roughly 800dp per second, until the timer is cancelled.
		autoScrollTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message updateScrollMsg = new Message();
				if (isLeft) {
					updateScrollMsg.what = UPDATE_BENCH_SCROLL_TO_LEFT_MSG;
				} else {
					updateScrollMsg.what = UPDATE_BENCH_SCROLL_TO_RIGHT_MSG;
				}
				// hand the scroll over to the main thread
				autoScrollTimerHandler.sendMessage(updateScrollMsg);
			}
		}, 0, 25);
		
		return autoScrollTimer;
	}
}
