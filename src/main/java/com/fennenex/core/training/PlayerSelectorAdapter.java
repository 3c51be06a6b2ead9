/*
 * Supplies the rows of the list used to pick a squad player for a training slot. populate rebuilds
 * the list from the user's squad: it keeps players who pass the flags given to setFilters and are
 * not training, then sorts them by position. getView binds each row. A tap on a free player sends
 * the slot index stored by setPosHueco, together with the player, to SlotManager.toTraining.
 * Players who are improving, training or working are dimmed instead, and a tap on them opens an
 * alert layer through MiInterfaz. clear and populate change the backing list without notifying the
 * list, so the caller has to refresh it.
 */
package com.fennenex.core.training;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.city.CiudadDeportiva;
import com.fennenex.core.improve.ImproveAnimations;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.ProgressTrainingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PlayerSelectorAdapter extends BaseAdapter
{
	/**
	 * Receives the slot index and the chosen player when an enabled row is tapped.
	 */
	private SlotManager _gapManager;
	private Activity _activity;
	private List<Jugador> _players = new ArrayList<Jugador>();
	/**
	 * Read when a row is tapped, not when it is bound, so a later setPosHueco call also applies to
	 * rows already on screen.
	 */
	private int posHueco;
	private MiInterfaz _interfaz;
	/**
	 * Indexes 0 to 3 enable catchers, pitchers, infielders and outfielders; index 4 limits the
	 * list to players not on the bench. Because every flag starts true, the default list holds
	 * only players in the lineup.
	 */
	private boolean[] filters = new boolean[] { true, true, true, true, true };
	
	public PlayerSelectorAdapter(SlotManager gapManager, TrainingFragment trainingFragment)
	{
		_gapManager = gapManager;
		_activity = trainingFragment.getActivity();
		_interfaz = trainingFragment.miInterfaz;
	}
	
	public void clear()
	{
		_players.clear();
	}

	@Override
	public int getCount()
	{
		return _players.size();
	}
	
	@Override
	public Jugador getItem(int position)
	{
		return _players.get(position);
	}
	
	@Override
	public long getItemId(int id)
	{
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0l;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder vh;
		final Jugador player = _players.get(position);
		
		// A new row is inflated once and its child lookups are cached in a ViewHolder stored as
		// the tag; recycled rows reuse that holder.
		if(view == null)
		{
			view = LayoutInflater.from(_activity).inflate(R.layout.item_selector_training, parent, false);
			vh = new ViewHolder();
			vh.v = view;
			vh.iv_dumbbell = (ImageView) view.findViewById(R.id.iv_dumbbell);
			vh.item_jugador_rl_pos = (RelativeLayout) view.findViewById(R.id.item_jugador_rl_pos);
			vh.item_jugador_rl_pos2 = (RelativeLayout) view.findViewById(R.id.item_jugador_rl_pos2);
			vh.item_jugador_tv_nombre = (TextView) view.findViewById(R.id.item_jugador_tv_nombre);
			vh.item_jugador_tv_value = (TextView) view.findViewById(R.id.item_jugador_tv_value);
			vh.iv_active = (ImageView) view.findViewById(R.id.iv_active);
			vh.iv_mejorando = (ImageView) view.findViewById(R.id.iv_mejorando);
			vh.circle_chart_progress = (ProgressTrainingView) view.findViewById(R.id.circle_chart_progress);
			vh.item_jugador_tv_value = (TextView) view.findViewById(R.id.item_jugador_tv_value);
			vh.item_jugador_tv_pos = (TextView) view.findViewById(R.id.item_jugador_tv_pos);
			vh.item_jugador_tv_pos2 = (TextView) view.findViewById(R.id.item_jugador_tv_pos2);
			vh.inc_jugador = (RelativeLayout) view.findViewById(R.id.inc_jugador);
			
			view.setTag(vh);
		}
		else
			vh = (ViewHolder) view.getTag();
		
		// A recycled row may still show the previous player's status icon or animation, so both
		// are reset before binding.
		vh.iv_mejorando.setVisibility(View.GONE);
		vh.iv_mejorando.clearAnimation();
		
		// Efficiency below 30 gives the red dumbbell and 30 or more the brown one; for example, 29
		// is red and 30 is brown.
		if(player.getEf()<30)
			vh.iv_dumbbell.setBackgroundResource(R.drawable.icon_training_sin_red_animado_android);
		else 
			vh.iv_dumbbell.setBackgroundResource(R.drawable.icon_training_sin_brown_animado_android);
		
		vh.circle_chart_progress.startAnim(player.getEf());
		
		// A player counts as playing when not on the bench; only then are the active icon and the
		// field-position badge shown.
		if(isPlayerPlaying(player)){
			vh.iv_active.setVisibility(View.VISIBLE);
			vh.item_jugador_rl_pos2.setVisibility(View.VISIBLE);
			}else{
				vh.iv_active.setVisibility(View.GONE);
				vh.item_jugador_rl_pos2.setVisibility(View.GONE);
			}
		vh.item_jugador_tv_value.setText(player.getPlayerValue()+"");
		vh.item_jugador_tv_value.setTextColor(Functions.getColorPrincipalTeam(player.getId()));
	
		vh.item_jugador_tv_nombre.setText(player.getApodo());
		// The field position comes from the enum by ordinal, so an id outside the enum's range
		// throws ArrayIndexOutOfBoundsException.
		Constant.BaseballerFieldPos pos = Constant.BaseballerFieldPos.values()[player.getId_pos_campo()];
		// The first badge shows the player's general position type and its colour; the second
		// shows the field slot acronym.
		vh.item_jugador_tv_pos.setText(Functions.getPosCampoTypeAcronym(player.getPosicion()));
		vh.item_jugador_tv_pos2.setText(Functions.getPosCampoAcronym(pos));
		vh.item_jugador_rl_pos.setBackgroundResource(Functions.getPosCampoTypeColor(player.getPosicion()));
		
		DownloadSkinPlayer.setSkinJugador(vh.inc_jugador, player.getIdJugador(), Config.id_franquicia);
		
		// Any one of the four states makes the player unavailable for training.
		if(player.getEstado_jugador() == Jugador.MEJORANDO || player.getEstado_jugador() == Jugador.ENTRENANDO || player.isEntrenando() || player.isTrabajando())
		{
			//no se puede
			vh.iv_mejorando.setVisibility(View.VISIBLE);
			
			// Improving uses a frame animation that must be started from the background drawable;
			// the other states get a static icon, animated below by the dumbbell slot animation.
			if(player.getEstado_jugador() == Jugador.MEJORANDO)
			{
				vh.iv_mejorando.setBackgroundResource(R.drawable.animacion_improve);
				AnimationDrawable iconAnim = (AnimationDrawable)vh.iv_mejorando.getBackground();
				iconAnim.start();
			}
			else if(player.getEstado_jugador() == Jugador.ENTRENANDO || player.isEntrenando() || player.getEstado_jugador() == Jugador.ENTRENANDO)
			{
				vh.iv_mejorando.setBackgroundResource(R.drawable.icon_training_animado_android);
			}
			else if(player.isTrabajando())
			{
				vh.iv_mejorando.setBackgroundResource(R.drawable.ic_working);
			}
			
			if(player.getEstado_jugador() != Jugador.MEJORANDO)
				ImproveAnimations.animationDumbbellSlotView(vh.iv_mejorando);
			
			// The click listener is replaced on every bind, so a recycled row never keeps the
			// previous player's action.
			vh.v.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.disabled));
			vh.v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					loadAlertaNoEntrenar(player);
				}
			});
		}
		else
		{
			vh.iv_mejorando.setVisibility(View.GONE);
			
			// An enabled row hands the current slot index and this player to the slot manager.
			vh.v.startAnimation(AnimationUtils.loadAnimation(_activity, R.anim.enabled));
			vh.v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					_gapManager.toTraining(posHueco, player);
				}
			});
		}
		
		return view;
	}
	
	private class ViewHolder
	{
		View v;
		ImageView iv_dumbbell;
		ImageView iv_active;
		ImageView iv_mejorando;
		TextView item_jugador_tv_nombre;
		TextView item_jugador_tv_value;
		RelativeLayout item_jugador_rl_pos;
		RelativeLayout item_jugador_rl_pos2;
		RelativeLayout inc_jugador;
		TextView item_jugador_tv_pos;
		TextView item_jugador_tv_pos2;
	    ProgressTrainingView circle_chart_progress;
	}
	
	private boolean isPlayerPlaying(Jugador player)
	{
		// Compares with the BENCH ordinal, matching how getView looks up the position.
		return player.getId_pos_campo() != Constant.BaseballerFieldPos.BENCH.ordinal();
	}
	
	/**
	 * Copies element by element: a shorter array leaves the remaining flags as they were, and an
	 * array longer than five throws ArrayIndexOutOfBoundsException.
	 */
	public void setFilters(boolean[] filters)
	{
		for(int i=0; i<filters.length; i++)
			this.filters[i] = filters[i];
	}
	
	private boolean isPlayerInFilter(Jugador player)
	{
		// A player whose position is not one of the four constants never passes.
		boolean filterPosition = ((filters[0] && player.getPosicion() == Jugador.CATCHER) ||
								 (filters[1] && player.getPosicion() == Jugador.PITCHER) ||
								 (filters[2] && player.getPosicion() == Jugador.INFIELDER) ||
								 (filters[3] && player.getPosicion() == Jugador.OUTFIELDER));
		// Java binds && tighter than ||, so this reads as "lineup flag off, or player playing".
		// For example, with {true,false,false,false,true}, a catcher in the lineup is kept and a
		// benched catcher is dropped.
		boolean filterShowingPlayers = filterPosition && 
									   ((!filters[4]) ||
									    (filters[4]) && isPlayerPlaying(player));
		
		return filterShowingPlayers;
	}
	
	public void populate()
	{
		// The list is emptied even when the squad is null, which leaves no rows.
		_players.clear();
		
		if(Usuario.getInstance().getListaPlantilla() != null)
		{
			for(Jugador j : Usuario.getInstance().getListaPlantilla())
				if(isPlayerInFilter(j) && !j.isEntrenando())
					_players.add(j);
			
			// Sorted after filtering, so only the kept players are ordered.
			Collections.sort(_players, new Functions.CompararPorPosiciones());
		}
	}

	public void setPosHueco(int pos)
	{
		posHueco = pos;
	}

	private void loadAlertaNoEntrenar(final Jugador j)
	{
		// If inflation yields null, no alert appears and the tap does nothing.
		View v = Layer.inflar(_activity, R.layout.inc_alerta_img, null, false);

		if(v != null)
		{
			// Setting the view id to the layout id lets removeLayerById(R.layout.inc_alerta_img)
			// find and remove this layer.
			v.setId(R.layout.inc_alerta_img);

			v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);

			View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
			DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j.getIdJugador(), Config.id_franquicia);

			String nombre = j.getNombre() + " " + j.getApellido();
			((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());

			// Only state 3 (improving) and state 5 (working) fill in a message and buttons. Any
			// other blocked player gets the layer with the default texts and buttons that only
			// close it.
			if(j.getEstado_jugador() == Jugador.MEJORANDO)//mejorando
			{
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("error", "msg_ko_entrenar_mejorando").replace("$$$", j.getNombre()+" "+j.getApellido()));
				//boton
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "ver"));
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));

				//boton x
				((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v){_interfaz.removeLayerById(R.layout.inc_alerta_img);}
				});

				//boton cerrar
				v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v){_interfaz.removeLayerById(R.layout.inc_alerta_img);}
				});

				//boton aceptar
				v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The alert and the selector layers are removed before the fragment is
						// finished and replaced, so neither stays above the improve screen.
						_interfaz.removeLayerById(R.layout.inc_alerta_img);
						_interfaz.removeLayerById(R.layout.inc_selector_general);
						_interfaz.finishFragment();
						_interfaz.cambiarDeFragment(new ImproveFragment());
					}
				});
			}
			else if(j.getEstado_jugador() == Jugador.TRABAJANDO)//trabajando
			{
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("alertas", "terminar_trabajo").replace("$$$", j.getNombre()+" "+j.getApellido()));
				//boton
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "ver"));
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));

				//boton cerrar
				v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v){_interfaz.removeLayerById(R.layout.inc_alerta_img);}
				});

				//boton aceptar
				v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Same order as the improving case, but this one leads to the sports city
						// screen.
						_interfaz.removeLayerById(R.layout.inc_alerta_img);
						_interfaz.removeLayerById(R.layout.inc_selector_general);
						_interfaz.finishFragment();
						_interfaz.cambiarDeFragment(new CiudadDeportiva());
					}
				});
			}
			else
			{
				// One shared listener makes the close icon, cancel and accept buttons all just
				// dismiss the alert.
				View.OnClickListener cerrar = new View.OnClickListener()
				{
					@Override
					public void onClick(View v){_interfaz.removeLayerById(R.layout.inc_alerta_img);}
				};
				v.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(cerrar);
				v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(cerrar);
				v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(cerrar);
			}
			// The layer is shown only after all of its texts and listeners are set.
			_interfaz.setLayer(v);
		}
	}
}
