/*
 * Loads the missions of a tournament pack, keeps them in a lazily created shared instance and
 * shows them as overlay layers or list rows. obtainMissions fetches the pack's missions from the
 * server, rebuilds the map with only that tournament and then calls launchMision, which opens the
 * mission list fragment for several missions or goes straight to launchDynamicMision for one.
 * launchDynamicMision picks the invitation layer or the reward layer from the mission state.
 * updateMissions rebuilds the map from JSON already at hand, and loadItemsDynamicMision and
 * deleteUnusedMisions read the same map, so one of the two loaders must have run first.
 */
package com.fennenex.controllers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Alineacion;
import com.fennenex.core.Banco;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.core.MainActivity;
import com.fennenex.core.Misiones;
import com.fennenex.core.Socios;
import com.fennenex.core.Subastas;
import com.fennenex.core.Torneos;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.improve.ImproveFragment;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Constant;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.tools.MissionTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TournamentMissionController
{
	/**
	 * Created on the first getInstance call and returned unchanged on every later call.
	 */
	private static TournamentMissionController instance = null;
	private TournamentMissionController() {}
	public static TournamentMissionController getInstance() {
		if (instance == null)
			instance = new TournamentMissionController();
		return instance;
	}

	/**
	 * Replaced, not merged, by obtainMissions and updateMissions, so it only ever holds the
	 * tournament loaded last and stays null until one of them runs.
	 */
	private HashMap<Integer, List<Mision>> tournamentMissions; // for every tournament id (pack id) we create an array of missions

	// With more than one mission we send the user to the missions page
	public void launchMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, int idTournament) {
		// Example: a tournament with 3 missions opens the list fragment, while one with a single
		// mission shows its layer at once.
		if ( tournamentMissions.get(idTournament).size() > 1) {
			miInterfaz.setTransition(true);
			miInterfaz.cambiarDeFragment(new Misiones(MissionTypes.TYPE_TOURNAMENT, idTournament), false);
		} else { // otherwise we just launch the dynamic mission directly
			launchDynamicMision(miInterfaz, iMisiones, cxt, tournamentMissions.get(idTournament).get(0));
		}
	}
	
	
	/**
	 * NEW and IN_PROGRESS show the invitation layer and COMPLETE shows the reward layer; any other
	 * state, such as NONE, shows nothing.
	 */
	private void launchDynamicMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m) {
		
		if(m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS) {
			loadMisionNueva(miInterfaz, iMisiones, cxt, m);
		}
		else if(m.getEstado() == Mision.k_MISSION_STATE_COMPLETE) {	
			loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
		}
	}

	
	
	// we set the layer that will appear at the top of every fragment when a dynamic mission is launched
	private void loadMisionNueva(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m) {
		final View v = Layer.inflar(cxt, R.layout.inc_mision, null, false);
		if(v!=null){
			// The layout id doubles as the view id so removeLayerById(R.layout.inc_mision) can
			// find and remove this layer later.
			v.setId(R.layout.inc_mision);
			((TextView)v.findViewById(R.id.inc_mision_tv_titulo)).setText(m.getTitulo().toUpperCase());

			
			((TextView)v.findViewById(R.id.inc_mision_tv_titulo_desc)).setText(Lang.get("misiones", "nueva_tarea"));
			((TextView)v.findViewById(R.id.inc_mision_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
			((RelativeLayout)v.findViewById(R.id.inc_mision_rl_lineas)).setBackgroundColor(Functions.getColorPrincipalTeam());
			((TextView)v.findViewById(R.id.inc_mision_tv_desc)).setText(m.getTexto());
			((TextView)v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setText(Lang.get("torneos", "recompensa").toUpperCase());
			((TextView)v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setTextColor(Functions.getColorPrincipalTeam());
			
			//oculto todo el bloque de recompensas
			LinearLayout llRecompensa = (LinearLayout)v.findViewById(R.id.inc_mision_ll_recompensa);
			// Every reward row is hidden; each child is cast to LinearLayout, so the layout must
			// hold only LinearLayouts there.
			for(int i=0; i<llRecompensa.getChildCount(); i++)
			{
				LinearLayout ll = (LinearLayout)llRecompensa.getChildAt(i);
				ll.setVisibility(android.view.View.GONE);
			}
			
			// Tutorial missions hide the progress bar, the counter and the duration.
			if(m.isTutorial()) {
				v.findViewById(R.id.inc_mision_iv_barra_back).setVisibility(android.view.View.GONE);
				v.findViewById(R.id.inc_mision_fl_barra).setVisibility(android.view.View.GONE);
				v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(android.view.View.GONE);
				
				
				v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(android.view.View.GONE);
				v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(android.view.View.GONE);
			}
			else {
				v.findViewById(R.id.inc_mision_fl_barra).setVisibility(android.view.View.VISIBLE);
				v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(android.view.View.VISIBLE);
				
				
				
				v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(android.view.View.VISIBLE);
				v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(android.view.View.VISIBLE);
				
				((TextView)v.findViewById(R.id.inc_mision_tv_progreso)).setText(m.getProgreso() + "/" + m.getTotal());
				((TextView)v.findViewById(R.id.inc_mision_tv_progreso)).setTextColor(Functions.getColorPrincipalTeam());
				
				// Posted so it runs after layout, when getWidth returns the bar's real width
				// rather than 0.
				v.post(new Runnable() {
					
					@Override
					public void run() {
						FrameLayout llBarra = (FrameLayout)v.findViewById(R.id.inc_mision_fl_barra);
						// The float cast keeps integer division from truncating; progress 3 of 10
						// on a 200 px bar gives 0.3 × 200 = 60 px.
						float width = (float)m.getProgreso() / m.getTotal();
						width *= 1f * llBarra.getWidth();
						
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)llBarra.getLayoutParams();
						lp.width = (int) width;
						llBarra.setLayoutParams(lp);
					}
				});
				
				TextView tvCrono = (TextView)v.findViewById(R.id.inc_mision_tv_duracion);
				
				// A zero time hides both duration views, matching deleteUnusedMisions, which never
				// expires a mission whose time is 0.
				if(m.getTiempo()==0){
					v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(android.view.View.GONE);
					tvCrono.setVisibility(android.view.View.GONE);
				}

			}
			
			
			// These three blocks are animated in when the layer opens and out before it is
			// removed.
			final ArrayList<View> animviews = new ArrayList<>();
			animviews.add(v.findViewById(R.id.inc_mision_rl_lineas));
			animviews.add(v.findViewById(R.id.inc_mision_rl_titulo));
			animviews.add(v.findViewById(R.id.inc_mision_rl_content));
			
			// Cancel only animates the layer out and removes it; the mission state is left
			// untouched.
			v.findViewById(R.id.inc_mision_tv_cancelar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogsAnimations.showCloseStepsPopup(animviews, new Runnable() {
						@Override public void run() {
							miInterfaz.removeLayerById(R.layout.inc_mision);
						}
					});
				}
			});
			
			// The close icon behaves exactly like cancel.
			v.findViewById(R.id.inc_mision_iv_cerrar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogsAnimations.showCloseStepsPopup(animviews, new Runnable() {
						@Override public void run() {
							miInterfaz.removeLayerById(R.layout.inc_mision);
						}
					});
				}
			});
			
			((TextView)v.findViewById(R.id.inc_mision_tv_cancelar)).setText(Lang.get("misiones", "en_otro_momento"));
			
			v.findViewById(R.id.inc_mision_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cast requires miInterfaz to be the MainActivity. The current fragment is
					// finished first unless checkLastFragment says it is the last one, then the
					// layer is removed and the screen for the mission id opens; an id with no
					// screen just closes the layer.
					if(!((MainActivity)miInterfaz).checkLastFragment()) miInterfaz.finishFragment();
					miInterfaz.removeLayerById(R.layout.inc_mision);
					CommonFragment cf = getFragmentToGo(m.getId_mision());
					if(cf != null) miInterfaz.cambiarDeFragment(cf);
				}
			});
			
			((TextView)v.findViewById(R.id.inc_mision_tv_aceptar)).setText(Lang.get("misiones", "ir_ya"));
			
			// The open animation is deferred until after layout so the views have their sizes.
			v.post(new Runnable() {
				
				@Override
				public void run() {
					DialogsAnimations.showOpenStepsPopup(animviews);		
				}
			});
			
			
			miInterfaz.setLayer(v);
		}
		
	}
	
	// we set the layer that will appear at the top of every fragment when a completed mission is collected
	private void loadMisionRecoger(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final Mision m) 
	{
		Log.d("MISSION","Cargando tournament mision recoger");
		
		//elimino la mision anterior de la capa
		miInterfaz.removeLayerById(R.layout.inc_mision);
		
		// Any earlier layer with this id was removed just before, so only one mission layer is on
		// screen.
		final View v = Layer.inflar(cxt, R.layout.inc_mision, null, false);
		if(v!=null){
			v.setId(R.layout.inc_mision);
			((TextView)v.findViewById(R.id.inc_mision_tv_titulo_desc)).setText(Lang.get("misiones", "mision_completada"));
			((TextView)v.findViewById(R.id.inc_mision_tv_titulo)).setText(m.getTitulo().toUpperCase());
			((TextView)v.findViewById(R.id.inc_mision_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
			((TextView)v.findViewById(R.id.inc_mision_tv_desc)).setText(m.getTexto());
			((TextView)v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setText(Lang.get("levelup", "has_conseguido"));
			((TextView)v.findViewById(R.id.inc_mision_tv_texto_recompensa)).setTextColor(Functions.getColorPrincipalTeam());
			((ImageView)v.findViewById(R.id.inc_mision_iv_employed)).setImageResource(R.drawable.chica_misiones_completada__android);
			
			//recompensas
			LinearLayout llRecompensa = (LinearLayout)v.findViewById(R.id.inc_mision_ll_recompensa);
			for(int i=0; i<llRecompensa.getChildCount(); i++)
			{
				LinearLayout ll = (LinearLayout)llRecompensa.getChildAt(i);
				ll.setVisibility(android.view.View.GONE);
			}
			
			// The reward layer has no timing or progress, only a tick.
			v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(android.view.View.GONE);
			v.findViewById(R.id.inc_mision_tv_texto_duracion).setVisibility(android.view.View.GONE);
			v.findViewById(R.id.inc_mision_iv_barra_back).setVisibility(android.view.View.GONE);
			v.findViewById(R.id.inc_mision_fl_barra).setVisibility(android.view.View.GONE);
			v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(android.view.View.GONE);
			v.findViewById(R.id.inc_mision_iv_tick).setVisibility(android.view.View.VISIBLE);
			
			final ArrayList<View> animviews = new ArrayList<>();
			animviews.add(v.findViewById(R.id.inc_mision_rl_lineas));
			animviews.add(v.findViewById(R.id.inc_mision_rl_titulo));
			animviews.add(v.findViewById(R.id.inc_mision_rl_content));
			
			// INVISIBLE rather than GONE keeps the button's space, leaving continue as the only
			// way out.
			v.findViewById(R.id.inc_mision_tv_cancelar).setVisibility(android.view.View.INVISIBLE);
			// Continue animates out, removes the layer, collects the reward through iMisiones and
			// then turns the back button on again.
			v.findViewById(R.id.inc_mision_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogsAnimations.showCloseStepsPopup(animviews, new Runnable() {
						@Override public void run() {
							miInterfaz.removeLayerById(R.layout.inc_mision);
							// recoger claims the reward and, on success, marks the mission NONE
							// (collected) so deleteUnusedMisions drops it next time.
							iMisiones.recoger(m);
							miInterfaz.setBackEnabled(true);
						}
					});
					
				}
			});
			
			((TextView)v.findViewById(R.id.inc_mision_tv_aceptar)).setText(Lang.get("comun", "continuar"));
			
			// Back stays disabled while this layer shows and is turned on again only from the
			// continue handler.
			miInterfaz.setBackEnabled(false);
			miInterfaz.setLayer(v);
			
			v.post(new Runnable() {
				
				@Override
				public void run() {
					DialogsAnimations.showOpenStepsPopup(animviews);
				}
			});

		}

	}
	
	
	// we obtain the missions for a tournament from the server, store them and launch them
	public void obtainMissions(final int idTournament, final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt)
	{
		final ConnectToServerAsyncTaskMaster restQuery = new ConnectToServerAsyncTaskMaster(false);
		// Runs when the request finishes; a null reply leaves the map and the screen unchanged.
		Runnable rMisiones = new Runnable() {            
			public void run() {
				if(restQuery.getReceivedData() != null)
				{		
					
					Functions.myLog("MISSIONS", restQuery.getReceivedData()+"");
					// A reply without datos.misiones_torneos is ignored like a null one.
					JSONObject datos = restQuery.getReceivedData().optJSONObject("datos");
					JSONArray missionJsonArray = datos != null ? datos.optJSONArray("misiones_torneos") : null;
					if (missionJsonArray == null) return;
					// The map is replaced only once a usable array has arrived, so a malformed
					// reply keeps the previous tournament's missions.
					tournamentMissions = new HashMap<>();
					List<Mision> missionsFromThisTournament = new ArrayList<>();
					// One Mision is built per array element, kept in server order.
					for (int i = 0; i < missionJsonArray.length(); i++) {
						Mision mission = new Mision(missionJsonArray.optJSONObject(i));
						missionsFromThisTournament.add(mission);
					}
					tournamentMissions.put(idTournament, missionsFromThisTournament);

					// Launched straight after storing, with the same interface, callback and
					// context passed in.
					launchMision(miInterfaz, iMisiones, cxt, idTournament);
				}
			}
		};
		// The request names the pack through id_pack; rMisiones is handed over in the holder as
		// the completion callback.
		restQuery.execute(new Connect_Holder("torneos.php", "op=desbloquear_misiones&id_pack="+idTournament, 2, null, rMisiones));
		
	}
	
	/**
	 * Same rebuild as obtainMissions but from JSON the caller already has, with no request and no
	 * launch.
	 */
	public void updateMissions(int idTournament, JSONArray tournamentMissionsReceivedFromPack)
	{
		tournamentMissions = new HashMap<>(); 
		List<Mision> missionsFromThisTournament = new ArrayList<>();
		for (int i = 0; i < tournamentMissionsReceivedFromPack.length(); i++) {
			Mision mission = new Mision(tournamentMissionsReceivedFromPack.optJSONObject(i));
			missionsFromThisTournament.add(mission);
		}
		tournamentMissions.put(idTournament, missionsFromThisTournament);
	}
	
	// get misions by tournament id
	public List<Mision> getListaMisionesByTournamentId(int tournamentId) {
		// Returns null for any id other than the one loaded last.
		return tournamentMissions.get(tournamentId);
	}
	
	// fills the given LinearLayout with one list item per mission of the tournament
	public void loadItemsDynamicMision(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, final LinearLayout ll, int idTournament){
		Mision m;
		View item;
		
		
		for(int i=0; i<tournamentMissions.get(idTournament).size(); i++){
			// Inflated against ll only for layout params; it is attached explicitly by addView at
			// the end of each pass.
			item = Layer.inflar(cxt, R.layout.item_misiones_lista, ll, false);
			if(item != null){
				// m_final is the copy captured by the listeners and the posted runnable, since m
				// is reassigned on each pass.
				final Mision m_final;
				m_final = tournamentMissions.get(idTournament).get(i);
				final View item_final = item;
				m = tournamentMissions.get(idTournament).get(i);
				((TextView)item.findViewById(R.id.item_misiones_lista_tv_titulo)).setText(m.getTitulo());
				LinearLayout llRecompensa = (LinearLayout)item.findViewById(R.id.item_misiones_lista_ll_recompensa);
				for(int j=0; j<llRecompensa.getChildCount(); j++)
				{
					LinearLayout ll_items = (LinearLayout)llRecompensa.getChildAt(j);
					ll_items.setVisibility(android.view.View.GONE);
				}

				//if the mission is not SERVER_COMPLETE state
				if(m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS)
				{
					// Showing a NEW mission in the list promotes it to IN_PROGRESS in memory only.
					if(m.getEstado() == Mision.k_MISSION_STATE_NEW)
						m.setEstado(Mision.k_MISSION_STATE_IN_PROGRESS);
					
					item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(android.view.View.GONE);
					item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(android.view.View.VISIBLE);
					
					((TextView)item.findViewById(R.id.item_misiones_lista_tv_progreso)).setText(m.getProgreso() + "/" + m.getTotal());
					// A zero time hides the clock icon and the time text.
					if(m.getTiempo() == 0){
						item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(android.view.View.GONE);
						item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(android.view.View.GONE);
					}else{
						
						item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(android.view.View.VISIBLE);
						item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(android.view.View.VISIBLE);
						
					}
					
					// Same bar width calculation as the invitation layer, deferred until the row
					// has been laid out.
					item.post(new Runnable() {
						
						@Override
						public void run() {
							FrameLayout llBarra = (FrameLayout)item_final.findViewById(R.id.item_misiones_lista_fl_barra);
							float width = (float)m_final.getProgreso() / m_final.getTotal();
							width *= 1f * llBarra.getWidth();
							
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)llBarra.getLayoutParams();
							lp.width = (int) width;
							llBarra.setLayoutParams(lp);
						}
					});
					
					// Tapping a pending row reopens its invitation layer through the state check
					// in launchDynamicMision.
					item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							launchDynamicMision(miInterfaz, iMisiones, cxt, m_final);
						}
					});
				}
				
				//SERVER_COMPLETE state
				else
				{
					// Every state other than NEW or IN_PROGRESS lands here, COMPLETE and NONE
					// included; the row gets the done background and a tick, and the time label is
					// reused as a white collect caption.
					item.findViewById(R.id.item_misiones_lista_ll_back).setBackgroundResource(R.drawable.celda_ok_misiones_list);
					item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(android.view.View.VISIBLE);
					item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(android.view.View.GONE);
					item.findViewById(R.id.item_misiones_lista_iv_barra_back).setVisibility(android.view.View.GONE);
					item.findViewById(R.id.item_misiones_lista_fl_barra).setVisibility(android.view.View.GONE);
					
					item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(android.view.View.GONE);
					item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(android.view.View.GONE);
					item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(android.view.View.VISIBLE);
					((TextView)item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setText(Lang.get("comun", "recoger"));
					((TextView)item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setTextColor(cxt.getResources().getColor(com.fennenex.lib.R.color.white));
					
					// Tapping opens the reward layer directly, skipping the state check.
					item.findViewById(R.id.item_misiones_lista_view_recoger).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadMisionRecoger(miInterfaz, iMisiones, cxt, m_final);
						}
					});
				}
				// Rows are appended after any views ll already holds; the method never clears ll.
				ll.addView(item);
			}
		}
	}
	
	
	
	/**
	 * Called with the mission id; several ids share one screen, for example 2 and 102 both open
	 * TrainingFragment, and any id not listed returns null.
	 */
	private CommonFragment getFragmentToGo(int tipoMision)
	{
		CommonFragment fragment;
		switch (tipoMision) {
			case 2:
			case 102: fragment = new TrainingFragment(); break;
			case 3:
			case 105: fragment = new Socios(); break;
			case 4:
			case 200:
			case 100:
			case 108:
			case 201: fragment = new Retos(); break;
			case 5: fragment = new Banco(); break;
			case 6:
			case 103:
			case 107: fragment = new Torneos(); break;
			case 7:
			case 101: fragment = new ImproveFragment(); break;
			case 1: fragment = new Alineacion(); break;
			case 110: fragment = new Subastas(); break;
			case 9: fragment = new ContratarEmpleado(Constant.EMPLEADO_ENTRENADOR); break;
			default: fragment = null;
		}
		return fragment;
	}
	
	// deletes all the missions that are in "NONE" state (set once they have been collected) and the expired timed ones still in progress
	public synchronized void deleteUnusedMisions(int idTournament) {
		// Matches are gathered first and removed afterwards, because removing inside the for-each
		// loop would throw ConcurrentModificationException.
		List<Mision> toDelete = new ArrayList<Mision>();
		for(Mision m : tournamentMissions.get(idTournament))
		{
			if(m.getEstado() == Mision.k_MISSION_STATE_NONE)
			{
				toDelete.add(m);
			}
			else if(!m.isTutorial() && m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS && m.getTiempo_restante()<0 && m.getTiempo()!=0)
			{
				toDelete.add(m);
			}
		}
		//borro los que sobran
		tournamentMissions.get(idTournament).removeAll(toDelete);
	}
}
