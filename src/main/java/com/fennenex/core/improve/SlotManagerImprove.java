/*
 * Runs the player-improvement slots screen: it finds the squad players already in the improving
 * state, shows one slot per gap, and opens the layers for picking a player and previewing an
 * improvement. _playersImprove and _gaps share one index, so slot i always shows
 * _playersImprove[i], and that array is what speedUpImprove and showLevelUp search by player id.
 * Confirming a preview sends a request to the server, and only when the reply passes the error
 * check is the player placed into the chosen gap. The constructor must run before showGaps, and
 * showGaps before any call that touches _gaps.
 */
package com.fennenex.core.improve;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.UpdateSlotsListener;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the UpdateSlotsListener for its slots, so each of them can ask it to refresh every
 * gap.
 */
public class SlotManagerImprove implements UpdateSlotsListener{

	/**
	 * Stays null until showGaps runs, so speedUpImprove, showLevelUp and the improve confirmation
	 * all need showGaps to have been called first.
	 */
	List<SlotImprove>	_gaps;
	/**
	 * A player waiting to be previewed as soon as this screen is built; it is static so it can be
	 * set before any instance exists, and the delayed task in getPlayersImprove clears it so it is
	 * shown only once.
	 */
	private static Jugador		_playerFromFichaJugador = null;

	/**
	 * Parallel to filtros_on and filtros_off, one entry per filter tab; the first four tabs start
	 * on and the fifth starts off, and the same array object is handed to the adapter on each
	 * refresh.
	 */
	private boolean[] filtros =			{true, true, true, true, false};
	private int[] filtros_on =			{R.drawable.tab_c_on_android, R.drawable.tab_p_on_android, R.drawable.tab_if_on_android, R.drawable.tab_of_on_android, R.drawable.tab_actives_on_android};
	private int[] filtros_off =			{R.drawable.tab_c_off_android, R.drawable.tab_p_off_android, R.drawable.tab_if_off_android, R.drawable.tab_of_off_android, R.drawable.tab_actives_off_android};
	
	private ImproveFragment _improveFragment;
	/**
	 * Holds NUMBER_OF_GAPS entries, with null for an empty gap; improving players are packed from
	 * index 0 in squad-list order.
	 */
	private Jugador[] _playersImprove;
	private ImproveXML _improveXML;

	private PlayerSelectorImproveAdapter _playerSelectorAdapter;

	/**
	 * getPlayersImprove runs before _improveXML is set. It may post the delayed preview, which
	 * only needs _improveFragment.
	 */
	public SlotManagerImprove(ImproveXML xml, ImproveFragment improveFragment) {		
		this._improveFragment = improveFragment;
		_playersImprove = this.getPlayersImprove();
		this._improveXML = xml;
		_playerSelectorAdapter = new PlayerSelectorImproveAdapter(this, improveFragment);
	}
	
	/**
	 * Builds one slot per gap, each bound to its index, so slot i shows _playersImprove[i]. It
	 * reads rl_1_gap..rl_5_gap from _improveXML, so it needs the constructor to have finished
	 * first.
	 */
	public void showGaps() {
		SlotImprove.cleanStaticsReferences();
		_gaps = new ArrayList<SlotImprove>(SlotImprove.NUMBER_OF_GAPS);
		_gaps.add(new SlotImprove(_improveFragment, _playersImprove[0], this, _improveXML.rl_1_gap, 0, this));
		_gaps.add(new SlotImprove(_improveFragment, _playersImprove[1], this, _improveXML.rl_2_gap, 1, this));  
		_gaps.add(new SlotImprove(_improveFragment, _playersImprove[2], this, _improveXML.rl_3_gap, 2, this));
		_gaps.add(new SlotImprove(_improveFragment, _playersImprove[3], this, _improveXML.rl_4_gap, 3, this));
		_gaps.add(new SlotImprove(_improveFragment, _playersImprove[4], this, _improveXML.rl_5_gap, 4, this));
	}

	/**
	 * Scans the squad and packs the players whose state equals Jugador.MEJORANDO into the lowest
	 * indexes. If three players are improving, they fill indexes 0 to 2 and counter ends at 3, the
	 * first free gap.
	 */
	private Jugador[] getPlayersImprove() {
		List<Jugador> players = Usuario.getInstance().getListaPlantilla();
		final Jugador[] playersImprove = new Jugador[SlotImprove.NUMBER_OF_GAPS];
		int counter = 0;
		for ( int i = 0; i < players.size(); i++) {
			Jugador player = players.get(i);
			// 3: player currently being improved
			if(player.getEstado_jugador() == Jugador.MEJORANDO) {
				playersImprove[counter] = player;
				counter++;
			}
		}
		// Kept in a final copy because the delayed Runnable can only capture effectively final
		// locals; it is the gap index the queued preview targets.
		final int auxCounter = counter;
		// A preview is scheduled only if a player is queued and the number of improving players is
		// below the trainer's improve-gap count, so a full set of gaps leaves the queued player in
		// place.
		if(_playerFromFichaJugador != null && counter < Empleados.getSegundoEntrenadorEmp().getHuecosMejora()) {
			// The preview opens 2500 ms later on the thread that built the Handler; by then the
			// constructor has finished and _improveXML is set.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					Jugador queuedPlayer = _playerFromFichaJugador;
					// The field is read and cleared before the preview is built, so a second
					// scheduled task finds null and returns without opening another preview.
					if (queuedPlayer == null) return;
					_playerFromFichaJugador = null;
					toImprovePreview(auxCounter, queuedPlayer);
				}
			}, 2500); 
		}
		return playersImprove;
	}

	/**
	 * Finds the gap whose player has the same id and forwards the call to that slot only; if no
	 * gap matches, nothing happens.
	 */
	public void speedUpImprove(Jugador player) {
		for ( int i = 0; i < SlotImprove.NUMBER_OF_GAPS; i++ ) {
			if (_playersImprove[i] != null && _playersImprove[i].getId() == player.getId()) {
				_gaps.get(i).speedUpImprove();
				break;
			}
		}
	}

	/**
	 * Uses the same id lookup as speedUpImprove, so a player must have been recorded in
	 * _playersImprove to receive the level-up display.
	 */
	public void showLevelUp(Jugador player) {
		for ( int i = 0; i < SlotImprove.NUMBER_OF_GAPS; i++ ) {
			if (_playersImprove[i] != null && _playersImprove[i].getId() == player.getId()) {
				_gaps.get(i).showLevelUp();
				break;
			}
		}
	}

	/**
	 * Queues a player for getPlayersImprove to preview; passing null cancels a queued preview that
	 * has not yet run.
	 */
	public static void setPlayerFromFichaJugador( Jugador playerFromFichaJugador ) {
		SlotManagerImprove._playerFromFichaJugador = playerFromFichaJugador;
	}

	void toHireEmployeeFragment() {
		_improveFragment.miInterfaz.cambiarDeFragment(new ContratarEmpleado(Constant.EMPLEADO_ENTRENADOR));
	}

	/**
	 * Opens the preview for oldPlayer aimed at gap positionGap; that index later becomes the
	 * server position positionGap+1 and the slot that receives the player.
	 */
	public void toImprovePreview(int positionGap, Jugador oldPlayer){
		showPreview(oldPlayer, positionGap);
	}

	/**
	 * Builds the player-picker layer for gap posHueco. The shared adapter is pointed at that gap
	 * and emptied first, and it is filled only after the opening animation ends.
	 */
	void loadPlayerSelector(int posHueco, boolean showPreview) {
		final View v = Layer.inflar(_improveFragment.getActivity(), R.layout.inc_selector_general, null, false);
		if(v!=null){
			// The layer's id is set to its layout id so the close button and the improve
			// confirmation can both remove it with removeLayerById.
			v.setId(R.layout.inc_selector_general);
			final AbstractFontFactory fontFactory = new RobotoFontFactory(v.getContext());
			// CONFIGURACION ADAPTADOR
			_playerSelectorAdapter.setPosHueco(posHueco);
			_playerSelectorAdapter.clear();
			// Filling the grid is put off until the open-steps animation reports that it has
			// finished.
			final Runnable onFinishOpeningRunnable = new Runnable() {
				@Override
				public void run() {
					_playerSelectorAdapter.populate();
				}
			};
			// Posted so that the animation starts after the view has been attached and laid out.
			v.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.ayuda_rl_lineas));
					views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
					views.add(v.findViewById(R.id.inc_selector_ll_grid));
					DialogsAnimations.showOpenStepsPopupWithListener(views,
							onFinishOpeningRunnable);
				}
			});
			// CERRAR INFO
			v.findViewById(R.id.ayuda_iv_cerrar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv)
				{
					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.ayuda_rl_lineas));
					views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
					views.add(v.findViewById(R.id.inc_selector_ll_grid));
					DialogsAnimations.showCloseStepsPopup(views, new Runnable() {
						@Override
						public void run() {
							// The layer is removed only after the closing animation finishes, so
							// the views stay on screen while they animate out.
							_improveFragment.miInterfaz.removeLayerById(R.layout.inc_selector_general);
						}
					});
				}
			});
			// FOTO ENTRENADOR
			int level = Empleados.getSegundoEntrenadorEmp().getNivel();
			ImageDownloader.setImageEmployed( (ImageView)v.findViewById(R.id.iv_employee), Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());
			// TEXTOS
			((TextView)v.findViewById(R.id.inc_selector_jugadores_tv_elegir)).setText(Lang.get("mejorar", "selecciona_jugador"));
			((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setText(Lang.get("seccion", "mejorar_jugador"));
			((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
			((View)v.findViewById(R.id.ayuda_rl_lineas)).setBackgroundColor(Functions.getColorPrincipalTeam());
			((TextView)v.findViewById(R.id.inc_selector_jugadores_tv_elegir)).setTypeface(fontFactory.getCondensedFont());
			((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setTypeface(fontFactory.getCondensedFont());

			loadFilterListeners(v);
			
			// CONFIGURACION GRID
			GridView playerGrid = (GridView)v.findViewById(R.id.inc_selector_general_gv);
			playerGrid.setAdapter(_playerSelectorAdapter);
			// With both flags set to true, the image loader pauses loading while the grid scrolls
			// and while it flings, then resumes when scrolling stops.
			playerGrid.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
			playerGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
			// PONEMOS LA CAPA
			_improveFragment.miInterfaz.setLayer(v);
		}
	}

	/**
	 * Builds the before-and-after preview layer for player j. As with the selector, it uses the
	 * layout id as the view id so that it can be removed later.
	 */
	private void showPreview(final Jugador j, final int positionGap){
		final View v = Layer.inflar(_improveFragment.getActivity(), R.layout.inc_improve_preview, null, false);
		if(v!=null){
			v.setId(R.layout.inc_improve_preview);
			v.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.ayuda_rl_lineas));
					views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
					views.add(v.findViewById(R.id.inc_selector_rl_preview));
					views.add(v.findViewById(R.id.inc_selector_rl_body));
					DialogsAnimations.showOpenStepsPopup(views);
				}
			});
			// CERRAR INFO
			v.findViewById(R.id.ayuda_iv_cerrar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.ayuda_rl_lineas));
					views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
					views.add(v.findViewById(R.id.inc_selector_rl_preview));
					views.add(v.findViewById(R.id.inc_selector_rl_body));
					DialogsAnimations.showCloseStepsPopup(views, new Runnable() {
						@Override
						public void run() {
							_improveFragment.miInterfaz.removeLayerById(R.layout.inc_improve_preview);
						}
					});
				}
			});			
			// FOTO ENTRENADOR
			int level = Empleados.getSegundoEntrenadorEmp().getNivel();
			ImageDownloader.setImageEmployed( (ImageView)v.findViewById(R.id.iv_employee), Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());
			// TEXTOS
			loadTextosPreview(v,j);
			// DATA A CARTA JUGADOR
			loadDataPreview(v, j);
			// The improve button is wired last, once the texts and cards are filled in, and it
			// holds on to both j and positionGap for the server call.
			setListenersPreview(v, j, positionGap);
			// PONEMOS LA CAPA
			_improveFragment.miInterfaz.setLayer(v);
		}		
	}

	private void loadTextosPreview(View v, Jugador j){
		((TextView)v.findViewById(R.id.inc_selector_jugadores_tv_elegir)).setText("");
		((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setText(Lang.get("seccion", "mejorar_jugador"));
		((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
		((View)v.findViewById(R.id.ayuda_rl_lineas)).setBackgroundColor(Functions.getColorPrincipalTeam());
		// The shown name is the first name and surname in upper case, joined by a single space.
		String nombre = j.getNombre().toUpperCase()+" "+j.getApellido().toUpperCase();
		((TextView)v.findViewById(R.id.inc_selector_rl_preview_tv_playername)).setText(nombre);
		((TextView)v.findViewById(R.id.mejorar_jugador_preview_tv_mejorar)).setText(Lang.get("seccion", "mejorar_jugador"));
	}

	/**
	 * A tap on the improve button starts an asynchronous server request. The slot changes are made
	 * only in the callback, after the reply has passed ErrorManager's check.
	 */
	private void setListenersPreview(final View v, final Jugador j, final int positionGap){	
		// LISTENER BOTON MEJORA 
		v.findViewById(R.id.mejorar_jugador_preview_iv_mejorar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Runnable rMejora = new Runnable(){
					@Override
					public void run()
					{
						// If the check fails, receivedData is reset to lastReceivedData and the
						// callback returns, so neither layer is removed and no gap changes.
						if(ErrorManager.getInstance().check(_improveFragment.receivedData))
						{
							_improveFragment.receivedData = _improveFragment.lastReceivedData;
							return;
						}
						// Existing slots get a chance to refresh before the new player is placed,
						// and both layers are removed even if the preview was opened without the
						// selector.
						tryToUpdateGaps();
						_improveFragment.miInterfaz.removeLayerById(R.layout.inc_selector_general);
						_improveFragment.miInterfaz.removeLayerById(R.layout.inc_improve_preview);
						_gaps.get(positionGap).addPlayerToTrain(j);
						// Recording the player here lets speedUpImprove and showLevelUp find this
						// gap by id later.
						_playersImprove[positionGap] = j;
					}
				};
				CommonFragment.ConnectToServerAsyncTask mejoraAT = _improveFragment.new ConnectToServerAsyncTask();
				// The server counts positions from 1, so gap index 0 is sent as
				// posicion_mejorando=1.
				mejoraAT.execute(new Connect_Holder(
						"mejorar_jugador.php", "op=mejora&jugador="+j.getId()+"&posicion_mejorando="+(positionGap+1), 2, null, rMejora));
			}
		});		
	}

	/**
	 * Returns a percentage bonus for a level. Levels below 20 give 5*level-5, and from 20 on it is
	 * 10*level-100, so level 10 gives 45, level 19 gives 90, level 20 gives 100 and level 25 gives
	 * 150. The double is truncated toward zero when cast to int.
	 */
	private int getLevelMultiplierWithLevel(int level){
		int range = (int) (Math.floor((double)level/10) + 1);
		double tmp = 0.05;
		if(range >= 3){
			tmp = 0.1;
		}
		tmp *= level;
		if(range < 3)
			tmp -= 0.05;
		else 
			tmp -= 1;
		tmp *= 100;
		return (int) tmp;
	}

	/**
	 * Adds (101 - k/2) * k * base time for every k from level down to 1, with integer division for
	 * k/2. For level 2 this is 200*base + 101*base = 301*base, and level 0 gives 0. The recursion
	 * goes as deep as the level.
	 */
	private int getTotalTimeImprove(int level){
		if(level == 0)
			return 0;
		else 
			return ((101-(level/2))*level * Config.config_mejora_base_tiempos) + getTotalTimeImprove(level-1);
	}

	/**
	 * Fills both preview cards and starts their animations. It also changes j itself: it stores
	 * the time for reaching the next level as j's initial improve countdown and sets j's state to
	 * 0.
	 */
	private void loadDataPreview(final View v, final Jugador j){
		// TIEMPO Y TOTAL MEJORA
		long timeToImprove = getTotalTimeImprove(j.getNivel()+1);

		// SETEAMOS LA MEJORA EN EL JUGADOR (VA HACIENDO FALTA)
		j.setCountdown_mejora_inicial((int) timeToImprove);

		// MULTIPLICADORES
		int percAhora = getLevelMultiplierWithLevel(j.getNivel());
		// Both percentages come from getLevelMultiplierWithLevel: percAhora for the current level
		// and percDespues for the level after.
		int percDespues = getLevelMultiplierWithLevel(j.getNivel()+1);

		// The bonus points are the next-level percentage of the player's fantasy points. With
		// percDespues 150 and 200 points this gives 300, which is added to the three fantasy
		// components to get the after value.
		int newLevelPointing = (int)((double)percDespues / 100 * j.getPtos_fantasy());
		int playerValueDespues = j.getEf_fantasy() + j.getPtos_fantasy() + j.getVg_fantasy() + newLevelPointing;

		// TIEMPO
		((TextView)v.findViewById(R.id.mejorar_jugador_preview_tv_texto)).setText(Lang.get("mejorar", "tiempo_mejora"));
		((TextView)v.findViewById(R.id.mejorar_jugador_preview_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(timeToImprove));

		// MARCAMOS QUE ESTADO QUEDA PARA A NO ESTB EN LA LISTA <
		j.setEstado_jugador(0);

		// CARTA JUGADOR 1 - ANTES ////////////////////////////////////////////////
		final LinearLayout llAntes = (LinearLayout) v.findViewById(R.id.mejorar_jugador_preview_carta_jugador_antes);
		// MOSTRAMOS VALOR IZQUIERDO
		llAntes.findViewById(R.id.item_jugador_mejorar_jugador_ll_value).setVisibility(View.VISIBLE);
		// The before card shows its value on the left side and hides the background circle, which
		// only the after card reveals during its animation.
		llAntes.findViewById(R.id.item_jugador_mejorar_jugador_ll_value_der).setVisibility(View.GONE);
		llAntes.findViewById(R.id.item_jugador_mejorar_jugador_iv_bg).setVisibility(View.GONE);
		final TextView percent1 = (TextView)llAntes.findViewById(R.id.item_jugador_mejorar_jugador_tv_percent);
		// The percent label is filled in now but kept invisible, so appearFromBottom can bring it
		// in when the card animation ends.
		percent1.setVisibility(View.INVISIBLE);
		percent1.setText("+" + percAhora + "%");
		TextView value1 = (TextView) llAntes.findViewById(R.id.item_jugador_mejorar_jugador_tv_value);
		value1.setText(Functions.formatearNumero(j.getPlayerValue()));
		value1.setTextColor(Functions.getColorPrincipalTeam());
		DownloadSkinPlayer.setSkinJugador(llAntes.findViewById(R.id.inc_jugador), j.getIdJugador(), Config.id_franquicia);
		ImageView ivLevelAhora = (ImageView) v.findViewById(R.id.mejorar_jugador_preview_iv_level_ahora);
		ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".icon_level" + j.getNivel() + ".png", ivLevelAhora, AnimationUtils.loadAnimation(v.getContext(), R.anim.fade_in));

		llAntes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Jugador jtmp = j;
				jtmp.setEstado_jugador(0);
				DialogController.createFichaJugador(Config.id_franquicia, DialogController.FICHA_JUGADOR_LIMITED, jtmp, _improveFragment);
			}
		});

		// CARTA JUGADOR 2 - DESPUES /////////////////////////////////////////////////
		final LinearLayout llDespues = (LinearLayout) v.findViewById(R.id.mejorar_jugador_preview_carta_jugador_despues);
		// The after card begins invisible and is shown from the callback of its translation
		// animation, after which the two percent labels appear.
		llDespues.setVisibility(View.INVISIBLE);
		// MOSTRAMOS VALOR DERECHO
		llDespues.findViewById(R.id.item_jugador_mejorar_jugador_ll_value).setVisibility(View.GONE);
		llDespues.findViewById(R.id.item_jugador_mejorar_jugador_ll_value_der).setVisibility(View.VISIBLE);
		final TextView percent2 = (TextView)llDespues.findViewById(R.id.item_jugador_mejorar_jugador_tv_percent_der);
		percent2.setVisibility(View.INVISIBLE);
		percent2.setText("+" + percDespues + "%");
		TextView value2 = (TextView) llDespues.findViewById(R.id.item_jugador_mejorar_jugador_tv_value_der);
		value2.setText(Functions.formatearNumero(playerValueDespues));
		value2.setTextColor(Functions.getColorPrincipalTeam());
		DownloadSkinPlayer.setSkinJugador(llDespues.findViewById(R.id.inc_jugador), j.getIdJugador(), Config.id_franquicia);
		ImageView ivLevelDespues = (ImageView) v.findViewById(R.id.mejorar_jugador_preview_iv_level_despues);
		ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".icon_level" + (j.getNivel()+1) + ".png", ivLevelDespues, 
				AnimationUtils.loadAnimation(v.getContext(), R.anim.fade_in));

		// FLECHAS INVISIBLES
		final View flecha1 = v.findViewById(R.id.mejorar_jugador_preview_iv_flecha1);
		final View flecha2 = v.findViewById(R.id.mejorar_jugador_preview_iv_flecha2);
		// The arrows stay hidden until the level-icon animation finishes and starts them blinking.
		flecha1.setVisibility(View.INVISIBLE);
		flecha2.setVisibility(View.INVISIBLE);

		// ANIMAMOS CARTAS
		Animations.translationX(llDespues, -100, 0, 500, new Runnable() {
			@Override
			public void run() {
				if(llDespues != null)
					llDespues.setVisibility(View.VISIBLE);
				Animations.appearFromBottom(percent1, 1000);
				Animations.appearFromBottom(percent2, 1000);
			}
		}, 500, false);

		// ANIMAMOS LEVELS
		Animations.translationX(ivLevelDespues, -100, 0, 1000, new Runnable() {
			@Override
			public void run() {
				// MOSTRAMOS CIRCULO BLANCO
				ImageView backgroundCircle = (ImageView) llDespues.findViewById(R.id.item_jugador_mejorar_jugador_iv_bg);
				backgroundCircle.setVisibility(View.VISIBLE);
				backgroundCircle.startAnimation( AnimationUtils.loadAnimation(backgroundCircle.getContext(), R.anim.pulse_zero));
				// ANIMAMOS FLECHAS
				Animations.viewBlinking(flecha1, 700, -1);
				// The second arrow starts 350 ms after the first, so the two blink out of step.
				flecha1.postDelayed(new Runnable() {
					@Override
					public void run() {
						Animations.viewBlinking(flecha2, 700, -1);
					}
				}, 350);							
			}
		}, 500, true);

		// The after-card details are computed again from j's current values and shown on a copy
		// built with new Jugador(j), so the level, state 3 and fantasy figures set here do not
		// change j.
		llDespues.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int percFantasy = getLevelMultiplierWithLevel(j.getNivel()+1);
				int newLevelPointing = (int)((double)percFantasy / 100 * j.getPtos_fantasy());
				int improvedTeamValue = j.getEf_fantasy() + j.getPtos_fantasy() + j.getVg_fantasy() + newLevelPointing;
				// CREATE TEAM-IMPROVED
				Jugador jtmp = new Jugador(j);
				jtmp.setEstado_jugador(3);
				jtmp.setNivel(j.getNivel()+1);
				jtmp.setNivel_fantasy(newLevelPointing);
				jtmp.setPct_fantasy(percFantasy);
				jtmp.setTotal_fantasy(improvedTeamValue);
				// PONEMOS LA FICHA
				DialogController.createFichaJugador(Config.id_franquicia, DialogController.FICHA_JUGADOR_LIMITED, jtmp, _improveFragment);
			}
		});
	}
	
	/**
	 * Binds each filter tab by its child index, which picks its entry in filtros and its two
	 * drawables, so the number of children must not exceed those five-entry arrays.
	 */
	private void loadFilterListeners(View v){
		LinearLayout ll_filtros = (LinearLayout)v.findViewById(R.id.subastas_ll_filtros);
		
		for(int i=0;i<ll_filtros.getChildCount();i++)
		{
			final int fi = i; 
			View hijo = ll_filtros.getChildAt(fi);
			
			// The last child is not itself an ImageView: its inner image is looked up by id,
			// hidden and made unclickable, so that filter keeps its starting value unless
			// something else changes filtros.
			if(i+1 == ll_filtros.getChildCount())
			{
				ImageView iv = (ImageView)hijo.findViewById(R.id.subastas_iv_mis_subasta);
				// ASIGNAMOS
				iv.setVisibility(View.GONE);
				iv.setClickable(false);
				iv.setImageResource(filtros[fi]?filtros_on[fi]:filtros_off[fi]);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View vv) {
						// A tap flips the flag, swaps the icon to match, and rebuilds the
						// adapter's list from the filters.
						filtros[fi] = !filtros[fi];
						((ImageView)vv).setImageResource(filtros[fi]?filtros_on[fi]:filtros_off[fi]);
						updateAdapater();
					}
				});
			}else{
				ImageView iv = (ImageView)hijo;
				// ASIGNAMOS
				iv.setImageResource(filtros[fi]?filtros_on[fi]:filtros_off[fi]);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View vv) {
						filtros[fi] = !filtros[fi];
						((ImageView)vv).setImageResource(filtros[fi]?filtros_on[fi]:filtros_off[fi]);
						updateAdapater();
					}
				});
			}
		}
		
	}
	
	/**
	 * Hands the filters to the adapter, then clears, repopulates and notifies it, so the grid
	 * shows only the players that match the current tabs.
	 */
	private void updateAdapater(){
		_playerSelectorAdapter.setFilters(filtros);
		_playerSelectorAdapter.clear();
		_playerSelectorAdapter.populate();
		_playerSelectorAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Asks every slot to refresh its player if it needs to; this is the same pass that
	 * tryToUpdateSlots runs when a slot calls back through UpdateSlotsListener.
	 */
	private void tryToUpdateGaps() {
		for (SlotImprove slot : _gaps) {
			slot.updatePlayerInSlotIfNeeded();
		}
	}

	@Override
	public void tryToUpdateSlots() {
		tryToUpdateGaps();		
	}

}
