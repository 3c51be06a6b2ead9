/*
 * Shows a team profile screen, either for the current user's team or for a rival's team, split
 * into three tabs: General, roster and equipment. After the activity is created, the root view is
 * hidden and one "dame_datos" request is sent. Its callback stores the "usuario" object, fills the
 * header, parses the roster into plantilla and builds the General tab, which then animates the
 * screen into view. The tab buttons rebuild the shared container from data that has already been
 * fetched, and the two inner adapters read plantilla, idOnFire and sumaTotalEquipamientos straight
 * from the fragment. In rival mode, team value, bank and equipment are masked and a challenge
 * button appears; in own mode, a player can be sold, which requests the data again.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.ExpandableHeightGridView;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the display mode, the keys of the team to request, and the roster state derived from the
 * last reply. The load methods share this state and rebuild the single content container from it.
 */
public class FichaEquipo extends CommonFragment {
	private AbstractFontFactory fontFactory;
	/**
	 * Passed as the failure callback of each data request, so a failed load finishes the fragment
	 * instead of leaving the hidden screen on display.
	 */
	final Runnable rError = new Runnable() {
		public void run() {
			miInterfaz.finishFragment();
		}
	};
	/**
	 * The "usuario" object from the latest successful data reply. It is null until the first
	 * callback, and loadValues and loadGeneral read it without checking.
	 */
	private JSONObject user = null;
	/**
	 * Reused across tab switches; add refills it from the equipment array and recomputes
	 * sumaTotalEquipamientos.
	 */
	private EquipamientoAdapter equipAdapter = new EquipamientoAdapter();
	/**
	 * One adapter per position group, reused across tab switches. Each one refills itself from
	 * plantilla when loadJugadores calls add with its position code.
	 */
	private JugadorAdapter catcherAdapter = new JugadorAdapter(),
			pitcherAdapter = new JugadorAdapter(),
			infieldersAdapter = new JugadorAdapter(),
			outfieldersAdapter = new JugadorAdapter();
	/**
	 * True when another user's team is shown. It adds the user, franchise and server parameters to
	 * the request, masks the team value and bank, hides drinks and equipment, and shows the
	 * challenge button.
	 */
	private boolean rival = false;
	/**
	 * Host layout for whichever tab is shown. Every load method empties it first, so only one
	 * tab's content exists at a time. It is null before onActivityCreated, which the load methods
	 * check.
	 */
	private LinearLayout container = null;
	/**
	 * Roster parsed from the latest reply by loadPlantilla. The position adapters and both
	 * equipment totals read it, so it has to be filled before either of those tabs is built.
	 */
	private ArrayList<Jugador> plantilla = new ArrayList<Jugador>();
	/**
	 * idOnFire starts at -1, which matches no player; loadPlantilla sets it to the id of the
	 * player with the highest weighted value. sumaTotalEquipamientos is rebuilt each time
	 * EquipamientoAdapter.add runs.
	 */
	private int idOnFire = -1,
			sumaTotalEquipamientos = 0;
	/**
	 * 0 keeps the General tab. 1 jumps to the roster tab and 2 jumps to the equipment tab right
	 * after the first General build.
	 */
	private int sectionToLoadOnStartup = 0;

	/**
	 * Shown in place of a rival's team value and bank figures.
	 */
	private static final String textoOculto = "---";
	
	/**
	 * Per-position counts shown in the roster tab headers. loadPlantilla zeroes and recounts them
	 * on each parse.
	 */
	private int numCatcher, numPitcher, numInfielders, numOutfielders;

	/**
	 * Identify whose team is requested. id and server are only sent in rival mode, and they are
	 * also the target passed to procesarPartido when a challenge starts.
	 */
	private int id_franquicia;
	private int id;
	private int server;
	
	/*	CONSTRUCTORS	*/

	public FichaEquipo() {
		// Own-team view: the franchise comes from the global Config. id and server keep their
		// default 0 because the own-team request never sends them.
		this.rival = false;
		this.id_franquicia = Config.id_franquicia;
	}
	
	/**
	 * Builds the view from an Equipo by copying its franchise, user id and server.
	 */
	public FichaEquipo(boolean rival, com.fennenex.data.Equipo equipo) {
		this.rival = rival;
		this.id_franquicia = equipo.getIdFranquicia();
		this.id = equipo.getId();
		this.server = equipo.getServer();
		// Zeroes the position counters; loadPlantilla zeroes them again before every count.
		numOutfielders = numInfielders = numPitcher = numCatcher = 0;
	}
	
	/**
	 * Same as the Equipo constructor, but takes the raw franchise, user id and server values.
	 */
	public FichaEquipo(boolean rival, int franquicia, int id, int server){
		this.rival = rival;
		this.id_franquicia = franquicia;
		this.id = id;
		this.server = server;
		numOutfielders = numInfielders = numPitcher = numCatcher = 0;
	}
	
	/**
	 * Own-team view that opens a specific tab once the first General build is done; see
	 * sectionToLoadOnStartup.
	 */
	public FichaEquipo(int sectionToLoadOnStartup) {
		this();
		this.sectionToLoadOnStartup = sectionToLoadOnStartup;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before any data callback can run, because every load method and both adapters
		// take their fonts from it.
		fontFactory = new RobotoFontFactory(getActivity());
		return inflater.inflate(R.layout.ficha_equipo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Looked up before loadDatos is called, since the callback that builds the General tab
		// adds its views here.
		container = (LinearLayout) getView().findViewById(R.id.ficha_equipo_ll_contenedor);

		// Stays invisible until loadGeneral posts the opening animation, so the screen remains
		// hidden while the request is in flight.
		getView().setVisibility(View.INVISIBLE);
		// loadDatos is asynchronous. The listeners and static texts below are set straight away,
		// and the data fills in when the reply arrives.
		loadDatos(false);
		setListeners();
		loadTextos();
	}

	/**
	 * Requests the team data and, on a successful reply, rebuilds the header, the roster state and
	 * the General tab. firingPlayer is true after a sale; in that case the returned roster object
	 * is also copied into the Usuario singleton.
	 */
	private void loadDatos(final boolean firingPlayer) {
		Runnable rDatos = new Runnable() {
			public void run() {
				
				// An error reply finishes the fragment instead of rendering empty fields.
				if (ErrorManager.getInstance().check(receivedData)){
					miInterfaz.finishFragment();
				}				
				else {
					// Kept in a field so that tab switches and later rebuilds can reuse it without
					// a new request.
					user = receivedData.optJSONObject("datos").optJSONObject("usuario");
					if (firingPlayer)
						Usuario.getInstance().setPlantilla(user.optJSONObject("plantilla"));
					// Order matters here. loadPlantilla has to fill plantilla and idOnFire before
					// loadGeneral runs, because loadGeneral may jump straight to the roster or
					// equipment tab, which read them.
					loadValues();
					loadPlantilla();
					loadGeneral();
				}
			}
		};

		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		// The own team sends only the operation. Rival mode appends the keys: for example, user
		// 42, franchise 7 and server 3 give
		// "op=dame_datos&id_usuario=42&id_franquicia=7&server=3". rError and rDatos are handed to
		// the holder as its callbacks.
		datosAT.execute(new Connect_Holder("ficha_equipo.php", "op=dame_datos" + (rival ? "&id_usuario="+id+"&id_franquicia="+id_franquicia+"&server="+server : ""), 2, rError, rDatos));
		
		
	}
	
	/**
	 * Highlights the tab at index id with the team colour and dims all the others. It relies on
	 * the selector's children being in the order the callers pass: 0 General, 1 roster, 2
	 * equipment. The parameter hides the field id, which is the rival user id. It ends by
	 * scrolling to the top, so a new tab does not open at the previous scroll offset.
	 */
	private void setTabActive(int id) {
		LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ficha_equipo_ll_selector);
		
		for (int i=0; i<ll.getChildCount(); i++) {
			if (i == id) {
				((TextView) ll.getChildAt(i).findViewById(R.id.active_bar)).setBackgroundColor(Functions.getColorPrincipalTeam(id_franquicia));
				((TextView) ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown));
			}
			else {
				((TextView) ll.getChildAt(i).findViewById(R.id.active_bar)).setBackgroundColor(getResources().getColor(R.color.tab_bar_my_account_selector_not_pressed));
				((TextView) ll.getChildAt(i).findViewById(R.id.text)).setTextColor(getResources().getColor(R.color.brown1));
			}
		}

		((ScrollView) getView().findViewById(R.id.ficha_equipo_sv)).fullScroll(ScrollView.FOCUS_UP);
	}

	/**
	 * Fills the manager name, team name and level from user, so it has to run after the data
	 * callback has set user.
	 */
	private void loadValues() {
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_nombre_manager)).setText(user.optString("nombre"));
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_general_manager)).setText(user.optString("nombre_equipo"));
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_nivel)).setText(user.optInt("nivel") + "");
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_nivel)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));

		// A rival's team value is masked with textoOculto. The own team's value is formatted
		// through Functions.formatearNumero.
		if (rival)
			((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_team_value)).setText(textoOculto);
		else
			((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_team_value)).setText(Functions.formatearNumero(user.optInt("team_value")) + "");
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_team_value)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
		// The header strip takes the team's main colour, as do the level and team value numbers
		// above.
		getView().findViewById(R.id.ficha_equipo_rl_lineas).setBackgroundColor(Functions.getColorPrincipalTeam(id_franquicia));
		
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_nombre_manager)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_general_manager)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_nivel)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_nivel)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_team_value)).setTypeface(fontFactory.getCondensedFont());
	}

	/**
	 * Sets the localized tab and header labels. None of them depend on the server reply, so this
	 * can run before the data arrives.
	 */
	private void loadTextos() {
		((TextView) getView().findViewById(R.id.ficha_equipo_rl_tab_general).findViewById(R.id.text)).setText(Lang.get("comun", "general"));
		((TextView) getView().findViewById(R.id.ficha_equipo_rl_tab_plantilla).findViewById(R.id.text)).setText(Lang.get("comun", "roster"));
		((TextView) getView().findViewById(R.id.ficha_equipo_rl_tab_equipamientos).findViewById(R.id.text)).setText(Lang.get("comun", "equipamientos"));
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_nivel)).setText(Lang.get("comun", "nivel"));
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_team_value)).setText(Lang.get("comun", "team_value"));
		
		((TextView) getView().findViewById(R.id.ficha_equipo_rl_tab_general).findViewById(R.id.text)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.ficha_equipo_rl_tab_plantilla).findViewById(R.id.text)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.ficha_equipo_rl_tab_equipamientos).findViewById(R.id.text)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_nivel)).setTypeface(fontFactory.getCondensedFont());
		((TextView) getView().findViewById(R.id.inc_ficha_equipo_general_tv_team_value)).setTypeface(fontFactory.getCondensedFont());
	}
	
	/**
	 * The three tab buttons only rebuild content from data that is already loaded; none of them
	 * sends a request.
	 */
	private void setListeners() {
		getView().findViewById(R.id.ficha_equipo_rl_tab_general).findViewById(R.id.button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadGeneral();
			}
		});
		getView().findViewById(R.id.ficha_equipo_rl_tab_plantilla).findViewById(R.id.button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadJugadores();
			}
		});
		getView().findViewById(R.id.ficha_equipo_rl_tab_equipamientos).findViewById(R.id.button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loadEquipamientos();
			}
		});
		// Plays the stepped close animation on the same four views that loadGeneral animates open,
		// and passes finishFragment as the callback to run afterwards.
		getView().findViewById(R.id.ficha_equipo_iv_cerrar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<View> views = new ArrayList<View>();
				views.add(getView().findViewById(R.id.ficha_equipo_rl_lineas));
				views.add(getView().findViewById(R.id.ficha_equipo_rl_header));
				views.add(getView().findViewById(R.id.ficha_equipo_ll_selector));
				views.add(getView().findViewById(R.id.ficha_equipo_sv));
				
				DialogsAnimations.showCloseStepsPopup(views, new Runnable() {
					@Override
					public void run() {
						miInterfaz.finishFragment();
					}
				});
			}
		});
	}

	/**
	 * Builds the General tab from user. It adds a games block (the own team's version also shows
	 * the next reward milestone), the financial block, drinks for the own team only, and the
	 * challenge row for a rival. Each block is inflated against the inner list and attached with
	 * addView once its fields are set.
	 */
	private void loadGeneral() {
		setTabActive(0); 
		
		// container is still null before onActivityCreated; in that case nothing is built, but the
		// tab is still highlighted.
		if (container != null) {
			container.removeAllViews();
			
			View general = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general, container, false);
			// If Layer.inflar returns null, nothing is added and the container stays empty after
			// removeAllViews.
			if (general != null) {
				Functions.setShieldTeam(id_franquicia, (ImageView) general.findViewById(R.id.inc_ficha_equipo_general_iv_shield), getActivity().getApplicationContext());
				
				// Contenedor de games
				if (!rival) {
					// Own-team games block: win totals from "ret_ganados", "ret_victxdia" and
					// "ret_racha", plus the "hito" milestone's title, description and cash reward.
					// It reads user.optJSONObject("hito") without a null check.
					View vGame = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_games_propio, (LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor), false);
					if (vGame != null) {
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo)).setText(Lang.get("ficha_equipo", "partidos"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo2)).setText(Lang.get("ficha_equipo", "proxima_recompensa"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_total_vic)).setText(Lang.get("ficha_equipo", "total_ganados"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_today_vic)).setText(Lang.get("ficha_equipo", "ganados_hoy"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_seguidas)).setText(Lang.get("ficha_equipo", "racha_ganados"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_premio)).setText(Lang.get("ficha_equipo", "premio"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_total_vic)).setText(Functions.formatearNumero(user.optInt("ret_ganados")));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_today_vic)).setText(Functions.formatearNumero(user.optInt("ret_victxdia")));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_seguidas)).setText(Functions.formatearNumero(user.optInt("ret_racha")));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_hito_titulo)).setText(user.optJSONObject("hito").optString("titulo"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_hito_desc)).setText(user.optJSONObject("hito").optString("descripcion"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_premio)).setText(Functions.formatearNumero(user.optJSONObject("hito").optInt("cash")));
						
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo2)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_total_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_today_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_seguidas)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_premio)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_total_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_today_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_seguidas)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_hito_titulo)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_hito_desc)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_premio)).setTypeface(fontFactory.getCondensedFont());
						
						// The milestone image URL is built from the CDN base, the img_cab string
						// resource, a dot and the milestone's "imagen" value. A fade-in animation
						// is passed along with it.
						ImageDownloader.setImageCache(Config.config_cdn_base_url+ getResources().getString(R.string.img_cab) + "." +user.optJSONObject("hito").optString("imagen"), (ImageView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_iv_hito), AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
						
						
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo2)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
						
						((LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vGame);
					}
				}
				else {
					// Rival games block: the same three win counters, without the milestone reward
					// section.
					View vGame = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_games_rival, (LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor), false);
					if (vGame != null) {
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_titulo)).setText(Lang.get("ficha_equipo", "partidos"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_total_vic)).setText(Lang.get("ficha_equipo", "total_ganados"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_today_vic)).setText(Lang.get("ficha_equipo", "ganados_hoy"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_seguidas)).setText(Lang.get("ficha_equipo", "racha_ganados"));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_total_vic)).setText(Functions.formatearNumero(user.optInt("ret_ganados")));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_today_vic)).setText(Functions.formatearNumero(user.optInt("ret_victxdia")));
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_seguidas)).setText(Functions.formatearNumero(user.optInt("ret_racha")));
						
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_total_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_today_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_seguidas)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_total_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_today_vic)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_seguidas)).setTypeface(fontFactory.getCondensedFont());
						
						((TextView) vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));

						((LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vGame);
					}
				}
				
				// Contenedor financial
				View vFinancial = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_financial, (LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor), false);
				// Cash ("presupuesto") is shown in both modes. The bank figure is replaced by
				// textoOculto for a rival.
				if (vFinancial != null) {
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_titulo)).setText(Lang.get("ficha_equipo", "area_financiera"));
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_cash)).setText(Lang.get("comun", "cash"));
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_banco)).setText(Lang.get("seccion", "banco"));
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_cash)).setText(Functions.formatearNumero(user.optInt("presupuesto")));
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_banco)).setText(rival ? textoOculto : Functions.formatearNumero(user.optInt("banco")));
					
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_cash)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_banco)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_cash)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_banco)).setTypeface(fontFactory.getCondensedFont());
					
					((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
					((LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vFinancial);
					
					// The "get more" link is removed for a rival. For the own team it opens
					// EscudosCash with IS_ESCUDOS set to false in its arguments.
					if (rival)
						((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setVisibility(View.GONE);
					else {
						((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setText(Lang.get("ficha_equipo", "conseguir_mas"));
						((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setTypeface(fontFactory.getCondensedFont());
						
						((TextView) vFinancial.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								EscudosCash ec = new EscudosCash();
								Bundle b = new Bundle();
								b.putBoolean(EscudosCash.IS_ESCUDOS, false);
								ec.setArguments(b);
								miInterfaz.cambiarDeFragment(ec);
							}
						});
					}
				}
				
				// The drinks block is built only for the own team. This is also why
				// reloadCashAndDrinks finds no drinks view in rival mode.
				if (!rival) {
					// Contenedor drinks
					View vBebidas = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_drinks, (LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor), false);
					if (vBebidas != null) {
						((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_conseguir)).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Finishes this screen first, then switches to the Tienda
								// fragment.
								miInterfaz.finishFragment();
								miInterfaz.cambiarDeFragment(new Tienda());
							}
						});

						// "manten_ef" is the number shown next to the drink icon. Above 0, it
						// shows the lit icon and, for example, "x3" for a value of 3. At 0 or
						// below, or when the key is missing, it shows the off icon and the
						// no-drinks message.
						if (user.optInt("manten_ef") > 0) {
							((ImageView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_iv_drink)).setImageResource(R.drawable.icon_drink_on_fichaequipo_android);
							((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_num)).setText("x" + Functions.formatearNumero(user.optInt("manten_ef")));
							((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_conseguir)).setText(Lang.get("ficha_equipo", "conseguir_mas"));
						}
						else {
							((ImageView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_iv_drink)).setImageResource(R.drawable.icon_drink_off_fichaequipo_android);
							((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_num)).setText(Lang.get("ficha_equipo", "no_bebidas"));
							((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_conseguir)).setText(Lang.get("ficha_equipo", "conseguir"));
						}

						((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_conseguir)).setTypeface(fontFactory.getCondensedFont());
						
						((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_titulo)).setText(Lang.get("ficha_equipo", "bebidas_isotonicas"));
						((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vBebidas.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
						
						((LinearLayout) general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vBebidas);
					}
				}

				// Contenedor de retar rival
				if (rival) {
					// Reveals the challenge row and shows the configured energy cost next to it.
					general.findViewById(R.id.inc_ficha_equipo_general_rl_retar).setVisibility(View.VISIBLE);
					((TextView) general.findViewById(R.id.inc_ficha_equipo_general_tv_retar)).setText(Lang.get("retos", "retar"));
					((TextView) general.findViewById(R.id.inc_ficha_equipo_general_tv_retar_cost)).setText(Config.config_coste_reto_energia + "");
					general.findViewById(R.id.inc_ficha_equipo_general_tv_retar).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Energy is checked locally before procesarPartido is called. For
							// example, with a cost of 5 and energy of 4 the no-energy error is
							// shown and no match is requested.
							if (Usuario.getInstance().getEnergia() < Config.config_coste_reto_energia) {
								loadErrorNoEnergia();
							} else {
								procesarPartido(id, server);
							}
						}
					});
				}
				else {
					// Own team: the challenge button is hidden.
					general.findViewById(R.id.inc_ficha_equipo_general_tv_retar).setVisibility(View.GONE);
				}
				
				// Si la vista aun no se ha mostrado, la mostramos con una animacion
				if (getView().getVisibility() == View.INVISIBLE) {
					// Only the first General build reveals the screen, because later builds find
					// it already visible. Posting defers the reveal until general has been added
					// to the container below. Visibility is switched first so the animated views
					// can be seen.
					general.post(new Runnable() {
						@Override
						public void run() {
							getView().setVisibility(View.VISIBLE);
							
							ArrayList<View> views = new ArrayList<View>();
							views.add(getView().findViewById(R.id.ficha_equipo_rl_lineas));
							views.add(getView().findViewById(R.id.ficha_equipo_rl_header));
							views.add(getView().findViewById(R.id.ficha_equipo_ll_selector));
							views.add(getView().findViewById(R.id.ficha_equipo_sv));
							DialogsAnimations.showOpenStepsPopup(views);
						}
					});
				}
				
				// Added after the reveal has been posted. The posted runnable runs later, by which
				// point general is in the container.
				container.addView(general);
				
				// Para el caso de que quieras ir a ver una parte en concreto. Only once: later
				// General builds (tab taps, reloads) stay on General.
				if (sectionToLoadOnStartup == 1)
					loadJugadores();
				else if (sectionToLoadOnStartup == 2)
					loadEquipamientos();
				sectionToLoadOnStartup = 0;
			}
		}
	}
	
	/**
	 * Parses the roster from receivedData rather than from user, so it reflects whichever reply
	 * was stored last. It clears plantilla and the counters first, so repeated calls do not
	 * double-count. If the roster object is missing, plantilla, the counters and idOnFire stay as
	 * they were.
	 */
	public void loadPlantilla() {
		JSONObject jg = receivedData.optJSONObject("datos").optJSONObject("usuario").optJSONObject("plantilla");
		
		if (jg != null) {
			plantilla.clear();
			numCatcher = numPitcher = numInfielders = numOutfielders = 0;
			
			int maxTV = 0;

			// Walks the roster object's keys. Each value is one player object, and each key is
			// used only for the lookup.
			Iterator<?> it = jg.keys();
			while (it.hasNext()) {
				String k = (String) it.next();

				Jugador j = new Jugador(jg.optJSONObject(k));
				
				// Los jugadores del banquillo cuentan la mitad para elegir el jugador "on fire"
				if (j.getId_pos_campo() != Constant.BaseballerFieldPos.BENCH.ordinal() && j.getPlayerValue()> maxTV) {
					idOnFire = j.getIdJugador();
					maxTV = j.getPlayerValue();
				}
				else if (j.getId_pos_campo() == Constant.BaseballerFieldPos.BENCH.ordinal() && j.getPlayerValue()/2 > maxTV) {
					idOnFire = j.getIdJugador();
					maxTV = j.getPlayerValue()/2;
				}
				
				// A player whose position matches none of the four constants is still added to
				// plantilla, but to no counter.
				if (j.getPosicion() == Jugador.CATCHER)
					numCatcher ++;
				else if (j.getPosicion() == Jugador.PITCHER)
					numPitcher ++;
				else if (j.getPosicion() == Jugador.INFIELDER)
					numInfielders ++;
				else if (j.getPosicion() == Jugador.OUTFIELDER)
					numOutfielders ++;

				// Every parsed player is kept, whatever their position or state, so
				// plantilla.size() is the full roster count shown in the roster tab.
				plantilla.add(j);
			}
		}
	}

	/**
	 * Builds the roster tab from plantilla and the counters without sending a request. The header
	 * shows the roster size against Usuario's limit, for example "23/25" followed by the localized
	 * word for players. Each position grid is set to expanded, so it grows to its full height
	 * inside the outer ScrollView.
	 */
	public void loadJugadores() {
		setTabActive(1); 
		
		if (container != null) {
			container.removeAllViews();

			View jugadores = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_plantilla, container, false);
			if (jugadores != null) { 
				catcherAdapter.clear();
				// add keeps only the players whose getPosicion equals 1 and sorts them with
				// ComparadorFantasyPoints. Codes 2, 3 and 4 below fill the other three grids the
				// same way.
				catcherAdapter.add(1);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_catchers)).setAdapter(catcherAdapter);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_catchers)).setExpanded(true);
				
				pitcherAdapter.clear();
				pitcherAdapter.add(2);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_pitchers)).setAdapter(pitcherAdapter);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_pitchers)).setExpanded(true);
				
				infieldersAdapter.clear();
				infieldersAdapter.add(3);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_infielders)).setAdapter(infieldersAdapter);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_infielders)).setExpanded(true);
				
				outfieldersAdapter.clear();
				outfieldersAdapter.add(4);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_outfielders)).setAdapter(outfieldersAdapter);
				((ExpandableHeightGridView)jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_gv_outfielders)).setExpanded(true);
				
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_catchers)).setText(Lang.get("comun", "catchers"));
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_pitchers)).setText(Lang.get("comun", "pitchers"));
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_infielders)).setText(Lang.get("comun", "infielders"));
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_outfielders)).setText(Lang.get("comun", "outfielders"));
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_jugadores)).setText(plantilla.size() + "/" + Usuario.getInstance().getMax_jugadores_plantilla() + " " + Lang.get("comun", "jugadores"));
				
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_catchers)).setText(numCatcher + "");
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_pitchers)).setText(numPitcher + "");
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_infielders)).setText(numInfielders + "");
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_outfielders)).setText(numOutfielders + "");
				
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_catchers)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_pitchers)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_infielders)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_outfielders)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_jugadores)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_catchers)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_pitchers)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_infielders)).setTypeface(fontFactory.getCondensedFont());
				((TextView) jugadores.findViewById(R.id.inc_ficha_equipo_plantilla_tv_num_outfielders)).setTypeface(fontFactory.getCondensedFont());
				
				// Attached only after all four grids and labels are filled.
				container.addView(jugadores);
			}
		}
	}
	
	/**
	 * Builds the equipment tab. A rival gets a not-allowed message instead of the list. For the
	 * own team, the equipment array is read from receivedData, an empty array shows the
	 * no-equipment message, and otherwise the grid and the overall bonus total are shown.
	 */
	private void loadEquipamientos() {
		setTabActive(2); 
		
		if (container != null) {
			container.removeAllViews();
			
			View vEquipamientos = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_equipamientos, container, false);
			if (vEquipamientos != null) {
				if (rival) {
					vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_equip).setVisibility(View.GONE);
					vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip).setVisibility(View.VISIBLE);
					((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip)).setText(Lang.get("ficha_equipo", "no_permitido"));
					((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip)).setTypeface(fontFactory.getCondensedFont());
				}
				else {
					JSONArray equipamientos = null;

					// Emptied before reading, so the grid never keeps items from an earlier reply.
					equipAdapter.clear();
					if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("usuario")!=null){
						equipamientos = receivedData.optJSONObject("datos").optJSONObject("usuario").optJSONArray("equipamientos");
					}

					// Returning here skips container.addView, so the tab area stays blank after
					// removeAllViews when the reply has no equipment array.
					if (equipamientos == null)
						return;
					
					if (equipamientos.length() == 0) {
						vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_equip).setVisibility(View.GONE);
						vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip).setVisibility(View.VISIBLE);
						((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip)).setText(Lang.get("ficha_equipo", "no_equipamientos"));
						((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip)).setTypeface(fontFactory.getCondensedFont());
					}
					else {
						// Has to run before the total is displayed below, because it recomputes
						// sumaTotalEquipamientos from this array and plantilla.
						equipAdapter.add(equipamientos);
						
						vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_equip).setVisibility(View.VISIBLE);
						vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip).setVisibility(View.GONE);
						
						((ExpandableHeightGridView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_lista)).setAdapter(equipAdapter);
						((ExpandableHeightGridView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_lista)).setExpanded(true);
						
						((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_num_total)).setText(Functions.formatearNumero(sumaTotalEquipamientos));
						((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_total)).setText(Lang.get("retos", "total_bonus_equipamientos"));
						((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_num_total)).setTextColor(Functions.getColorPrincipalTeam());
						((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_num_total)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_total)).setTypeface(fontFactory.getCondensedFont());
					}
				}
				
				// Reached for a rival, for an empty list and for a filled list alike.
				container.addView(vEquipamientos);
			}
		}
	}
	
	/**
	 * Sells a player after confirmation. Only a free player who is not training reaches the
	 * confirm dialog. Any other state gets an alert whose message names the reason.
	 */
	@Override
	public void venderJugador(final int viewId, final Jugador j) {
		if (j.getEstado_jugador() == Jugador.LIBRE && !j.isEntrenando()){
			View confirma = DialogController.createViewConfirm(getActivity(), "", Lang.get("ficha_equipo", "vender_pregunta").replace("$$$", j.getNombre()), 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new OnClickListener() {

				@Override
				public void onClick(View v) {
			
					// Dismisses the confirmation dialog before the sale request is sent.
					miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
	
					Runnable rVender = new Runnable() {
						public void run() {
							// On an error reply, receivedData is put back to lastReceivedData, so
							// later tab rebuilds read the previous team data instead of the error
							// reply.
							if (ErrorManager.getInstance().check(receivedData)) {
								receivedData = lastReceivedData;
							}
							
							else {
								// Logs a design event only when GameAnalytics is enabled in
								// Config.
								if (Config.config_gameanalytics_abierto)
									GameAnalytics.newDesignEvent("DespedirJugador", 1f);
								
								// Closes the layer whose id was passed in as viewId.
								miInterfaz.removeLayerById(viewId);
	
								// loadDatos returns at once. The two calls after it redraw the
								// roster tab from receivedData as it stands now. When the new data
								// reply arrives, its callback re-parses plantilla, copies the
								// roster into Usuario and shows the General tab again.
								loadDatos(true);
								loadPlantilla();
								loadJugadores();
							}
							
						}
					};
					
					ConnectToServerAsyncTask venderAT = new ConnectToServerAsyncTask();
					// The sale sends getId, not the getIdJugador value used for skins and the
					// on-fire flag. No failure callback is given, only rVender.
					venderAT.execute(new Connect_Holder("ficha_equipo.php", "op=vender&id_jugador=" + j.getId(), 2, null, rVender));
					
				}
			}
					, new OnClickListener() { 
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
	
						}
					});
			// The dialog is shown as a layer; both of its buttons remove it by its layout id.
			miInterfaz.setLayer(confirma);
		}
		else {
			// Falls back to a generic error message when the player's state matches none of the
			// cases below.
			String titulo = "", msg = Lang.get("error", "error_generico"), txtBtn = Lang.get("comun", "btn_aceptar");
			int msgSize = 0;
			OnClickListener onClickListener = new OnClickListener() { 
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
			    }
			};
	
			// Checked in this order, so a lined-up player gets the lined-up reason even if also
			// training. A free player with isEntrenando true falls through to the training
			// message.
			if (j.getEstado_jugador() == Jugador.TITULAR || j.getEstado_jugador() == Jugador.BANQUILLO)
				msg = Lang.get("error", "no_vender_alineado");
			else if (j.getEstado_jugador() == Jugador.ENTRENANDO || j.isEntrenando())
				msg = Lang.get("error", "no_vender_entrenando");
			else if (j.getEstado_jugador() == Jugador.MEJORANDO)
				msg = Lang.get("error", "no_vender_mejorando");
			else if (j.getEstado_jugador() == Jugador.TRABAJANDO)
				msg = Lang.get("error", "no_vender_trabajando");
				
			// The title stays empty and msgSize 0 is passed through to the alert unchanged.
			View v = DialogController.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener);
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Refreshes the cash, bank and drink figures from the Usuario singleton instead of the last
	 * reply. The views are looked up now, and any that the current tab lacks come back null and
	 * are skipped. For example, on the roster tab nothing changes, and for a rival there is no
	 * drinks view.
	 */
	public void reloadCashAndDrinks() {
		final TextView
			cashTv 	 = (TextView) getView().findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_cash),
			bancoTv	 = (TextView) getView().findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_banco),
			drinksTv = (TextView) getView().findViewById(R.id.inc_ficha_equipo_general_drinks_tv_num);

		// For a rival, the bank stays masked, just as in loadGeneral.
		final Runnable rUI = new Runnable() {
			public void run() {
				if (cashTv != null)
					cashTv.setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
				if (bancoTv != null)
					bancoTv.setText(rival ? textoOculto : Functions.formatearNumero(Usuario.getInstance().getBanco()));
				if (drinksTv != null)
					drinksTv.setText("x" + Functions.formatearNumero(Usuario.getInstance().getNumBotellas()));
			}
		};
		// Posted to the root view, so the text updates run through its message queue.
		getView().post(rUI);
	}
	

	
	/**
	 * Grid adapter for one position group. Its list is a filtered and sorted copy of plantilla,
	 * built by add.
	 */
	private class JugadorAdapter extends BaseAdapter {
		private List<Jugador> list = new ArrayList<Jugador>();
	
		public void clear() {
			list.clear();
		}
		
		/**
		 * Stays 0 until add has been called.
		 */
		public int getCount() {
			return list.size();
		}

		public Jugador getItem(int position) {
			return list.get(position);
		}

		/**
		 * Item ids are not used; every row reports 0.
		 */
		public long getItemId(int id) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup parent) {
			final Jugador j = list.get(position);
			ViewHolder vh;

			// A new row has its views looked up and its fonts set once, and the holder is stored
			// in the tag. A recycled row reuses that holder.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ficha_equipo_plantilla, parent, false);

				vh = new ViewHolder();
				
				vh.item_ficha_equipo_plantilla_iv_onfire = (ImageView) view.findViewById(R.id.item_ficha_equipo_plantilla_iv_onfire);
				vh.item_ficha_equipo_plantilla_tv_level = (TextView) view.findViewById(R.id.item_ficha_equipo_plantilla_tv_level);
				vh.item_ficha_equipo_plantilla_tv_num_level = (TextView) view.findViewById(R.id.item_ficha_equipo_plantilla_tv_num_level);
				vh.item_ficha_equipo_plantilla_v_jugador = view.findViewById(R.id.item_ficha_equipo_plantilla_rl_jugador);
				vh.item_ficha_equipo_plantilla_tv_nombre = (TextView) view.findViewById(R.id.item_ficha_equipo_plantilla_tv_nombre);
				vh.item_ficha_equipo_plantilla_tv_equipo = (TextView) view.findViewById(R.id.item_ficha_equipo_plantilla_tv_equipo);
				vh.item_ficha_equipo_plantilla_ll_contenedor = (LinearLayout) view.findViewById(R.id.item_ficha_equipo_plantilla_ll_contenedor);
				vh.iconAlineado = view.findViewById(R.id.iconAlineado);
				
				vh.item_ficha_equipo_plantilla_tv_level.setTypeface(fontFactory.getCondensedFont());
				vh.item_ficha_equipo_plantilla_tv_num_level.setTypeface(fontFactory.getCondensedFont());
				vh.item_ficha_equipo_plantilla_tv_nombre.setTypeface(fontFactory.getCondensedFont());
				vh.item_ficha_equipo_plantilla_tv_equipo.setTypeface(fontFactory.getCondensedFont());

				view.setTag(vh);
			}
			else {
				vh = (ViewHolder) view.getTag();
			}

			// Loads the player's skin using getIdJugador and this screen's franchise.
			DownloadSkinPlayer.setSkinJugador(vh.item_ficha_equipo_plantilla_v_jugador, j.getIdJugador(), id_franquicia);
			vh.item_ficha_equipo_plantilla_tv_equipo.setText(j.getEquipoSiglas());
			vh.item_ficha_equipo_plantilla_tv_level.setText(Lang.get("comun", "nivel"));
			// The full name is upper-cased, for example "JOHN SMITH".
			vh.item_ficha_equipo_plantilla_tv_nombre.setText((j.getNombre() + " " + j.getApellido()).toUpperCase());
			vh.item_ficha_equipo_plantilla_tv_num_level.setText(Functions.formatearNumero(j.getNivel()));
			
			// Only the player whose id equals idOnFire shows the flame. Both branches set
			// visibility because rows are recycled.
			if (j.getIdJugador() == idOnFire)
				vh.item_ficha_equipo_plantilla_iv_onfire.setVisibility(View.VISIBLE);
			else
				vh.item_ficha_equipo_plantilla_iv_onfire.setVisibility(View.GONE);
			
			// Only starters show the lined-up icon. INVISIBLE keeps the icon's space in the row,
			// unlike GONE.
			if (j.getEstado_jugador() == Jugador.TITULAR)
				vh.iconAlineado.setVisibility(View.VISIBLE);
			else
				vh.iconAlineado.setVisibility(View.INVISIBLE);

			int colorTeam = Functions.getColorPrincipalTeam(id_franquicia);
			
			// Both listeners are bound again on every call, because a recycled row may now show a
			// different player. The touch listener takes the team colour.
			view.findViewById(R.id.item_ficha_equipo_plantilla_ll_contenedor).setOnTouchListener(new PlayerTouchListener(colorTeam));
			view.findViewById(R.id.item_ficha_equipo_plantilla_ll_contenedor).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A rival's row opens the normal player sheet, and an own-team row opens the
					// roster variant. Both pass this fragment along.
					if (rival)
						DialogController.createFichaJugador(id_franquicia, DialogController.FICHA_JUGADOR_NORMAL, j, FichaEquipo.this);
					else
						DialogController.createFichaJugador(id_franquicia, DialogController.FICHA_JUGADOR_PLANTILLA, j, FichaEquipo.this);
				}
			});

			return view;
		}
		
		/**
		 * Replaces the list with the players whose position equals the given code, then sorts them
		 * with ComparadorFantasyPoints. It does not notify observers; loadJugadores sets the
		 * adapter again after calling it.
		 */
		public void add(int posicion) {
			list.clear();

			for (Jugador j : plantilla) {
				if (j.getPosicion() == posicion)
					list.add(j);
			}
			
			Collections.sort(list, new Functions.ComparadorFantasyPoints());
		}



		/**
		 * Caches the row's views so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			View item_ficha_equipo_plantilla_v_jugador;
			LinearLayout item_ficha_equipo_plantilla_ll_contenedor;
			ImageView item_ficha_equipo_plantilla_iv_onfire;
			TextView item_ficha_equipo_plantilla_tv_level,
					item_ficha_equipo_plantilla_tv_num_level,
					item_ficha_equipo_plantilla_tv_nombre,
					item_ficha_equipo_plantilla_tv_equipo;
					View iconAlineado;
		}
		
	}

	
	/**
	 * Grid adapter for the own team's equipment. add parses the JSON array and also computes the
	 * overall bonus, which is kept in the fragment field.
	 */
	private class EquipamientoAdapter extends BaseAdapter {
		private List<Equipamiento> list = new ArrayList<Equipamiento>();

		public int getCount() {
			return list.size();
		}
		
		public void clear(){
			list.clear();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// The list is filled only through add; getItem is not used by this adapter's rows.
			final Equipamiento e = list.get(position);
			ViewHolder vh;

			// Same holder pattern as JugadorAdapter: views are looked up and fonts set only when a
			// row is first inflated.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_retos_equipamiento, parent, false);

				vh = new ViewHolder();
				vh.item_retos_equipamiento_iv = (ImageView) view.findViewById(R.id.item_retos_equipamiento_iv);
				vh.item_retos_equipamiento_tv_nombre = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_nombre);
				vh.item_retos_equipamiento_iv_position = (ImageView) view.findViewById(R.id.item_retos_equipamiento_iv_position);
				vh.item_retos_equipamiento_tv_suma_value = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_suma_value);
				vh.item_retos_equipamiento_tv_total_value = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_total_value);
				vh.item_retos_equipamiento_tv_partidos = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_partidos);
				
				vh.item_retos_equipamiento_tv_nombre.setTypeface(fontFactory.getCondensedFont());
				vh.item_retos_equipamiento_tv_suma_value.setTypeface(fontFactory.getCondensedFont());
				vh.item_retos_equipamiento_tv_total_value.setTypeface(fontFactory.getCondensedFont());
				vh.item_retos_equipamiento_tv_partidos.setTypeface(fontFactory.getCondensedFont());

				view.setTag(vh);
			}
			else {
				vh = (ViewHolder) view.getTag();
			}

			// Item image URL built like the milestone image, with the shop's default image passed
			// as the fallback option.
			ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab) + "." + e.getImagen(), vh.item_retos_equipamiento_iv, AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in), ImageOptions.getInstance().getImageTiendaGeneralDefault());

			
			// Per-item bonus: the item's team value for each matching starter and half of it,
			// rounded down, for each matching bench player. Position 0 matches every player. For
			// example, value 10 at position 0 with 9 starters and 3 bench players gives 9*10 + 3*5
			// = 105; a value of 11 would count 5 per bench player.
			int sumaEquip = 0;

			for (Jugador j : plantilla) {
				if (j.getPosicion() == e.getPosicion() || e.getPosicion() == 0) {
					if (j.getEstado_jugador() == Jugador.TITULAR)
						sumaEquip += e.getTeam_value();
					else if (j.getEstado_jugador() == Jugador.BANQUILLO)
						sumaEquip +=  e.getTeam_value() / 2;
				}
			}
			
			vh.item_retos_equipamiento_tv_nombre.setText(e.getNombre());
			// The position icon comes from Functions.getIdImgPosTienda for the item's position
			// code.
			vh.item_retos_equipamiento_iv_position.setImageResource(Functions.getIdImgPosTienda(e.getPosicion()));
			vh.item_retos_equipamiento_tv_suma_value.setText( "+" + e.getTeam_value());
			vh.item_retos_equipamiento_tv_total_value.setText(Functions.formatearNumero(sumaEquip));
			vh.item_retos_equipamiento_tv_total_value.setTextColor(Functions.getColorPrincipalTeam());
			// Shows how many matches the item stays valid, for example "(3 Matches)" with the
			// localized word.
			vh.item_retos_equipamiento_tv_partidos.setText("(" + Functions.formatearNumero(e.getPartidos_valido()) + " " + Lang.get("comun", "partidos") + ")");

			return view;
		}

		/**
		 * Replaces the list and resets the total before summing, so calling it again does not
		 * accumulate.
		 */
		public void add(JSONArray equip) {
			list.clear();
			sumaTotalEquipamientos = 0;

			for (int i=0; i<equip.length(); i++) {
				Equipamiento e = new Equipamiento(equip.optJSONObject(i), false, false, false);
				for (Jugador j : plantilla) {
					if (j.getPosicion() == e.getPosicion() || e.getPosicion() == 0) {
						// Unlike the per-row figure in getView, this total also counts at full
						// value any matching player whose field position id is 6. The overall
						// total can therefore differ from the sum of the row figures.
						if (j.getEstado_jugador() == Jugador.TITULAR || j.getId_pos_campo() == 6)
							sumaTotalEquipamientos += e.getTeam_value();
						else if (j.getEstado_jugador() == Jugador.BANQUILLO)
							sumaTotalEquipamientos += e.getTeam_value() / 2;
					}
				}
				
				// Every array entry is listed, even an item that matches no player and adds
				// nothing.
				list.add(e);
			}
		}

		/**
		 * Caches the row's image and text views for recycling.
		 */
		private class ViewHolder {
			ImageView item_retos_equipamiento_iv, item_retos_equipamiento_iv_position;
			TextView item_retos_equipamiento_tv_nombre, item_retos_equipamiento_tv_suma_value, item_retos_equipamiento_tv_total_value, item_retos_equipamiento_tv_partidos;
		}
		
	}

}
