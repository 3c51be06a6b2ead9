/*
 * Runs the training screen's gaps and its player selector. The constructor collects the squad
 * players flagged as training, and showGaps turns them into one SlotTraining per gap. A player
 * queued through the static setter is sent to the first free gap after a short delay, if the
 * second coach's gap count allows it. Assigning a player is an asynchronous server call whose
 * callback refreshes every slot and puts the updated player in the chosen gap. The selector
 * overlay keeps five filter toggles in this object, so they persist between openings and are
 * passed to the adapter each time they change.
 */
package com.fennenex.core.training;

import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.UpdateSlotsListener;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SlotManager implements UpdateSlotsListener{
	/**
	 * Index i of this array pairs with filtros_on[i] and filtros_off[i], and with the i-th child
	 * of the filter bar in loadFilterListeners.
	 */
	private boolean[] filtros = {true, true, true, true, true};
	private int[] filtros_on = {
			R.drawable.tab_c_on_android,
			R.drawable.tab_p_on_android,
			R.drawable.tab_if_on_android,
			R.drawable.tab_of_on_android,
			R.drawable.tab_actives_on_android
	};
	private int[] filtros_off = {
			R.drawable.tab_c_off_android,
			R.drawable.tab_p_off_android,
			R.drawable.tab_if_off_android,
			R.drawable.tab_of_off_android,
			R.drawable.tab_actives_off_android
	};
	
	private TrainingFragment _trainingFragment;
	private Jugador[]		 _playersTraining;
	private TrainingXML		 _trainingXML;
	private PlayerSelectorAdapter _playerSelectorAdapter;
	List<SlotTraining> _gaps;
	/**
	 * Static, so it can be set before any manager exists. The delayed runnable in
	 * getPlayersTraining consumes it and clears it.
	 */
	private static Jugador 	 _playerFromFichaJugador = null;
	
	//contructor
	public SlotManager(TrainingXML xml, TrainingFragment trainingFragment){		
		_trainingFragment = trainingFragment;
		// This may post a delayed toTraining, whose server callback reads _gaps, so showGaps must
		// have run by the time that callback fires.
		_playersTraining = getPlayersTraining();
		_trainingXML =  xml;		
		_playerSelectorAdapter =  new PlayerSelectorAdapter(this, trainingFragment);
	}
	/**
	 * Instancia los slots de los huecos
	 * de la pantalla de entrenamiento.
	 */
	public void showGaps(){
		SlotTraining.cleanStaticsReferences();
		_gaps =  new ArrayList<SlotTraining>( SlotTraining.NUMBER_OF_GAPS );
		// A gap with no training player receives a null entry from _playersTraining. The int
		// passed is the gap position, from 0 to 4.
		_gaps.add(new SlotTraining(_trainingFragment, _playersTraining[0], this, _trainingXML.rl_1_gap, 0, this));
		_gaps.add(new SlotTraining(_trainingFragment, _playersTraining[1], this, _trainingXML.rl_2_gap, 1, this));
		_gaps.add(new SlotTraining(_trainingFragment, _playersTraining[2], this, _trainingXML.rl_3_gap, 2, this));
		_gaps.add(new SlotTraining(_trainingFragment, _playersTraining[3], this, _trainingXML.rl_4_gap, 3, this));	
		_gaps.add(new SlotTraining(_trainingFragment, _playersTraining[4], this, _trainingXML.rl_5_gap, 4, this));	
	}
	
	/**
	 * Busca en la plantilla los jugagores que estan en posicion_entrenando,
	 * los recoge y lo devuelve en un array de Jugador.
	 * @return Array de Jugador
	 */
	private Jugador[] getPlayersTraining(){
		List<Jugador> players =  Usuario.getInstance().getListaPlantilla();
		Jugador player = null;
		// Entries past the last training player stay null. This assumes at most NUMBER_OF_GAPS
		// players are flagged as training.
		Jugador []playersTraining = new Jugador[SlotTraining.NUMBER_OF_GAPS];
		
		int counter =  0;
		
        for(int i = 0; i < players.size(); i++){
        	player =  players.get( i );
        	if(player.isEntrenando()){ 	
        		playersTraining[counter] = player;
        		++counter;
        	}
        }
        
        // After the loop, counter is the index of the first empty gap. For example, with two
        // players training, the queued player goes to gap 2, which is sent to the server as
        // posicion_entrenando 3.
        final int auxCounter =  counter;
		
        // The queued player is only scheduled while fewer players are training than the second
        // coach's gap allowance.
        if(_playerFromFichaJugador != null
        		&& counter < Empleados.getSegundoEntrenadorEmp().getHuecosEntrenamiento())
        	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The pending player is read and cleared before the call, so a second run
					// finds null and does not send the same player again.
					Jugador queuedPlayer = _playerFromFichaJugador;
					if (queuedPlayer == null) return;
					_playerFromFichaJugador = null;
					toTraining(auxCounter, queuedPlayer);
				}
			}, 2500);
		
		return playersTraining;
	}
	
	public static void setPlayerFromFichaJugador(Jugador playerFromFichaJugador) {
		SlotManager._playerFromFichaJugador = playerFromFichaJugador;
	}
	
	void toHireEmployeeFragment(){
		_trainingFragment.miInterfaz.cambiarDeFragment( new ContratarEmpleado( Constant.EMPLEADO_ENTRENADOR ) );		
	}
	
	private void tryToUpdateGaps(){
		for(SlotTraining slot : _gaps)
			slot.updatePlayerInSlotIfNeeded();
	}
	
	/**
	 * Sends the player to the server for gap positionGap. The UI is only updated in the callback,
	 * after the response.
	 */
	void toTraining(final int positionGap, final Jugador oldPlayer) {
		Runnable callbackServerdCalled = new Runnable() {		
			@Override
			public void run() {			
				// Only continues when ErrorManager's check on the fragment's receivedData returns
				// false.
				if (!ErrorManager.getInstance().check( ((TrainingFragment) _trainingFragment).receivedData ) ) {		
					tryToUpdateGaps();
					Jugador updatePlayer = null;
					// Uses the squad-list instance whose id matches oldPlayer, not oldPlayer
					// itself. If no id matches, the selector stays open and no gap changes.
					for(Jugador p : Usuario.getInstance().getListaPlantilla()){
						if(p.getId() == oldPlayer.getId()){
							updatePlayer =  p;
							break;
						}
					}
					
					if(updatePlayer == null) return;
					// Closes the selector overlay before filling the gap.
					_trainingFragment.miInterfaz.removeLayerById( R.layout.inc_selector_general );
					_gaps.get(positionGap).addPlayerToTrain(updatePlayer);			
				}
			}
		};

		CommonFragment.ConnectToServerAsyncTask entrenaAT = _trainingFragment.new ConnectToServerAsyncTask();	
		// Gap positions are sent 1-based: gap 0 is sent as posicion_entrenando=1.
		entrenaAT.execute(	new Connect_Holder("entrenar.php", "op=entrena" +
															   "&jugador=" + oldPlayer.getId() +
															   "&posicion_entrenando=" + (positionGap + 1),
                                                               2, null,
                                                               callbackServerdCalled));
	}
	
	/**
	 * Builds and shows the player-selector overlay for gap posHueco.
	 */
	void loadPlayerSelector(final int posHueco) {
		final View v = Layer.inflar(_trainingFragment.getActivity(), R.layout.inc_selector_general, null, false);
		if(v != null) {

			// Giving the view the layout's id lets removeLayerById find it later, both here and in
			// toTraining.
			v.setId(R.layout.inc_selector_general);
			AbstractFontFactory fontFactory = new RobotoFontFactory(v.getContext());
			// The adapter is emptied now and only repopulated once the opening animation finishes.
			_playerSelectorAdapter.setPosHueco(posHueco);
			_playerSelectorAdapter.clear();
			
			final Runnable onFinishOpeningRunnable = new Runnable() {
				@Override
				public void run() {
					_playerSelectorAdapter.populate();
				}
			};

			// Posting defers the opening animation until the view has gone through the message
			// queue after setLayer.
			v.post(new Runnable(){
				@Override
				public void run() {

					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.ayuda_rl_lineas));
					views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
					views.add(v.findViewById(R.id.inc_selector_ll_grid));
					DialogsAnimations.showOpenStepsPopupWithListener(views, onFinishOpeningRunnable);
				}
			});
			
			// Closing animates the same three views out, and only then removes the layer.
			v.findViewById(R.id.ayuda_iv_cerrar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.ayuda_rl_lineas));
					views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
					views.add(v.findViewById(R.id.inc_selector_ll_grid));
					
					DialogsAnimations.showCloseStepsPopup(views, new Runnable() {
						@Override
						public void run() {
							_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_selector_general);
						}
					});
				}
			});
				
			int level = Empleados.getSegundoEntrenadorEmp().getNivel();
			ImageView ivEntrenador = (ImageView) v.findViewById(R.id.iv_employee);
			ImageDownloader.setImageEmployed(ivEntrenador, Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());
			
			((TextView) v.findViewById(R.id.inc_selector_jugadores_tv_elegir)).setText(Lang.get("entrenamiento","selecciona_jugador"));
			((TextView) v.findViewById(R.id.inc_select_team_tv_titulo)).setText(Lang.get("seccion","entrenamiento"));
			
			v.findViewById(R.id.ayuda_rl_lineas).setBackgroundColor(Functions.getColorPrincipalTeam());
			
			((TextView) v.findViewById(R.id.inc_selector_jugadores_tv_elegir)).setTypeface(fontFactory.getCondensedFont());
			((TextView) v.findViewById(R.id.inc_select_team_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
			
			loadFilterListeners(v);
			
			GridView _gridView = (GridView) v.findViewById(R.id.inc_selector_general_gv);
			_gridView.setAdapter(_playerSelectorAdapter);
			
			// The image loader is paused while the grid scrolls or flings.
			_gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,true));
			_gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			
			// The overlay is added last, after all of its setup is complete.
			_trainingFragment.miInterfaz.setLayer(v);
		}
			
	}

	/**
	 * The last child of the filter bar is a container whose icon is looked up by id. Every other
	 * child is itself the ImageView. Child i toggles filtros[i], so the bar must have at most five
	 * children.
	 */
	private void loadFilterListeners(View v){
		LinearLayout ll_filtros = (LinearLayout) v.findViewById(R.id.subastas_ll_filtros);		
		for(int i = 0; i < ll_filtros.getChildCount(); i++){
			final int fi = i;
			View hijo = ll_filtros.getChildAt(fi);
			if((i+1) == ll_filtros.getChildCount()){
				ImageView iv = (ImageView) hijo.findViewById(R.id.subastas_iv_mis_subasta);
				iv.setImageResource(filtros[fi]?filtros_on[fi]:filtros_off[fi]);
				iv.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View vv) {
						// A tap flips the flag, swaps the icon and rebuilds the list with the new
						// filters.
						filtros[fi] = !filtros[fi];
						((ImageView)vv).setImageResource(filtros[fi]?filtros_on[fi]:filtros_off[fi]);
						updateAdapater();
					}
				});
			}
			else{
				ImageView iv = (ImageView) hijo;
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
	 * Passes the filters to the adapter, empties it, repopulates it and notifies the grid, in that
	 * order.
	 */
	private void updateAdapater(){
		_playerSelectorAdapter.setFilters(filtros);
		_playerSelectorAdapter.clear();
		_playerSelectorAdapter.populate();
		_playerSelectorAdapter.notifyDataSetChanged();
	}
	/**
	 * Listener entry point; it refreshes every slot in _gaps.
	 */
	@Override
	public void tryToUpdateSlots() {
		tryToUpdateGaps();
	}
}
