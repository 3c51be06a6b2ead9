/*
 * Drives one slot of the training screen: the slot shows either a player in training, an open spot
 * or a locked spot, and a training player's progress keeps ticking. Each slot is built with its
 * own layout. The constructor fills in the texts and skin, starts a one-second timer, animates the
 * slot in and wires its buttons. Every slot that shows as occupied or open takes one unit from the
 * shared static availableGaps, so slots built after it reaches zero show as locked. Removing a
 * player, or paying shields to finish early, sends a request to entrenar.php. The slot's views
 * change only in the callback that runs once ErrorManager reports no error, and the timer ticks
 * read _player and _isPayForBeTrained to decide when to stop.
 */
package com.fennenex.core.training;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.Animations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.EscudosCash;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.UpdateSlotsListener;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.ProgressTrainingView;
import com.gameanalytics.android.GameAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class SlotTraining {
	
	
	/***************************************************
	 *************** STATIC VARIABLES ******************
	 **************************************************/
	private static final Integer _tagBloqued = 1;
	private static final Integer _tagAddToTraining = 2;
	
	public static final Integer TAG_PLAYER_FINISHED = 3;
	
	/**
	 * Efficiency ranges that pick the warning text shown before removing a player. The third text
	 * also covers the fourth range.
	 */
	private static final int[] tramo1 = new int[]{0, 29};
	private static final int[] tramo2 = new int[]{30, 59};
	private static final int[] tramo3 = new int[]{60, 94};
	private static final int[] tramo4 = new int[]{95, 100};
	
	static public int NUMBER_OF_GAPS = 5;
	/**
	 * Count of slots still to be unlocked. showMe takes one unit per occupied or open slot, so
	 * slots built later get the locked state once it reaches zero. For example, with 3 units and
	 * five slots where the first holds a player, slots 0 to 2 are shown and slots 3 and 4 are
	 * locked.
	 */
	static public int availableGaps = 5;

	/***************************************************
	 *************** STATIC FUNCTIONS ******************
	 **************************************************/
	static {
		// Runs once, when the class is loaded. Later resets have to call cleanStaticsReferences
		// directly.
		cleanStaticsReferences();
	}

	/**
	 * Reloads the unit count from getHuecosEntrenamiento of the employee returned by
	 * Empleados.getSegundoEntrenadorEmp(). It has to run before slots are built, or they keep
	 * spending a stale count.
	 */
	static void cleanStaticsReferences(){
		availableGaps = Empleados.getSegundoEntrenadorEmp().getHuecosEntrenamiento();
	}

	
	/***************************************************
	 *************** CLASS VARIABLES *******************
	 **************************************************/
	RelativeLayout rl_gap;
	Jugador _player;
	Timer timer; 


	/**
	 * Set once a paid finish succeeds. The next timer tick sees it, clears it and cancels the
	 * timer.
	 */
	private boolean _isPayForBeTrained = false;
	private TrainingFragment _trainingFragment;
	private SlotManager _gapManager;
	private int _positionGap;
	private RelativeLayout rl_player_training;
	private ImageView iv_gap_empty;
	private UpdateSlotsListener updateSlotsListener;
	
	
	/**
	 * The views are looked up before the helper calls because showMe and setListeners use
	 * iv_gap_empty and rl_player_training. With a null player, only the free or locked state is
	 * shown and no timer starts.
	 */
	public SlotTraining(TrainingFragment trainingFragment, Jugador playerTraining, SlotManager gapManager, RelativeLayout rl_gap, int positionGap, UpdateSlotsListener updateSlotsListener) {
		_trainingFragment = trainingFragment;
		_positionGap = positionGap;
		_gapManager = gapManager;
		_player	= playerTraining;
		this.rl_gap	= rl_gap;
		this.updateSlotsListener = updateSlotsListener;
		
		iv_gap_empty = (ImageView) rl_gap.findViewById(R.id.iv_gap_empty);
		rl_player_training = (RelativeLayout)rl_gap.findViewById(R.id.rl_player_training);

		loadTexts();
		setSkinPlayerIfNeedIt();
		setCountDownIfNeedIt();
		showMe();
		setListeners();
	}

	
	private void setSkinPlayerIfNeedIt(){
		if(_player != null){
			DownloadSkinPlayer.setSkinJugador(rl_gap.findViewById(R.id.inc_jugador), _player.getIdJugador(), Config.id_franquicia);
		}
	}
	
	/**
	 * Starts a fixed-rate Timer with no delay and a 1000 ms period, but only for an occupied slot.
	 * The timer runs on its own thread, so each tick hands its UI work to the main thread.
	 */
	private void setCountDownIfNeedIt(){
		if(_player != null){	
			timer = new Timer();
			timer.scheduleAtFixedRate(
					new TimerTask() {
						@Override
						public void run() {
							try {
								// View.post queues the runnable on the UI thread. Views must not
								// be touched from the Timer's thread.
								rl_gap.findViewById(R.id.tv_countdown).post(
								new Runnable() {
									@Override
									public void run() {
										// A tick queued before the fragment's view was destroyed
										// (the fragment clears the timer then) does nothing.
										if(timer == null) return;
										// The timer stops itself once the slot has been emptied
										// (_player set to null) or a paid finish has been applied.
										if(	!isOccupied() ||
												_isPayForBeTrained){
											_isPayForBeTrained = false;
											timer.cancel();
										}
										else{
											// From 99 on, the player counts as finished. The slot
											// switches to the done icon, hides the speed-up, close
											// and countdown views, and stops ticking.
											if(_player.getEf() >= 99){
												rl_gap.findViewById(R.id.iv_dumbbell).setBackgroundResource(R.drawable.icon_ok_training_android);
												rl_gap.findViewById(R.id.iv_dumbbell).clearAnimation();
												
												rl_gap.findViewById(R.id.bt_speed_up_training).setVisibility(View.INVISIBLE);
												rl_gap.findViewById(R.id.bt_speed_up_training).setAlpha(0f);
												
												rl_gap.findViewById(R.id.bt_close).setVisibility(View.INVISIBLE);
												rl_gap.findViewById(R.id.bt_close).setAlpha(0f);
												
												rl_gap.findViewById(R.id.rl_countdown).setVisibility(View.INVISIBLE);
												rl_gap.findViewById(R.id.rl_countdown).setAlpha(0f);
												timer.cancel();
											}							
											else{
												if(rl_gap.findViewById(R.id.iv_dumbbell) != null)
													rl_gap.findViewById(R.id.iv_dumbbell).setBackgroundResource(R.drawable.icon_training_animado_android);
												if(_player != null && 
													rl_gap.findViewById(R.id.circle_chart_progress) != null &&
													rl_gap.findViewById(R.id.tv_countdown) != null
												){	
													((ProgressTrainingView)rl_gap.findViewById(R.id.circle_chart_progress)).updatePercentage(_player.getEf());
													((TextView)rl_gap.findViewById(R.id.tv_countdown)).setText(Functions.getFormattedTextFromSecsChrono(_player.getTiempoRestanteEntrenamiento()));
													// Efficiency is recomputed after the circle is
													// drawn, so each tick shows the value from the tick
													// before. The first tick shows the stored
													// efficiency.
													updateEFPlayer(_player.getTiempoRestanteEntrenamiento());
												}
											}
										}
									}
								});
							} catch(Exception e){
								// A failed lookup or post is only printed. The timer keeps running
								// and tries again next second.
								e.printStackTrace();
							}
						}
					},
					0, 1000L);
		}
	}
	
	/**
	 * Derives efficiency from the remaining seconds. The amount still missing is
	 * config_velocidad_entrenamiento / 60 per second. For example, a speed of 2 with 900 s left
	 * gives 30 missing, so 70. With 45 s left it gives 1.5, so 98.5, which is truncated to 98 and
	 * stays below the finish threshold.
	 */
	private void updateEFPlayer(long secondsUntilFinished){
		float xRestante = (Config.config_velocidad_entrenamiento/60f)*secondsUntilFinished;
		// A negative remaining amount is clamped to full efficiency.
		float newEf =  (xRestante < 0) ? 100f : (100f-xRestante);
		
		_player.setEf((int)newEf);
	}
	
	/**
	 * An occupied slot always takes a unit without checking availableGaps. An empty slot takes a
	 * unit only while units remain; otherwise it gets the locked tag and icon, and tapping it
	 * leads to the hire-employee screen.
	 */
	private void showMe(){
		if(isOccupied()){	
			availableGaps--;

			iv_gap_empty.setImageResource(R.drawable.btn_mas_training_android);
			iv_gap_empty.setClickable(false);
			
			TrainingAnimations.showSlot(TrainingAnimations.callbackToOccupiedSlotOnShowEnd(rl_gap, _player),rl_gap, rl_player_training);
		}
		else {
			if(isThereAvailableGaps()){	
				availableGaps--;
				
				iv_gap_empty.setTag(_tagAddToTraining);
				iv_gap_empty.setImageResource(R.drawable.btn_mas_training_android);	
				iv_gap_empty.setClickable(true);
				
				TrainingAnimations.showSlot(null, rl_gap, iv_gap_empty);
				
			}
			else{
				iv_gap_empty.setTag(_tagBloqued);
				iv_gap_empty.setImageResource(R.drawable.btn_bloqued_training_android);
				iv_gap_empty.setClickable(true);
				
				TrainingAnimations.showSlot(null, rl_gap, iv_gap_empty);
				
			}
		}
	}
	
	private void loadTexts(){
		if(isOccupied()){
			String nombre = _player.getNombre() + " " + _player.getApellido();
			((TextView)rl_gap.findViewById(R.id.tv_player_name)).setText(nombre.toUpperCase());
			((TextView)rl_gap.findViewById(R.id.tv_player_value)).setText("" + _player.getPlayerValue());
		}
	}
	
	/**
	 * Called again by addPlayerToTrain. setOnClickListener replaces the earlier handlers, so none
	 * are doubled.
	 */
	private void setListeners(){
		rl_gap.findViewById(R.id.bt_speed_up_training).setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shield cost is one per started 1800 s of remaining time. For example, 1800 s
				// costs 1 and 3601 s costs 3. The check runs here and again in
				// finishTrainingPaying.
				int coste = (int)Math.ceil(_player.getTiempoRestanteEntrenamiento()/1800f);
				if(coste > Usuario.getInstance().getEscudos())
					loadErrorNoEscudos();
				else
					finishTrainingPaying();
			}
		});
		
		rl_gap.setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the slot only collects a finished player (efficiency 99 or more). It
				// does nothing while training is still running.
				if(_player != null && _player.getEf()>=99)
					removePlayerFromTraining();
			}
		});
		
		rl_gap.findViewById(R.id.iv_dumbbell).setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_player.getEf()>=99)
					removePlayerFromTraining();
			}
		});
		
		rl_gap.findViewById(R.id.bt_close).setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askBeforeRemovePlayerFromTraining();
			}
		});	
		
		iv_gap_empty.setOnClickListener(
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An open spot opens the player selector for this slot's position. Any other tag
				// (locked) goes to hiring.
				if(iv_gap_empty.getTag() == _tagAddToTraining)
					_gapManager.loadPlayerSelector(_positionGap);
				else
					_gapManager.toHireEmployeeFragment();
			}
		});	
	}
	
	
	/**
	 * Fills an empty slot in place. No unit is taken from availableGaps, because this slot already
	 * took one when it was first shown as open.
	 */
	void addPlayerToTrain(Jugador player){
		if(!isOccupied()){
			_player	= player;
			loadTexts();
			setSkinPlayerIfNeedIt();
			setCountDownIfNeedIt();
			setListeners();
	
			TrainingAnimations.showSlotWithoutTranslation(TrainingAnimations.callbackToOccupiedSlotOnShowEnd(rl_gap, _player), rl_gap);
		}
	}

	boolean isThereAvailableGaps(){
		return availableGaps > 0;
	}
	boolean isOccupied(){
		return _player != null;
	}
	
	/**
	 * Swaps in the roster's Jugador with the same id, so the timer and dialogs read fresh data. If
	 * there are several matches the last one wins; if there is none, the old object is kept.
	 */
	public void updatePlayerInSlotIfNeeded(){
		if(_player != null){
			for(Jugador jugador : Usuario.getInstance().getListaPlantilla()){
				if(_player.getId() == jugador.getId())
					_player = jugador;
			}
		}
	}
	
	
	
	/**
	 * Builds the confirmation layer. Giving the view the layout's id lets removeLayerById find it
	 * again from every button.
	 */
	private void askBeforeRemovePlayerFromTraining() {
		View v = Layer.inflar(_trainingFragment.getActivity(), R.layout.inc_alerta_img, null, false);
		if(v!= null){
			v.setId(R.layout.inc_alerta_img);
			
			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);}
			});
			
			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);}
			});
			
			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					removePlayerFromTraining();
				}
			});
			
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun","no"));
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun","si"));
			
			String txt = "";
			// Picks the warning by efficiency: up to 29 gives the first text, 30 to 59 the second,
			// and 60 to 100 the third. The chosen text's "$$$" is then replaced with the first
			// name.
			if(_player.getEf() <= tramo1[1])
				txt = "quitar_entrenando_rango1";
			else if(_player.getEf() >= tramo2[0] && _player.getEf() <= tramo2[1])
				txt = "quitar_entrenando_rango2";
			else if(_player.getEf() >= tramo3[0] && _player.getEf() <= tramo4[1])
				txt = "quitar_entrenando_rango3";

			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("entrenamiento",txt).replace("$$$", _player.getNombre()));
					
			
			v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);		
			View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
			DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, _player.getIdJugador(), Config.id_franquicia);
			
			String nombre = _player.getNombre() + " " + _player.getApellido();
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
			
			_trainingFragment.miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Sends op=quita for this player's id. The UI is cleared only in rQuitar, after the response.
	 */
	private void removePlayerFromTraining(){
		Runnable rQuitar = new Runnable() {
			public void run() {
				// Nothing changes in the UI unless ErrorManager's check of the fragment's
				// receivedData returns false.
				if(!ErrorManager.getInstance().check(_trainingFragment.receivedData)){
					
					updateSlotsListener.tryToUpdateSlots();
					// Clears a flag that may still be set from a paid finish. Without this, the
					// first tick of the next player's timer in this slot would cancel that timer.
					_isPayForBeTrained = false;

					Runnable callback = new Runnable(){
						public void run(){
							_player.setEstado_jugador(0);

							rl_player_training.setVisibility(View.GONE);
							rl_player_training.setScaleX(1f);
							rl_player_training.setScaleY(1f);

							iv_gap_empty.setVisibility(View.VISIBLE);
							iv_gap_empty.setTag(_tagAddToTraining);
							iv_gap_empty.setBackgroundResource(R.drawable.btn_mas_training_android);

							Animations.scaleXY(rl_player_training,0f,1f,100,null,100);

							// _player is cleared last because the steps above still use it. Once
							// it is null, isOccupied is false and any timer still running stops on
							// its next tick.
							_player = null;
						}
					};
					Animations.scaleXY(rl_player_training,1f,0f,100,callback,100);
				}
			}
		};
		
		CommonFragment.ConnectToServerAsyncTask quitarAT = _trainingFragment.new ConnectToServerAsyncTask();
		quitarAT.execute(new Connect_Holder("entrenar.php", "op=quita&jugador=" + _player.getId(), 2, null, rQuitar));
	}
	
	
	/**
	 * Shows the not-enough-shields layer. Its buy button closes the layer and opens EscudosCash
	 * with IS_ESCUDOS set to true.
	 */
	protected void loadErrorNoEscudos() {	
		View v = Layer.inflar(_trainingFragment.getActivity(), R.layout.inc_alerta_img, null, false);
		if(v!= null){
			v.setId(R.layout.inc_alerta_img);
			
			v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);
			
			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);}
			});
			
			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);}
			});
			
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun","btn_cancelar"));
	
			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					EscudosCash ec = new EscudosCash();
					Bundle b = new Bundle();
					b.putBoolean(EscudosCash.IS_ESCUDOS, true);
					ec.setArguments(b);
					_trainingFragment.miInterfaz.cambiarDeFragment(ec);
				}
			});
			
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun","comprar"));
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error","msg_ko_escudos"));
			((ImageView)v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.escudos_inicio);
			
			_trainingFragment.miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * rTermina is built first but runs only after the server answers the op=termina request sent
	 * from the confirm button.
	 */
	private void finishTrainingPaying(){
		final Runnable rTermina = new Runnable() {
			public void run() {
				if(!ErrorManager.getInstance().check(_trainingFragment.receivedData)){
					
					// The analytics amount is computed again from the remaining time when the
					// response arrives, not taken from the cost shown in the dialog.
					if(Config.config_gameanalytics_abierto) GameAnalytics.newDesignEvent("CoinsGastadas:EntrenarJugador", (float)Math.ceil(_player.getTiempoRestanteEntrenamiento()/1800f));
					updateSlotsListener.tryToUpdateSlots();
					Runnable callback = new Runnable(){public void run(){} };

					// The efficiency is set to 100 and the finished views are applied here
					// directly. The flag and timer.cancel() also stop a tick that was already
					// posted from undoing this.
					_isPayForBeTrained = true;
					_player.setEf(100);
					((ProgressTrainingView)rl_gap.findViewById(R.id.circle_chart_progress)).updatePercentage(_player.getEf());
					
					rl_gap.findViewById(R.id.iv_dumbbell).setBackgroundResource(R.drawable.icon_ok_training_android);
					rl_gap.findViewById(R.id.iv_dumbbell).clearAnimation();

					rl_gap.findViewById(R.id.bt_speed_up_training).setVisibility(View.INVISIBLE);
					rl_gap.findViewById(R.id.bt_speed_up_training).setAlpha(0f);

					rl_gap.findViewById(R.id.bt_close).setVisibility(View.INVISIBLE);
					rl_gap.findViewById(R.id.bt_close).setAlpha(0f);

					rl_gap.findViewById(R.id.rl_countdown).setVisibility(View.INVISIBLE);
					rl_gap.findViewById(R.id.rl_countdown).setAlpha(0f);

					timer.cancel();
				}
			}
		};
		

		View v = Layer.inflar(_trainingFragment.getActivity(), R.layout.inc_alerta_img, null, false);
		if(v!= null){
			v.setId(R.layout.inc_alerta_img);

			// The cost is checked again when the dialog opens. If shields fall short, the
			// no-shields layer is shown instead, and the view inflated here is never added.
			int coste = (int)Math.ceil(_player.getTiempoRestanteEntrenamiento()/1800f);
			if(coste > Usuario.getInstance().getEscudos())
				loadErrorNoEscudos();
			else{	
				
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("entrenamiento","completar_entrenamiento"),_player.getNombre(), ""+coste));
						
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
				
				((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);}
				});
				
				v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);}
				});
				
				v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The request is started before the layer is removed. The rest of the work
						// happens in rTermina.
						CommonFragment.ConnectToServerAsyncTask terminaAT = _trainingFragment.new ConnectToServerAsyncTask();
						terminaAT.execute(new Connect_Holder("entrenar.php", "op=termina&jugador=" + _player.getId(), 2, null, rTermina));
						_trainingFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					}
				});
				
				v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);		
				View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
				DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, _player.getIdJugador(), Config.id_franquicia);
				
				String nombre = _player.getNombre() + " " + _player.getApellido();
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
				
				_trainingFragment.miInterfaz.setLayer(v);
			}
		}
		
	}
}
