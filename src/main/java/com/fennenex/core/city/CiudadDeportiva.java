/*
 * Shows five work slots, each holding a job ("trabajo") loaded from trabajos.php, and lets the
 * user open a detail layer to start, remove, finish early, collect, restart or level up that job.
 * loadDatos fills the shared trabajos list, and loadTrabajos paints the slots from it.
 * loadTrabajos also starts a one-second Timer: its updateTiempoRestante counts the running jobs
 * down and repaints when one runs out. Each server action goes through ConnectToServerAsyncTask
 * with a Runnable that reads the shared receivedData; most end in updateTrabajos, which swaps the
 * returned job into the list and repaints. Picking a player happens in a selector grid whose
 * adapter calls back into anyadirJugador, which asks the server to simulate the rewards before the
 * job can start; vTrabajo, the one open detail layer, is checked by the countdown, that callback
 * and every close path.
 */
package com.fennenex.core.city;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fennenex.data.Trabajo;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.DisplayUtils;
import com.fennenex.tools.Functions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Passes itself to its own CityPlayerSelectorAdapter as the InsertCityPlayerListener, so a pick in
 * the selector grid comes back here through anyadirJugador.
 */
public class CiudadDeportiva extends CommonFragment implements InsertCityPlayerListener {
	private AbstractFontFactory fontFactory;
	private CityPlayerSelectorAdapter selAdapter;
	/**
	 * Filter flags for the selector grid, indexed by the position of each child in the filter bar;
	 * the first four start on and the fifth off, and being fields they keep their values each time
	 * the selector is opened again.
	 */
	private final boolean filtros[] = new boolean[] {true, true, true, true, false};
	/**
	 * Drawable shown for each filter when it is on, at the same index as filtros.
	 */
	private final int filtros_on[] = new int[] {R.drawable.tab_c_on_android, R.drawable.tab_p_on_android, R.drawable.tab_if_on_android, R.drawable.tab_of_on_android, R.drawable.tab_actives_on_android};
	/**
	 * Drawable shown for each filter when it is off, at the same index as filtros.
	 */
	private final int filtros_off[] = new int[] {R.drawable.tab_c_off_android, R.drawable.tab_p_off_android, R.drawable.tab_if_off_android, R.drawable.tab_of_off_android, R.drawable.tab_actives_off_android};

	/**
	 * The open job detail layer, or null when none is open; its tag holds the job id as a string,
	 * which updateTiempoRestante compares to decide whose countdown it mirrors.
	 */
	View vTrabajo = null;
	/**
	 * Jobs in the order the server numbers them from "1" upward; the slot mapping reads indexes 0
	 * to 4, so painting needs at least five entries.
	 */
	ArrayList<Trabajo> trabajos = new ArrayList<>();
	/**
	 * Five slot views; slot i shows list index 1, 0, 4, 2, 3 for i = 0..4, so slot 0 shows the
	 * second job.
	 */
	int ids_huecos [] = {R.id.ciudad_deportiva_item1, R.id.ciudad_deportiva_item2, R.id.ciudad_deportiva_item3, R.id.ciudad_deportiva_item4, R.id.ciudad_deportiva_item5};
	/**
	 * Ticks once a second; loadTrabajos replaces it on every repaint and onDestroyView cancels it.
	 */
	Timer tTrabajando;
	/**
	 * Totals shown on the do-it panel, set in anyadirJugador from the simulate response; as fields
	 * they keep their last value when a later response has no entry of that tipo.
	 */
	int recompensaTotal, expTotal;

	/**
	 * The font factory and selector adapter are built here, before the view exists, because later
	 * lifecycle steps, including onDestroyView, use both without null checks.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//asignacion de variables
		fontFactory = new RobotoFontFactory(getActivity());
		selAdapter = new CityPlayerSelectorAdapter(this);
		
		//inflacion del layout
		return inflater.inflate(R.layout.ciudad_deportiva, container, false);
	}
	
	/**
	 * Needs the inflated view: sets the header title to the team name followed by " CITY" and
	 * starts the first load, so nothing is painted or timed when getView() is null.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if(getView() != null){
			//seteo de los textos del layout
			((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Usuario.getInstance().getNombreEquipo()+" CITY");
			((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setTypeface(fontFactory.getCondensedFont());

			//obtencion de datos desde el servidor
			loadDatos();
		}
	}

	
	/**
	 * Requests op=dame_datos; the Runnable, handed to the task with rError, rebuilds the whole
	 * list from datos.trabajos and repaints the slots.
	 */
	private void loadDatos() {
		Runnable rDatos = new Runnable() {
			public void run() {
				// ErrorManager decides whether the response is an error; then the whole fragment
				// closes instead of showing empty slots.
				if(ErrorManager.getInstance().check(receivedData)) miInterfaz.finishFragment();
				else{
					// Cleared before refilling so a repeated load never duplicates jobs.
					if(trabajos != null) trabajos.clear();
					if(receivedData != null
							&& receivedData.optJSONObject("datos") != null
							&& receivedData.optJSONObject("datos").optJSONObject("trabajos") != null){
						// Keys are read as "1", "2", … up to the object's key count. Example: keys
						// "1", "2", "4" give length 3, so "1", "2", "3" are read, "3" is missing
						// and skipped, "4" is never reached, and two jobs are added.
						for(int i = 0; i < receivedData.optJSONObject("datos").optJSONObject("trabajos").length(); i++){
							if(receivedData.optJSONObject("datos").optJSONObject("trabajos").optJSONObject(i+1+"") != null){
								JSONObject t = receivedData.optJSONObject("datos").optJSONObject("trabajos").optJSONObject(i+1+"");
								trabajos.add(new Trabajo(t));

							}
						}
					}
					// Repainting from the fresh list is also what starts the countdown timer.
					loadTrabajos();
				}
			}
		};
		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		datosAT.execute(new Connect_Holder("trabajos.php", "op=dame_datos", 2, rError, rDatos));
	}

	/**
	 * Unlike loadDatos, here datos.trabajos is a single job object whose "id" selects the entry to
	 * replace. Example: a response with id 7 replaces the entry whose getId() is 7; if none
	 * matches the list stays as it was but is still repainted. Without datos.trabajos nothing is
	 * repainted.
	 */
	private void updateTrabajos() {
		if(receivedData != null
				&& receivedData.optJSONObject("datos") != null
				&& receivedData.optJSONObject("datos").optJSONObject("trabajos") != null){
			JSONObject trabajosJSON = receivedData.optJSONObject("datos").optJSONObject("trabajos");
			for(int i = 0; i < trabajos.size(); i++){
				if(trabajos.get(i).getId() == trabajosJSON.optInt("id")){
					trabajos.set(i, new Trabajo(trabajosJSON));
				}
			}
			loadTrabajos();
		}
	}

	private void loadTrabajos() {
		// Declared outside the loop, but every slot index 0..4 assigns it, so each pass works on
		// that slot's own job.
		Trabajo t = null;
		if(getView() != null){
			for(int i = 0; i < ids_huecos.length; i++){

				// Fixed slot-to-list mapping: slot 0 ← index 1, slot 1 ← 0, slot 2 ← 4, slot 3 ←
				// 2, slot 4 ← 3. updateTiempoRestante repeats the same mapping, so both must
				// change together.
				if(i == 0)t = trabajos.get(1);
				else if(i == 1)t = trabajos.get(0);
				else if(i == 2)t = trabajos.get(4);
				else if(i == 3)t = trabajos.get(2);
				else if(i == 4)t = trabajos.get(3);
				if(t != null){
					View vJugador = getView().findViewById(ids_huecos[i]);
					if(vJugador != null){
						final Trabajo trabajo = t;
						// Busy jobs are those not in STATE_FREE across the whole list, recounted
						// for each slot. The count is compared with the finance employee's
						// getMax_trabajos: with a max of 2 and two jobs running, every free slot
						// shows the lock.
						int ocupados = 0;
						for(Trabajo work: trabajos)
							if(work.getEstado() != Trabajo.STATE_FREE)
								++ocupados;
						
						// Every repaint replays the appear animation on each slot, including the
						// repaint the timer triggers when a job finishes.
						Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.appear_from_center);
						vJugador.startAnimation(a);
						
						// A free slot shows only the new-job icon; the item and its black circle
						// are hidden.
						if(t.getEstado() == Trabajo.STATE_FREE){
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_rl_item).setVisibility(View.INVISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_circulo_negro).setVisibility(View.INVISIBLE);
							//Se ha alcanzado el máximo de trabajos que se pueden hacer a la vez
							if(ocupados >= Empleados.getFinanzasEmp().getMax_trabajos()){
								// The lock overlay takes the click and opens the hire-a-director
								// alert with the concurrent-job-limit message instead of the
								// detail layer.
								vJugador.findViewById(R.id.item_ciudad_deportiva_locked).setVisibility(View.VISIBLE);
								vJugador.findViewById(R.id.item_ciudad_deportiva_locked).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												loadAlertaNoEspacioTrabajar(Lang.get("error", "msg_ko_trab_maximo"));
											}
										}
								);
							}
							else {
								// The lock is hidden again when a slot frees up, because the same
								// slot view is reused across repaints.
								vJugador.findViewById(R.id.item_ciudad_deportiva_locked).setVisibility(View.INVISIBLE);
								vJugador.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											loadFichaTrabajo(trabajo);
										}
									}
								);
							}
						}
						else if(t.getEstado() == Trabajo.STATE_IN_PROGRESS){
							// A running slot shows the black circle, the frame animation and the
							// time text, which updateTiempoRestante then rewrites each tick.
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).setVisibility(View.GONE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_rl_item).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_circulo_color).setVisibility(View.GONE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_trabajo_completado).setVisibility(View.GONE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_trabajando).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_tv_tiempo).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.rl_countdown).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_circulo_negro).setVisibility(View.VISIBLE); // color de fondo circulo = negro
							((AnimationDrawable)((ImageView) vJugador.findViewById(R.id.item_ciudad_deportiva_iv_trabajando)).getDrawable()).start();
							vJugador.findViewById(R.id.item_ciudad_deportiva_rl_item).setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											loadFichaTrabajo(trabajo);
										}
									}
							);
							// The assigned player is found by comparing each roster entry's
							// getId() with the job's getJugador(); without a match the slot keeps
							// the skin and name it showed before.
							for(Jugador j: Usuario.getInstance().getListaPlantilla()){
								if(j.getId() == t.getJugador()){
									DownloadSkinPlayer.setSkinJugador(vJugador.findViewById(R.id.inc_jugador), j.getIdJugador(), Config.id_franquicia);
									((TextView) vJugador.findViewById(R.id.item_ciudad_deportiva_tv_nombre_jugador)).setText(j.getApodo());
								}
							}
						}
						else if(t.getEstado() == Trabajo.STATE_COMPLETE){
							// A completed slot shows the coloured circle and the completed icon,
							// with no countdown.
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_nuevo_trabajo).setVisibility(View.GONE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_rl_item).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_circulo_negro).setVisibility(View.INVISIBLE);
							((ImageView) vJugador.findViewById(R.id.item_ciudad_deportiva_iv_circulo_color)).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_tv_tiempo).setVisibility(View.GONE);
							vJugador.findViewById(R.id.rl_countdown).setVisibility(View.GONE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_trabajo_completado).setVisibility(View.VISIBLE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_iv_trabajando).setVisibility(View.GONE);
							vJugador.findViewById(R.id.item_ciudad_deportiva_rl_item).setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											loadFichaTrabajo(trabajo);
										}
									}
							);
							for(Jugador j: Usuario.getInstance().getListaPlantilla()){
								if(j.getId() == t.getJugador()){
									DownloadSkinPlayer.setSkinJugador(vJugador.findViewById(R.id.inc_jugador), j.getIdJugador(), Config.id_franquicia);
									((TextView) vJugador.findViewById(R.id.item_ciudad_deportiva_tv_nombre_jugador)).setText(j.getApodo());
								}
							}
						}
					}
				}
			}
			//actualizacion periodica del tiempo restante de los trabajos
			if(tTrabajando != null) tTrabajando.cancel();
				// The old timer was cancelled just above, so one timer runs; the first tick fires
				// at once (delay 0) and then every 1000 ms on the Timer's own thread, not the UI
				// thread.
				tTrabajando = new Timer();
				tTrabajando.scheduleAtFixedRate(
						new TimerTask() {
							@Override
							public void run() {
								updateTiempoRestante();
							}
						}, 0, 1000);
			}
	}
	
	/**
	 * Runs on the Timer thread. The decrement loop holds the fragment's monitor, the same one
	 * onDestroyView takes to clear the list, so the two cannot interleave. decCountdownTrabajo is
	 * called only for jobs whose remaining time is above 0.
	 */
	private synchronized void updateTiempoRestante() {
		for(Trabajo t: trabajos){
			if(t.getTiempo_restante() > 0) 
				t.decCountdownTrabajo();
		}
		
		// View changes are posted to the UI thread because views may only be touched there; the
		// whole step is skipped once the fragment has no activity.
		if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if(getView() != null)
					if(trabajos != null && trabajos.size() != 0)
						for(int i = 0; i < ids_huecos.length; i++){
							Trabajo t = null;
							
							// Same slot-to-list mapping as loadTrabajos.
							if(i == 0)t = trabajos.get(1);
							else if(i == 1)t = trabajos.get(0);
							else if(i == 2)t = trabajos.get(4);
							else if(i == 3)t = trabajos.get(2);
							else if(i == 4)t = trabajos.get(3);
							if(t != null){
								if(t.getEstado() == Trabajo.STATE_IN_PROGRESS) {
									// A running job that reaches 0 is marked complete locally,
									// without a server call. The open detail layer is closed
									// because it shows the running state, and loadTrabajos
									// repaints and swaps this timer for a new one that ticks at
									// once.
									if(t.getTiempo_restante() <= 0){
										t.setEstado(Trabajo.STATE_COMPLETE);
										if(vTrabajo != null) miInterfaz.removeLayerById(R.layout.inc_trabajo);
										loadTrabajos();
									}
									else {
										// Otherwise the slot's time text is rewritten with the
										// remaining seconds formatted by getFormattedTextFromSecs.
										LinearLayout lHueco = (LinearLayout) getView().findViewById(ids_huecos[i]);
										if(lHueco != null){
											if(lHueco.findViewById(R.id.item_ciudad_deportiva_tv_tiempo) != null)
												((TextView) lHueco.findViewById(R.id.item_ciudad_deportiva_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(t.getTiempo_restante()));
										
											// The detail layer's own countdown is rewritten only
											// when that layer belongs to this job (its tag equals
											// the id) and the job is still running.
											if(vTrabajo != null
												&& vTrabajo.getTag().equals(""+t.getId())
												&& vTrabajo.findViewById(R.id.inc_trabajando_tv_tiempo) != null
												&& t.getEstado() == Trabajo.STATE_IN_PROGRESS) {
												((TextView) vTrabajo.findViewById(R.id.inc_trabajando_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(t.getTiempo_restante()));
											}
										}
									}
								}
							}
						}
			}
		});
	}
	/**
	 * Opens the detail layer for one job and fills it by the job's state. Each action button calls
	 * trabajos.php, and on success closes the layer and refreshes that job through updateTrabajos.
	 */
	private void loadFichaTrabajo(final Trabajo trabajo) {
		// Only one detail layer exists at a time: the previous one is removed by its id before a
		// new one is built.
		if(vTrabajo != null) miInterfaz.removeLayerById(R.layout.inc_trabajo);
		
		vTrabajo = Layer.inflar(getActivity(), R.layout.inc_trabajo, null, false);
		
		if(vTrabajo != null){
			// The layout id doubles as the view id so removeLayerById(R.layout.inc_trabajo) can
			// find this layer.
			vTrabajo.setId(R.layout.inc_trabajo);
			// The id string set as tag is what updateTiempoRestante matches against.
			vTrabajo.setTag(""+trabajo.getId());
			
			TextView nombreInstalacion = (TextView) vTrabajo.findViewById(R.id.inc_trabajo_tv_nombre_instalacion);
			nombreInstalacion.setText(trabajo.getNombre());
			nombreInstalacion.setTypeface(fontFactory.getCondensedFont());
			
			// Full bar width in pixels, computed once and reused by the progress bars of each
			// state.
			final int totalProgressBarWidth = getProgressBarFullWidth();
			
			// Cerrar la capa principal
			vTrabajo.findViewById(R.id.inc_trabajo_iv_cerrar).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing vTrabajo stops the countdown and anyadirJugador from
							// writing into a layer that was removed.
							miInterfaz.removeLayerById(R.layout.inc_trabajo);
							vTrabajo = null;
						}
					});

			switch(trabajo.getEstado()) {
				// Free job: a top panel with image, name, level, duration, progress and reward,
				// then an optional level-up panel, then the player chooser, added in that order.
				case Trabajo.STATE_FREE:
					LinearLayout incTrabajoLlContenedor = (LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor);
					// ------------ INC TRABAJO TOP
					View vTop = Layer.inflar(getActivity(), R.layout.inc_pre_trabajo_top, incTrabajoLlContenedor, false);

					// Seteo de la imagen de la instalación
					((ImageView) vTop.findViewById(R.id.inc_pre_trabajo_top_iv_imagen)).setImageResource(
							Functions.getResIdDrawable("img_trabajo_"+trabajo.getId())
					);
					// Seteo del nombre del trabajo
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_nombre_trabajo)).setText(trabajo.getNombre_trabajo());
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_nombre_trabajo)).setTypeface(fontFactory.getCondensedFont());
					// Seteo del nivel de la instalación
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_level)).setText(
									Lang.get("comun", "nivel")+" "+trabajo.getNivel());
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_level)).setTypeface(fontFactory.getCondensedFont());
					// Seteo de la duración del trabajo
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_duration_texto)).setText(Lang.get("subasta", "duracion") + ":");
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_duration)).setText(
							Functions.getFormattedTextFromSecs(trabajo.getTiempo_trabajo())
					);
					// Seteo de la progressbar
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setText(
							trabajo.getProgreso_nivel()+"/"+trabajo.getRequisito_nivel()
					);
					((TextView) vTop.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setTextColor(Functions.getColorPrincipalTeam());
					vTop.findViewById(R.id.durationContainer).setBackgroundColor(Functions.getColorPrincipalTeam());
					// Width is the full width divided by the requirement, then multiplied by the
					// progress. Example: 800 px, requisito 4 and progreso 3 give 200 × 3 = 600 px.
					float ancho = totalProgressBarWidth
							/trabajo.getRequisito_nivel()*trabajo.getProgreso_nivel();
					RelativeLayout.LayoutParams lp =
							(RelativeLayout.LayoutParams) vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).getLayoutParams();
					lp.width = (int) ancho;
					vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setLayoutParams(lp);
					vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setBackgroundColor(Functions.getColorPrincipalTeam());
					vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setAnimation(
							AnimationUtils.loadAnimation(getActivity(), R.anim.expand_entrenamiento)
					);
					// Seteo de la experiencia que da el trabajo
					((TextView)vTop.findViewById(R.id.inc_pre_trabajo_top_tv_exp)).setText(
							Functions.formatearNumero(trabajo.getRecompensa_exp())
					);
					// Seteo de la recompensa del trabajo
					if(trabajo.getRecompensa_cash() > 0) {
						((TextView)vTop.findViewById(R.id.inc_pre_trabajo_top_tv_recompensa)).setText(
								Functions.formatearNumero(trabajo.getRecompensa_cash()));
						((TextView)vTop.findViewById(R.id.inc_pre_trabajo_top_tv_recompensa)).setTypeface(fontFactory.getCondensedFont());
						((ImageView)vTop.findViewById(R.id.inc_pre_trabajo_top_iv_recompensa)).setImageResource(R.drawable.icon_cash);
					}
					else if(trabajo.getRecompensa_coins() > 0){
						((ImageView)vTop.findViewById(R.id.inc_pre_trabajo_top_iv_recompensa)).setImageResource(R.drawable.coin_mini);
						((TextView)vTop.findViewById(R.id.inc_pre_trabajo_top_tv_recompensa)).setText(
								Functions.formatearNumero(trabajo.getRecompensa_coins()));
						((TextView)vTop.findViewById(R.id.inc_pre_trabajo_top_tv_recompensa)).setTypeface(fontFactory.getCondensedFont());
					}
					
					// Inserto el top en el incTrabajo
					((LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor)).addView(vTop);
					
					// Sello de subir de nivel
					if(trabajo.getRequisito_nivel() > trabajo.getProgreso_nivel()) {
						// The seal stays hidden while progress is below the requirement and
						// appears once progreso reaches requisito.
						vTop.findViewById(R.id.inc_pre_trabajo_top_iv_sello).setVisibility(View.GONE);
					}
					else {
						// The seal drops in from six times its size to normal around its centre
						// over 800 ms with a bounce.
						ScaleAnimation sa = new ScaleAnimation(
								6, 1, 6, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						sa.setDuration(800);
						sa.setInterpolator(new BounceInterpolator());
						vTop.findViewById(R.id.inc_pre_trabajo_top_iv_sello).setAnimation(sa);
						vTop.findViewById(R.id.inc_pre_trabajo_top_iv_sello).setVisibility(View.VISIBLE);
						
						// Recarga de la capa principal para el pasar a siguiente nivel
						if(!trabajo.isMaximo_nivel()) {
							// The level-up panel is added only while the job is below its top
							// level.
							View vSiguiente = Layer.inflar(getActivity(),
									R.layout.inc_trabajo_siguiente,
									(LinearLayout)vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor),
									false);
							
							((TextView) vSiguiente.findViewById(R.id.inc_trabajo_siguiente_tv_pasar)).setText(
									Lang.get("instalaciones", "pasar_siguiente_nivel"));
							((TextView) vSiguiente.findViewById(R.id.inc_trabajo_siguiente_tv_pasar)).setTypeface(fontFactory.getCondensedFont());
							vSiguiente.findViewById(R.id.inc_trabajo_siguiente_tv_pasar).setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											// After a level-up, updateTrabajos replaces the entry,
											// then the detail is reopened on the new object found
											// by the same id so it shows the new level; on an
											// error response nothing changes.
											Runnable rPasarTrabajo = new Runnable() {
												public void run() {
													if(!ErrorManager.getInstance().check(receivedData)){
														updateTrabajos();
														for(int i = 0; i < trabajos.size(); i++)
															if(trabajo.getId() == trabajos.get(i).getId()){
																loadFichaTrabajo(trabajos.get(i));
																return;
															}
															
													}
												}
											};
											
											//Nivel del empleado director
											Functions.myLog("dev", trabajo.getNivel()+" < "+Empleados.getFinanzasEmp().getMax_nivel_instalaciones());
											// The level cap comes from the finance employee. With
											// getMax_nivel_instalaciones of 3, a level 3 job shows
											// the alert and a level 2 job is sent to the server.
											if(Empleados.getFinanzasEmp().getMax_nivel_instalaciones() <= trabajo.getNivel())
												loadAlertaNoEspacioTrabajar(Lang.get("error", "msg_ko_trab_empleado_nivel"));
											else {
												ConnectToServerAsyncTask pasarTrabajoAT = new ConnectToServerAsyncTask();
												pasarTrabajoAT.execute(new Connect_Holder("trabajos.php", "op=subir_nivel&id_grupo="+trabajo.getId(),
														2, rError, rPasarTrabajo));
											}
										}
									}
							);
							((LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor)).addView(vSiguiente);
						}
					}
					
					// ------------ INC PRE TRABAJO SELECT PLAYER
					View vSelPlayer = Layer.inflar(getActivity(),
							R.layout.inc_pre_trabajo_sel_player,
							(LinearLayout)vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor),
							false);
					// The chooser starts unselected; anyadirJugador switches it to the selected
					// state after a pick.
					vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_ll_unselected).setVisibility(View.VISIBLE);
					vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_rl_selected).setVisibility(View.GONE);
					
					((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_agregar)).setText(
							Lang.get("instalaciones", "selecciona_jugador"));
					((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_agregar)).setTypeface(fontFactory.getCondensedFont());
					
					// Listener decir que jugador es el que va a trabajar
					vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_iv_agregar).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// The adapter receives the job before the selector is built;
									// loadSelector gets the job id as its posHueco.
									selAdapter.setTrabajo(trabajo);
									loadSelector(trabajo.getId());
								}
							}
					);
					
					// Inserto el modo seleccionar jugador en el incTrabajo
					((LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor)).addView(vSelPlayer);

					break;
				// Running job: status, assigned player, two progress bars, the rewards, and
				// buttons to remove the player or finish early for shields.
				case Trabajo.STATE_IN_PROGRESS:
					// ------------ INC STATE TRABAJANDO
					View vWorking = Layer.inflar(getActivity(), R.layout.inc_trabajando, (LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor), false);

					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_estado)).setText(Lang.get("instalaciones", "trabajando"));
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_nombre_trabajo)).setText(trabajo.getNombre_trabajo());
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_estado)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_nombre_trabajo)).setTypeface(fontFactory.getCondensedFont());

					((ImageView) vWorking.findViewById(R.id.inc_trabajando_iv_imagen)).setImageResource(
							Functions.getResIdDrawable("img_trabajo_" + trabajo.getId())
					);
					((TextView) vWorking.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setText(
							trabajo.getProgreso_nivel() + "/" + trabajo.getRequisito_nivel()
					);
					((TextView) vWorking.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setTextColor(Functions.getColorPrincipalTeam());
					((TextView) vWorking.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setTypeface(fontFactory.getCondensedFont());

					//Nombre del Jugador y foto si aplica.
					for (Jugador j:Usuario.getInstance().getListaPlantilla()){
						if(j.getId()==trabajo.getJugador()){
							((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_nombre_jugador)).setText(j.getNombre()+" "+j.getApellido());
							((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_nombre_jugador)).setTypeface(fontFactory.getCondensedFont());
							DownloadSkinPlayer.setSkinJugador(vWorking.findViewById(R.id.inc_jugador), j.getIdJugador(), Config.id_franquicia);
						}
					}

					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_tiempo_texto)).setText(Lang.get("entrenamiento", "tiempo_restante"));
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_stop_trabajo)).setText(Lang.get("comun", "quitar"));
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_complete)).setText(Lang.get("comun", "terminar"));

					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_coste_terminar)).setText(""+trabajo.getCoste_terminar());
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_exp)).setText(Functions.formatearNumero(trabajo.getRecompensa_exp_total()));

					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_tiempo_texto)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_stop_trabajo)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_complete)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_coste_terminar)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_exp)).setTypeface(fontFactory.getCondensedFont());

					// The solid bar shows progress already done: 800 / 4 × 1 = 200 px.
					float anchoProgresoCompletado = totalProgressBarWidth
							/trabajo.getRequisito_nivel()*trabajo.getProgreso_nivel();
					RelativeLayout.LayoutParams lpProgresoCompletado =
							(RelativeLayout.LayoutParams) vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).getLayoutParams();
					lpProgresoCompletado.width = (int) anchoProgresoCompletado;
					vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setLayoutParams(lpProgresoCompletado);
					vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setBackgroundColor(Functions.getColorPrincipalTeam());
					vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setAnimation(
							AnimationUtils.loadAnimation(getActivity(), R.anim.expand_entrenamiento));

					
					// The translucent bar reaches the step this job will add: 800 / 4 × (1 + 1) =
					// 400 px. It has its own expand animation.
					float anchoProgresoPorCompletar = totalProgressBarWidth
							/trabajo.getRequisito_nivel()*(trabajo.getProgreso_nivel()+1);
					RelativeLayout.LayoutParams lpProgresoPorCompletar =
							(RelativeLayout.LayoutParams) vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).getLayoutParams();
					lpProgresoPorCompletar.width = (int) anchoProgresoPorCompletar;
					vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).setLayoutParams(lpProgresoPorCompletar);
					vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).setBackgroundColor(Functions.getColorPrincipalTeam());
					vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).getBackground().setAlpha(80); // 0 TRANSPARENT - 255 OPAQUE
					vWorking.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).setAnimation(
							AnimationUtils.loadAnimation(getActivity(), R.anim.expand_entrenamiento_darkbar_working));

					// The cash total is shown when above 0, otherwise the coin total when above 0;
					// when both are 0 the reward views keep their layout defaults.
					if(trabajo.getRecompensa_cash_total() > 0) {
						((ImageView) vWorking.findViewById(R.id.inc_trabajando_iv_recompensa)).setImageResource(R.drawable.icon_cash);
						((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_recompensa)).setText(Functions.formatearNumero(trabajo.getRecompensa_cash_total()));
					}
					else if(trabajo.getRecompensa_coins_total() > 0){
						((ImageView) vWorking.findViewById(R.id.inc_trabajando_iv_recompensa)).setImageResource(R.drawable.coin_mini);
						((TextView) vWorking.findViewById(R.id.inc_trabajando_tv_recompensa)).setText(Functions.formatearNumero(trabajo.getRecompensa_coins_total()));
					}

					// Listener quitar de trabajar
					vWorking.findViewById(R.id.inc_trabajando_tv_stop_trabajo).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// Remove player: on success the layer closes and the job
									// returned by the server replaces the list entry.
									Runnable rQuitarTrabajo = new Runnable() {
										public void run() {
											if(!ErrorManager.getInstance().check(receivedData)) {
												miInterfaz.removeLayerById(R.layout.inc_trabajo);
												vTrabajo = null;
												updateTrabajos();
											}
										}
									};

									ConnectToServerAsyncTask quitarTrabajoAT = new ConnectToServerAsyncTask();
									quitarTrabajoAT.execute(new Connect_Holder(
											"trabajos.php", "op=quitar&id_jugador=" + trabajo.getJugador() + "&id_grupo=" + trabajo.getId(),
											2, rError, rQuitarTrabajo));
								}
							}
							);
					// Listener completar trabajo
					vWorking.findViewById(R.id.inc_trabajando_tv_complete).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// Finishing early is blocked locally when getEscudos is below
									// getCoste_terminar; the server is not called in that case.
									if(Usuario.getInstance().getEscudos()<trabajo.getCoste_terminar())
										loadErrorNoEscudos();
									else{

										Runnable rTerminarTrabajo = new Runnable() {
											public void run() {
												miInterfaz.removeLayerById(R.layout.inc_trabajo);
												vTrabajo = null;
												updateTrabajos();
											}
										};

										ConnectToServerAsyncTask terminarTrabajoAT = new ConnectToServerAsyncTask();
										terminarTrabajoAT.execute(new Connect_Holder(
												"trabajos.php", "op=terminar&id_jugador=" + trabajo.getJugador() + "&id_grupo=" + trabajo.getId(),
												2, rError, rTerminarTrabajo));
									}
								}
							}
							);

					// Inserto el top en el incTrabajo
					((LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor)).addView(vWorking);
					break;
				// Completed job: progress is drawn one step ahead (progreso + 1), since the
				// finished job counts, with buttons to collect or to collect and restart for
				// energy.
				case Trabajo.STATE_COMPLETE:
					View vCompleted = Layer.inflar(getActivity(), R.layout.inc_trabajado, (LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor), false);

					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_estado)).setText(Lang.get("instalaciones", "trabajo_completado"));
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_nombre_trabajo)).setText(trabajo.getNombre_trabajo());
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_estado)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_nombre_trabajo)).setTypeface(fontFactory.getCondensedFont());

					((ImageView) vCompleted.findViewById(R.id.inc_trabajado_iv_imagen)).setImageResource(
							Functions.getResIdDrawable("img_trabajo_" + trabajo.getId())
					);

					for (Jugador j:Usuario.getInstance().getListaPlantilla()){
						if(j.getId()==trabajo.getJugador()){
							((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_nombre_jugador)).setText(j.getNombre()+" "+j.getApellido());
							((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_nombre_jugador)).setTypeface(fontFactory.getCondensedFont());
							DownloadSkinPlayer.setSkinJugador(vCompleted.findViewById(R.id.inc_jugador), j.getIdJugador(), Config.id_franquicia);
						}
					}

					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recoger)).setText(Lang.get("comun", "recoger"));
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recoger_hacer)).setText(Lang.get("instalaciones", "recoger_reiniciar"));

					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recoger_hacer_coste)).setText(""+trabajo.getCoste_energia());
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recompensa_exp)).setText(Functions.formatearNumero(trabajo.getRecompensa_exp_total()));
					((TextView) vCompleted.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setText(
							trabajo.getProgreso_nivel()+1+"/"+trabajo.getRequisito_nivel()
					);
					((TextView) vCompleted.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setTextColor(Functions.getColorPrincipalTeam());

					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recoger)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recoger_hacer)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recoger_hacer_coste)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recompensa_exp)).setTypeface(fontFactory.getCondensedFont());
					((TextView) vCompleted.findViewById(R.id.inc_pre_trabajo_top_tv_progeso)).setTypeface(fontFactory.getCondensedFont());

					// Example: 800 / 4 × (2 + 1) = 600 px.
					float anchoProgresoComplete = totalProgressBarWidth
						/trabajo.getRequisito_nivel()*(trabajo.getProgreso_nivel()+1);
					RelativeLayout.LayoutParams lpProgresoComplete =
							(RelativeLayout.LayoutParams) vCompleted.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).getLayoutParams();
					lpProgresoComplete.width = (int) anchoProgresoComplete;
					vCompleted.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setLayoutParams(lpProgresoComplete);
					vCompleted.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setBackgroundColor(Functions.getColorPrincipalTeam());
					vCompleted.findViewById(R.id.inc_pre_trabajo_top_v_progreso1).setAnimation(
							AnimationUtils.loadAnimation(getActivity(), R.anim.expand_entrenamiento));
					
					if(trabajo.getRecompensa_cash_total() > 0) {
						((ImageView) vCompleted.findViewById(R.id.inc_trabajado_iv_recompensa_coin_cash)).setImageResource(R.drawable.icon_cash);
						((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recompensa_coin_cash)).setText(Functions.formatearNumero(trabajo.getRecompensa_cash_total()));
					}
					else if(trabajo.getRecompensa_coins_total() > 0){
						((ImageView) vCompleted.findViewById(R.id.inc_trabajado_iv_recompensa_coin_cash)).setImageResource(R.drawable.coin_mini);
						((TextView) vCompleted.findViewById(R.id.inc_trabajado_tv_recompensa_coin_cash)).setText(Functions.formatearNumero(trabajo.getRecompensa_coins_total()));
					}

					// Listener recoger trabajo
					vCompleted.findViewById(R.id.inc_trabajado_tv_recoger).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									// Collect sends op=recoger; on success the layer closes and
									// the job returned replaces its entry.
									Runnable rRecogerTrabajo = new Runnable() {
										public void run() {
											if(!ErrorManager.getInstance().check(receivedData)) {
												miInterfaz.removeLayerById(R.layout.inc_trabajo);
												vTrabajo = null;
												updateTrabajos();
											}
										}
									};

									ConnectToServerAsyncTask recogerTrabajoAT = new ConnectToServerAsyncTask();
									recogerTrabajoAT.execute(new Connect_Holder(
											"trabajos.php", "op=recoger&id_jugador=" + trabajo.getJugador() + "&id_grupo=" + trabajo.getId(),
											2, rError, rRecogerTrabajo));
								}
							}
							);
					// Listener reiniciar trabajo
					vCompleted.findViewById(R.id.inc_trabajado_tv_recoger_hacer).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {

									// Restart needs energy of at least getCoste_energia; below
									// that only the no-energy error is shown and no request is
									// sent.
									if (Usuario.getInstance().getEnergia() < trabajo.getCoste_energia())
										loadErrorNoEnergia();
									else {
										Runnable rReiniciarTrabajo = new Runnable() {
											public void run() {
												if (!ErrorManager.getInstance().check(receivedData)) {
													miInterfaz.removeLayerById(R.layout.inc_trabajo);
													vTrabajo = null;
													updateTrabajos();
												}
											}
										};

										ConnectToServerAsyncTask reiniciarTrabajoAT = new ConnectToServerAsyncTask();
										reiniciarTrabajoAT.execute(new Connect_Holder(
												"trabajos.php", "op=reiniciar&id_jugador="+trabajo.getJugador()+"&id_grupo="+trabajo.getId(),
												2, rError, rReiniciarTrabajo));
									}
								}
							}
					);
					// Inserto el top en el incTrabajo
					((LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor)).addView(vCompleted);
					break;
			}
			// The layer is handed over with the inc_alerta id only after every panel for its state
			// has been appended.
			miInterfaz.setLayerDetrasDe(vTrabajo, R.layout.inc_alerta);
		}
	}
	/**
	 * Shows the player selector layer. The grid is filled only after the opening animation ends,
	 * and closing plays the reverse animation before the layer is removed.
	 */
	void loadSelector(int posHueco){
		final View v = Layer.inflar(getActivity(), R.layout.inc_selector_general, null, false);
		if(v != null){
			v.setId(R.layout.inc_selector_general);

			//Seteo de los datos
			selAdapter.setPosHueco(posHueco);
			// Emptied first so the grid stays blank while the popup animates in;
			// onFinishOpeningRunnable refills it afterwards.
			selAdapter.clear();
			Runnable onFinishOpeningRunnable = new Runnable(){
				@Override
				public void run() {
					selAdapter.populate();
				}
			};
			// A posted Runnable runs after this method returns, so after setLayer below has added
			// the layer, which is when the open animation starts.
			v.post(new Runnable() {
				@Override
				public void run() {
					ArrayList<View> views = new ArrayList<View>();
					views.add(v.findViewById(R.id.ayuda_rl_lineas));
					views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
					views.add(v.findViewById(R.id.inc_selector_ll_grid));
					DialogsAnimations.showOpenStepsPopupWithListener(views, onFinishOpeningRunnable);
				}
			});
			// The close button animates the same three views out and removes the layer only in the
			// animation's end callback.
			v.findViewById(R.id.ayuda_iv_cerrar).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View vv) {
							ArrayList<View> views = new ArrayList<View>();
							views.add(v.findViewById(R.id.ayuda_rl_lineas));
							views.add(v.findViewById(R.id.inc_select_team_rl_titulo));
							views.add(v.findViewById(R.id.inc_selector_ll_grid));
							DialogsAnimations.showCloseStepsPopup(views, new Runnable(){
								@Override
								public void run() {
									miInterfaz.removeLayerById(R.layout.inc_selector_general);
								}
							});
						}
					}
			);
			// Seteo de la imagen de la directora dependiendo del nivel
			int level = Empleados.getFinanzasEmp().getNivel();
			// This ImageLoader instance is used only by the PauseOnScrollListener below.
			ImageLoader imageLoader = ImageLoader.getInstance();
			ImageDownloader.setImageEmployed(
					(ImageView)v.findViewById(R.id.iv_employee),
					Empleados.TYPE_FINANZAS,
					level,
					Functions.getColorIdTeam()
			);
			// Seteo de los textos
			((TextView)v.findViewById(R.id.inc_selector_jugadores_tv_elegir)).setText(Lang.get("instalaciones", "selecciona_jugador"));
			((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setText(Lang.get("seccion", "mejorar_jugador"));
			((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
			v.findViewById(R.id.ayuda_rl_lineas).setBackgroundColor(Functions.getColorPrincipalTeam());
			// Seteo de la typeface
			((TextView)v.findViewById(R.id.inc_selector_jugadores_tv_elegir)).setTypeface(fontFactory.getCondensedFont());
			((TextView)v.findViewById(R.id.inc_select_team_tv_titulo)).setTypeface(fontFactory.getCondensedFont());
			//Seteo de los filtros
			loadFilterListeners(v);
			//Seteo del grid
			GridView playerGrid = (GridView) v.findViewById(R.id.inc_selector_general_gv);
			playerGrid.setAdapter(selAdapter);
			// Pauses image loading while the grid scrolls and while it flings, so skins load once
			// scrolling stops.
			playerGrid.setOnScrollListener(new PauseOnScrollListener(imageLoader,
					true, true));
			playerGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
			//Seteo del layer
			miInterfaz.setLayer(v);
		}
	}
	/**
	 * Binds each child of the filter bar to the filtros entry with the same index; the arrays hold
	 * five entries, so the bar may have at most five children.
	 */
	private void loadFilterListeners(View v) {
		LinearLayout ll_filtros = (LinearLayout) v.findViewById(R.id.subastas_ll_filtros);

		for(int i = 0; i < ll_filtros.getChildCount(); i++){
			final int fi = i;
			final View hijo = ll_filtros.getChildAt(fi);
			// The last child is not itself the image: its subastas_iv_mis_subasta is found inside,
			// hidden and made non-clickable, so that filter keeps its stored value and its
			// listener cannot fire.
			if(i+1 == ll_filtros.getChildCount()){
				final ImageView iv = (ImageView) hijo.findViewById(R.id.subastas_iv_mis_subasta);
				iv.setVisibility(View.GONE);
				iv.setClickable(false);
				iv.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flip the flag, redraw the icon, then rebuild the grid with the new
						// filter set.
						filtros[fi] = !filtros[fi];
						iv.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
						updateAdapater();
					}
				});
			} else {
				// Every child but the last is cast straight to ImageView.
				final ImageView iv = (ImageView) hijo;
				iv.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						filtros[fi] = !filtros[fi];
						iv.setImageResource(filtros[fi] ? filtros_on[fi] : filtros_off[fi]);
						updateAdapater();
					}
				});
			}
		}
	}
	/**
	 * Passes the current flags to the adapter, then clears, refills and notifies so the grid
	 * redraws with the new set.
	 */
	private void updateAdapater() {
		selAdapter.setFilters(filtros);
		selAdapter.clear();
		selAdapter.populate();
		selAdapter.notifyDataSetChanged();
	}

	//region =============================================================================== INTERFACES
	@Override
	public void anyadirJugador(final int idJugador, final Trabajo trabajo) {
		// Called by the selector adapter after a pick, and ignored when no detail layer is open.
		// Sends op=simula for the player and job. From the answer it shows the picked player, the
		// preview bar and a do-it panel with the totals.
		if(vTrabajo != null) {
			Runnable rSimular = new Runnable() {
				public void run() {
					// An error response closes the whole fragment.
					if (ErrorManager.getInstance().check(receivedData)) miInterfaz.finishFragment();
					else {
						// Once a player is chosen the level-up panel is hidden.
						if (vTrabajo.findViewById(R.id.inc_trabajo_siguiente) != null) {
							vTrabajo.findViewById(R.id.inc_trabajo_siguiente).setVisibility(View.GONE);
						}
						// ------------ INC TRABAJO PRO PROGRESSBAR
						View vTop = vTrabajo.findViewById(R.id.inc_pre_trabajo_top);

						int totalProgressBarWidth = getProgressBarFullWidth();
						// Preview bar one step ahead: 800 / 4 × (1 + 1) = 400 px.
						float ancho = totalProgressBarWidth
								/ trabajo.getRequisito_nivel() * (trabajo.getProgreso_nivel() + 1);
						RelativeLayout.LayoutParams lp =
								(RelativeLayout.LayoutParams) vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).getLayoutParams();
						lp.width = (int) ancho;
						vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).setLayoutParams(lp);
						vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).setBackgroundColor(Functions.getColorPrincipalTeam());
						vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).getBackground().setAlpha(80); // 0 TRANSPARENT - 255 OPAQUE
						vTop.findViewById(R.id.inc_pre_trabajo_top_v_progreso2).setAnimation(
								AnimationUtils.loadAnimation(getActivity(), R.anim.expand_entrenamiento));

						// ------------ INC PRE TRABAJO SELECT PLAYER
						View vSelPlayer = vTrabajo.findViewById(R.id.inc_pre_trabajo_sel_player);
						vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_ll_unselected).setVisibility(View.GONE);
						vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_rl_selected).setVisibility(View.VISIBLE);

						// Name and skin come from the roster entry whose getId() equals the picked
						// idJugador.
						for (Jugador j : Usuario.getInstance().getListaPlantilla()) {
							if (j.getId() == idJugador) {
								((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_nombre_player)).setText(j.getNombre() + " " + j.getApellido());
								((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_nombre_player)).setTypeface(fontFactory.getCondensedFont());
								DownloadSkinPlayer.setSkinJugador(vSelPlayer.findViewById(R.id.inc_jugador), j.getIdJugador(), Config.id_franquicia);
							}
						}

						((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_player_bonus)).setText(Lang.get("instalaciones", "bonus"));
						((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_player_bonus)).setTypeface(fontFactory.getCondensedFont());

						vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_v_fondo_color).setBackgroundColor(Functions.getColorPrincipalTeam());
						((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_change)).setText(Lang.get("alineacion", "cambiar_jugador_banquillo"));
						((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_change)).setTypeface(fontFactory.getCondensedFont());

						// The change button reopens the selector for the same job.
						vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_change).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										loadSelector(trabajo.getId());
									}
								}
						);

						View vDoIt;

						// An existing do-it panel is reused, so picking another player updates it
						// in place; only a newly inflated one is appended at the end.
						if (vTrabajo.findViewById(R.id.inc_trabajo_do_it) == null) vDoIt = Layer.inflar(getActivity(),
								R.layout.inc_trabajo_do_it,
								(LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor),
								false);
						else vDoIt = vTrabajo.findViewById(R.id.inc_trabajo_do_it);
						vDoIt.findViewById(R.id.inc_trabajo_do_it_tv_do_it).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										// Start checks run in order: energy against
										// getCoste_energia, then the same busy-job limit as
										// loadTrabajos. Only when both pass is op=comenzar sent
										// for the picked player.
										if (Usuario.getInstance().getEnergia() < trabajo.getCoste_energia())
											loadErrorNoEnergia();
										else {
											Runnable rHacerTrabajo = new Runnable() {
												public void run() {
													if (!ErrorManager.getInstance().check(receivedData)) {
														miInterfaz.removeLayerById(R.layout.inc_trabajo);
														vTrabajo = null;
														updateTrabajos();
													}
												}
											};
											// Counted at click time from the current list, so jobs
											// started or freed since the layer opened are
											// included.
											int ocupados = 0;
											for (Trabajo t : trabajos)
												if (t.getEstado() != Trabajo.STATE_FREE)
													++ocupados;

											//Se ha alcanzado el máximo de trabajos que se pueden hacer a la vez
											if (ocupados >= Empleados.getFinanzasEmp().getMax_trabajos())
												loadAlertaNoEspacioTrabajar(Lang.get("error", "msg_ko_trab_maximo"));
											else {
												ConnectToServerAsyncTask hacerTrabajoAT = new ConnectToServerAsyncTask();
												hacerTrabajoAT.execute(new Connect_Holder("trabajos.php", "op=comenzar&id_jugador=" + idJugador + "&id_grupo=" + trabajo.getId(),
														2, rError, rHacerTrabajo));
											}
										}
									}
								}
						);
						((TextView) vDoIt.findViewById(R.id.inc_trabajo_do_it_tv_do_it)).setText(Lang.get("instalaciones", "realizar_trabajo"));
						((TextView) vDoIt.findViewById(R.id.inc_trabajo_do_it_total_recompensa_texto)).setText(Lang.get("instalaciones", "total_recompensa"));
						((TextView) vDoIt.findViewById(R.id.inc_trabajo_do_it_tv_coste)).setText(trabajo.getCoste_energia() + "");

						((TextView) vDoIt.findViewById(R.id.inc_trabajo_do_it_tv_do_it)).setTypeface(fontFactory.getCondensedFont());
						((TextView) vDoIt.findViewById(R.id.inc_trabajo_do_it_tv_coste)).setTypeface(fontFactory.getCondensedFont());


						// Rewards come from datos.trabajos.recompensa_jugador. Each entry's tipo
						// picks which total its cantidad adds to; the chooser line shows the
						// player's share and the do-it panel shows the sum.
						if (receivedData.optJSONObject("datos") != null
								&& receivedData.optJSONObject("datos").optJSONObject("trabajos") != null) {
							for (int i = 0; i < receivedData.optJSONObject("datos").optJSONObject("trabajos").optJSONArray("recompensa_jugador").length(); i++) {
								JSONObject j = receivedData.optJSONObject("datos").optJSONObject("trabajos").optJSONArray("recompensa_jugador").optJSONObject(i);
								// Example: tipo 1 with cantidad 50 and a job coin reward of 200
								// sets recompensaTotal to 250, shows 50 on the chooser and uses
								// coin icons. Tipo 2 does the same with cash, and tipo 5 adds to
								// the job's experience in expTotal.
								if (j.optInt("tipo") == Integer.parseInt("1")) {
									recompensaTotal = j.optInt("cantidad") + trabajo.getRecompensa_coins();
									((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_recompensa)).setText(Functions.formatearNumero(j.optInt("cantidad")));
									((ImageView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_iv_recompensa)).setImageResource(R.drawable.coin_mini);
									((ImageView) vDoIt.findViewById(R.id.inc_trabajo_do_it_iv_recompensa)).setImageResource(R.drawable.coin_mini);

								} else if (j.optInt("tipo") == Integer.parseInt("2")) {
									recompensaTotal = j.optInt("cantidad") + trabajo.getRecompensa_cash();
									((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_recompensa)).setText(Functions.formatearNumero(j.optInt("cantidad")));
									((ImageView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_iv_recompensa)).setImageResource(R.drawable.icon_cash);
									((ImageView) vDoIt.findViewById(R.id.inc_trabajo_do_it_iv_recompensa)).setImageResource(R.drawable.icon_cash);
								} else if (j.optInt("tipo") == Integer.parseInt("5")) {
									expTotal = j.optInt("cantidad") + trabajo.getRecompensa_exp();
									((TextView) vSelPlayer.findViewById(R.id.inc_pre_trabajo_sel_player_tv_exp)).setText(Functions.formatearNumero(j.optInt("cantidad")));
								}
							}
						}
						((TextView) vDoIt.findViewById(R.id.inc_trabajo_do_it_tv_recompensa)).setText(Functions.formatearNumero(recompensaTotal));
						((TextView) vDoIt.findViewById(R.id.inc_trabajo_do_it_tv_exp)).setText(Functions.formatearNumero(expTotal));

						// Appended only when it was just inflated, matching the check above, so
						// the panel appears once.
						if (vTrabajo.findViewById(R.id.inc_trabajo_do_it) == null)
							((LinearLayout) vTrabajo.findViewById(R.id.inc_trabajo_ll_contenedor)).addView(vDoIt);
					}
				}
			};

			ConnectToServerAsyncTask simularAT = new ConnectToServerAsyncTask();
			simularAT.execute(new Connect_Holder("trabajos.php", "op=simula&id_jugador=" + idJugador + "&id_grupo=" + trabajo.getId(),
					2, rError, rSimular));
		}
	}
	//endregion ========================================================================= OTROS MÉTODOS
	private void loadAlertaNoEspacioTrabajar(String texto){
		// Yes/no dialog showing the finance employee at its level with the given text. Yes clears
		// all views, finishes this fragment and opens ContratarEmpleado for the financial
		// employee; no removes only the dialog layer.
		View fullRosterDialog = DialogController.createViewConfirm(
				getActivity(),
				Lang.get("alertas", "necesitamos_nueva_directora"),
				texto,
				(int) getResources().getDimension(R.dimen._0p5dp),
				Empleados.TYPE_FINANZAS,
				Empleados.getFinanzasEmp().getNivel(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeAllViews();
						miInterfaz.finishFragment();
						miInterfaz.cambiarDeFragment(new ContratarEmpleado(Constant.EMPLEADO_FINANCIERO));
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
					}
				});
		miInterfaz.setLayer(fullRosterDialog);
	}
	/**
	 * Uses the screen width, not the view's, minus four dimension resources in pixels.
	 */
	private int getProgressBarFullWidth(){
		int widthPixels = DisplayUtils.getDisplayMetrics(getActivity()).widthPixels;
		int paddingDarkGrayContainer = getResources().getDimensionPixelSize(R.dimen._7dp);
		int externalPadding = getResources().getDimensionPixelSize(R.dimen._15dp);
		int whiteBorderPadding = getResources().getDimensionPixelSize(R.dimen._2dp);
		int progressBarInternalPadding = getResources().getDimensionPixelSize(R.dimen._2dp);
		// Example: on a 1080 px screen where the four resolve to 21, 45, 6 and 6 px, the bar is
		// 1080 − 78 = 1002 px.
		return widthPixels
				-paddingDarkGrayContainer
				-externalPadding
				-whiteBorderPadding
				-progressBarInternalPadding;
	}

	/**
	 * The adapter is cleared along with the list, and super runs last, after this fragment's own
	 * cleanup.
	 */
	@Override
	public void onDestroyView() {
		// The timer is cancelled first and trabajos is only emptied, so a server callback
		// arriving later still finds a list.
		if (tTrabajando != null) {
			tTrabajando.cancel();
			tTrabajando = null;
		}
		// The same monitor as updateTiempoRestante, so the clear cannot land in the middle of a
		// decrement pass.
		synchronized (this) { trabajos.clear(); }
		selAdapter.clear();
		super.onDestroyView();
	}
}
