/*
 * Base fragment for the game's screens. It ties each screen to its host CommonActivity, draws and
 * animates the shared resource header from the Usuario singleton, and shows the common overlay
 * dialogs: missing energy, shields or cash, new items, referral, sharing and the points table. It
 * also sends server requests through the inner ConnectToServerAsyncTask. Each reply passes through
 * that task's onPostExecute, which stores it in receivedData, refreshes the user and missions,
 * repaints the header and the unlockable buttons, and then, depending on flag bits, runs error
 * handling and the level-up check. Lifecycle order matters: onAttach sets miInterfaz and idr,
 * onCreate builds the font factory, and onActivityCreated registers on EventBus and builds the
 * header, so header code relies on all three having run. Overlays go through miInterfaz.setLayer
 * after each view is given its layout id as view id, and removeLayerById later finds them by that
 * same id.
 */
package com.fennenex.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.fennenex.ads.AdsConfig;
import com.fennenex.animations.DialogsAnimations;
import com.fennenex.busevents.NoEvent;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.Response_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.controllers.MissionController;
import com.fennenex.core.Banco;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.core.Equipo;
import com.fennenex.core.EscudosCash;
import com.fennenex.core.Finanzas;
import com.fennenex.core.Home;
import com.fennenex.core.LevelUp;
import com.fennenex.core.Mas;
import com.fennenex.core.Subastas;
import com.fennenex.core.TeamValue;
import com.fennenex.core.Tienda;
import com.fennenex.core.Torneos;
import com.fennenex.core.challenges.BackgroundPreviewChallengesFragment;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.training.TrainingFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.InterfazDeRetorno;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.lib.views.ImageViewPulsado;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;
import com.fennenex.myaccount.UserAccounts;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses get the header, the dialogs and the request task from here. Several methods branch on
 * the exact runtime class (Home, Equipo, Finanzas, Mas, Tienda), so a subclass of one of those
 * screens does not get that screen's special handling.
 */
public class CommonFragment extends Fragment{
	/**
	 * Built in onCreate from the activity. updateHeader reads condensed fonts from it, so the
	 * header can only be filled once onCreate has run.
	 */
	private AbstractFontFactory fontFactory;
	
	/**
	 * Callback for error paths that closes the current fragment through the host activity. It
	 * reads miInterfaz when it runs, not when it is built.
	 */
	protected final Runnable rError = new Runnable(){
		@Override
		public void run() {
			miInterfaz.finishFragment();
		}
	};
	
	/**
	 * Mission callbacks handed to MissionController from onPostExecute. They open the store for a
	 * mission item or claim a finished mission's reward from the server.
	 */
	protected IMisiones iMisiones = new IMisiones(){
		@Override
		public void abrirTienda(int idItem) {
			// Item ids 111 and 112 open the store with type 1. Every other id opens it with type
			// 2.
			if(idItem==111 || idItem==112)
				loadTienda(1);
			else
				loadTienda(2);
		}
		@Override
		public void recoger(final Mision m){
			// Runs as the reward request's callback, after ConnectToServerAsyncTask.onPostExecute
			// has stored the reply in receivedData. Every step below depends on that reply having
			// passed the ErrorManager check.
			Runnable rRecoger = new Runnable(){
				public void run() {
					// Back navigation is turned on again here, whatever the outcome of the check.
					miInterfaz.setBackEnabled(true);
					// On an error reply nothing is changed locally, so the mission keeps its
					// current state and can be claimed again.
					if(!ErrorManager.getInstance().check(receivedData)){
						m.setEstado(Mision.k_MISSION_STATE_NONE);
						
						// Analytics run only when the analytics switch is on. One completion event
						// carries the mission id, then one event is logged for each reward entry
						// that has a known type.
						if(Config.config_gameanalytics_abierto){
							GameAnalytics.newDesignEvent("Mision:Terminada", 0f, ""+m.getId_mision(), 0f, 0f, 0f);
							JSONArray jRecompensa= m.getRecompensa();
							if(jRecompensa != null){
								for(int i = 0; i < jRecompensa.length(); i++){
									JSONObject j = jRecompensa.optJSONObject(i);
									// Reward type 1 is logged as coins, 2 as cash and 5 as
									// experience. Entries of any other type are skipped. For
									// example {"tipo":2,"cantidad":300} logs "Cash:Misiones" with
									// 300.0.
									if(j.optInt("tipo")== Integer.parseInt("1"))
										GameAnalytics.newDesignEvent("Coins:Misiones", j.optInt("cantidad")*1.0f);
									else if(j.optInt("tipo")== Integer.parseInt("2"))
										GameAnalytics.newDesignEvent("Cash:Misiones", j.optInt("cantidad")*1.0f);
									else if(j.optInt("tipo")== Integer.parseInt("5"))
										GameAnalytics.newDesignEvent("Exp:Misiones", j.optInt("cantidad")*1.0f);
								}
							}
						}
						
						// The same completed mission counts one step towards each of the four
						// incremental achievements. The ids come from the config map by key, so a
						// key missing from that map passes whatever the map returns.
						PlayGames.getInstance().incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas5"));
						PlayGames.getInstance().incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas25"));
						PlayGames.getInstance().incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas50"));
						PlayGames.getInstance().incrementAchievement(1, Config.config_gms_logros_map.get("config_gms_logros_tareas100"));
						
						// The pending-missions badge is refreshed before the mission list is
						// reloaded. The reload happens only when this fragment is the Home screen.
						miInterfaz.updateNumMisionesPendientes();
						if(CommonFragment.this instanceof Home)
							((Home) CommonFragment.this).loadMisiones();
					}
				}
			};
			
			// Flag 16 stops onPostExecute from calling launchRecogerLastMision again while this
			// claim request completes, so claiming a mission does not re-open the claim flow. Bits
			// 2, 4 and 8 are clear, so the header animates, the level-up check runs and errors are
			// handled.
			ConnectToServerAsyncTask recogerAT = new ConnectToServerAsyncTask();
			recogerAT.execute(new Connect_Holder("misiones.php", "op=recompensa&id_mision="+m.getId_mision(), 2, null, rRecoger, 16));
		}
	};
	/**
	 * Latest server reply. onPostExecute replaces it according to the holder's mode, and the
	 * request callbacks read it.
	 */
	public JSONObject receivedData;
	/**
	 * Reply that came before receivedData when the holder is in mode 2. Callbacks copy it back
	 * into receivedData when the new reply fails the ErrorManager check, so the screen keeps
	 * working on the last good data.
	 */
	public JSONObject lastReceivedData;
	/**
	 * Set in onActivityCreated: true when no session ticket exists and the fragment is being
	 * closed, false otherwise.
	 */
	protected boolean isNoContinue = false;
	/**
	 * Host activity seen as InterfazDeRetorno, used in onDestroyView to ask for a Home refresh.
	 */
	protected InterfazDeRetorno idr;
	/**
	 * Host activity, cast in onAttach. Nearly every method routes layers, navigation and loading
	 * state through it.
	 */
	public CommonActivity miInterfaz;
	/**
	 * Bundle key under which pendingPublishReauthorization survives a fragment re-creation.
	 */
	private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
	/**
	 * Saved in onSaveInstanceState and restored in onActivityCreated.
	 */
	private boolean pendingPublishReauthorization = false;
	/**
	 * Permission publishStory requires before it posts to the feed itself.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Shows a MoPub interstitial for the given section name only when the ads manager exists, has
	 * its percents loaded, and those percents allow an ad for this provider and section. The ad is
	 * loaded and show is requested straight after.
	 */
	public void loadIntersticial(String seccionName){
		if (AdsManager.getInstance() != null && AdsManager.getInstance().getPercents() != null) {
			AdsManager adsManager = AdsManager.getInstance();
			if (adsManager.getPercents().canShowAd(AdsManager.AdProvider.MoPub, seccionName)) {
				adsManager.getMoPub().loadInterstitial(miInterfaz, 
						adsManager.getMoPub().getConfig().getAdKey(AdsConfig.ID_INTERSTICIAL_MOPUB));
				adsManager.getMoPub().showInterstitial();
			}
		}
	}
	
	/**
	 * The host must be a CommonActivity and an InterfazDeRetorno. Each failed cast is rethrown as
	 * a ClassCastException that names the missing type, so attaching to any other activity fails
	 * here.
	 */
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            miInterfaz = (CommonActivity) activity;
            // DialogController holds this as a static, so it always points at the host of the
            // fragment attached most recently.
            DialogController.miInterfaz = miInterfaz;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MiInterfaz");
        }
        try {
            idr = (InterfazDeRetorno) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement InterfazDeRetorno");
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs an attached activity, which onAttach has already provided at this point.
		fontFactory = new RobotoFontFactory(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {	
		super.onActivityCreated(savedInstanceState);
		// Paired with the unregister in onDestroyView. The fragment receives bus events only while
		// its view exists.
		EventBus.getDefault().register(this);
		// A missing or empty session ticket sends the user back to the launcher and closes this
		// fragment, without building the header.
		if(Config.ticket != null && Config.ticket.length() != 0){
		    isNoContinue = false;
			setCabeceraLayout();
		}
		else{
		    isNoContinue = true;
		    // Restarting to the launcher happens before the fragment is finished.
		    miInterfaz.reiniciarToLauncher();
		    miInterfaz.finishFragment();
		}
		// Runs in both branches. It does nothing if the view is gone and only reveals buttons for
		// the screens it knows.
		actualizarBotones();

        if(getView() != null) {
            // Returning true consumes every touch on the fragment's root, so touches do not pass
            // through to views stacked underneath it.
            getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
		
		// Restores the pending publish flag saved by onSaveInstanceState. Without a saved state it
		// stays false.
		if (savedInstanceState != null) {
			pendingPublishReauthorization = 
					savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
		}
		
		// Loads the Facebook friend list once, when a Facebook user is connected but no friends
		// have been fetched yet.
		if(ConnectWithFacebook.getInstance().getCurrentFBUser() != null && ConnectWithFacebook.getInstance().getFriends() == null){
			ConnectWithFacebook.getInstance().getFriendsFB();
		}
	}
	
	@Override
	public void onDestroyView(){
		// Frees the drawables of this view tree before the view goes away.
		LiberarMemoria.unbindDrawablesSingle(getView());
		// Leaving any screen other than Home asks the host to refresh Home. The test is on the
		// exact class.
		if(CommonFragment.this.getClass() != Home.class)
			idr.updateHome();
		// Unregistered before super.onDestroyView, matching the register in onActivityCreated.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	
	/**
	 * Gives the greenrobot EventBus subscriber an onEvent method, which register requires on a
	 * subscriber class. It ignores the event.
	 */
	public void onEvent(NoEvent noEvent) {}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the flag under PENDING_PUBLISH_KEY for onActivityCreated to read back.
		outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
	}
	
	
	/**
	 * Lets other code put a reply in place without a request, for example before a method such as
	 * loadHitoIfNeedIt reads it.
	 */
	public void setReceivedData( JSONObject rd){
		receivedData = rd;
	}
	
	/**
	 * Reads the "hito" array under "datos" in receivedData and shows one overlay per entry, each
	 * with a title, image, description and cash reward. Nothing happens when receivedData, "datos"
	 * or "hito" is missing. Each shown overlay also requests an interstitial for the "hitos"
	 * section.
	 */
	protected void loadHitoIfNeedIt() {
		View vHito = null;
		final Activity act = getActivity();

    	if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONArray("hito") != null){
    	    JSONArray hitos = receivedData.optJSONObject("datos").optJSONArray("hito");
    	    
    	    for(int i = 0; i < hitos.length(); ++i){
    		    JSONObject h = hitos.optJSONObject(i);
    	    
	    		// Inflated fresh for each entry. If inflation returns null, that entry is skipped.
	    		vHito = Layer.inflar(act, R.layout.inc_hito, null, false);
	    		
	    		if(vHito != null){
	    		    // Every overlay gets the same id, so removeLayerById on this id cannot pick
	    		    // one overlay out of several.
	    		    vHito.setId(R.layout.inc_hito);
	    		    
	    		    final int cash;
	    		    // Title color is chosen by the entry's "id". Ids 1 to 4 each have their own
	    		    // color, and any other id, or a missing one (optInt gives 0), falls to the
	    		    // default color.
	    		    switch(h.optInt("id")){
	    		        case 1:
	    		        	((TextView)vHito.findViewById(R.id.inc_hito_tv_titulo)).setTextColor(Color.parseColor("#08ae3b")); break;
	    		        case 2:
	    		        	((TextView)vHito.findViewById(R.id.inc_hito_tv_titulo)).setTextColor(Color.parseColor("#29b0e8")); break;
	    		        case 3:
	    		        	((TextView)vHito.findViewById(R.id.inc_hito_tv_titulo)).setTextColor(Color.parseColor("#f46e44")); break;
	    		        case 4:
	    		        	((TextView)vHito.findViewById(R.id.inc_hito_tv_titulo)).setTextColor(Color.parseColor("#f9b422")); break;
	    		        default:
	    		            ((TextView)vHito.findViewById(R.id.inc_hito_tv_titulo)).setTextColor(Color.parseColor("#eaeaea")); break;
	    		    }
	    		    
	    		    // Image address is the CDN base, then the img_cab string resource, a dot, and
	    		    // the entry's "imagen" value.
	    		    ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+"."+h.optString("imagen"), (ImageView)vHito.findViewById(R.id.inc_hito_iv_hito));
	    		    ((TextView)vHito.findViewById(R.id.inc_hito_tv_completado)).setText(Lang.get("comun", "completado"));
	    		    ((TextView)vHito.findViewById(R.id.inc_hito_tv_titulo)).setText(h.optString("titulo"));
	    		    ((TextView)vHito.findViewById(R.id.inc_hito_tv_descripcion)).setText(h.optString("descripcion"));
	    		    ((TextView)vHito.findViewById(R.id.inc_hito_tv_recompensa_texto)).setText(Lang.get("comun", "recompensa"));
	    		    ((TextView)vHito.findViewById(R.id.inc_hito_tv_recompensa)).setText(Functions.formatearNumero(h.optInt("cash")));
	    		    ((TextView)vHito.findViewById(R.id.inc_hito_tv_recoger)).setText(Lang.get("comun", "recoger"));
	    		    
	    		    // Copied into a final local so that each overlay's click handler logs its own
	    		    // entry's cash amount.
	    		    cash = h.optInt("cash");
	    		    	    		    
	    		    // Collecting removes the topmost layer, not this overlay by id. With several
	    		    // overlays open, each tap closes the last one added.
	    		    vHito.findViewById(R.id.inc_hito_tv_recoger).setOnClickListener(new View.OnClickListener(){
	    		    	public void onClick(View v){
	    		    		miInterfaz.removeLastLayer();
	    		    		if(Config.config_gameanalytics_abierto){
	    		    			GameAnalytics.newDesignEvent("Cash:Hitos", cash*1.0f);
	    		    		}
	    		    	}
	    		    });
	    		    
	    		    // The overlay is added before the interstitial is requested, and the
	    		    // interstitial check runs once per overlay.
	    		    miInterfaz.setLayer(vHito);
	    		    loadIntersticial("hitos");
	    		}
			}
		}
	}
	
	/**
	 * Builds the header only when the layout has cabecera_raiz. Home, Equipo, Finanzas and Mas
	 * show the cab01 variant with custom shield and colors. Every other screen shows cab02.
	 * Listeners are attached after the visibility is set, because setCabeceraListeners picks its
	 * branch from which variant is visible.
	 */
	public void setCabeceraLayout(){
		if(getView().findViewById(R.id.main_layout_header) != null){
			Functions.isSmartphone(getActivity().getApplicationContext());
		}
			
		if(getView().findViewById(R.id.cabecera_raiz) != null){
		    // Exact class comparison: a subclass of Home, for example, gets the cab02 variant.
		    if((CommonFragment.this.getClass() == Home.class) || (CommonFragment.this.getClass() == Equipo.class) || (CommonFragment.this.getClass() == Finanzas.class) || (CommonFragment.this.getClass() == Mas.class)){
		    	getView().findViewById(R.id.cabecera_cab01).setVisibility(View.VISIBLE);
		    	getView().findViewById(R.id.cabecera_cab02).setVisibility(View.GONE);
		    	setCabecera01ImagenesPersonalizadas();
		    }
		    else{
		    	getView().findViewById(R.id.cabecera_cab01).setVisibility(View.GONE);
		    	getView().findViewById(R.id.cabecera_cab02).setVisibility(View.VISIBLE);
		    }
		    
		    // updateHeader(false) fills the values without animating the differences.
		    setCabeceraListeners();
			updateHeader(false);
		}
	}
	
	/**
	 * Puts the team shield in whichever shield view the layout has. The first layout's shield is
	 * only drawn. The second layout's shield (an ImageViewPulsado) also opens the team value
	 * screen on click. The team value text and experience bar then take the team's main color.
	 */
	@SuppressWarnings("deprecation")
	private void setCabecera01ImagenesPersonalizadas(){
			if(getView().findViewById(R.id.cabecera_raiz) != null){
				// Checked in order: when cabecera_01_iv_shieldmaster exists, sub_head_iv_shield is
				// not looked at.
				if(getView().findViewById(R.id.cabecera_01_iv_shieldmaster) != null)
					Functions.setShieldTeam(Config.id_franquicia, (ImageView) getView().findViewById(R.id.cabecera_01_iv_shieldmaster), getView().getContext());
				else if(getView().findViewById(R.id.sub_head_iv_shield) != null){
					ImageViewPulsado mainTabletShield = (ImageViewPulsado) getView().findViewById(R.id.sub_head_iv_shield);
					Functions.setShieldTeam(Config.id_franquicia, mainTabletShield, getView().getContext());
					mainTabletShield.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TeamValue.show(miInterfaz, getActivity());
						}
					});
				}
			
				((TextView)getView().findViewById(R.id.cabecera_01_tv_teamValue)).setTextColor(Functions.getColorPrincipalTeam());
				
				((ImageView)getView().findViewById(R.id.cabecera_01_iv_exp_bar)).setBackgroundColor(Functions.getColorPrincipalTeam());
			}
	}
	
	/**
	 * Attaches click handlers only to the visible variant. Shields open EscudosCash with
	 * IS_ESCUDOS true, cash or budget opens it with false, energy opens the store, and value opens
	 * TeamValue. If cabecera_raiz is present but neither variant is visible, nothing is attached.
	 */
	private void setCabeceraListeners(){
		if(getView().findViewById(R.id.cabecera_raiz) != null){
		    if(getView().findViewById(R.id.cabecera_cab01).getVisibility() == View.VISIBLE){
			    	getView().findViewById(R.id.cabecera_01_iv_shields).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
			    			EscudosCash ec = new EscudosCash();
							Bundle b = new Bundle();
							b.putBoolean(EscudosCash.IS_ESCUDOS, true);
							ec.setArguments(b);
							miInterfaz.cambiarDeFragment(ec);
					    }		
			    	});
			    	getView().findViewById(R.id.cabecera_01_iv_presupuesto).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
			    			EscudosCash ec = new EscudosCash();
							Bundle b = new Bundle();
							b.putBoolean(EscudosCash.IS_ESCUDOS, false);
							ec.setArguments(b);
							miInterfaz.cambiarDeFragment(ec);
					    }		
			    	});
			    	// On layouts whose img_cab resource contains "mobile", the team value popup
			    	// hangs on the shield image. On other layouts it hangs on the
			    	// cabecera_01_ll_02 container.
			    	int shieldOverListener = (getResources().getString(R.string.img_cab).contains("mobile")) ? R.id.cabecera_01_iv_shieldmaster : R.id.cabecera_01_ll_02;
			    	getView().findViewById(shieldOverListener).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
							TeamValue.show(miInterfaz, getActivity());
					    }
			    	});
			    	getView().findViewById(R.id.cabecera_01_iv_energy).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
							loadTienda();
					    }
			    	});
			    	getView().findViewById(R.id.cabecera_01_iv_value).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
							TeamValue.show(miInterfaz, getActivity());
					    }
			    	});
		    }
		    else if(getView().findViewById(R.id.cabecera_cab02).getVisibility() == View.VISIBLE){
			    	getView().findViewById(R.id.cabecera_02_iv_shields).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
			    			EscudosCash ec = new EscudosCash();
							Bundle b = new Bundle();
							b.putBoolean(EscudosCash.IS_ESCUDOS, true);
							ec.setArguments(b);
							miInterfaz.cambiarDeFragment(ec);
					    }		
			    	});
			    	getView().findViewById(R.id.cabecera_02_iv_cash).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
			    			EscudosCash ec = new EscudosCash();
							Bundle b = new Bundle();
							b.putBoolean(EscudosCash.IS_ESCUDOS, false);
							ec.setArguments(b);
							miInterfaz.cambiarDeFragment(ec);
					    }		
			    	});
			    	getView().findViewById(R.id.cabecera_02_iv_value).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
							TeamValue.show(miInterfaz, getActivity());
					    }
			    	});
			    	getView().findViewById(R.id.cabecera_02_iv_energy).setOnClickListener(new OnClickListener(){
			    		@Override
					    public void onClick(View v){
							loadTienda();
					    }
			    	});
		    	}
	    	}
	}
	
	/**
	 * Copies the current Usuario values into whichever header variant is visible. When anim is
	 * true, it first plays the floating difference animations through updateVisualHeader. It does
	 * nothing without a view, and both header variants must be present in the layout.
	 */
	public void updateHeader(boolean anim) {
		if(getView() != null){
			// On the store screen, the store's own header layer is refreshed too, when the host
			// has a layer with the tienda layout id.
			if(CommonFragment.this.getClass() == Tienda.class && miInterfaz.getLayerById(R.layout.tienda) != null){
				View vTienda = miInterfaz.getLayerById(R.layout.tienda);
				if(vTienda == null){
					return;
				}
				Tienda.updateCabeceraTienda(vTienda);
			}

			// Layouts without both header variants are skipped, so screens without a header are
			// safe to call.
			if(getView().findViewById(R.id.cabecera_cab01) != null && getView().findViewById(R.id.cabecera_cab02) != null){
			    if(getView().findViewById(R.id.cabecera_cab01).getVisibility() == View.VISIBLE){
			    	// The animation runs before the texts are rewritten. updateVisualHeader
			    	// compares against the stored old values, so the order of these steps does not
			    	// change what it shows.
			    	if(anim)
			    		updateVisualHeader(true);
			    	
			    		
			    	String experience = Lang.get("comun", "experiencia");
			    	if(experience!=null)
			    		((TextView) getView().findViewById(R.id.title_experience)).setText(experience);
			    	TextView numLevelTv = (TextView) getView().findViewById(R.id.cabecera_01_tv_num_level);
			    	// The level is prefixed with "LVL. " here, while the cab02 variant uses "LVL "
			    	// without the dot.
			    	numLevelTv.setText("LVL. "+Usuario.getInstance().getNivel());
			    	numLevelTv.setTypeface(fontFactory.getCondensedFont());
			    	
			    	TextView expBarCont1 = (TextView)getView().findViewById(R.id.cabecera_01_tv_exp_cont1);
			    	TextView expBarCont2 = (TextView)getView().findViewById(R.id.cabecera_01_tv_exp_cont2);
			    	expBarCont1.setText(""+Functions.formatearNumero(Usuario.getInstance().getExperiencia()));
			    	expBarCont2.setText("/"+Functions.formatearNumero(Usuario.getInstance().getExpMaxNivel()));
			    	expBarCont1.setTypeface(fontFactory.getCondensedFont());
			    	expBarCont2.setTypeface(fontFactory.getCondensedFont());
			    	final ImageView iv = (ImageView) getView().findViewById(R.id.cabecera_01_iv_exp_bar);
		    		// Posted so the parent's width is read after layout. Before layout the
		    		// parent's width can still be 0. The view check inside guards against the
		    		// fragment losing its view before the post runs.
		    		iv.post(new Runnable(){
		    		    public void run(){
		    		    	if(getView() != null){
		    		    		// Fraction of the current level's experience range already
		    		    		// covered. For example experience 150 with level bounds 100 and
		    		    		// 300 gives (150-100)/(300-100) = 0.25, and with a parent 400 px
		    		    		// wide the bar gets round(0.25*400) = 100 px.
		    		    		float xpc = (Usuario.getInstance().getExperiencia() - Usuario.getInstance().getExpMinNivel())*1.0f/ (Usuario.getInstance().getExpMaxNivel() - Usuario.getInstance().getExpMinNivel()) * 1.0f;
		    		    		float w = xpc * ((View) iv.getParent()).getWidth();
			    	    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			    	    		lp.width = Math.round(w);
			    	    		iv.setLayoutParams(lp);
		    		    	}
		    		    }
		    		});
			    	
			    	
			    	// Energy is shown as current/maximum, for example "7/20".
			    	String userEnergy = Usuario.getInstance().getEnergia()+"/"+Usuario.getInstance().getEnergiaMaxima();
			    	TextView energiaTv = ((TextView)getView().findViewById(R.id.cabecera_01_tv_energia_1));
			    	TextView presupuestoTv = ((TextView)getView().findViewById(R.id.cabecera_01_tv_presupuesto));
			    	TextView escudosTv = ((TextView)getView().findViewById(R.id.cabecera_01_tv_escudos));
			    	TextView teamValueTv = ((TextView)getView().findViewById(R.id.cabecera_01_tv_teamValue));
			    	
			    	energiaTv.setText(userEnergy); 
			    	presupuestoTv.setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
			    	escudosTv.setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
			    	teamValueTv.setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
			    	
			    	energiaTv.setTypeface(fontFactory.getCondensedFont());
			    	presupuestoTv.setTypeface(fontFactory.getCondensedFont());
			    	escudosTv.setTypeface(fontFactory.getCondensedFont());
			    	teamValueTv.setTypeface(fontFactory.getCondensedFont());
			    }
			    else if(getView().findViewById(R.id.cabecera_cab02).getVisibility() == View.VISIBLE){
			    	// Same refresh for the second variant, animated on the cab02 fields of the
			    	// animation header.
			    	if(anim)
			    		updateVisualHeader(false);
			    	
			    	String userEnergy = Usuario.getInstance().getEnergia()+"/"+Usuario.getInstance().getEnergiaMaxima();
			    	TextView energiaTv = ((TextView)getView().findViewById(R.id.cabecera_02_tv_energia_1));
			    	TextView presupuestoTv = ((TextView)getView().findViewById(R.id.cabecera_02_tv_presupuesto));
			    	TextView escudosTv = ((TextView)getView().findViewById(R.id.cabecera_02_tv_escudos));
			    	TextView teamValueTv = ((TextView)getView().findViewById(R.id.cabecera_02_tv_value));
			    	
			    	energiaTv.setText(userEnergy);
			    	presupuestoTv.setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
			    	escudosTv.setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
			    	teamValueTv.setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
			    	// This variant colors the team value with the franchise's main color, looked
			    	// up by franchise id.
			    	teamValueTv.setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
			    	
			    	energiaTv.setTypeface(fontFactory.getCondensedFont());
			    	presupuestoTv.setTypeface(fontFactory.getCondensedFont());
			    	escudosTv.setTypeface(fontFactory.getCondensedFont());
			    	teamValueTv.setTypeface(fontFactory.getCondensedFont());
			    	
			    	// The level number is shown on this variant only when the device type is not a
			    	// "mobile" one.
			    	if(!Config.device_type.contains("mobile")){
			    		((TextView)getView().findViewById(R.id.cabecera_02_tv_num_level)).setText("LVL "+Functions.formatearNumero(Usuario.getInstance().getNivel()));
			    		((TextView)getView().findViewById(R.id.cabecera_02_tv_num_level)).setTypeface(fontFactory.getCondensedFont());
			    	}
			    }
			}
		}
    }

    /**
     * Plays the floating team value difference on the cab02 field of the host's animation header.
     * It leaves the stored old values untouched, and a zero difference shows nothing.
     */
    protected void updateFakeTeamValue(int diffTV){
    	RelativeLayout rl = (RelativeLayout) miInterfaz.getAnimHeader();
    	
		if(diffTV!=0){
			 TextView tv = ((TextView)rl.findViewById(R.id.cabecera_02_tv_teamvalue));
			 setAnimHeader(tv, diffTV);
		}
    }
    
    /**
     * For each of shields, budget, team value and energy, it subtracts the old value kept in
     * Usuario from the current value. Each non-zero difference plays setAnimHeader on the matching
     * field of the host's animation header, then resets that baseline. For example 120 shields
     * against an old 100 floats "+20". It skips everything when the view or the animation header
     * is missing.
     */
    protected void updateVisualHeader(boolean primeraCabecera){
    	RelativeLayout rl = (RelativeLayout) miInterfaz.getAnimHeader();
    	
    	if(getView() != null && rl != null){
	    	if(primeraCabecera){
	    		// The baseline is reset only when a difference was shown, so an unchanged value
	    		// keeps its old baseline.
	    		int diffEscudos = Usuario.getInstance().getEscudos() - Usuario.getInstance().getOldEscudos();
	    		if(diffEscudos!=0){
	    			 TextView tv = (TextView)rl.findViewById(R.id.cabecera_01_tv_escudos);
	    			 setAnimHeader(tv, diffEscudos);
	    			 Usuario.getInstance().setOldEscudos();
	    		}
	    		
	    		int diffPresupuesto = Usuario.getInstance().getPresupuesto() - Usuario.getInstance().getOldPresupuesto();
	    		if(diffPresupuesto!=0){
	    			 TextView tv = ((TextView)rl.findViewById(R.id.cabecera_01_tv_presupuesto));
	    			 setAnimHeader(tv, diffPresupuesto);
	    			 Usuario.getInstance().setOldPresupuesto();
	    		}
	    		
	    		int diffTV = Usuario.getInstance().getTeamValue() - Usuario.getInstance().getOldTeamValue();
				if(diffTV!=0){
					 TextView tv = ((TextView)rl.findViewById(R.id.cabecera_01_tv_teamvalue));
					 setAnimHeader(tv, diffTV);
					 Usuario.getInstance().setOldTeamValue();
				}
				
				int diffEnergia = Usuario.getInstance().getEnergia() - Usuario.getInstance().getOldEnergia();
	    		if(diffEnergia!=0){
	    			 TextView tv = ((TextView)rl.findViewById(R.id.cabecera_01_tv_energia_1));
	    			 setAnimHeader(tv, diffEnergia);
	    			 Usuario.getInstance().setOldEnergia();
	    		}
	    	}
	    	else{
	    		// Second header variant: the same four comparisons, pointed at the cab02 field
	    		// ids.
	    		int diffEscudos = Usuario.getInstance().getEscudos() - Usuario.getInstance().getOldEscudos();
	    		if(diffEscudos!=0){
	    			TextView tv =((TextView)rl.findViewById(R.id.cabecera_02_tv_escudos));
	    			setAnimHeader(tv, diffEscudos);	
	    			Usuario.getInstance().setOldEscudos();
	    		}
	    		
	    		int diffPresupuesto = Usuario.getInstance().getPresupuesto() - Usuario.getInstance().getOldPresupuesto();
	    		if(diffPresupuesto!=0){
	    			TextView tv = ((TextView)rl.findViewById(R.id.cabecera_02_tv_presupuesto));
	    			setAnimHeader(tv, diffPresupuesto);	
	    			Usuario.getInstance().setOldPresupuesto();
	    		}
	    		
	    		// Despite its name, this difference is the team value change, the same one the
	    		// first branch computes as diffTV.
	    		int diffAtaque = Usuario.getInstance().getTeamValue() - Usuario.getInstance().getOldTeamValue();
				if(diffAtaque!=0){
					TextView tv = ((TextView)rl.findViewById(R.id.cabecera_02_tv_teamvalue));
					setAnimHeader(tv, diffAtaque);
					Usuario.getInstance().setOldTeamValue();
				}
				
				int diffEnergia = Usuario.getInstance().getEnergia() - Usuario.getInstance().getOldEnergia();
	    		if(diffEnergia!=0){
	    			 TextView tv = ((TextView)rl.findViewById(R.id.cabecera_02_tv_energia_1));
	    			 setAnimHeader(tv, diffEnergia);
	    			 Usuario.getInstance().setOldEnergia();
	    		}
	    	}
    	}
    }
    
    /**
     * Floats a signed difference over the given text view for 2000 ms and clears the text when the
     * animation ends. A null view is ignored.
     */
    protected void setAnimHeader(final TextView tv, final int diff){
    	if(tv != null){
	        // Zero counts as a gain and takes the gain color. Negative values take the loss color.
	        tv.setTextColor(Color.parseColor(diff>=0?"#3cbb47":"#cc3333"));
	        // Offsets are relative to the view's own height. A gain rises from two heights below
	        // into place, and a loss starts in place and drops two heights down.
	        TranslateAnimation ta = new TranslateAnimation(
		            Animation.RELATIVE_TO_SELF, 0f,
		            Animation.RELATIVE_TO_SELF, 0f,
		            Animation.RELATIVE_TO_SELF, diff>=0?2f:0f,
		            Animation.RELATIVE_TO_SELF, diff>=0?0f:2f);
	        ta.setDuration(2000);
	        // Gains decelerate as they settle and losses accelerate as they fall.
	        ta.setInterpolator(diff>=0?new DecelerateInterpolator():new AccelerateInterpolator());
	        ta.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The text is set only when the animation starts. A "+" is added for zero and
					// positive values, and a negative number is shown as formatearNumero formats
					// it.
					if(tv != null)
						tv.setText(new StringBuilder().append(diff >= 0 ? "+" : "").append(Functions.formatearNumero(diff)).toString());
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Clearing the text at the end leaves the animation field empty between
					// animations.
					if(tv != null)
						tv.setText("");
				}
			});
	        tv.startAnimation(ta);
    	}
    }

	public MiInterfaz getMiInterfaz() {
		return miInterfaz;
	}
	
	/**
	 * Opens EscudosCash with no arguments, unlike the header buttons, which always pass
	 * IS_ESCUDOS.
	 */
	public void loadEscudosCash(){
		miInterfaz.cambiarDeFragment(new EscudosCash());
	}
	
	/**
	 * Opens the store with its default constructor. The overload below passes a store type, as the
	 * mission callback does.
	 */
	public void loadTienda(){
		miInterfaz.cambiarDeFragment(new Tienda());
	}
	public void loadTienda(int tipo){
		miInterfaz.cambiarDeFragment(new Tienda(tipo));
	}

	/**
	 * A reply with status 4 shows the no-energy dialog. Any other status, including a missing one
	 * (optInt gives 0), goes to ErrorHandler. With no reply nothing is shown. The method returns
	 * true on every path.
	 */
	protected boolean errorManager(){
    	if(receivedData != null){
	    	switch(receivedData.optInt("status")){
	    		case 4:
	    			loadErrorNoEnergia();
	    			break;
	    		default:
	    			ErrorHandler.handler(receivedData, miInterfaz);
	    			break;
	    	}
    	}
    	
    	return true;
    }
	
	/**
	 * Shows msg in a plain alert with an empty title and the default message size. Its button
	 * removes the layer with the inc_alerta id.
	 */
	public void loadErrorFacebook(String msg){
		String titulo="";
		int msgSize=0;
		String txtBtn=Lang.get("comun", "btn_aceptar");
		
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		};
		
		View v = DialogController.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener);
		miInterfaz.setLayer(v);
	}
	
	/**
	 * The host receives the player's full name and both ids as strings, then an interstitial is
	 * requested for the "jugador_fichado" section.
	 */
	public void loadOkConJugador(Jugador j){
		miInterfaz.loadJugadorFichado(j.getNombre()+" "+j.getApellido(), ""+j.getIdJugador(),""+Config.id_franquicia);
		loadIntersticial("jugador_fichado");
	}
	
	/**
	 * Out-of-shields dialog. The close icon and cancel only dismiss it. Accept dismisses it and
	 * opens EscudosCash on the shields side. Nothing is shown when inflation returns null.
	 */
	protected void loadErrorNoEscudos(){
		OnClickListener onClickListener = null;
		View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
		String msg = "";
		
		if(v!=null){
			// The layout id doubles as the view id, so each button can remove this exact layer by
			// id.
			v.setId(R.layout.inc_alerta_img);
			
			v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);
			
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			};
			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(onClickListener);
			
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			};
			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(onClickListener);
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
			
			// The dialog is removed before switching fragment, so it does not remain on top of the
			// shop.
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					EscudosCash ec = new EscudosCash();
					Bundle b = new Bundle();
					b.putBoolean(EscudosCash.IS_ESCUDOS, true);
					ec.setArguments(b);
					miInterfaz.cambiarDeFragment(ec);
				}
			};
			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(onClickListener);
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "comprar"));
			
			msg = Lang.get("error", "msg_ko_escudos");
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(msg);
			
			((ImageView)v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.escudos_inicio);
			
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Out-of-cash dialog. It matches loadErrorNoEscudos except that it sets its own cash image,
	 * text and artwork, and the buy button opens EscudosCash with IS_ESCUDOS false.
	 */
	protected void loadErrorNoCash(){
		OnClickListener onClickListener = null;
		View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
		String msg = "";
		
		if(v!=null){
			v.setId(R.layout.inc_alerta_img);
			
			((ImageView)v.findViewById(R.id.inc_alerta_img_iv)).setImageResource(R.drawable.cash_inicio_android);
			v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);
			
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			};
			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(onClickListener);
			
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			};
			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(onClickListener);
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
			
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					EscudosCash ec = new EscudosCash();
					Bundle b = new Bundle();
					b.putBoolean(EscudosCash.IS_ESCUDOS, false);
					ec.setArguments(b);
					miInterfaz.cambiarDeFragment(ec);
				}
			};
			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(onClickListener);
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "comprar"));
			
			msg = Lang.get("error", "msg_ko_dinero");
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(msg);
			
			((ImageView)v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.dinero_inicio);
			
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Dialog for an exhausted equipment item. Ask-friends goes through Facebook, buy opens the
	 * store, and close dismisses. It compares the message's team value before the item ran out
	 * with the current one. A null message shows nothing, but the friend list preload still runs
	 * first.
	 */
	public void loadNoEquipamientos(final JSONObject mensaje){
		if(ConnectWithFacebook.getInstance().getCurrentFBUser() != null && ConnectWithFacebook.getInstance().getFriends() == null){
			ConnectWithFacebook.getInstance().getFriendsFB();
		}
		if(mensaje != null){
			OnClickListener onClickListener = null;
			View v = Layer.inflar(getActivity(), R.layout.inc_alerta_pedir_equipamiento, null, false);
			if(v!=null){
				v.setId(R.layout.inc_alerta_pedir_equipamiento);
				
				onClickListener = new OnClickListener(){
					public void onClick(View v) {
						// When the account is linked to Facebook, friends are asked for the item
						// named by "id_equipamiento" and the dialog closes. Otherwise a Facebook
						// connection is started, the loading transition is shown and the dialog
						// stays open.
						if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)){
							ConnectWithFacebook.getInstance().requestFriends(CommonFragment.this, Constant.FACEBOOK_REQUEST_EQUIPAMIENTO, Data.getInstance(mensaje).getInt("id_equipamiento").toInt());
							miInterfaz.removeLayerById(R.layout.inc_alerta_pedir_equipamiento);
						}
						else{
							Usuario.getInstance().getAccounts().connectWithFB((CommonActivity)getActivity(), null, null, "");
							miInterfaz.setTransition(true);
						}
					}
				};
				v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_pedir_amigos).setOnClickListener(onClickListener);
				
				onClickListener = new OnClickListener(){
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_pedir_equipamiento);
						miInterfaz.cambiarDeFragment(new Tienda());
					}
				};
				v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_comprar).setOnClickListener(onClickListener);
				onClickListener = new OnClickListener(){
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_pedir_equipamiento);
					}
				};
				v.findViewById(R.id.inc_alerta_pedir_equipamiento_iv_close).setOnClickListener(onClickListener);
				
				ImageView ivEmployed = (ImageView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_iv_entrenador);
				// The coach artwork uses the level of the second-coach employee.
				int level = Empleados.getSegundoEntrenadorEmp().getNivel();
				ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());
				
				// Item image address: CDN base, device type, a dot, then the message's "imagen",
				// faded in on load.
				ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+"."+mensaje.optString("imagen"), 
						(ImageView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_iv_item),
						AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));

				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_antes)).setText(Functions.formatearNumero(mensaje.optInt("antes_team_value")));
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
				
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_titulo)).setText(Lang.get("social", "equipamiento_agotado"));
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_item)).setText(mensaje.optString("nombre"));
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_pedir_amigos)).setText(Lang.get("social", "pedir_a_amigos"));
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_comprar)).setText(Lang.get("comun", "comprar_mas"));
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_desc)).setText(Lang.get("social", "equipamiento_agotado_desc"));
				
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_item)).setTextColor(Functions.getColorPrincipalTeam());
				((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
				
				miInterfaz.setLayer(v);
			}
		}
	}
	
	/**
	 * New item dialog built from a message with title, name, image and description. It can also
	 * show a before/after figure, and a null message shows nothing. Both the close icon and accept
	 * only remove the layer.
	 */
	protected void loadNuevoItem(final JSONObject msg) {
		if(msg != null){
			OnClickListener onClickListener = null;
			View v = Layer.inflar(getActivity(), R.layout.inc_alerta_compra_tienda_terminada, null, false);
			if(v!=null){
				v.setId(R.layout.inc_alerta_compra_tienda_terminada);
				
				ImageView ivEmployed = (ImageView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_entrenador);
				// The executive artwork is always drawn at its maximum level here.
				int level = Empleados.MAXLEVEL_DIRECTIVO;
				ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_DIRECTIVO, level, Functions.getColorIdTeam());
				
				onClickListener = new OnClickListener(){
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_compra_tienda_terminada);
					}
				};
				v.findViewById(R.id.inc_alineacion_recomendada_iv_close).setOnClickListener(onClickListener);
				
				onClickListener = new OnClickListener(){
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_compra_tienda_terminada);
					}
				};
				v.findViewById(R.id.inc_alerta_tv_aceptar).setOnClickListener(onClickListener);
				
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_titulo)).setText(msg.optString("titulo").toUpperCase());
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_item)).setText(msg.optString("nombre"));
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_item)).setTextColor(Functions.getColorPrincipalTeam());
				
				ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+"."+msg.optString("imagen"), 
						(ImageView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_item),
						AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_desc)).setText(msg.optString("descripcion"));
				
				// optInt with default -1 makes a missing key count as absent. The figure block is
				// shown when either "antes" or "antes_team_value" is present and hidden otherwise.
				if(msg.optInt("antes", -1) != -1 || msg.optInt("antes_team_value", -1) != -1){
					// Type 1 compares the message's "antes" count with the user's current bottle
					// count.
					if(msg.optInt("tipo") == 1){
						// optInt gives 0 for a missing "nuevo", which is not -1, so the arrow is
						// hidden unless "nuevo" is exactly -1.
						if(msg.optInt("nuevo") != -1)
							v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos).setVisibility(View.INVISIBLE);
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText(Lang.get("comun", "partidos"));
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_antes)).setText(Functions.formatearNumero(msg.optInt("antes")));
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getNumBotellas()));
					}
					else if(msg.optInt("nuevo") == 1){
						// With "nuevo" 1 and a type other than 1, the old team value is compared
						// with the current one. A higher current value takes the green color, an
						// equal one brown, and a lower one red. For example 900 before and 950 now
						// shows green.
						v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos).setVisibility(View.VISIBLE);
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText(Lang.get("comun", "team_value"));
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_antes)).setText(Functions.formatearNumero(msg.optInt("antes_team_value")));
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
						if(msg.optInt("antes_team_value") < Usuario.getInstance().getTeamValue())
							((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setTextColor(v.getResources().getColor(R.color.green));
						else if(msg.optInt("antes_team_value") == Usuario.getInstance().getTeamValue())
							((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setTextColor(v.getResources().getColor(R.color.brown));
						else if(msg.optInt("antes_team_value") > Usuario.getInstance().getTeamValue())
							((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setTextColor(v.getResources().getColor(R.color.red));
					}
					else {
						// Every other case shows the message's own "antes" and "despues" with the
						// positive arrow and green text, without comparing anything.
						v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos).setVisibility(View.INVISIBLE);
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText(Lang.get("comun", "partidos"));
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_antes)).setText(Functions.formatearNumero(msg.optInt("antes")));
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setText(Functions.formatearNumero(msg.optInt("despues")));
						((ImageView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_flecha_estimulos)).setImageResource(R.drawable.flechas_value_recomendado_positivo);
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_estimulos_despues)).setTextColor(getResources().getColor(R.color.green));
					}
				}
				else
					v.findViewById(R.id.inc_alerta_compra_tienda_terminada_ll_estimulo).setVisibility(View.INVISIBLE);
				
				
				miInterfaz.setLayer(v);
			}
		}	
	}
	
	/**
	 * Referral code dialog. Accept sends the typed code to the server, and close or remind-later
	 * dismisses. On success the same layer switches to the reward view through
	 * loadReferirCompletado.
	 */
	public void loadReferir(){
		View vCompartir = Layer.inflar(getActivity(), R.layout.inc_alerta_referir, null, false);
		if(vCompartir != null){
			final EditText etCode = (EditText)vCompartir.findViewById(R.id.inc_alerta_referir_input_codigo);
			vCompartir.setId(R.layout.inc_alerta_referir);
			
			ImageView ivEmployed = (ImageView)vCompartir.findViewById(R.id.inc_alerta_referir_iv_entrenador);
			int level = Empleados.MAXLEVEL_DIRECTIVO;
			ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_DIRECTIVO, level, Functions.getColorIdTeam());
			
			vCompartir.findViewById(R.id.inc_alerta_referir_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_referir);
				}
			});
			
			TextView btn_mastarde = ((TextView)vCompartir.findViewById(R.id.inc_alerta_referir_tv_mastarde));
			btn_mastarde.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_referir);
				}
			});
			
			vCompartir.findViewById(R.id.inc_alerta_referir_tv_aceptar).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String code = etCode.getEditableText().toString();
					
					// An empty code sends nothing and leaves the dialog open.
					if(code == null || code.isEmpty()){
						return;
					}
					
					// Runs after the referral reply has been stored. On an error reply the
					// previous data is put back and the dialog stays as it is.
					final Runnable rReferir = new Runnable(){
						@Override
						public void run() {
							if(ErrorManager.getInstance().check(receivedData)){
								receivedData = lastReceivedData;
							}
							else{
								// On success the configured referral user levels are cleared
								// before the reward view is drawn.
								Config.config_niveles_usuario_referido.clear();
								loadReferirCompletado(receivedData);
							}
						}
					};
					ConnectToServerAsyncTask rechazarAT = new ConnectToServerAsyncTask();
					// No flag is passed here, unlike the mission and challenge requests.
					rechazarAT.execute(new Connect_Holder("referido.php", "op=lanzar&codigo_amigo="+code, 2, null, rReferir));
				}
			});

			// Starts on the code entry panel with the reward panel hidden. loadReferirCompletado
			// swaps the two.
			vCompartir.findViewById(R.id.inc_alerta_referir_ll_contenedorreferir).setVisibility(View.VISIBLE);
			vCompartir.findViewById(R.id.inc_alerta_referir_ll_contenedorjugadorganado).setVisibility(View.GONE);
			((TextView)vCompartir.findViewById(R.id.inc_alerta_referir_tv_titulo)).setText(Lang.get("usuario_referido", "pregunta_referido"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_referir_tv_desc)).setText(Lang.get("usuario_referido", "introduce_su_codigo"));
			etCode.setHint(Lang.get("usuario_referido", "codigo_amigo"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_referir_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
			btn_mastarde.setText(Lang.get("usuario_referido", "recordar"));
			btn_mastarde.setVisibility(View.VISIBLE);
			TextView btn_continuar = ((TextView)vCompartir.findViewById(R.id.inc_alerta_referir_tv_continuar));
			btn_continuar.setVisibility(View.GONE);
			
			miInterfaz.setLayer(vCompartir);
		}
	}
	
	/**
	 * Turns the open referral layer into the reward view. It reads the friend's name and the won
	 * player's id from "datos", looks the player up in the user's squad, and shows the player's
	 * skin, name and position. It expects the referral layer to still be on screen and the player
	 * to be in the squad.
	 */
	public void loadReferirCompletado(JSONObject result){
		View v = miInterfaz.getLayerById(R.layout.inc_alerta_referir);
		v.findViewById(R.id.inc_alerta_referir_ll_contenedorreferir).setVisibility(View.GONE);
		v.findViewById(R.id.inc_alerta_referir_ll_contenedorjugadorganado).setVisibility(View.VISIBLE);
		
		// The friend's name replaces the "$$$" placeholder in the thank-you text below.
		final String nombreAmigo = result.optJSONObject("datos").optString("nombre");
		int idJugador = result.optJSONObject("datos").optInt("jugador");
		Jugador jugador = Usuario.getInstance().getJugadorPlantilla(idJugador);
		View inc_jugador = v.findViewById(R.id.inc_alerta_referir_inc_jugador);
    	inc_jugador.setVisibility(View.VISIBLE);
	    DownloadSkinPlayer.setSkinJugador(inc_jugador, jugador);
	    final String nombreJugador = jugador.getNombre()+" "+jugador.getApellido();
	    TextView nombrejugador = (TextView)v.findViewById(R.id.inc_alerta_referir_inc_nombrejugador);
        TextView posicionjugador = (TextView)v.findViewById(R.id.inc_alerta_referir_inc_posicionjugador);
    	nombrejugador.setText(nombreJugador.toUpperCase().trim());
        posicionjugador.setText(Functions.getPosString(jugador.getPosicion()));
	    
	    ((TextView)v.findViewById(R.id.inc_alerta_referir_tv_titulo)).setText(Lang.get("comun", "enhorabuena"));
		((TextView)v.findViewById(R.id.inc_alerta_referir_tv_desc)).setText(Lang.get("usuario_referido", "gracias_amigo_premio").replace("$$$", nombreAmigo));
		TextView btn_mastarde = ((TextView)v.findViewById(R.id.inc_alerta_referir_tv_mastarde));
		TextView btn_continuar = ((TextView)v.findViewById(R.id.inc_alerta_referir_tv_continuar));
		btn_mastarde.setVisibility(View.GONE);
		btn_continuar.setVisibility(View.VISIBLE);
		btn_continuar.setText(Lang.get("seccion", "invitar_amigos"));
		// Continue opens the fan code sharing dialog first and then removes the referral layer, so
		// the sharing dialog is already in place when this one goes.
		btn_continuar.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				LoadCompartirFanCode();
				miInterfaz.removeLayerById(R.layout.inc_alerta_referir);
			}
		});
	}
	
	/**
	 * Sharing dialog for the user's fan code. The code can be shared through Facebook, the system
	 * share sheet or the clipboard, and each choice closes the dialog first.
	 */
	public void LoadCompartirFanCode(){
		
		View vCompartir = Layer.inflar(getActivity(), R.layout.inc_alerta_compartir, null, false);
		if(vCompartir != null){
			vCompartir.setId(R.layout.inc_alerta_compartir);

			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_title)).setText(Lang.get("socios", "comparte_codigo"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_msg)).setText(Lang.get("socios", "consigue_mas_fans"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_portapapeles)).setText(Lang.get("socios", "copiar_portapapeles"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook)).setText(Lang.get("socios", "comparte_facebook"));
			((TextView)vCompartir.findViewById(R.id.inc_alerta_compartir_tv_otros)).setText(Lang.get("mi_cuenta", "otros"));
			
			// The finance employee's artwork uses that employee's current level.
			int level = Empleados.getFinanzasEmp().getNivel();
			ImageView ivEmployed = (ImageView)vCompartir.findViewById(R.id.inc_alerta_compartir_iv_entrenador);
			ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_FINANZAS, level, Functions.getColorIdTeam(), null);
			
			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook).setVisibility(View.VISIBLE);

				vCompartir.findViewById(R.id.inc_alerta_compartir_iv_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
					}
				});

			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_facebook).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts only with an open Facebook session. Otherwise it starts a connection
					// and leaves the dialog open, so the user can tap again once connected.
					if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
						publishStory();
					} else {
						ConnectWithFacebook.getInstance().connect(null, null);
					}
				}
			});
			
			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_otros).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
					// Plain-text send intent with the fan code filled into the "$$$" placeholder
					// of the localized message, shown through a chooser.
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					String shareBody = Lang.get("publicaciones", "mensaje_codigo").replace("$$$", Usuario.getInstance().getCodigoSocio());
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Lang.get("socios", "codigo_socio"));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, Lang.get("comun", "compartir")));
				}
			});
			
			vCompartir.findViewById(R.id.inc_alerta_compartir_tv_portapapeles).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_compartir);
					String txt = Usuario.getInstance().getCodigoSocio();
					// Uses the text ClipboardManager and confirms with a short toast that shows
					// the copied code.
					ClipboardManager cb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					cb.setText(txt);
					Toast.makeText(getActivity(), Lang.get("socios","copiado_ok").replace("$$$", txt), Toast.LENGTH_SHORT).show();
				}
			});
			
			// The layer is added before the entry animation starts on its content views.
			miInterfaz.setLayer(vCompartir);
			
			DialogsAnimations.showEnterAlert( 
					vCompartir.findViewById(R.id.inc_alerta_compartir_rl_content), 
						vCompartir.findViewById(R.id.inc_alerta_compartir_iv_entrenador),
						vCompartir.findViewById(R.id.inc_alerta_compartir_tv_msg),
						vCompartir.findViewById(R.id.inc_alerta_compartir_ll_contenedor));
		}	
	}
	
	/**
	 * No-energy dialog. Ask-friends sends a Facebook energy request when linked, and otherwise
	 * starts a Facebook connection. Buy opens the store and close dismisses. The friend list
	 * preload runs first, as in onActivityCreated.
	 */
	public void loadErrorNoEnergia(){
		if(ConnectWithFacebook.getInstance().getCurrentFBUser() != null && ConnectWithFacebook.getInstance().getFriends() == null){
			ConnectWithFacebook.getInstance().getFriendsFB();
		}
		View v = Layer.inflar(getActivity(), R.layout.inc_alerta_energia, null, false);
		OnClickListener onClickListener = null;
		
		if(v!=null){
			v.setId(R.layout.inc_alerta_energia);
			
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)){
						// Energy requests pass 0 as the item id, unlike the equipment request,
						// which passes the item's id.
						ConnectWithFacebook.getInstance().requestFriends(CommonFragment.this, Constant.FACEBOOK_REQUEST_ENERGY, 0);
						miInterfaz.removeLayerById(R.layout.inc_alerta_energia);
					}
					else{
						// Unlike loadNoEquipamientos, no loading transition is shown while
						// connecting.
						Usuario.getInstance().getAccounts().connectWithFB((CommonActivity)getActivity(), null, null, "");
					}
				}
			};
			v.findViewById(R.id.inc_alerta_energia_tv_pedir).setOnClickListener(onClickListener);
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_energia);
					loadTienda();
				}
			};
			v.findViewById(R.id.inc_alerta_energia_tv_aceptar).setOnClickListener(onClickListener);
			onClickListener = new OnClickListener(){
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_energia);
				}
			};
			v.findViewById(R.id.inc_alerta_energia_iv_cerrar).setOnClickListener(onClickListener);
			
			((TextView)v.findViewById(R.id.inc_alerta_energia_tv_pedir)).setText(Lang.get("social", "pedir_a_amigos"));
			((TextView)v.findViewById(R.id.inc_alerta_energia_tv_aceptar)).setText(Lang.get("comun", "comprar"));
			((TextView)v.findViewById(R.id.inc_alerta_energia_tv_msg)).setText(Lang.get("error", "msg_ko_energia"));
			
			miInterfaz.setLayer(v);
		}
	}
	
    /**
     * Store address for this app's package. Type 0 gives an app-store scheme URI, and any other
     * type gives a web page address. Amazon's forms are used when the configured store is Amazon,
     * and Google Play's forms otherwise.
     */
    public String getURLStore(int tipo){
    	String store = "";
		if(tipo == 0){
			if(Config.config_id_store == Constant.STORE_AMAZON)
				store = "amzn://apps/android?p=";
			else
				store = "market://details?id=";			
		}else{
			if(Config.config_id_store == Constant.STORE_AMAZON)
				store = "http://www.amazon.com/gp/mas/dl/android?p=";
			else
				store = "http://play.google.com/store/apps/details?id=";	
		}
		
		return store + getActivity().getApplicationContext().getPackageName();
    }
	/**
	 * Reveals the buttons each screen has unlocked, read from the user's "botonesActivos" JSON:
	 * "inicio" for Home, "finanzas" for Finanzas and "equipo" for Equipo. isNull is true for a
	 * missing key and for JSON null, so a button appears only when its key holds a value. Buttons
	 * are only ever made visible here, never hidden again. It is synchronized because
	 * onActivityCreated and every request's onPostExecute call it.
	 */
	public synchronized void actualizarBotones(){
		// Logs before the null check, so a user with no active buttons object logs "null".
		Functions.myLog(String.valueOf(Usuario.getInstance().getBotonesActivos()));
		
		if(getView()!=null){
			// Exact class checks: other screens, and subclasses of these three, reveal nothing.
			if(getClass() == Home.class){
				if(Usuario.getInstance().getBotonesActivos()!= null && Usuario.getInstance().getBotonesActivos().optJSONObject("inicio") != null){
					if(!Usuario.getInstance().getBotonesActivos().optJSONObject("inicio").isNull("jugar_torneo") && getView()!=null && getView().findViewById(R.id.home_rl_tournaments) != null ){
						getView().findViewById(R.id.home_rl_tournaments).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.home_text_rl_tournaments).setVisibility(View.VISIBLE);
					}
					if(!Usuario.getInstance().getBotonesActivos().optJSONObject("inicio").isNull("road_ring") && getView()!=null && getView().findViewById(R.id.home_rl_sprint) != null ) {
						getView().findViewById(R.id.home_rl_sprint).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.home_text_rl_sprints).setVisibility(View.VISIBLE);
					}
				}
			}
			
			if(getClass() == Finanzas.class){
				if(Usuario.getInstance().getBotonesActivos()!= null && Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas") != null){
					if(!Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas").isNull("socios") && getView()!=null && getView().findViewById(R.id.finanzas_rl_socios) != null){
						getView().findViewById(R.id.finanzas_rl_socios).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.finanzas_text_rl_socios).setVisibility(View.VISIBLE);
					}
					// The "trabajos" key unlocks both the facilities button and the hire-employee
					// button, with their labels.
					if(!Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas").isNull("trabajos") && getView()!=null && getView().findViewById(R.id.finanzas_rl_instalaciones)!=null ) {
						getView().findViewById(R.id.finanzas_rl_instalaciones).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.finanzas_rl_contratar_empleado).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.finanzas_text_rl_instalaciones).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.finanzas_text_rl_contratar_empleado).setVisibility(View.VISIBLE);
					}
					if(!Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas").isNull("invitar_amigos") && getView()!=null && getView().findViewById(R.id.finanzas_rl_compartir) != null ){
						getView().findViewById(R.id.finanzas_rl_compartir).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.finanzas_text_rl_compartir).setVisibility(View.VISIBLE);
					}
				}
			}
			
			if(getClass() == Equipo.class){
				if(Usuario.getInstance().getBotonesActivos()!= null && Usuario.getInstance().getBotonesActivos().optJSONObject("equipo") != null){
					if(!Usuario.getInstance().getBotonesActivos().optJSONObject("equipo").isNull("mejorar_jugador") && getView()!=null && getView().findViewById(R.id.equipo_rl_mejorar)!=null){
						getView().findViewById(R.id.equipo_rl_mejorar).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.equipo_text_rl_mejorar).setVisibility(View.VISIBLE);
					}
					if(!Usuario.getInstance().getBotonesActivos().optJSONObject("equipo").isNull("mejorar_empleado") && getView()!=null && getView().findViewById(R.id.equipo_rl_entrenador) != null){
						getView().findViewById(R.id.equipo_rl_entrenador).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.equipo_text_rl_entrenador).setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Routes a link or promotion type to its target. P_LINK opens the browser for a non-empty
	 * address. The store, shop, auction, challenge, bank, training, employee and tournament types
	 * open their fragments. Shields and cash open EscudosCash on the matching side, and
	 * P_PUNTOSFANTASY shows the points table. Unknown types do nothing.
	 */
	public void goTo(int tipo, String enlace){
		switch(tipo){
			case Constant.P_LINK:
				// A null or empty link opens nothing.
				if(enlace != null && !enlace.equals("")){
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse((enlace == null)? "":enlace));
					startActivity(browser);
				}
				break;
			
			// Equipment and store promotions lead to the same default store.
			case Constant.P_EQUIPAMIENTO:
				miInterfaz.cambiarDeFragment(new Tienda());
				break;
				
			case Constant.P_TIENDA:
				miInterfaz.cambiarDeFragment(new Tienda());
				break;
				
			case Constant.P_SUBASTA:
				miInterfaz.cambiarDeFragment(new Subastas());
				break;

			case Constant.P_RETO:
				miInterfaz.cambiarDeFragment(new Retos());
				break;

			case Constant.P_ESCUDOS:
				EscudosCash ec = new EscudosCash();
				Bundle b = new Bundle();
				b.putBoolean(EscudosCash.IS_ESCUDOS, true);
				ec.setArguments(b);
				miInterfaz.cambiarDeFragment(ec);
				break;
			
			case Constant.P_CASH:
				EscudosCash cash = new EscudosCash();
				Bundle bCash = new Bundle();
				bCash.putBoolean(EscudosCash.IS_ESCUDOS, false);
				cash.setArguments(bCash);
				miInterfaz.cambiarDeFragment(cash);
				break;
			
			case Constant.P_BANCO:
				miInterfaz.cambiarDeFragment(new Banco());
				break;
				
			case Constant.P_ENTRENAMIENTO:
				miInterfaz.cambiarDeFragment(new TrainingFragment());
				break;
				
			case Constant.P_PUNTOSFANTASY:
				loadTablaPuntos();
				break;
				
			case Constant.P_EMPLEADOS:
				// Employee promotions always open hiring on the coach.
				miInterfaz.cambiarDeFragment(new ContratarEmpleado(Constant.EMPLEADO_ENTRENADOR));
				break;
				
			case Constant.P_TORNEOS:
				miInterfaz.cambiarDeFragment(new Torneos());
				break;
				
			default:
				break;
		}
	}

    /**
     * Points table overlay. Labels come from the "puntos" language section, and the stat values,
     * title and line block take the team's main color. It opens and closes with the step
     * animations of DialogsAnimations.
     */
    public void loadTablaPuntos(){
		
		View vPuntos = Layer.inflar(getActivity(), R.layout.tabla_puntos, null, false);
		if(vPuntos!=null){
			vPuntos.setId(R.layout.tabla_puntos);
			
			// Final copy so the click handler and the posted runnable below can reach the layer's
			// views.
			final View vPuntoShow = vPuntos;
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_batters)).setText(Lang.get("puntos", "ptos_hitters"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_pitchers)).setText(Lang.get("puntos", "ptos_pitchers"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_titulo)).setText(Lang.get("puntos", "ptos_fantasy"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_texto1)).setText(Lang.get("puntos", "ptos_descripcion"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_texto2)).setText(Lang.get("puntos", "ptos_actualizacion"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_texto3)).setText(Lang.get("puntos", "ptos_no_puntos"));
			
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_stats)).setText(Lang.get("puntos", "ptos_estadisticas"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_label_1)).setText(Lang.get("puntos", "ptos_run"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_label_2)).setText(Lang.get("puntos", "ptos_hit"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_label_3)).setText(Lang.get("puntos", "ptos_rbi"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_label_4)).setText(Lang.get("puntos", "ptos_ab"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_label_5)).setText(Lang.get("puntos", "ptos_homerun"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_label_6)).setText(Lang.get("puntos", "ptos_so"));
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_texto_stat)).setText(Lang.get("puntos", "ptos_era"));
			
            
			int color = Functions.getColorPrincipalTeam();
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_1)).setTextColor(color);
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_2)).setTextColor(color);
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_3)).setTextColor(color);
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_4)).setTextColor(color);
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_5)).setTextColor(color);
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_stats_6)).setTextColor(color);
			((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_stats)).setTextColor(color);
	        ((TextView)vPuntos.findViewById(R.id.tabla_puntos_tv_titulo)).setTextColor(color);
	        vPuntos.findViewById(R.id.tabla_puntos_rl_lineas).setBackgroundColor(color);
	        
            ImageView ivEmployed = (ImageView)vPuntos.findViewById(R.id.tabla_puntos_iv_employed);
            int level = Empleados.MAXLEVEL_DIRECTIVO;
            ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_DIRECTIVO, level, Functions.getColorIdTeam());
            // Close plays the closing steps on the lines, title and content first. The layer is
            // removed only in the animation's completion callback.
            vPuntos.findViewById(R.id.tabla_puntos_iv_close).setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ArrayList<View> views = new ArrayList<View>();
					views.add(vPuntoShow.findViewById(R.id.tabla_puntos_rl_lineas));
					views.add(vPuntoShow.findViewById(R.id.tabla_puntos_rl_titulo));
					views.add(vPuntoShow.findViewById(R.id.tabla_puntos_ll_content));
					DialogsAnimations.showCloseStepsPopup(views, new Runnable() {
						@Override
						public void run() {
							miInterfaz.removeLayerById(R.layout.tabla_puntos);	
						}
					});
				}
			});
			
			miInterfaz.setLayer(vPuntos);
			// The opening steps are posted after setLayer, so they run once the layer is attached
			// and laid out.
			vPuntos.post(new Runnable(){
				@Override
				public void run() {
					ArrayList<View> views = new ArrayList<View>();
					views.add(vPuntoShow.findViewById(R.id.tabla_puntos_rl_lineas));
					views.add(vPuntoShow.findViewById(R.id.tabla_puntos_rl_titulo));
					views.add(vPuntoShow.findViewById(R.id.tabla_puntos_ll_content));
					DialogsAnimations.showOpenStepsPopup(views);
				}
			});
		}
	}
    
    /**
     * Inner request task, so it can read and write this fragment's receivedData and reach
     * miInterfaz. It shows the loading transition and blocks back navigation while a request runs.
     * After the reply it updates shared state and the screen according to the holder's mode and
     * flag bits.
     */
    public class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster{
		public ConnectToServerAsyncTask(){
	    	super();
	    }
	    /**
	     * Passing true sets hide_loading, so no loading transition is shown.
	     */
	    public ConnectToServerAsyncTask(boolean hide){
	    	super(hide);
	    }
	    
	    /**
	     * The transition is shown unless loading is hidden, and back is disabled until
	     * onPostExecute turns it on again.
	     */
	    protected void onPreExecute(){
	    	miInterfaz.setTransition(!hide_loading);
	    	miInterfaz.setBackEnabled(false);
	    	super.onPreExecute();
	    }
	    
	    @Override
	    protected void onCancelled() {
	    	super.onCancelled();
	    	miInterfaz.setTransition(false);
	    }
	    
		@Override
		protected void onPostExecute(Response_Holder responseHolder) {
			if(miInterfaz!=null) miInterfaz.setBackEnabled(true);
			
			// Mode 1 only replaces the data, mode 2 also keeps the previous response
			if(holder.getMode() != 0){
				if(holder.getMode() == 1)
					receivedData = responseHolder.getResponse(); 
				else if(holder.getMode() == 2){
					lastReceivedData = receivedData;
					receivedData = responseHolder.getResponse();
				}
			}
			// The user singleton and the missions are refreshed only when the reply has a body.
			// Both read its "usuario" object.
			if(responseHolder.getResponse() != null)	{
				Usuario.getInstance().updateUsuario( responseHolder.getResponse().optJSONObject("usuario"), miInterfaz.getScheduleClient());
				MissionController.getInstance().loadMisiones(responseHolder.getResponse().optJSONObject("usuario"));
				
				// Without bit 16, MissionController may launch the claim of the last finished
				// mission through iMisiones.
				if((holder.getFlag() & 16) != 16)
					MissionController.getInstance().launchRecogerLastMision(miInterfaz, iMisiones, getActivity());
				
				miInterfaz.updateNumMensajesNoLeidos();
				miInterfaz.updateNumMisionesPendientes();
				miInterfaz.updateNumSolicitudesSocios();
			}
			// The header animates only when bit 4 is clear. For flag 22 (16+4+2) it is repainted
			// without animation.
			updateHeader(((holder.getFlag() & 4) != 4));
			
			CommonFragment.this.actualizarBotones();
			
			// The transition is hidden only when it was shown, which keeps an unrelated transition
			// on screen when loading was hidden.
			if(!hide_loading && miInterfaz != null) miInterfaz.setTransition(false);
			
			// With bit 8 clear, errorManager runs on every reply, including successful ones,
			// before the timeout check.
			if(((holder.getFlag() & 8) != 8)){
				errorManager();
				// Status -1 clears every view and shows a connection alert. Back navigation stays
				// off until the alert's button clears the views again.
				if(responseHolder.getStatus() == -1 ){
					miInterfaz.removeAllViews();
		            String titulo = "";
		            String msg="";
		            int msgSize= 0;
		            String txtBtn  = Lang.get("comun","btn_aceptar");
		            
		            OnClickListener onClickListener = new OnClickListener() {
		                public void onClick(View v) {
		                	miInterfaz.removeAllViews();
		                }
		            };
		            
		            // Debuggable builds show the server's raw "error" text. Other builds show the
		            // localized timeout message with its HTML converted to plain text.
		            if(Compatibility.debuggable) msg = responseHolder.getResponse().optString("error");
		            else msg = Html.fromHtml(Lang.get("error", "connection_timeout")).toString();
		            
		            // Layouts whose img_cab resource contains "mobile" use message size 10. Others
		            // keep 0.
		            if(getResources().getString(R.string.img_cab).contains("mobile")) msgSize = 10;
		            
		            miInterfaz.setBackEnabled(false);
		            View v = DialogController.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener);
		            miInterfaz.setLayer(v);
				}
		    }
			// Without bit 2 the level-up screen gets a chance to show for this fragment.
			if(((holder.getFlag() & 2) != 2)){
				LevelUp.show(CommonFragment.this);
			}
			
			// The master's post-execute step runs last, after this fragment's state and views have
			// been updated.
			super.onPostExecute(responseHolder);
		}
	}
	/**
	 * Same as the three-argument form with amigo_facebook false.
	 */
	protected void procesarPartido(int id, int servidor){
    	procesarPartido(id, servidor, false);
	}
    /**
     * Launches a challenge against rival id on the given server. With too little energy it shows
     * the no-energy dialog and sends nothing. On a good reply it logs analytics and opens the
     * challenge preview with the reply.
     */
    protected void procesarPartido(int id, int servidor, boolean amigo_facebook){
    	
    	// Energy equal to the configured cost is enough, since only a strictly lower value is
    	// refused.
    	if(Usuario.getInstance().getEnergia() < Config.config_coste_reto_energia)
    		loadErrorNoEnergia();
    	else {
    		Runnable rReto = new Runnable(){
				@Override
				public void run() {
					// An error reply puts the previous data back and stays on this screen.
					if(ErrorManager.getInstance().check(receivedData)){
		    			receivedData = lastReceivedData;
		    		}
					else{
					    if(Config.config_gameanalytics_abierto){
				    		GameAnalytics.newDesignEvent("EnergiaGastada:Retos", Config.config_coste_reto_energia*1.0f);
				    		if(receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("resumen") != null){
				    			// Counts as a win when the user is team 1 with more points than
				    			// team 2, or team 2 with more points than team 1. A tie is logged
				    			// as a defeat. For example team 1 is the user with 3 points
				    			// against 5: defeat.
				    			if((receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("id_equipo1") == Usuario.getInstance().getUserId() && receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos1") > receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos2"))
				    				|| (receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("id_equipo2") == Usuario.getInstance().getUserId() && receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos2") > receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos1"))){
				    				GameAnalytics.newDesignEvent("Retos:Victoria", 1.0f);
				    				if(receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa") != null && receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa").optInt("experiencia") > 0)
							    		GameAnalytics.newDesignEvent("Exp:Retos", receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa").optInt("experiencia")*1.0f);
				    			}
					    		else{
					    			// A defeat logs the "presupuesto" amount of the "recomensa"
					    			// object, or 0 when missing, as cash spent.
					    			GameAnalytics.newDesignEvent("Retos:Derrota", 1.0f);
					    			if(receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa") != null)
										GameAnalytics.newDesignEvent("CashGastado:Retos", receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa").optInt("presupuesto", 0)*1.0f);		
					    		}
				    		}
				    	}
					    // The preview fragment receives the reply that passed the check.
					    miInterfaz.cambiarDeFragment(new BackgroundPreviewChallengesFragment(true, receivedData), true);					
					}
				}
			};
	    	ConnectToServerAsyncTask retoAT = new ConnectToServerAsyncTask();
	    	// Flag 22 is bits 16, 4 and 2: no mission pickup, no header animation and no level-up
	    	// check. Bit 8 is clear, so error handling still runs. The amigo_facebook parameter is
	    	// added only when true.
	    	retoAT.execute(new Connect_Holder("retos.php", "op=lanzar_reto&rival="+id+"&servidor="+servidor+(amigo_facebook?"&amigo_facebook=1":""), 2, null, rReto, 22));
    	}
	}
	
	/**
	 * Only a free player can be sold. The confirmation's yes sends the sale and, on success,
	 * removes the layer whose id is viewId. Any other state shows an alert that explains why the
	 * sale is refused.
	 */
	public void venderJugador(final int viewId,final Jugador j) {
		if(j.getEstado_jugador()==Jugador.LIBRE){
			String msg = "";
			
			View confirma = null;
			msg = Lang.get("ficha_equipo", "vender_pregunta").replace("$$$", j.getNombre());
			confirma = DialogController.createViewConfirm(getActivity(), "", msg,0,
													 Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new OnClickListener() {
						           								@Override
																public void onClick(View v) {
						           									// The confirmation is removed before the request
						           									// starts. A failed sale leaves the viewId layer
						           									// open.
						           									miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						           									
						           									Runnable rVender = new Runnable(){

																		@Override
																		public void run() {
																			// An error reply puts the previous data back.
																			if(ErrorManager.getInstance().check(receivedData)){
																				receivedData = lastReceivedData;
																			}
																			else{
																				miInterfaz.removeLayerById(viewId);
																				
																			}
																		}
						           									};
						           									ConnectToServerAsyncTask venderAT = new ConnectToServerAsyncTask();
						           									venderAT.execute(new Connect_Holder("ficha_equipo.php", "op=vender&id_jugador="+j.getId(), 2, null, rVender));
																}
					           								}, 
						           								new OnClickListener() {
						           									@Override
																	public void onClick(View v) {
								           								miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
						           									}
						           								});
			
			miInterfaz.setLayer(confirma);
			
		}else{
			String titulo = "";
            String msg = "";
            int msgSize = 0;
            String txtBtn = Lang.get("comun","btn_aceptar");
            
            OnClickListener onClickListener = new OnClickListener() {
                public void onClick(View v) {
                	miInterfaz.removeLayerById(R.layout.inc_alerta);
                }
            };
			
            // Lined-up and bench players, players in training and players being upgraded each get
            // their own reason text. A state matching none of these shows the alert with an empty
            // message.
            if(j.getEstado_jugador() == Jugador.TITULAR || j.getEstado_jugador() == Jugador.BANQUILLO)
            	msg = Lang.get("error", "no_vender_alineado");
            else if(j.getEstado_jugador() == Jugador.ENTRENANDO || j.isEntrenando())
                msg = Lang.get("error", "no_vender_entrenando");
            else if(j.getEstado_jugador() == Jugador.MEJORANDO)
            	msg = Lang.get("error", "no_vender_mejorando");
            
            View v = DialogController.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener);
            miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * A closed session only starts a Facebook connection. An open session without publish_actions
	 * leaves the post to ConnectWithFacebook, whose session callback publishes once the permission
	 * is granted. Only a session that already holds the permission posts from here.
	 */
	public void publishStory() {
	    Session session = Session.getActiveSession();
	        if (session != null){
	            if (!session.isOpened()) {
	            	ConnectWithFacebook.getInstance().connect(null, null);
	        }
	        else{
	            List<String> permissions = session.getPermissions();
	            if (!isSubsetOf(PERMISSIONS, permissions)) {
	            	ConnectWithFacebook.getInstance().publishStory(null);
	                return;
	            }

	        // Post fields: the caption holds the user's fan code, and the description is the
	        // localized code message with "$$$" replaced by that code. The link and picture
	        // addresses are built from the session's application id.
	        Bundle postParams = new Bundle();
	        postParams.putString("name", "Baseball General Manager");
	        postParams.putString("caption", Usuario.getInstance().getCodigoSocio());
	        postParams.putString("description", Lang.get("publicaciones", "mensaje_codigo").replace("$$$", Usuario.getInstance().getCodigoSocio()));
	        postParams.putString("link", "http://apps.facebook.com/" + session.getApplicationId() + "/");
	        postParams.putString("picture", "http://graph.facebook.com/" + session.getApplicationId() + "/picture");

	        // Runs when the feed request finishes and shows a short toast on error or a long one
	        // on success. It reads getActivity() at that moment.
	        Request.Callback callback= new Request.Callback() {
	            public void onCompleted(Response response) {
	                FacebookRequestError error = response.getError();
	                if (error != null) {
	                    Toast.makeText(getActivity().getApplicationContext(), Lang.get("publicaciones", "publica_ko"), Toast.LENGTH_SHORT).show();                      
	                } else {
	                    Toast.makeText(getActivity().getApplicationContext(), Lang.get("publicaciones", "publica_ok"), Toast.LENGTH_LONG).show();
	                }
	            }
	        };

	        // POST to the user's feed, run as a RequestAsyncTask.
	        Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);

	        RequestAsyncTask task = new RequestAsyncTask(request);
	        task.execute();
	        }
	    }

	}

	/**
	 * True when every string in subset is in superset, checked one by one with contains. An empty
	 * subset returns true. For example ["publish_actions"] against ["email"] returns false at the
	 * first element.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for (String string : subset) {
	        if (!superset.contains(string)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	
}
