/*
 * Drives one slot of the player-improvement screen, showing it as occupied by a training player,
 * free with an add button, or locked. Slots share the static availableGaps counter, so the order
 * in which they are constructed decides which free slots stay usable and which show as locked. An
 * occupied slot runs a one-second timer that refreshes the countdown text and, at zero, levels the
 * player up and empties the slot. Paying shields ends training early through a confirmation dialog
 * and a server call, and both paths show the same level-up dialog before the slot returns to its
 * add state.
 */
package com.fennenex.core.improve;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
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
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.listeners.UpdateSlotsListener;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class SlotImprove
{
	static final public Integer TAG_PLAYER_FINISHED = 3;
	/**
	 * Stored as view tags on iv_gap_empty so the click listener can tell the add state from the
	 * locked state; the listener compares by reference, which matches because the same Integer
	 * objects are stored and compared.
	 */
	private static final Integer _tagBloqued = 1, _tagAddToImprove = 2;
	/**
	 * availableGaps is shared by every slot instance; each constructed slot that is occupied or
	 * free takes one from it.
	 */
	public static int NUMBER_OF_GAPS = 5, availableGaps = 5;
	private ImproveFragment _improveFragment;
	private Jugador _player;
	private int _positionGap;

	private RelativeLayout rl_gap;
	private ImageView iv_gap_empty;
	private RelativeLayout rl_player_training;
	private SlotManagerImprove _gapManager;
	private UpdateSlotsListener updateSlotsListener;
	/**
	 * Fires updateMejorando every second while a player is training; a null value tells queued
	 * ticks to do nothing.
	 */
	Timer timer;
	/**
	 * showLevelUp lets the level-up dialog open only once per training cycle, and
	 * showAddIconHidePlayer re-arms it. _isPayForBeTrained makes the next tick stop the timer
	 * instead of running the countdown branch.
	 */
	private boolean showLevelUp = true, _isPayForBeTrained = false;

	public SlotImprove(ImproveFragment improveFragment, Jugador player, SlotManagerImprove gapManager, RelativeLayout gap, int positionGap, UpdateSlotsListener updateSlotsListener)
	{
		_improveFragment = improveFragment;
		this._positionGap = positionGap;
		this._gapManager = gapManager;
		this._player = player;
		this.rl_gap = gap;
		this.updateSlotsListener = updateSlotsListener;

		// Both child views are looked up once and reused; later state changes only toggle their
		// visibility, tag and image.
		this.iv_gap_empty = ((ImageView) gap.findViewById(R.id.iv_gap_empty));
		this.rl_player_training = ((RelativeLayout) gap.findViewById(R.id.rl_player_training));

		loadTexts();
		setSkinPlayerIfNeedIt();
		setCountDownIfNeedIt();
		// showMe must run after the player is known, because it consumes a slot from availableGaps
		// based on isOccupied.
		showMe();
		setListeners();
	}

	/**
	 * Resets the shared counter to the number of improvement slots the assistant-coach employee
	 * provides, so a new set of slots starts counting from the full allowance.
	 */
	static void cleanStaticsReferences()
	{
		availableGaps = Empleados.getSegundoEntrenadorEmp().getHuecosMejora();
	}

	private void setSkinPlayerIfNeedIt()
	{
		if(_player != null)
			DownloadSkinPlayer.setSkinJugador(rl_gap.findViewById(R.id.inc_jugador), _player.getIdJugador(), Config.id_franquicia);
	}

	/**
	 * Cancels any running timer before creating a new one, so a slot never has two timers updating
	 * the same views. The first tick runs at once (delay 0), then every 1000 ms on the Timer's
	 * background thread.
	 */
	private void setCountDownIfNeedIt()
	{
		if(_player != null)
		{
			if(timer != null)
			{
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					updateMejorando();
				}
			}, 0, 1000);
		}
	}

	/**
	 * Runs once when the class loads, so availableGaps holds the employee's slot count before the
	 * first slot is built.
	 */
	static
	{
		cleanStaticsReferences();
	}

	/**
	 * Called from the Timer thread, it hops to the UI thread and then posts to the countdown view,
	 * so all view changes happen on the main thread. Ticks are skipped while the fragment has no
	 * activity.
	 */
	private synchronized void updateMejorando()
	{
		if(_improveFragment.getActivity() != null)
			_improveFragment.getActivity().runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					try
					{
						rl_gap.findViewById(R.id.tv_countdown).post(new Runnable()
						{
							@Override public void run()
							{
								// A tick queued before the fragment's view was destroyed (the
								// fragment clears the timer then) does nothing.
								if(timer == null) return;
								// An empty slot, or one just paid off, goes to the else branch,
								// which stops the timer and clears the paid flag.
								if(isOccupied() && !_isPayForBeTrained)
								{
									// si el countdown ha llegado a 0
									if(_player.getCountdownMejora() <= 0)
									{
										// The finish steps run in order: the scheduled alarm is
										// cancelled, the state is reset and the level goes up by
										// one. The buttons are hidden, and showLevelUp reads
										// _player before it is set to null.
										_player.cancelAlarm(_improveFragment.miInterfaz.getScheduleClient(), 1);
										_player.setEstado_jugador(0);
										_player.setNivel(_player.getNivel() + 1);
										rl_gap.findViewById(R.id.bt_speed_up_training).setVisibility(View.INVISIBLE);
										rl_gap.findViewById(R.id.bt_speed_up_training).setAlpha(0);
										rl_gap.findViewById(R.id.rl_countdown).setVisibility(View.INVISIBLE);
										rl_gap.findViewById(R.id.rl_countdown).setAlpha(0);
										timer.cancel();
										showLevelUp();
										showAddIconHidePlayer();
										_player = null;
									}
									// si el countdown no ha llegado a 0
									else if(_player != null && rl_gap.findViewById(R.id.tv_countdown) != null)
									{
										((TextView) rl_gap.findViewById(R.id.tv_countdown)).setText(Functions.getFormattedTextFromSecsChrono(_player.getCountdownMejora()));
									}
								}
								else
								{
									_isPayForBeTrained = false;
									timer.cancel();
								}
							}
						});
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
	}

	/**
	 * Charges one shield per started 600 seconds, rounded up: 1250 s gives 1250/600 = 2.08, so 3
	 * shields; exactly 600 s gives 1; 0 s gives 0.
	 */
	private int getShieldsToPay(int secsFinalizar) 		{ return (int) Math.ceil(secsFinalizar / 600F); }

	/**
	 * Resets the training view's scale before hiding it, so the next player's view is not left
	 * shrunk by the exit animation. It also re-arms the level-up dialog and puts the add tag back
	 * on the empty icon.
	 */
	private void showAddIconHidePlayer()
	{
		showLevelUp = true;
		rl_player_training.setScaleX(1);
		rl_player_training.setScaleY(1);
		rl_player_training.setVisibility(View.GONE);
		iv_gap_empty.setVisibility(View.VISIBLE);
		iv_gap_empty.setTag(_tagAddToImprove);
		iv_gap_empty.setImageResource(R.drawable.btn_mas_training_android);
		Animations.scaleXY(rl_player_training, 0, 1, 100, null, 100);
	}

	/**
	 * There are three outcomes. An occupied slot uses up a gap and shows the player. A free slot
	 * uses up a gap if any are left and becomes clickable to add a player. Otherwise the slot is
	 * tagged locked, and a click opens employee hiring instead.
	 */
	private void showMe()
	{
		if(isOccupied()) 														// si este slot esta ocupado
		{
			availableGaps--;
			iv_gap_empty.setImageResource(R.drawable.btn_mas_training_android);
			iv_gap_empty.setClickable(false);
			ImproveAnimations.showSlot(ImproveAnimations.callbackToOccupiedSlotOnShowEnd(rl_gap, _player), rl_gap, rl_player_training);
		}
		else if(isThereAvailableGaps())											// si este slot esta libre y hay huecos libres
		{
			availableGaps--;
			iv_gap_empty.setTag(_tagAddToImprove);
			iv_gap_empty.setImageResource(R.drawable.btn_mas_training_android);
			iv_gap_empty.setClickable(true);
			ImproveAnimations.showSlot(null, rl_gap, iv_gap_empty);
		}
		else 																	// si este slot esta bloqueado
		{
			iv_gap_empty.setTag(_tagBloqued);
			iv_gap_empty.setImageResource(R.drawable.btn_bloqued_training_android);
			ImproveAnimations.showSlot(null, rl_gap, iv_gap_empty);
			iv_gap_empty.setClickable(true);
		}
	}

	/**
	 * Fills name and value only when a player is present; empty slots keep the layout's texts.
	 */
	private void loadTexts()
	{
		if(isOccupied())
		{
			String nombre = _player.getNombre() + " " + _player.getApellido();
			((TextView) rl_gap.findViewById(R.id.tv_player_name)).setText(nombre.toUpperCase());
			((TextView) rl_gap.findViewById(R.id.tv_player_value)).setText("" + _player.getPlayerValue());
		}
	}

	/**
	 * Runs the same path as tapping the speed-up button, including the shield check and
	 * confirmation dialog.
	 */
	public void speedUpImprove()
	{
		rl_gap.findViewById(R.id.bt_speed_up_training).performClick();
	}

	/**
	 * Re-registering replaces the earlier listeners, so calling this again after addPlayerToTrain
	 * does not stack handlers.
	 */
	private void setListeners()
	{
		rl_gap.findViewById(R.id.bt_speed_up_training).setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v) { finishImprovePaying(); }
		});
		iv_gap_empty.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				// The add tag opens the player selector for this slot's position; any other tag,
				// in practice the locked tag, leads to hiring an employee.
				if(iv_gap_empty.getTag() == _tagAddToImprove) { _gapManager.loadPlayerSelector(_positionGap, false); }
				else { _gapManager.toHireEmployeeFragment(); }
			}
		});
	}

	/**
	 * Does nothing if the slot already holds a player. Otherwise it restarts the player's
	 * countdown from its initial value and rebuilds texts, skin, timer and listeners. It does not
	 * touch availableGaps, since this slot's gap was already counted when the slot was shown.
	 */
	void addPlayerToTrain(Jugador player)
	{
		if(isOccupied()) return;

		_player = player;
		_player.setCountdownMejora(_player.getCountdown_mejora_inicial());
		loadTexts();
		setSkinPlayerIfNeedIt();
		setCountDownIfNeedIt();
		setListeners();

		ImproveAnimations.showSlotWithoutTranslation(ImproveAnimations.callbackToOccupiedSlotOnShowEnd(rl_gap, _player), rl_gap);
	}

	boolean isThereAvailableGaps() { return availableGaps > 0; }

	boolean isOccupied() { return _player != null; }

	/**
	 * Swaps the held player for the squad instance with the same id, so later reads such as
	 * countdown and level come from the refreshed squad list.
	 */
	public void updatePlayerInSlotIfNeeded()
	{
		if(_player != null)
		{
			for(Jugador player : Usuario.getInstance().getListaPlantilla())
			{
				if(_player.getId() == player.getId())
					_player = player;
			}
		}
	}

	/**
	 * Asks the server to take the player off training; only when the response has no error does it
	 * refresh the slots, shrink the player view, then show the add icon and clear the player.
	 */
	private void removePlayerFromImprove()
	{
		Runnable rQuitar = new Runnable()
		{
			@Override
			public void run()
			{
				if(!ErrorManager.getInstance().check(_improveFragment.receivedData))
				{
					updateSlotsListener.tryToUpdateSlots();
					Runnable callback = new Runnable()
					{
						@Override public void run()
						{
							showAddIconHidePlayer();
							_player = null;
						}
					};
					Animations.scaleXY(rl_player_training, 1, 0, 100, callback, 100);
				}
			}
		};
		CommonFragment.ConnectToServerAsyncTask quitarAT = _improveFragment.new ConnectToServerAsyncTask();
		quitarAT.execute(new Connect_Holder("entrenar.php", "op=quita&jugador=" + _player.getId(), 2, null, rQuitar));
	}

	/**
	 * The layout id doubles as the view id so removeLayerById can later find and close this layer.
	 * Close and cancel just dismiss it; accept dismisses it and opens the shop fragment with
	 * IS_ESCUDOS set.
	 */
	protected void loadErrorNoEscudos()
	{
		View v = Layer.inflar(_improveFragment.getActivity(), R.layout.inc_alerta_img, null, false);
		if(v != null)
		{
			v.setId(R.layout.inc_alerta_img);
			v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);
			((ImageView) v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {  _improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);  }
			});

			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) { _improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);	}
			}
					);
			((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					 _improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);

					EscudosCash ec = new EscudosCash();
					Bundle b = new Bundle();
					b.putBoolean(EscudosCash.IS_ESCUDOS, true);
					ec.setArguments(b);
					_improveFragment.miInterfaz.cambiarDeFragment(ec);
				}
			});
			((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun","comprar"));
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error", "msg_ko_escudos"));
			((ImageView) v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.escudos_inicio);
			_improveFragment.miInterfaz.setLayer(v);
		}
	}

	/**
	 * rTermina is built first but runs only after the server answers the termina request. On
	 * success it records spent coins if analytics is enabled and refreshes the slots. It shows the
	 * level-up dialog, clears the alarm and state, and sets the paid flag so the next timer tick
	 * stops the timer. It then shrinks the player view and clears the slot after the animation's
	 * delay.
	 */
	private void finishImprovePaying()
	{
		Runnable rTermina = new Runnable()
		{
			@Override
			public void run()
			{
				if(!ErrorManager.getInstance().check(_improveFragment.receivedData))
				{
					if(Config.config_gameanalytics_abierto) GameAnalytics.newDesignEvent("CoinsGastadas:MejorarJugador", 1F * getShieldsToPay(_player.getCountdownMejora()));
					updateSlotsListener.tryToUpdateSlots();
					showLevelUp();
					_player.cancelAlarm(_improveFragment.miInterfaz.getScheduleClient(), 1);
					_player.setEstado_jugador(0);
					Runnable onEnd = new Runnable()
					{
						@Override
						public void run()
						{
							showAddIconHidePlayer();
							_player = null;
						}
					};
					_isPayForBeTrained = true;
					Animations.scaleXY(rl_player_training, 1, 0, 100, onEnd, 1000);
				}
			}
		};

		// The cost is computed before the dialog opens. If the user has fewer shields than the
		// cost, only the shop prompt is shown and no request is sent.
		int coste = getShieldsToPay(_player.getCountdownMejora());
		if(Usuario.getInstance().getEscudos() < coste)
			loadErrorNoEscudos();
		else
		{
			View v = Layer.inflar(_improveFragment.getActivity(), R.layout.inc_alerta_img, null, false);

			if(v != null)
			{
				v.setId(R.layout.inc_alerta_img);
				v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
				View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
				DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, _player.getIdJugador(), Config.id_franquicia);
				String nombre = _player.getNombre() + " " + _player.getApellido();
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("mejorar", "completar_nivel").replace("&PARAM2&", "" + coste));
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
				((ImageView) v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v) {  _improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);  }
				});
				v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v) { _improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img); }
				});
				v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener()
				{
					@Override public void onClick(View v)
					{
						// The countdown may have finished and cleared the slot while the dialog
						// was open; in that case the dialog is closed without charging.
						if(_player == null)
						{
							_improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							return;
						}
						CommonFragment.ConnectToServerAsyncTask terminaAT = _improveFragment.new ConnectToServerAsyncTask();
						terminaAT.execute(new Connect_Holder("mejorar_jugador.php", "op=termina&jugador=" + _player.getId() ,2, null, rTermina));
						_improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					}
				});
				v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
				_improveFragment.miInterfaz.setLayer(v);
			}
		}
	}

	/**
	 * The bonus percentage depends on the level band floor(level/10)+1. Levels below 20 give 5%
	 * per level minus 5: level 7 gives 0.35-0.05=0.30, so 30. From level 20 up it is 10% per level
	 * minus 100: level 25 gives 2.5-1=1.5, so 150.
	 */
	private int getLevelMultiplierWithLevel(int level)
	{
		int range = (int) (Math.floor(level / 10d) + 1);
		double multiplier = range >= 3? .1: .05;
		multiplier *= level;
		multiplier -= (range < 3? .05: 1);
		return (int)(100 * multiplier);
	}
	public void showLevelUp()
	{
		if(showLevelUp)
		{
			showLevelUp = false;
			View v = Layer.inflar(_improveFragment.getActivity(), R.layout.inc_alerta_improve, null, false);
			if(v != null)
			{
				v.setId(R.layout.inc_alerta_improve);
				View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
				DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, _player);
				// recalculo puntos despues mejora
				int level = _player.getNivel();
				int percDespues = getLevelMultiplierWithLevel(level);
				// Applies the bonus to fantasy points only, for example 30% of 200 points adds 60.
				// The projected value adds the ef, points and vg fantasy components plus that
				// bonus.
				int newLevelPointing = (int)(((double)percDespues / 100d) * _player.getPtos_fantasy());
				int playerValueDespues = _player.getEf_fantasy() + _player.getPtos_fantasy() + _player.getVg_fantasy() + newLevelPointing;

				TextView value2 = (((TextView)v.findViewById(R.id.item_jugador_mejorar_jugador_tv_value)));
				value2.setText(Functions.formatearNumero(playerValueDespues));
				value2.setTextColor(Functions.getColorPrincipalTeam());
				TextView percent2 = (TextView) v.findViewById(R.id.item_jugador_mejorar_jugador_tv_percent);
				percent2.setText("+" + percDespues + "%");
				((TextView) v.findViewById(R.id.inc_alerta_improve_tv_nombre_jugador)).setText((_player.getNombre() + " " + _player.getApellido()).toUpperCase().trim());
				((TextView) v.findViewById(R.id.inc_alerta_improve_tv_msg)).setText(Lang.get("notif_push", "mejora_ok").replace("&PARAM1&", _player.getNombre()).replace("&PARAM2&", "" + level));
				((TextView) v.findViewById(R.id.inc_alerta_improve_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
				v.findViewById(R.id.inc_alerta_improve_tv_aceptar).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showAddIconHidePlayer();
						_improveFragment.miInterfaz.removeLayerById(R.layout.inc_alerta_improve);
					}
				});
				ImageView ivLvl = (ImageView) v.findViewById(R.id.inc_alerta_improve_iv_level);
				// The level icon is fetched from the CDN by level number and fades in once loaded.
				ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".icon_level" + level + ".png", ivLvl, AnimationUtils.loadAnimation(v.getContext(), R.anim.fade_in));
				ImageView backgroundCircle = (ImageView) v.findViewById(R.id.inc_alerta_improve_iv_circle);
				backgroundCircle.startAnimation(AnimationUtils.loadAnimation(backgroundCircle.getContext(), R.anim.pulse_zero));
				_improveFragment.miInterfaz.setLayer(v);
				// Achievements are checked right after the dialog is shown, using the level it
				// displays.
				CheckLogrosLevelupJugador(level);
			}
		}
	}
	/**
	 * Stops if Play Games is not signed in, or if any squad player's level is above the new level.
	 * Thresholds are cumulative: a new level of 16 unlocks the level-5 and level-15 achievements.
	 */
	public void CheckLogrosLevelupJugador(int newNivel) {
		if(!PlayGames.getInstance().isSignedIn()) return;
		// solo desbloquea si ningun jugador de la plantilla supera el nuevo nivel
		for(Jugador jugador : Usuario.getInstance().getListaPlantilla())
			if(jugador.getNivel() > newNivel)
				return;
		if(newNivel >= 5) PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn5"));
		if(newNivel >= 15) PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn15"));
		if(newNivel >= 30) PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn30"));
		if(newNivel >= 50) PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_jugadorn50"));
	}
}
