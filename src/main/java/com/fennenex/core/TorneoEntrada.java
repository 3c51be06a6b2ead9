/*
 * Shows the entry screen for one tournament held as a JSONObject. It fills the header, crest and
 * trophy, then branches on "estado" into an in-progress layout (continue, abandon, round label,
 * progress bar) or an available layout (start button, or a paid cooldown countdown), and ends with
 * a staged entrance animation. The tournament is parsed from the "torneo" argument in
 * onActivityCreated. updateTorneo replaces it with the tournament from a server reply and then
 * either redraws through loadData or closes the fragment. Reward, league-standings and
 * knockout-bracket popups are added as overlay layers through miInterfaz, and server calls run
 * through ConnectToServerAsyncTask with Runnables that read receivedData afterwards.
 */
package com.fennenex.core;

import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.data.Config;
import com.fennenex.data.Contador;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.IBoxPreview;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.ClasificacionEliminatoriaView;
import com.fennenex.view.HorizontalPager;
import com.fennenex.view.TDSEliminatoria;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the tournament data in torneo. Every screen part and popup reads torneo at
 * the moment it is built or clicked, so replacing torneo only affects what is drawn afterwards.
 */
public class TorneoEntrada extends CommonFragment {
	/**
	 * Current tournament. It is set by the constructor, overwritten in onActivityCreated and
	 * replaced by updateTorneo; every optInt/optString read on it returns 0 or "" for a missing
	 * key.
	 */
	JSONObject torneo;
	
	/**
	 * Values of the "estado" key. loadData branches only on EN_CURSO and DISPONIBLE, so BLOQUEADO
	 * or any other value shows just the shared header with all state-specific parts hidden.
	 */
	static final int EN_CURSO = 0;
	static final int BLOQUEADO = 1;
	static final int DISPONIBLE = 2;
	/**
	 * Static, so the value written by the most recent loadData is seen by every instance of this
	 * fragment. It becomes true for any non-zero "tipo", not only one particular type.
	 */
	static boolean isPlayoff = false;
	
	/**
	 * No-argument constructor for framework re-creation; torneo then comes only from the "torneo"
	 * argument.
	 */
	public TorneoEntrada() {}
	/**
	 * A tournament set here is replaced in onActivityCreated whenever the "torneo" argument parses
	 * successfully.
	 */
	public TorneoEntrada(JSONObject t){
		torneo = t;
	}

    // INITIALIZE
	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.torneo_entrada, container, false);
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// On JSONException the error is only printed and torneo keeps whatever the constructor
		// set, which is null after the no-argument constructor.
		try{ torneo = new JSONObject(getArguments().getString("torneo")); }catch(JSONException e){ e.printStackTrace(); }
		// Without a tournament, data and texts are not loaded, but the listeners below are still
		// attached.
		if(torneo != null)
		{
			loadData();
			loadTextos();
		}
		setListeners();
	}
	/**
	 * Animates the progress image's width from 0 to the share of _260dp reached, recomputed on
	 * every call, so each redraw replays the full growth.
	 */
	private void loadAnimationTorneoProgressBar(final ImageView ivProgreso, final int progressActual, final int progressTotal) {
		// Posted to the view so the work runs on the UI thread after the view is attached and laid
		// out.
		ivProgreso.post(new Runnable(){
			@Override
			public void run() {
		        final float maxWidthBarra = getResources().getDimension(R.dimen._260dp);
		        int last_completed = 0;
		        // Example: progressActual 3 and progressTotal 10 give completed 30, so width_dp is
		        // 30% of the _260dp size in pixels.
		        float completed = ((float)progressActual * 100) / (float)progressTotal;
		        float width_dp= ((completed * maxWidthBarra) / 100);
		        
		        new SimpleAnimation()
		        .newAnimation(ivProgreso, "width", last_completed, width_dp)
		        .setDuration(500).start();
			}
		});
	}


	// DATA LOADING
	    public void loadData() {
	    	// Any non-zero "tipo" marks a playoff; the flag later hides the progress-bar row in
	    	// loadDataEnCurso.
	    	isPlayoff = torneo.optInt("tipo") == 0 ? false: true;
	    	((TextView)getView().findViewById(R.id.torneo_entrada_tv_nivel)).setText(torneo.optString("torneo_nivel").toUpperCase());
	    	((TextView)getView().findViewById(R.id.torneo_entrada_tv_nombre)).setText(torneo.optString("torneo_cabecera").toUpperCase());
	    	((TextView)getView().findViewById(R.id.torneo_entrada_tv_nombre_equipo)).setText(torneo.optString("torneo_nombre"));
    		// The crest URL is the CDN base, the img_cab string and ".icono_torneo_<id>.png"; the
    		// same URL pattern is reused by every popup header below.
    		ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+".icono_torneo_"+torneo.optInt("id")+".png", (ImageView)getView().findViewById(R.id.torneo_entrada_iv_escudo));
    		((ImageView)getView().findViewById(R.id.torneo_entrada_iv_star)).setImageResource(Functions.getIdImgCupTorneo(torneo.optInt("trofeo")));

    	    // The ring is built inside a posted Runnable, so the view has gone through layout
    	    // before Functions.getDrawableRing receives it with a 10dp stroke in white.
    	    final ImageView escudoBack = (ImageView)getView().findViewById(R.id.torneo_entrada_iv_escudo_background);
    	    escudoBack.post(new Runnable(){
    			@Override
    			public void run() {
    		        int strokeWidth = (int) getResources().getDimension(R.dimen._10dp);
    		        int color = getResources().getColor(com.fennenex.lib.R.color.white);
    	    	    escudoBack.setImageDrawable(Functions.getDrawableRing(escudoBack, strokeWidth, color));
    			}
    	    });
    	    
    	    // Every state-specific part is hidden first because loadData can run again from
    	    // updateTorneo, and parts shown for the previous state must not stay visible.
    	    getView().findViewById(R.id.torneo_entrada_tv_jugar).setVisibility(View.GONE);
    	    getView().findViewById(R.id.torneo_entrada_ll_botones_jugando).setVisibility(View.GONE);
    	    getView().findViewById(R.id.torneo_entrada_ll_countdown).setVisibility(View.GONE);
    	    getView().findViewById(R.id.torneo_entrada_iv_reloj_animado).setVisibility(View.GONE);
    	    getView().findViewById(R.id.torneo_entrada_ll_progreso).setVisibility(View.GONE);
	    	getView().findViewById(R.id.torneo_entrada_tv_descripcion).setVisibility(View.GONE);
			
	    	// Only EN_CURSO and DISPONIBLE show extra parts; other states keep everything hidden.
	    	if(torneo.optInt("estado") == EN_CURSO)
	    		loadDataEnCurso();
	    	else if(torneo.optInt("estado") == DISPONIBLE)
				loadDataDisponible();
	    	
		    // Runs on every loadData call, so a refresh after updateTorneo replays the entrance
		    // animation.
		    loadAnimationTorneoEntrada();
    	}
		/**
		 * Chains the entrance sequence through SimpleAnimation: the crest scales 0 to 1.5 to 1,
		 * then the team name, laurel and ring pop in, and the ring keeps pulsing between 1 and
		 * 1.08 forever in reverse mode with a 1000 ms period. The level, name,
		 * description/progress block, standings/reward row and buttons then slide up 100 and fade
		 * in, each view starting INVISIBLE until its step begins.
		 */
		private void loadAnimationTorneoEntrada() {
			getView().findViewById(R.id.torneo_entrada_ll_butons).post(new Runnable() {
				@Override
				public void run() {
					// Base step length in milliseconds; the first crest scale uses twice this
					// value, 332 ms.
					final int duration = 166;
					
					new SimpleAnimation()
			        .newAnimation(getView().findViewById(R.id.torneo_entrada_iv_escudo), "scaleXY", 0f, 1.5f).setVisibilityInitial(View.INVISIBLE).setDuration(duration*2)
			        .playAfterLast().addAnimation("scaleXY", 1.5f, 1f)
			        .playAfterLast()
			        //apareciendo nombre equipo
			        .newAnimation(getView().findViewById(R.id.torneo_entrada_tv_nombre_equipo), "scaleXY", 0f, 1f).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playWithLast()//aparece medio escudo
			        .newAnimation(getView().findViewById(R.id.torneo_entrada_iv_laurel), "scaleXY", 0f, 1f).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playAfterLast()
			        .newAnimation(getView().findViewById(R.id.torneo_entrada_iv_escudo_background), "scaleXY", 0f, 1f).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playAfterLast().addAnimation("scaleXY", 1f, 1.08f).setRepeatCount(ValueAnimator.INFINITE).setRepeatMode(ValueAnimator.REVERSE).setDuration(1000)
			        .playAfterLast()
			        //resto aparecen
			        .newAnimation(getView().findViewById(R.id.torneo_entrada_tv_nivel), "translationY", 100, 0).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playWithLast().addAnimation("alpha", 0, 1)
			        .playWithLast().newAnimation(getView().findViewById(R.id.torneo_entrada_tv_nombre), "translationY", 100, 0).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playAfterLast().addAnimation("alpha", 0, 1)
			        .playWithLast().newAnimation(getView().findViewById(R.id.torneo_entrada_rl_desc_progress), "translationY", 100, 0).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playAfterLast().addAnimation("alpha", 0, 1)
			        .playWithLast().newAnimation(getView().findViewById(R.id.torneo_entrada_ll_clasif_recomp), "translationY", 100, 0).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playAfterLast().addAnimation("alpha", 0, 1)
			        .playWithLast().newAnimation(getView().findViewById(R.id.torneo_entrada_ll_butons), "translationY", 100, 0).setVisibilityInitial(View.INVISIBLE).setDuration(duration)
			        .playAfterLast().addAnimation("alpha", 0, 1)
			        .playWithLast()
			        .start();
				}
			});
	        
	    }
    	
    	/**
    	 * Fills the layout for a tournament the user can join. A positive "cooldown" shows a
    	 * countdown with a paid skip button; otherwise it shows the start button.
    	 */
    	private void loadDataDisponible(){
		    ((TextView)getView().findViewById(R.id.torneo_entrada_tv_descripcion)).setText(torneo.optString("tipo_txt"));
	    	getView().findViewById(R.id.torneo_entrada_tv_descripcion).setVisibility(View.VISIBLE);
			// With cooldown 0 or a missing key, the else branch shows the start button
			// immediately.
			if(torneo.optInt("cooldown") > 0){
				getView().findViewById(R.id.torneo_entrada_ll_countdown).setVisibility(View.VISIBLE);
				((TextView)getView().findViewById(R.id.torneo_entrada_tv_texto_tiempo)).setText(Lang.get("torneos", "no_inscripcion"));
		    	((TextView)getView().findViewById(R.id.torneo_entrada_tv_saltar)).setText(Lang.get("comun", "saltar_cuenta_atras"));
		    	((AnimationDrawable)((ImageView)getView().findViewById(R.id.torneo_entrada_iv_reloj_animado)).getDrawable()).start();
		    	getView().findViewById(R.id.torneo_entrada_iv_reloj_animado).setVisibility(View.VISIBLE);
				((TextView)getView().findViewById(R.id.torneo_entrada_tv_saltar_escudos)).setText(Functions.formatearNumero(torneo.optInt("coste_cooldown")));
			    // Contador counts down from the "cooldown" value into tv_tiempo and then runs this
			    // Runnable, which hops to the UI thread before touching views.
			    Contador c = new Contador(torneo.optInt("cooldown"), (TextView)getView().findViewById(R.id.torneo_entrada_tv_tiempo), new Runnable() {
			    	@Override
					public void run(){
			    		// The fragment may already be detached when the countdown ends, so there
			    		// is no activity to post to.
			    		if(getActivity() == null)
			    			return;
			    		getActivity().runOnUiThread(new Runnable() {
			    			@Override
							public void run() {
			    				// Checks that the view still exists before hiding the countdown
			    				// row; the start button is not shown here.
			    				if(getView() != null && getView().findViewById(R.id.torneo_entrada_tv_tiempo) != null) {
				    				getView().findViewById(R.id.torneo_entrada_ll_countdown).setVisibility(View.GONE);
				    			} 
			    			}
			    		});
			    	}
			    }, false);
			    c.start();
			   
			    getView().findViewById(R.id.skipCountDownBtn).setOnClickListener(new OnClickListener() {
				    	@Override
						public void onClick(View v) {
							// Balance check on the client before any request. When escudos are
							// short, an error is shown and nothing is sent.
							if(Usuario.getInstance().getEscudos() < torneo.optInt("coste_cooldown"))
								loadErrorNoEscudos();
				    		else
				    		{
				    			// Runs after the server reply has been stored in receivedData. On
				    			// an error the previous reply is restored from lastReceivedData;
				    			// on success an analytics event records the cost and tournament
				    			// id, and the screen reloads from the new reply.
				    			final Runnable rCooldown = new Runnable(){
									@Override
									public void run() {
										if(ErrorManager.getInstance().check(receivedData))
											receivedData = lastReceivedData;
										else 
										{
											if(Config.config_gameanalytics_abierto)
												GameAnalytics.newDesignEvent("CoinsGastadas:ComprarCooldown", 1.0f*torneo.optInt("coste_cooldown"), ""+torneo.optInt("id"), 0f, 0f, 0f);
											// Passing null keeps the receivedData that the task
											// just stored, and updateTorneo reads the refreshed
											// tournament from it.
											updateTorneo(null);
										}
									}
				    			};
				    			ConnectToServerAsyncTask cooldownAT = new ConnectToServerAsyncTask();
				    			// Posts op=eliminar_cooldown with the tournament id to
				    			// torneos.php; rCooldown runs once the reply arrives.
				    			cooldownAT.execute(new Connect_Holder("torneos.php", "op=eliminar_cooldown&id_torneo="+torneo.optInt("id"), 2, null, rCooldown));
							}
						}
					});
			}
			else
			{
				// No cooldown left, so the start button is shown and wired to open TorneoInside.
				getView().findViewById(R.id.torneo_entrada_tv_jugar).setVisibility(View.VISIBLE);
				((TextView)getView().findViewById(R.id.torneo_entrada_tv_jugar)).setText(Lang.get("torneos", "comenzar_torneo"));
				getView().findViewById(R.id.torneo_entrada_tv_jugar).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opens the tournament's inner screen and passes on the id_pack,
						// conferencia_pack and ultimo_pack values from this fragment's own
						// arguments; the same Bundle is built for "continue" in loadDataEnCurso.
						final TorneoInside tm = new TorneoInside(torneo.optInt("id"));
						final Bundle b = new Bundle();
						b.putInt("id_pack", 		getArguments().getInt("id_pack"));
						b.putInt("conferencia_pack", getArguments().getInt("conferencia_pack"));
						b.putInt("ultimo_pack", 	getArguments().getInt("ultimo_pack"));
						tm.setArguments(b);
						miInterfaz.cambiarDeFragment(tm);		
					}
				});
			}
			// Standings are disabled for a tournament that has not been joined; loadDataEnCurso
			// re-enables them with the matching "enabled" animation.
			getView().findViewById(R.id.torneo_entrada_tv_clasificacion).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
			getView().findViewById(R.id.torneo_entrada_tv_clasificacion).setEnabled(false);
    	}
    	/**
    	 * Fills the layout for a tournament in progress: round label, progress bar, continue and
    	 * abandon buttons, and an enabled standings button.
    	 */
    	private void loadDataEnCurso(){
    		getView().findViewById(R.id.torneo_entrada_ll_botones_jugando).setVisibility(View.VISIBLE);
    		getView().findViewById(R.id.torneo_entrada_ll_progreso).setVisibility(View.VISIBLE);
    		// Playoffs hide only the bar row; the round label and buttons stay visible.
    		if(isPlayoff)
    			getView().findViewById(R.id.torneo_entrada_rl_progreso_barra).setVisibility(View.GONE);
			// Negative rounds become a knockout label through getReferenciaElim. Positive rounds
			// use "jornada_de" with $$$ replaced by the round number, followed by the total; for
			// example 3 of 10 gives the text with 3 substituted and then " 10". Round 0 yields an
			// empty label.
			String text = getReferenciaElim(torneo.optInt("jornada_actual"));
			int jornadaActual = torneo.optInt("jornada_actual");
			int totalJornadas = torneo.optInt("total_jornadas");
			if(jornadaActual > 0)
				text = Lang.get("comun", "jornada_de").replace("$$$", ""+jornadaActual) +" "+totalJornadas;
    		((TextView)getView().findViewById(R.id.torneo_entrada_tv_jornada)).setText(text.toUpperCase());
    		
    		
    		// Progress is the current round over the total, so round 5 of 10 fills half the bar.
    		loadAnimationTorneoProgressBar(((ImageView)getView().findViewById(R.id.torneo_entrada_iv_progreso)), jornadaActual, totalJornadas);
			((TextView)getView().findViewById(R.id.torneo_entrada_tv_abandonar)).setText(Lang.get("comun", "abandonar"));
			((TextView)getView().findViewById(R.id.torneo_entrada_tv_continuar)).setText(Lang.get("comun", "continuar"));

			getView().findViewById(R.id.torneo_entrada_tv_continuar).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					final TorneoInside tm = new TorneoInside(torneo.optInt("id"));
					final Bundle b = new Bundle();
					b.putInt("id_pack", 		getArguments().getInt("id_pack"));
					b.putInt("conferencia_pack", getArguments().getInt("conferencia_pack"));
					b.putInt("ultimo_pack", 	getArguments().getInt("ultimo_pack"));
					tm.setArguments(b);
					miInterfaz.cambiarDeFragment(tm);		
				}
			});
			getView().findViewById(R.id.torneo_entrada_tv_abandonar).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					// Abandoning goes through a confirmation layer; nothing is sent until the user
					// accepts.
					loadConfirmacionAbandonarTorneo(torneo.optInt("id"));
				}
			});
			getView().findViewById(R.id.torneo_entrada_tv_clasificacion).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
			getView().findViewById(R.id.torneo_entrada_tv_clasificacion).setEnabled(true);
    	}


    	/**
    	 * Maps knockout round codes to localized names: -3 final, -4 semifinal, -5 quarterfinal,
    	 * -6 round of 16, -7 round of 32. Any other value returns an empty string.
    	 */
    	private String getReferenciaElim(int jornada) {
    		String txt = "";
    		switch(jornada){
    			case -3:
    				txt = Lang.get("torneos", "final");
    			break;
    			case -4:
    				txt = Lang.get("torneos", "semifinal");
    			break;
    			case -5:
    				txt = Lang.get("torneos", "cuartos_final");
    			break;
    			case -6:
    				txt = Lang.get("torneos", "octavos_final");
    			break;
    			case -7:
    				txt = Lang.get("torneos", "dieciseisavos_final");
    			break;
    		}
			return txt;
		}
	    /**
	     * Shows a yes/no confirmation built by DialogController. Both buttons first remove the
	     * layer stored under inc_alerta_confirmacion_sino. Yes then posts op=abandonar_torneo and
	     * reloads the screen if the reply has no error.
	     */
	    private void loadConfirmacionAbandonarTorneo(final int id_torneo) {
	    	final View v = DialogController.createViewConfirm(getActivity(), "", Lang.get("torneos", "txt_abandonar_torneo"), 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new OnClickListener(){
	    		@Override
				public void onClick(View v) {
	    			miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
	    			//Abandonar
			    	final Runnable rAbandonar = new Runnable(){
						@Override
						public void run() {
							// Unlike the cooldown path, an error reply here does not restore
							// lastReceivedData; the screen simply stays as it is.
							if(!ErrorManager.getInstance().check(receivedData)){
								updateTorneo(null);
							}
						}
			    	};
			    	ConnectToServerAsyncTask abandonarAT = new ConnectToServerAsyncTask();
			    	abandonarAT.execute(new Connect_Holder("torneos.php", "op=abandonar_torneo&id_torneo="+id_torneo, 2, null, rAbandonar));
	    		}
			}, new OnClickListener(){
	    		@Override
				public void onClick(View v) {
	    			miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
	    		}
	    	});	
	    	// The confirmation is shown as an overlay layer on top of this fragment.
	    	miInterfaz.setLayer(v);
		}
	    /**
	     * Applies a server reply: rd, when non-null, replaces receivedData, and the tournament at
	     * datos.torneo becomes torneo. If the view is already gone, the fragment is finished
	     * instead. If datos or torneo is missing, nothing changes.
	     */
	    public void updateTorneo(JSONObject rd){
	    	if(getView() == null)
	    		miInterfaz.finishFragment();
	    	else {
		    	if(rd != null)
		    		this.receivedData = rd;
		    	//Cargar torneo
		    	if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("torneo") != null)
		    	{
		    		// From here on every reader of torneo, including click listeners set earlier,
		    		// sees the new tournament.
		    		this.torneo = receivedData.optJSONObject("datos").optJSONObject("torneo");
		    		// && binds tighter than ||, so this finishes on (tipo 0 and jornada_actual
		    		// past total_jornadas) or (tipo 2 and jornada_actual == -10); otherwise the
		    		// lobby is redrawn.
		    		if(torneo.optInt("jornada_actual") > torneo.optInt("total_jornadas") && torneo.optInt("tipo") == 0 || torneo.optInt("jornada_actual") == -10 && torneo.optInt("tipo") == 2){
		    			miInterfaz.finishFragment();
		    		}
		    		else loadData();
		    		// Called on both branches, so the header is refreshed even when the fragment
		    		// has just been asked to finish.
		    		updateHeader(false);
		    	}
	    	}
	    }

    
    // LOAD DATA
    	private void loadTextos() {
		    ((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "torneos"));
		    ((TextView)getView().findViewById(R.id.torneo_entrada_tv_clasificacion)).setText(Lang.get("comun", "clasificacion"));
		    ((TextView)getView().findViewById(R.id.torneo_entrada_tv_recompensa)).setText(Lang.get("torneos", "recompensa").toUpperCase());
		}


    // GUI
	    private void setListeners() {
			// Opens the reward popup for "recompensas"; a tournament without that key gets null,
			// and the popup method then shows nothing.
			getView().findViewById(R.id.torneo_entrada_tv_recompensa).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {		
					loadPremiosRecompensa(torneo.optJSONObject("recompensas"));
				}
			});
			// Listener attached once; its enabled state is toggled by loadDataDisponible and
			// loadDataEnCurso.
			getView().findViewById(R.id.torneo_entrada_tv_clasificacion).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					loadRanking();
				}
			});
		}

    	/**
    	 * Picks the standings view from the current round. Negative rounds other than -2 open the
    	 * knockout bracket; otherwise the league table opens unless "tipo" is 3. Example: round -4
    	 * opens the bracket, round -2 with tipo 0 opens the league table, and tipo 3 with round 2
    	 * opens nothing.
    	 */
    	private void loadRanking(){
    		if(torneo.optInt("jornada_actual") < 0 && torneo.optInt("jornada_actual") != -2){
    			loadRankingEliminatorias(torneo);
    		}
    		else if(torneo.optInt("tipo") != 3){
    			loadRankingLiga(torneo);
    		}
    	}
		/**
		 * Builds the league-standings overlay. Its id is set to the layout id so that
		 * removeLayerById can find and remove it later.
		 */
		private void loadRankingLiga(final JSONObject torneo) {
	    	final View vClasif = Layer.inflar(getActivity(), R.layout.inc_torneo_clasificacion, null, false);
			if(vClasif != null){
				vClasif.setId(R.layout.inc_torneo_clasificacion);
				// Posted so the views are attached before the stepped open animation; the button
				// row slides up 200 after a 500 ms delay.
				vClasif.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<View> views = new ArrayList<View>();
						views.add(vClasif.findViewById(R.id.inc_cabecera_popup_rl_lineas));
						views.add(vClasif.findViewById(R.id.inc_cabecera_popup_rl_titulo));
						views.add(vClasif.findViewById(R.id.inc_torneo_clasificacion_ll_cabecera_lista));
						views.add(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
						
				    	new com.fennenex.lib.animations.SimpleAnimation()
				    	.setStartDelayGeneral(500)
				    	.newAnimation(vClasif.findViewById(R.id.inc_torneo_clasificacion_ll_botones), "translationY", 200, 0).setVisibilityInitial(View.INVISIBLE)
						.start();
				    	
				    	DialogsAnimations.showOpenStepsPopup(views);
					}
				});
		    	
				// The close icon plays the reverse animation first and only removes the layer and
				// unbinds its drawables once showCloseStepsPopup calls back.
				vClasif.findViewById(R.id.inc_cabecera_popup_iv_close).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View vv) {	
						ArrayList<View> views = new ArrayList<View>();
						views.add(vClasif.findViewById(R.id.inc_cabecera_popup_rl_lineas));
						views.add(vClasif.findViewById(R.id.inc_cabecera_popup_rl_titulo));
						views.add(vClasif.findViewById(R.id.inc_torneo_clasificacion_ll_cabecera_lista));
						views.add(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
				    	new com.fennenex.lib.animations.SimpleAnimation()
				    	.newAnimation(vClasif.findViewById(R.id.inc_torneo_clasificacion_ll_botones), "translationY", 0, 200)
				    	.start();
				    	
				    	DialogsAnimations.showCloseStepsPopup(views, new Runnable(){
							@Override
							public void run() {
				    			miInterfaz.removeLayerById(R.layout.inc_torneo_clasificacion);
				    	    	LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
				    			LiberarMemoria.unbindDrawablesSingle(vClasif);
							}
				    	});
					}
		    	});
				
				ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+".icono_torneo_"+torneo.optInt("id")+".png", 
						(ImageView) vClasif.findViewById(R.id.inc_cabecera_popup_iv_escudo), 
						AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				((TextView)vClasif.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setText(Lang.get("torneos", "clasificacion"));
				((TextView)vClasif.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setTextColor(Functions.getColorPrincipalTeam());
				((TextView)vClasif.findViewById(R.id.inc_cabecera_popup_tv_titulo2)).setText(torneo.optString("torneo_nombre").toUpperCase());
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_reforzar)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_continuar)).setText(Lang.get("comun", "continuar"));
				//SETTEXT DE POS PG PP PJ...
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pos)).setText(Lang.get("clasificacion", "pos"));
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_nombre)).setText(Lang.get("clasificacion", "usuario"));
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pg)).setText(Lang.get("clasificacion", "pg"));
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pp)).setText(Lang.get("clasificacion", "pp"));
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_v)).setText(Lang.get("clasificacion", "porcentaje_victorias"));
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pf)).setText(Lang.get("clasificacion", "pf"));
				((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pc)).setText(Lang.get("clasificacion", "pc"));

				
		    	// Continue closes at once without the close animation, then frees the list's
		    	// drawables and the layer's.
		    	vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_continuar).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
		    			miInterfaz.removeLayerById(R.layout.inc_torneo_clasificacion);
		    			LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
		    			LiberarMemoria.unbindDrawablesSingle(vClasif);
		    		}
		    	});
		    	// Closes the standings the same way, then switches to the Tienda fragment.
		    	vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_reforzar).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
		    			miInterfaz.removeLayerById(R.layout.inc_torneo_clasificacion);
		    			LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
		    			LiberarMemoria.unbindDrawablesSingle(vClasif);
		    			miInterfaz.cambiarDeFragment(new Tienda());
		    		}
		    	});
		    	

				// Rows keep the array order of "clasificacion"; the position shown is the index
				// plus one, not a value from the data.
				ClasifAdapter clasifAdapter = new ClasifAdapter();
				clasifAdapter.add(torneo.optJSONArray("clasificacion"));
				ListView lv = (ListView) vClasif.findViewById(R.id.inc_torneo_clasificacion_lv);
				lv.setAdapter(clasifAdapter);
				lv.setDivider(null);
				// Default dividers are removed and the gap between rows is set to _1dp.
				lv.setDividerHeight((int)getResources().getDimension(com.fennenex.lib.R.dimen._1dp));
	
				miInterfaz.setLayer(vClasif);
			}
		}
			/**
			 * List adapter for league rows. Each row is a Holder parsed from one JSON entry, and
			 * rows are drawn with recycled views cached in ViewHolder tags.
			 */
			public class ClasifAdapter extends BaseAdapter{
				private List<Holder> list = new ArrayList<Holder>();

				public ClasifAdapter(){
					// The list starts empty, so this clear has no effect on a new adapter.
					list.clear();
				}
				public void clear(){
					list.clear();
				}
				@Override
				public int getCount() {
					return list.size();
				}
				@Override
				public Holder getItem(int position) {
					return list.get(position);
				}
				@Override
				public long getItemId(int id) {
					// Every row reports id 0, so the adapter has no stable ids.
					return 0;
				}
				@Override
				public View getView(int position, View view, ViewGroup parent) {
					Holder h = list.get(position);
					ViewHolder vh;
					// A fresh row is inflated only when no recycled view is passed; otherwise the
					// cached ViewHolder from the tag is reused.
					if(view==null){
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						view = inflater.inflate(R.layout.item_torneo_clasificacion, parent, false);
		
						vh = new ViewHolder();
						vh.item_torneo_clasificacion_ll_item = ((LinearLayout)view.findViewById(R.id.item_torneo_clasificacion_ll_item));
						
						vh.item_torneo_clasificacion_iv_color = ((ImageView)view.findViewById(R.id.item_torneo_clasificacion_iv_color));
						vh.item_torneo_clasificacion_tv_pos = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pos));
						vh.item_torneo_clasificacion_tv_nombre = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_nombre));
						vh.item_torneo_clasificacion_iv_decorate = ((ImageView)view.findViewById(R.id.item_torneo_clasificacion_iv_decorate));
						vh.item_torneo_clasificacion_tv_pg = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pg));
						vh.item_torneo_clasificacion_tv_pp = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pp));
						vh.item_torneo_clasificacion_tv_v = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_v));
						vh.item_torneo_clasificacion_tv_pf = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pf));
						vh.item_torneo_clasificacion_tv_pc = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pc));
		
						view.setTag(vh);
					}
					else
						vh = (ViewHolder)view.getTag();
		
					// Even positions get grey6 and odd positions get grey9 on every child of the
					// row. Both branches must set a color because a recycled row keeps the color
					// from its previous position.
					if( (position % 2) == 0)
						for(int i = 0; i < vh.item_torneo_clasificacion_ll_item.getChildCount();  i++)
							vh.item_torneo_clasificacion_ll_item.getChildAt(i).setBackgroundColor( getResources().getColor(R.color.grey6) );
		
					else
						for(int i = 0; i < vh.item_torneo_clasificacion_ll_item.getChildCount();  i++)
							vh.item_torneo_clasificacion_ll_item.getChildAt(i).setBackgroundColor( getResources().getColor(R.color.grey9) );

					// The team shield comes from Functions.setShieldTeam using the row's
					// id_equipo.
					Functions.setShieldTeam(h.id_equipo, vh.item_torneo_clasificacion_iv_decorate, getActivity().getApplicationContext());	
					// The signed-in user's row uses the team's main color for the marker and name;
					// other names are drawn in brown.
					if(Usuario.getInstance().getUserId() == h.id)
					{
						vh.item_torneo_clasificacion_iv_color.setBackgroundColor(Functions.getColorPrincipalTeam());
						vh.item_torneo_clasificacion_tv_nombre.setTextColor(Functions.getColorPrincipalTeam());
					} else
						vh.item_torneo_clasificacion_tv_nombre.setTextColor(getResources().getColor(R.color.brown));
		
					// Rank is position+1, so the list order alone defines the ranking shown.
					vh.item_torneo_clasificacion_tv_pos.setText((position+1)+"");
					String nombre = h.nombre+"";
					vh.item_torneo_clasificacion_tv_nombre.setText(nombre.toUpperCase());
					vh.item_torneo_clasificacion_tv_pg.setText(h.pg+"");
					vh.item_torneo_clasificacion_tv_pp.setText(h.pp+"");
					vh.item_torneo_clasificacion_tv_v.setText(h.v+"");
					vh.item_torneo_clasificacion_tv_pf.setText(h.pf+"");
					vh.item_torneo_clasificacion_tv_pc.setText(h.pc+"");
		
					return view;
				}
				/**
				 * Caches row subviews so getView does not repeat findViewById on recycled rows.
				 */
				private class ViewHolder
				{
					LinearLayout item_torneo_clasificacion_ll_item;
					ImageView item_torneo_clasificacion_iv_color;
					TextView item_torneo_clasificacion_tv_pos;
					TextView item_torneo_clasificacion_tv_nombre;
					ImageView item_torneo_clasificacion_iv_decorate;
					TextView item_torneo_clasificacion_tv_v;
					TextView item_torneo_clasificacion_tv_pg;
					TextView item_torneo_clasificacion_tv_pp;
					TextView item_torneo_clasificacion_tv_pf;
					TextView item_torneo_clasificacion_tv_pc;
					TextView item_torneo_clasificacion_tv_ur;
				}
				/**
				 * Replaces the rows with the entries of clasif. The array must be non-null because
				 * its length is read directly; missing numeric keys become 0 and a missing name
				 * becomes "".
				 */
				public void add(JSONArray clasif) {
					clear();
					for(int i = 0; i < clasif.length(); i++)
					{
						JSONObject j = clasif.optJSONObject(i);
						Holder h = new Holder();
						h.id = j.optInt("id");
						h.id_equipo = j.optInt("id_equipo");
						h.nombre = j.optString("nombre");
						h.pg = j.optInt("pg");
						h.pp = j.optInt("pp");
						h.pf = j.optInt("ptsf");
						h.pc = j.optInt("ptsc");
						// The v field is filled from "pj" and shown in the tv_v column.
						h.v = j.optInt("pj");
						list.add(h);
					}
				}
				


		    	/**
		    	 * Plain row record filled by add and read by getView.
		    	 */
		    	private class Holder {
		    		int id;
		    		int id_equipo;
		    		String nombre;
		    		int pg;
		    		int pp;
		    		int pf;
		    		int pc;
		    		int v;
		    	}
    	}
		/**
		 * Builds the knockout-bracket overlay. The back handler is set to rCerrar while the
		 * overlay is shown, and every close path resets it with checkBackRunnable(false, null).
		 */
		private void loadRankingEliminatorias(final JSONObject torneo) {
	    	final View v = Layer.inflar(getActivity(), R.layout.inc_torneos_ranking_eliminatorias, null, false);
			if(v != null)
			{
				v.setId(R.layout.inc_torneos_ranking_eliminatorias);
		    	final Runnable rCerrar = new Runnable(){
					@Override
					public void run() {
		    			miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
					}
		    	};
		    	// While enabled, back-press handling runs rCerrar, which removes this layer by its
		    	// layout id.
		    	miInterfaz.checkBackRunnable(true, rCerrar);
		    	
				// Posted so the overlay is attached before its stepped open animation, with
				// buttons sliding up after 500 ms.
				v.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<View> views = new ArrayList<View>();
						views.add(v.findViewById(R.id.inc_cabecera_popup_rl_lineas));
						views.add(v.findViewById(R.id.inc_cabecera_popup_rl_titulo));
						views.add(v.findViewById(R.id.inc_torneos_ranking_eliminatorias_ll_cuadro_info));
						views.add(v.findViewById(R.id.inc_torneos_ranking_eliminatoria_tdse));
						
				    	new com.fennenex.lib.animations.SimpleAnimation()
				    	.setStartDelayGeneral(500)
				    	.newAnimation(v.findViewById(R.id.inc_torneos_ranking_buttons), "translationY", 200, 0).setVisibilityInitial(View.INVISIBLE)
						.start();
				    	
				    	DialogsAnimations.showOpenStepsPopup(views);
					}
				});
				
				v.findViewById(R.id.inc_cabecera_popup_iv_close).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View vv) {
						
						ArrayList<View> views = new ArrayList<View>();
						views.add(v.findViewById(R.id.inc_cabecera_popup_rl_lineas));
						views.add(v.findViewById(R.id.inc_cabecera_popup_rl_titulo));
						views.add(v.findViewById(R.id.inc_torneos_ranking_eliminatorias_ll_cuadro_info));
						views.add(v.findViewById(R.id.inc_torneos_ranking_eliminatoria_tdse));
				    	new com.fennenex.lib.animations.SimpleAnimation()
				    	.newAnimation(v.findViewById(R.id.inc_torneos_ranking_buttons), "translationY", 0, 200)
				    	.start();
				    	
				    	// After the close animation the layer is removed, its drawables are
				    	// unbound, back handling is cleared and rCerrar runs as well.
				    	DialogsAnimations.showCloseStepsPopup(views, new Runnable(){
							@Override
							public void run() {
								miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
				    	    	LiberarMemoria.unbindDrawablesSingle(v);
				    			miInterfaz.checkBackRunnable(false, null);
				    			rCerrar.run();
							}
				    	});
					}
				});
				ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+".icono_torneo_"+torneo.optInt("id")+".png", 
						(ImageView) v.findViewById(R.id.inc_cabecera_popup_iv_escudo), 
						AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				((TextView)v.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setText(Lang.get("comun", "clasificacion"));
				((TextView)v.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setTextColor(Functions.getColorPrincipalTeam());
				((TextView)v.findViewById(R.id.inc_cabecera_popup_tv_titulo2)).setText(torneo.optString("torneo_nombre"));
				((TextView)v.findViewById(R.id.inc_torneos_ranking_tv_reforzar)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());
				((TextView)v.findViewById(R.id.inc_torneos_ranking_tv_continuar)).setText(Lang.get("comun", "continuar"));
		    	// Inside this listener v is the clicked button, because the parameter shadows the
		    	// overlay view, so unbindDrawablesSingle receives the button.
		    	v.findViewById(R.id.inc_torneos_ranking_tv_reforzar).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
		    			miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
		    			LiberarMemoria.unbindDrawablesSingle(v);
		    			miInterfaz.checkBackRunnable(false, null);
		    			miInterfaz.cambiarDeFragment(new Tienda());
		    		}
		    	});
		    	// Closes the overlay, clears the back handler and runs rCerrar; v here is also the
		    	// clicked button.
		    	v.findViewById(R.id.inc_torneos_ranking_tv_continuar).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
		    			miInterfaz.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
		    			LiberarMemoria.unbindDrawablesSingle(v);
		    			miInterfaz.checkBackRunnable(false, null);
		    			rCerrar.run();
					}
		    	});
		    	
		    	// The bracket view reports its section changes and scroll position through the
		    	// IBoxPreview callbacks below.
		    	final TDSEliminatoria tdse = (TDSEliminatoria) v.findViewById(R.id.inc_torneos_ranking_eliminatoria_tdse);
		    	
		    	// titleSeccion takes the section name the bracket passes in and uses it as a
		    	// "torneos" language key for the title text.
		    	tdse.setInterface(new IBoxPreview() {
					@Override
					public void titleSeccion(String seccion) {
						if (v != null) {
							((TextView) v.findViewById(R.id.inc_torneos_ranking_eliminatorias_tv_nombre)).setText(Lang.get("torneos", seccion));
						}
					}
					@Override
					public void moveLittleBox(int scrollX, int scrollY, int maxScrollX, int maxScrollY) {
						if(null != v){
							ImageView iv = ((ImageView)v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_preview));
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
							if (iv != null) {
							    int max_left_margin = (int) getResources().getDimension(R.dimen._100dp);
							    int x_offset = (int) ((float) scrollX*max_left_margin / maxScrollX);
								lp.leftMargin = (int) getResources().getDimension(R.dimen._5dp) + x_offset;
								iv.setLayoutParams(lp);
							}
						}
					}
				});
				
				// The arrow buttons step the bracket view back and forward; the view implements
				// the stepping itself.
				v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_anterior).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						tdse.anterior();
					}
				});
				v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_posterior).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						tdse.posterior();
					}
				});
				// ClasificacionEliminatoriaView receives the whole tournament object and reads
				// what it needs from it.
				ClasificacionEliminatoriaView cev = (ClasificacionEliminatoriaView) v.findViewById(R.id.inc_torneos_ranking_eliminatorias_view);
				cev.init(torneo);
				
				miInterfaz.setLayer(v);
			}
		}

    	/**
    	 * Shows one pager page per reward tier present, in the order oro, plata, bronce; missing
    	 * tiers are skipped. A null recompensa shows nothing.
    	 */
    	private void loadPremiosRecompensa(JSONObject recompensa) {
    		if(recompensa != null)
    		{
		    	final View v = Layer.inflar(getActivity(), R.layout.inc_torneo_recompensa, null, false);
				if(v != null)
				{
					v.setId(R.layout.inc_torneo_recompensa);
					v.post(new Runnable() {
						@Override
						public void run() {
							ArrayList<View> views = new ArrayList<View>();
							views.add(v.findViewById(R.id.inc_cabecera_popup_rl_lineas));
							views.add(v.findViewById(R.id.inc_cabecera_popup_rl_titulo));
							views.add(v.findViewById(R.id.inc_torneo_recompensa_hp));
				    	    
					    	DialogsAnimations.showOpenStepsPopup(views);
						}
					});
					
					v.findViewById(R.id.inc_cabecera_popup_iv_close).setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View vv) {
							ArrayList<View> views = new ArrayList<View>();
							views.add(v.findViewById(R.id.inc_cabecera_popup_rl_lineas));
							views.add(v.findViewById(R.id.inc_cabecera_popup_rl_titulo));
							views.add(v.findViewById(R.id.inc_torneo_recompensa_hp));
					    	DialogsAnimations.showCloseStepsPopup(views, new Runnable(){
								@Override
								public void run() {
					    			miInterfaz.removeLayerById(R.layout.inc_torneo_recompensa);
								}
					    	});
						}
					});
			    	
					ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+".icono_torneo_"+torneo.optInt("id")+".png", 
							(ImageView) v.findViewById(R.id.inc_cabecera_popup_iv_escudo), 
							AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
					((TextView)v.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setText(Lang.get("torneos", "recompensa"));
					((TextView)v.findViewById(R.id.inc_cabecera_popup_tv_titulo2)).setText(torneo.optString("torneo_nivel").toUpperCase());
					((TextView)v.findViewById(R.id.inc_cabecera_popup_tv_titulo1)).setTextColor(Functions.getColorPrincipalTeam());

					HorizontalPager hp = (HorizontalPager) v.findViewById(R.id.inc_torneo_recompensa_hp);
					// The pager is emptied before the pages are added, so the layout's own
					// children are not left in it.
					hp.setItemDivider(1);
					hp.removeAllViews();
					JSONArray jOro = recompensa.optJSONArray("oro");
					if(jOro != null)
					{
						View oro = Layer.inflar(getActivity(), R.layout.item_torneo_recompensa, null, false);
						if(oro != null)
						{
							oro.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.GONE);
							for(int i = 0; i < jOro.length(); i++)
							{
								// Only the gold tier can show equipment: each entry with tipo 4
								// fills the same equipment views, so if there are several, the
								// last one is what remains on screen.
								if(jOro.optJSONObject(i).optInt("tipo") == Integer.parseInt("4"))
								{
									oro.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.VISIBLE);
									JSONObject equipDatos = jOro.optJSONObject(i).optJSONObject("datos");
									int textColor = getResources().getColor(R.color.brown);
									((TextView)oro.findViewById(R.id.item_daily_equipamientos_tv_nombre)).setText(equipDatos.optString("nombre"));
									((TextView)oro.findViewById(R.id.item_daily_equipamientos_tv_nombre)).setTextColor(textColor);
									((TextView)oro.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setText("+" + Functions.formatearNumero(equipDatos.optInt("team_value")));
									((TextView)oro.findViewById(R.id.item_daily_equipamientos_tv_team_value)).setTextColor(Functions.getColorPrincipalTeam());
									((TextView)oro.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setText("x" + Functions.formatearNumero(equipDatos.optInt("partidos_valido")) + " " + Lang.get("comun", "partidos"));
									((TextView)oro.findViewById(R.id.item_daily_equipamientos_tv_duracion)).setTextColor(textColor);
									((ImageView)oro.findViewById(R.id.item_daily_equipamientos_iv_pos)).setImageResource(Functions.getIdImgPosTienda(equipDatos.optInt("posicion")));
									// The equipment image URL is the CDN base, img_cab, a dot and
									// the "imagen" value from the reward data.
									ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+"."+equipDatos.optString("imagen"), 
														(ImageView)oro.findViewById(R.id.item_daily_equipamientos_iv), 
														AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
								}
							}
						// Fills cup image and amounts for tier 1 after the equipment block, then
						// adds the page.
						cargarBasicInfoPremiosRecompensas(oro, jOro, 1);
						hp.addView(oro);
						}
					}
					
					JSONArray jPlata = recompensa.optJSONArray("plata");
					if(jPlata != null)
					{
						View plata = Layer.inflar(getActivity(), R.layout.item_torneo_recompensa, null, false);
						if(plata != null)
						{
							plata.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.GONE);
							// Silver and bronze keep the equipment block hidden and only get the
							// cup and amounts.
							cargarBasicInfoPremiosRecompensas(plata, jPlata, 2);
							hp.addView(plata);
						}
					}
					
					JSONArray jBronce = recompensa.optJSONArray("bronce");
					if(jBronce != null)
					{
						View bronce = Layer.inflar(getActivity(), R.layout.item_torneo_recompensa, null, false);
						if(bronce != null)
						{
							bronce.findViewById(R.id.item_torneo_recompensa_ll_equipamiento).setVisibility(View.GONE);
							cargarBasicInfoPremiosRecompensas(bronce, jBronce, 3);
							hp.addView(bronce);
						}
					}
		    		// Links the page indicator row to the pager after all pages have been added.
		    		hp.setSeparadorView((LinearLayout) v.findViewById(R.id.inc_torneo_recompensa_ll_pageindicator));
		    		miInterfaz.setLayer(v);
				}
    		}
    	}
    		/**
    		 * Sets the cup image for tier 1, 2 or 3, with a fourth image for any other value. It
    		 * then hides the exp, coins and cash rows and shows only those with a matching entry:
    		 * tipo 5 for exp, 1 for coins, 2 for cash. Other types are ignored, and a repeated
    		 * type shows its last amount.
    		 */
    		private void cargarBasicInfoPremiosRecompensas(View item, JSONArray j, int tipo) {
    			switch(tipo){
					case 1:
						((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.prize01_torneos_android);
					break;
					case 2:
						((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.prize02_torneos_android);
					break;
					case 3:
						((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.prize03_torneos_android);
					break;
					default:
						((ImageView)item.findViewById(R.id.item_torneo_recompensa_iv_copa)).setImageResource(R.drawable.prize04_torneos_android);
					break;
    			}
    			// Rows are hidden first so a tier with no entry of a given type shows no empty
    			// row.
    			item.findViewById(R.id.item_torneo_recompensa_ll_exp).setVisibility(View.GONE);
    			item.findViewById(R.id.item_torneo_recompensa_ll_coins).setVisibility(View.GONE);
    			item.findViewById(R.id.item_torneo_recompensa_ll_cash).setVisibility(View.GONE);
    			for(int i = 0; i < j.length(); i++)
    			{
    				if(j.optJSONObject(i).optInt("tipo") == Integer.parseInt("5"))
    				{	
    					item.findViewById(R.id.item_torneo_recompensa_ll_exp).setVisibility(View.VISIBLE);
    					((TextView)item.findViewById(R.id.item_torneo_recompensa_tv_exp)).setText(Functions.formatearNumero(j.optJSONObject(i).optInt("cantidad")));
    				}
    				else if(j.optJSONObject(i).optInt("tipo") == Integer.parseInt("1"))
    				{	
    					item.findViewById(R.id.item_torneo_recompensa_ll_coins).setVisibility(View.VISIBLE);
    					((TextView)item.findViewById(R.id.item_torneo_recompensa_tv_coins)).setText(Functions.formatearNumero(j.optJSONObject(i).optInt("cantidad")));
    				}
    				else if(j.optJSONObject(i).optInt("tipo") == Integer.parseInt("2"))
    				{	
    					item.findViewById(R.id.item_torneo_recompensa_ll_cash).setVisibility(View.VISIBLE);
    					((TextView)item.findViewById(R.id.item_torneo_recompensa_tv_cash)).setText(Functions.formatearNumero(j.optJSONObject(i).optInt("cantidad")));
    				}
    			}
    	}



    // LIFECYCLE 
    	@Override
    	public void onDestroyView() {
    		// Only delegates to the parent; no view cleanup is done here.
    		super.onDestroyView();
    	}


}
