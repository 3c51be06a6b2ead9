/*
 * Shows the tournament packs of one world as pages in a horizontal pager, with trophy icons per
 * pack, Facebook friend avatars, a progress bar and an unlock dialog for locked packs. loadData
 * requests torneos.php and, in its callback, either opens the world selector or calls loadPacks,
 * which fills currentMundo, packs, torneosActivos and maxWidthBarra and rebuilds every page. The
 * pager's screen-switch listener then runs loadAnimationTorneoPack for the page shown, and that
 * animation reads the fields set by loadPacks, so loadPacks must run first. Tapping an icon opens
 * TorneosMapa, and a successful unlock purchase calls loadData again to rebuild the screen.
 */
package com.fennenex.core;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.TournamentMissionController;
import com.fennenex.data.AmigoFB;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.interfaces.IBoxPreview;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.PlayGames;
import com.fennenex.lib.views.AutofitTextView;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;
import com.fennenex.myaccount.UserAccounts;
import com.fennenex.tools.Functions;
import com.fennenex.view.FacebookSocialAvatar;
import com.fennenex.view.HorizontalPager;
import com.fennenex.view.ScrollHorizontalPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Torneos extends CommonFragment {
	/**
	 * Stays true until a "mundo" argument arrives or the selector has been shown once, so a later
	 * reload goes straight to loadPacks(mundo).
	 */
	private boolean showWorldSelection = true;
	/**
	 * Pixel width of the whole progress bar, read from the 290dp dimension in loadPacks; the
	 * filled width and the width of each pack slice are both derived from it.
	 */
	private int maxWidthBarra = 0;
	/**
	 * Filled width in pixels reached by the last progress animation; the next animation starts
	 * from here, so after a reload the bar grows from where it was.
	 */
	private int last_completed = 0;
	/**
	 * Index of the first unwon tournament of the pack being built in createTorneoPack, or -1; it
	 * is reset for each pack.
	 */
	private int actual = -1;
	/**
	 * -1 means no world is chosen yet; it is set from the arguments or the selector and passed on
	 * to TorneosMapa.
	 */
	private int mundo = -1 ;
	/**
	 * Number of progress-bar slots whose pack has tournaments; it is the divisor for the fill
	 * percentage and the slice width.
	 */
	private int torneosActivos = 0;
	private double trofeos_conseguidos = 0;
	/**
	 * Last server request started; onDestroyView cancels it so its callback does not run against a
	 * destroyed view.
	 */
	private ConnectToServerAsyncTask dataAT = null;
	private JSONObject currentMundo = null;
	private JSONArray packs = null;
	/**
	 * Ids of the packs at positions 0 and length-1 of packs, even when those packs have no page;
	 * they bound the friend counts in updateSocialFriendMarginValues.
	 */
	private String firstTournFromThisPack;
	private String lastTournFromThisPack;
	/**
	 * Set by loadPacks and cleared by the first loadAnimationTorneoPack call, so only the first
	 * page shown after a rebuild gets the full intro.
	 */
	private boolean isFirstTime = true;
	private static int OrosContados = 0;
	/**
	 * Pack ids whose social container has already been animated in; it is never cleared, so the
	 * entries survive a reload.
	 */
	private HashMap<Integer,Boolean> packsAlreadyVisited = new HashMap<Integer,Boolean>();

	/**
	 * Joins the CDN base, the img_cab string, a dot and a file name. For example, idPack 3 with
	 * blocked set gives a name ending "torneos_packs.imagen_bloqueado.3.png".
	 */
	private static String getUrlImagePack(Context ctx, int idPack, boolean blocked){
		String url = Config.config_cdn_base_url+ctx.getResources().getString(R.string.img_cab)+".";
		String img;
		if(blocked){
			img = "torneos_packs.imagen_bloqueado."+idPack+".png";
		}
		else{
			img = "torneos_packs.imagen."+idPack+".png";
		}
		return url+img;
	}
	
	/**
	 * The blocked flag matters only for mini icons; the large icon has one name per tournament.
	 */
	private static String getUrlImageTournament(Context ctx, int idTournament, boolean blocked, boolean mini){
		String url = Config.config_cdn_base_url+ctx.getResources().getString(R.string.img_cab)+".";
		String img;
		if(mini){
			if(blocked){
				img = "icono_torneo_"+idTournament+"_mini_bloqued.png";	
			}
			else{
				img = "icono_torneo_"+idTournament+"_mini.png";
			}
		}
		else{
			img = "icono_torneo_"+idTournament+".png";
		}
		return url+img;
	}

	/**
	 * Counts every "1" entry in the trofeos strings of all packs of all worlds, and does so only
	 * when signed in to Play Games. For example, "1,0,2,1,0" adds 2. The data must contain a
	 * "datos" object; if "mundos" is absent the count stays 0 and no achievement call is made.
	 */
	public static void checkLogrosTorneo(JSONObject receivedData) {
		if (PlayGames.getInstance().isSignedIn()) {
			int OROS = 0;
			JSONArray mundos = receivedData.optJSONObject("datos").optJSONArray("mundos");

			if (mundos!=null)
				for (int m = 0; m < mundos.length(); m++) {
					JSONArray packs = mundos.optJSONObject(m).optJSONArray("packs");
					if (packs!=null && packs.length() != 0) {
						for (int p = 0; p < packs.length(); p++) {
							// An absent trofeos value splits into one empty entry, which adds
							// nothing to the count.
							String[] trofeos = packs.optJSONObject(p).optString("trofeos").split(",");
							if (trofeos!=null && trofeos.length != 0) {
								for (int t = 0; t < trofeos.length; t++) {
									boolean tengoOro = (trofeos[t].equals("1"));
									if (tengoOro) OROS++;
								}
							}
						}
					}
				}

			// OrosContados is static, so the gold count survives across fragment instances and the
			// achievement calls run only when the total goes up. Only the newly counted golds are
			// passed to each increment call. For example, going from 1 to 3 sends 2 to the 5, 15
			// and 25 gold achievements.
			if (OROS > OrosContados){
				int nuevosOros = OROS - OrosContados;
				OrosContados = OROS;
				if (OrosContados>=1) 	PlayGames.getInstance().unlockAchievement(Config.config_gms_logros_map.get("config_gms_logros_torneosoro1"));
				PlayGames.getInstance().incrementAchievement(nuevosOros, Config.config_gms_logros_map.get("config_gms_logros_torneosoro5"));
				PlayGames.getInstance().incrementAchievement(nuevosOros, Config.config_gms_logros_map.get("config_gms_logros_torneosoro15"));
				PlayGames.getInstance().incrementAchievement(nuevosOros, Config.config_gms_logros_map.get("config_gms_logros_torneosoro25"));
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching it; the fragment attaches it itself.
		return inflater.inflate(R.layout.torneos, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A "mundo" argument selects the world directly; without it the value stays -1.
		if(getArguments() != null)
			mundo = getArguments().getInt("mundo", -1);
		//Si ya tengo mundo no muestro el selector
		if(mundo != -1)
			showWorldSelection = false;
		else
			showWorldSelection = true;
		// loadTextos hides the progress bar before the data arrives, and loadData then starts the
		// request whose callback builds everything.
		loadTextos();
		setListeners();
		loadData();
	}
	
	/**
	 * Asks for Facebook friends only when a user is connected and the friend list is still null,
	 * then requests the tournament data. This method also runs after a successful unlock purchase,
	 * which rebuilds the whole screen.
	 */
	public void loadData() {
		//Solo pido los amigos si aún no se han cargado
		if (ConnectWithFacebook.getInstance().getCurrentFBUser() != null && ConnectWithFacebook.getInstance().getFriends() == null)
			ConnectWithFacebook.getInstance().getFriendsFB();
		// With no view there is nothing to fill, so the fragment is closed.
		if(getView() == null){
			miInterfaz.finishFragment();
		}else{
			Runnable rData = new Runnable(){ 
				public void run() { 
					// Continues only when ErrorManager.check reports no error for the response.
					if(!ErrorManager.getInstance().check(receivedData)){
						checkLogrosTorneo(receivedData);
						//If first time tornament show selector
						if(showWorldSelection && receivedData.optJSONObject("datos").optJSONArray("mundos").length() == 2){
							showWorldSelection = false;
							loadSelectorMundos();
						}
						else if(receivedData.optJSONObject("datos").optJSONArray("mundos").length() == 2){ //Cargo el mundo seleccionado
							loadPacks(mundo);
						}else{
							loadPacks(0);
						}
						
					}
				}
			};
			dataAT = new ConnectToServerAsyncTask();
			dataAT.execute(new Connect_Holder("torneos.php", "op=dame_datos", 2, null, rData));
		}
	}

	/**
	 * Runs only when the world has "progreso" equal to 1; otherwise the bar's root is removed from
	 * the layout. For example, 2 trophies over 4 active slots is 50%, so with maxWidthBarra 580
	 * the fill and the ball end at 290px and each slice square is 580/4 = 145px wide.
	 */
	private void loadAnimationTorneoProgressBar(){
		// the root background
		final View vRaiz = getView().findViewById(R.id.torneos_rl_progreso_raiz);
		if(currentMundo.optInt("progreso") == 1){
			// wait for initial size
			getView().findViewById(R.id.torneos_rl_progreso_marcador).post(new Runnable() {
				@Override
				public void run() {
					if(getView()!=null){
						final ImageView ivProgreso = (ImageView) getView().findViewById(R.id.torneos_iv_progreso);
						if(ivProgreso!=null){
							float completed = (float) ((trofeos_conseguidos*100)/torneosActivos);
							float width_dp = (float) maxWidthBarra*completed/100;
							
							// animate 
							int duration = 250*5;
							SimpleAnimation sa;
							//Progress animation
							sa = new SimpleAnimation();
							// The fill starts from last_completed rather than 0, so a reload
							// continues from the previous width.
							sa.newAnimation(ivProgreso, "width", last_completed,width_dp).setDuration(duration).start();
							// Ball animation
							final View ball = getView().findViewById(R.id.torneos_iv_progreso_ball);
							ball.setBackgroundResource(R.drawable.animacion_pelota);
							AnimationDrawable ballAnim = (AnimationDrawable) ball.getBackground();
							ballAnim.start();
							//movement animation
							sa = new SimpleAnimation();
							// The ball travels to the end of the fill minus half its own width,
							// which leaves it centred on the edge.
							sa.newAnimation(ball, "translationX", 0, width_dp-(ball.getWidth()/2)).setDuration(duration).start();
							// update last position
							last_completed = (int) width_dp;
							// The marker container takes the final width so that it matches the
							// animated fill.
							RelativeLayout.LayoutParams rl_progreso_marcador = (RelativeLayout.LayoutParams) getView().findViewById(R.id.torneos_rl_progreso_marcador).getLayoutParams();
							rl_progreso_marcador.width = (int) width_dp;
							getView().findViewById(R.id.torneos_rl_progreso_marcador).setLayoutParams(rl_progreso_marcador);
							
							//Square width: one section per active pack
							RelativeLayout.LayoutParams lp_square = (RelativeLayout.LayoutParams) getView().findViewById(R.id.torneos_iv_square).getLayoutParams();
							lp_square.width = (int) maxWidthBarra/torneosActivos;
							getView().findViewById(R.id.torneos_iv_square).setLayoutParams(lp_square);
						}
					}
				}
			});
			//show rl_progreso_raiz
			SimpleAnimation sa = new SimpleAnimation();
			sa.setStartDelayGeneral(250*2);
			sa.newAnimation(vRaiz, "translationY", vRaiz.getHeight(), 0).setVisibilityInitial(View.INVISIBLE).start();
			loadProgressBarSocialAvatars();			
		}
		else{
			vRaiz.setVisibility(View.GONE);
		}
	}

	//paint avatars in the progress bar --> Facebook avatars
	private void loadProgressBarSocialAvatars() {
		if(ConnectWithFacebook.getInstance().getFriends() != null){
			int avatarWidthAndHeight = getResources().getDimensionPixelSize(R.dimen._25dp);
			for(AmigoFB friend : ConnectWithFacebook.getInstance().getFriends()){
				FacebookSocialAvatar friendAvatar = new FacebookSocialAvatar(getActivity());
				RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(avatarWidthAndHeight,avatarWidthAndHeight);
				avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				RelativeLayout avatarContainer = getSocialAvatarContainerLayout(Integer.parseInt(friend.getPackNumber()));
				if(avatarContainer.getVisibility() == View.VISIBLE && !friend.getPackNumber().equals("0")){//Tiene que estar visible y el amigo estar en algún pack. PackNumber 0 significa que no esta unido
					int avatarTopMargin = 0;
					
					for(int i = 0 ; i < avatarContainer.getChildCount() ; i++){
						// getDimension returns a float, and the compound assignment truncates it
						// to int at each step.
						avatarTopMargin += getResources().getDimension(com.fennenex.lib.R.dimen._4dp);
					}
					avatarParams.setMargins(0, avatarTopMargin, 0, 0);
					avatarContainer.addView(friendAvatar, avatarParams);
					final String url = Config.urlBaseGraphFacebook + friend.getFb_id() + "/picture?width="+avatarWidthAndHeight+"&height="+avatarWidthAndHeight;
					ImageDownloader.setImageCache(url, friendAvatar);
					friendAvatar.setBorderWidth(getResources().getDimensionPixelSize(R.dimen._0p5dp));
					friendAvatar.setShadow(2.5f, 1);
				}
			}
		}
	}

	//Get the view that holds the friend avatars of tourn nº X
	private RelativeLayout getSocialAvatarContainerLayout(int packNumber) {
		RelativeLayout layout;
		switch(packNumber){
		case 1:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer01);
			break;
		case 2:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer02);
			break;
		case 3:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer03);
			break;
		case 4:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer04);
			break;
		case 5:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer05);
			break;
		case 6:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer06);
			break;
		case 7:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer07);
			break;
		case 8:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer08);
			break;
		default:
			layout = (RelativeLayout)getView().findViewById(R.id.avatarProgressContainer09);
			break;
		}
		return layout;
	}

	/**
	 * Called for the page that has just been shown. isFirstTime is copied and then cleared, so
	 * only the first call after loadPacks runs the intro: the pack image rising in, the progress
	 * bar, the arrows and the "new" badge. Later calls replay only the name and the cup
	 * animations.
	 */
	private void loadAnimationTorneoPack(final View view, final JSONObject pack){
		final ImageView imagenPack = (ImageView)view.findViewById(R.id.item_torneos_pack_iv_packimg);
		final ImageView imagenNew = (ImageView)view.findViewById(R.id.item_torneos_pack_iv_new);
		final View namePack = view.findViewById(R.id.item_torneos_pack_tv_nombre);
		final LinearLayout trofeos = (LinearLayout)view.findViewById(R.id.item_torneos_pack_ll_mini_copas);
		view.findViewById(R.id.item_torneos_pack_tv_desbloquear);
		final View friends = view.findViewById(R.id.item_torneos_friends);
		final View flechaDer = view.findViewById(R.id.item_torneos_pack_flecha_der);
		final View flechaIzq = view.findViewById(R.id.item_torneos_pack_flecha_izq);
		final View socialAvatarContainer = view.findViewById(R.id.item_torneos_friends_external_container);
		
		final int nuevo = pack.optInt("nuevo");
		final int bloqueado = pack.optInt("bloqueado");
		final int idPack = pack.optInt("id");
		String imgPackBloqueado = getUrlImagePack(imagenPack.getContext(), idPack, true);
		final String imgPackDesbloqueado = getUrlImagePack(imagenPack.getContext(), idPack, false);
		final boolean isFirstTimeFinal = isFirstTime;
		isFirstTime = false;
		
		// On the first show, a new or locked pack starts with the locked image; for new packs it
		// is swapped after the pulse animation.
		if(isFirstTimeFinal){
			imagenPack.setVisibility(View.INVISIBLE);
			
			loadAnimationTorneoProgressBar();
			if(nuevo > 0 || bloqueado > 0){ 
				ImageDownloader.setImageCache(imgPackBloqueado, imagenPack); //Para que no se vean cacheadas las imagenes desbloquedas la primera vez
			}
			else{
				ImageDownloader.setImageCache(imgPackDesbloqueado, imagenPack);		
			}
		}else{ 
			imagenPack.setVisibility(View.VISIBLE);
		}
		
		// Attached to the pulse animation, which is added only when the pack is unlocked; it swaps
		// in the unlocked image only on the first show of a new pack.
		final Runnable runnableShowNewPackImage = new Runnable() {
			public void run() {
				if(isFirstTimeFinal && nuevo > 0){
					ImageDownloader.setImageCache(imgPackDesbloqueado, imagenPack);		
					view.invalidate();
				}
			}
		};
		
		// Posting waits for layout, so getLocationOnScreen returns real positions for the flight
		// of the cups.
		trofeos.post(new Runnable() {
			@Override
			public void run() {
				friends.setVisibility(View.VISIBLE);
				SimpleAnimation simpleAnimation = new SimpleAnimation();
				
				if(isFirstTimeFinal){
					simpleAnimation.newAnimation(imagenPack, "translationY", 200, -50).setVisibilityInitial(View.INVISIBLE).setDuration(250).playAfterLast()
					.addAnimation("alpha", 0, 1).playWithLast()
					.newAnimation(imagenPack, "translationY", -50, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).playAfterLast();
				}
				// The social container animates in only on the first visit to each pack id while
				// this fragment lives.
				if(!packsAlreadyVisited.containsKey(pack.optInt("id")) || !packsAlreadyVisited.get(pack.optInt("id"))){
					simpleAnimation.newAnimation(socialAvatarContainer, "translationY",200, 0).setVisibilityInitial(View.INVISIBLE).setDuration(250).playWithLast()
					.addAnimation("alpha", 0, 1).playWithLast()
					.newAnimation(imagenPack, "translationY", 0, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).playAfterLast();
				}
				
				simpleAnimation.newAnimation(namePack, "translationY", 100, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setDuration(250/3).setVisibilityInitial(View.INVISIBLE).playWithLast()
				.addAnimation("alpha", 0, 1).playWithLast();

				// crear animaciones de cada copa
				for (int k = 0; k < trofeos.getChildCount(); k++) {
					RelativeLayout rl = (RelativeLayout)trofeos.getChildAt(k);
					View escudo = rl.getChildAt(0);
					View start = rl.getChildAt(1);

					simpleAnimation.newAnimation(escudo, "translationXY", getPosXAbsolute(imagenPack, escudo), 0, getPosYAbsolute(imagenPack, escudo), 0).setVisibilityInitial(View.INVISIBLE).setDuration(250/3).playWithLast()
					.newAnimation(start, "scaleXY", 0, 1).setVisibilityInitial(View.INVISIBLE).setDuration(250/3).playAfterLast();
				}
				// Only unlocked packs pulse: the image scales to 1.1 and back, with repeat mode 2
				// reversing it.
				if(bloqueado <= 0)
					simpleAnimation.newAnimation(imagenPack, "scaleXY", 1, 1.1f).setDuration(250/3).setRepeatCount(1).setRepeatMode(2).addListener(runnableShowNewPackImage, false).playAfterLast(); //repeat mode 2: reverse
				if(isFirstTimeFinal && nuevo > 0)
					simpleAnimation.newAnimation(imagenNew, "scaleXY", 4, 1).setVisibilityInitial(View.INVISIBLE).setDuration(250/3).playAfterLast();
				if(isFirstTimeFinal){
					simpleAnimation.newAnimation(flechaDer, "translationY", 200, 0).setVisibilityInitial(View.INVISIBLE).playAfterLast()
						.addAnimation("alpha", 0, 1).playWithLast()
					.newAnimation(flechaIzq, "translationY", 200, 0).setVisibilityInitial(View.INVISIBLE).playWithLast()
						.addAnimation("alpha", 0, 1).playWithLast();
				}
				
				simpleAnimation.start();
				trofeos.setVisibility(View.VISIBLE);
				// The pack is marked as visited after its animation starts, so the social
				// container is not animated again for it.
				packsAlreadyVisited.put(pack.optInt("id"), true);
			}
		});
	}
	
	//Get center relative X corrds of two views
	private int getPosXAbsolute(View viewSrc, View viewDst) {
		int[] locationDst = {0,0};
		int[] locationSrc = {0,0};
		viewSrc.getLocationOnScreen(locationSrc);
		viewDst.getLocationOnScreen(locationDst);

		int centerSrc = locationSrc[0]+(viewSrc.getWidth()/2);
		int centerDst = locationDst[0];
		return centerSrc - centerDst;
	}
	//Get center relative Y corrds of two views
	private int getPosYAbsolute(View viewSrc, View viewDst) {
		int[] locationDst = {0,0};
		int[] locationSrc = {0,0};
		viewSrc.getLocationOnScreen(locationSrc);
		viewDst.getLocationOnScreen(locationDst);

		int centerSrc = locationSrc[1]+(viewSrc.getHeight()/2);
		int centerDst = locationDst[1];
		return centerSrc - centerDst;
	}

	/**
	 * Sets currentMundo and packs for the chosen world. It returns false, leaving both fields
	 * unchanged, when "mundos" is missing or idMundo has no entry; loadPacks then builds nothing.
	 */
	private boolean loadJSONTorneosPack(int idMundo) {
		JSONArray mundos = receivedData.optJSONObject("datos").optJSONArray("mundos");
		if(mundos != null){
			currentMundo = mundos.optJSONObject(idMundo);
			if(currentMundo != null){
				packs = currentMundo.optJSONArray("packs");
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	/**
	 * Rebuilds the progress slots and all pager pages for one world and re-arms the first-show
	 * intro. The last screen to be shown is chosen from the world's ultimo_pack.
	 */
	private void loadPacks(int idMundo) {
		isFirstTime = true;
		// getDimension converts the 290dp dimension to pixels.
		maxWidthBarra = (int)getResources().getDimension(R.dimen._290dp);
		
		if(loadJSONTorneosPack(idMundo)){
			if(currentMundo.optInt("progreso") == 1){
				trofeos_conseguidos = currentMundo.optDouble("trofeos_conseguidos");
				LinearLayout ll = (LinearLayout)getView().findViewById(R.id.torneos_progreso_ll_numbers);
				LinearLayout progressBarSocialAvatarContainer = (LinearLayout)getView().findViewById(R.id.progressBarSocialAvatarContainer);
				
				// OCULTAR EL NÚMERO DEBAJO DEL CIRCULO CORRESPONDIENTE Y SUS AMIGOS CUANDO TOCA
				torneosActivos = 0;
				// Slot i is numbered i+1 and shown only when pack i exists and its "torneos" is
				// not "0". For example, nine slots and six packs with the fifth one empty give
				// torneosActivos 5. The avatar container must have at least as many children as
				// the number row.
				for(int i = 0; i < ll.getChildCount(); i++){
					((TextView) ll.getChildAt(i)).setText(""+(i+1));
					if(packs.optJSONObject(i) != null && !packs.optJSONObject(i).optString("torneos").equals("0")){
						ll.getChildAt(i).setVisibility(View.VISIBLE);
						progressBarSocialAvatarContainer.getChildAt(i).setVisibility(View.VISIBLE);
						torneosActivos++;
					}
					else{
						ll.getChildAt(i).setVisibility(View.GONE);
						progressBarSocialAvatarContainer.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}else{
				// With no progress bar, the trophy count is reset and torneosActivos keeps its
				// previous value.
				trofeos_conseguidos = 0;
			}
			final ScrollHorizontalPager hp = (ScrollHorizontalPager)getView().findViewById(R.id.torneos_hp);
			final ImageView iv_bracket = (ImageView)getView().findViewById(R.id.torneos_iv_square);
			hp.setInterface(new IBoxPreview() {
				public void moveLittleBox(int x, int y, int mX, int mY) {
					// The square moves across one pack's slice in proportion to the pager scroll.
					// For example, with x=mX/2 and a slice of 48, it moves 24. This uses integer
					// division by torneosActivos, so nothing moves while it is zero.
					if(torneosActivos == 0)
						return;
					float maxWidth = maxWidthBarra/torneosActivos;
					float left_margin = (float)x * maxWidth / mX; 
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_bracket.getLayoutParams();
					lp.leftMargin = (int) left_margin;
					iv_bracket.setLayoutParams(lp);
				}

				public void titleSeccion(String seccion) {}
			});
			hp.setItemDivider(1);
			// Old pages are removed first so that a reload does not stack new pages on top of
			// them.
			hp.removeAllViews();

			// paginas holds the packs index of each pager child, as hidden packs get no page.
			final ArrayList<Integer> paginas = new ArrayList<Integer>();
			// The loop stops at the first null entry; lastTournFromThisPack is set only when the
			// loop reaches the last index.
			for(int i = 0 ; i < packs.length() && packs.optJSONObject(i) != null ; i++){
				if(i==0)
					firstTournFromThisPack = packs.optJSONObject(i).optString("id");
				if(i==packs.length()-1)
					lastTournFromThisPack = packs.optJSONObject(i).optString("id");
				// Packs whose "torneos" is "0" are not added to the pager.
				if(!packs.optJSONObject(i).optString("torneos").equals("0")){
					final JSONObject pack = packs.optJSONObject(i);
					final View item = createTorneoPack(i,pack);
					
					//Oculto el New de los items
					item.findViewById(R.id.item_torneos_pack_iv_new).setVisibility(View.INVISIBLE);
					if(item != null)
						hp.addView(item);
					paginas.add(i);
				}
			}
			// ultimo_pack is an index into packs: its page, or the first one if it has none.
			int lastPack = Math.max(0, paginas.indexOf(currentMundo.optInt("ultimo_pack")));

			// On every switch, the cups and names of all pages are hidden, and then the page now
			// shown gets its friend counts and its animation. paginas maps the screen number back
			// to its index in packs.
			hp.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener(){
				public void onScreenSwitched(int screen) {
					for(int i = 0 ; i < hp.getChildCount() ; i++){ 
						hideViewsHorizontalPager(hp, i, false); //oculta miniescudos y nombres de la interfaz
					}
					JSONObject currentPackJSON = packs.optJSONObject(paginas.get(screen));
					View currentPackView = hp.getChildAt(screen);
					//Poner las flechas con número de amigos
					if (ConnectWithFacebook.getInstance().getFriends() != null) {
						updateSocialFriendMarginValues(currentPackView, currentPackJSON , firstTournFromThisPack, lastTournFromThisPack);
					}
					loadAnimationTorneoPack(currentPackView, currentPackJSON); //Carga animacion de escudos, miniescudos y nombres
				}
			});

			// The first page's shield, cups, name and arrows are hidden before the pager moves to
			// it, so they start hidden for the intro animation.
			hideViewsHorizontalPager(hp, lastPack, true);
			
			View screen = hp.getChildAt(lastPack);
			screen.findViewById(R.id.item_torneos_pack_flecha_der).setVisibility(View.INVISIBLE);
			screen.findViewById(R.id.item_torneos_pack_flecha_izq).setVisibility(View.INVISIBLE);
			hp.setCurrentScreen(lastPack, true);
		}
	}
	
	/**
	 * Compares pack ids by number, not by page position. For example, with current id 5, first id
	 * 3 and last id 9, friends at packs 3, 4, 7, 12 and 0 give 2 on the left and 1 on the right;
	 * 12 is past the last id and 0 means not joined, so both are skipped.
	 */
	private void updateSocialFriendMarginValues(View currentPackView,	JSONObject currentPackJSON, String firstTournFromThisPack, String lastTournFromThisPack) {
		int friendsInPreviousTournaments = 0;
		int friendsInFutureTournaments = 0;
		for(AmigoFB amigo: ConnectWithFacebook.getInstance().getFriends()){
			if(Integer.parseInt(amigo.getPackNumber()) < currentPackJSON.optInt("id") && 
					Integer.parseInt(amigo.getPackNumber()) >= Integer.parseInt(firstTournFromThisPack) &&
					Integer.parseInt(amigo.getPackNumber()) != 0)
				friendsInPreviousTournaments++;
			else if(Integer.parseInt(amigo.getPackNumber()) > currentPackJSON.optInt("id") && Integer.parseInt(amigo.getPackNumber()) <= Integer.parseInt(lastTournFromThisPack))
				friendsInFutureTournaments++;
		}
		TextView textViewFriendsIzqda = (TextView)currentPackView.findViewById(R.id.leftArrowFriendsNum);
		TextView textViewFriendsDer = (TextView)currentPackView.findViewById(R.id.rightArrowFriendsNum);
		AutofitTextView friendsTextDer = (AutofitTextView)currentPackView.findViewById(R.id.item_torneos_pack_flecha_der_tv_friends);
		AutofitTextView friendsTextIzqda = (AutofitTextView)currentPackView.findViewById(R.id.item_torneos_pack_flecha_izq_tv_friends);
		if(friendsInPreviousTournaments > 0){
			textViewFriendsIzqda.setVisibility(View.VISIBLE);
			friendsTextIzqda.setVisibility(View.VISIBLE);
			textViewFriendsIzqda.setText("+" + friendsInPreviousTournaments);
		}else{
			textViewFriendsIzqda.setVisibility(View.INVISIBLE);
			friendsTextIzqda.setVisibility(View.INVISIBLE);
		}
		if(friendsInFutureTournaments > 0){
			textViewFriendsDer.setVisibility(View.VISIBLE);
			friendsTextDer.setVisibility(View.VISIBLE);
			textViewFriendsDer.setText("+" + friendsInFutureTournaments);
		}else{
			textViewFriendsDer.setVisibility(View.INVISIBLE);
			friendsTextDer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the cups and the name of one page, and also its pack image when hideEscudoPack is set.
	 */
	private void hideViewsHorizontalPager(ScrollHorizontalPager hp, int index, boolean hideEscudoPack) {
		View screen = hp.getChildAt(index);
		if(hideEscudoPack)
			screen.findViewById(R.id.item_torneos_pack_iv_packimg).setVisibility(View.INVISIBLE); //Escudo Pack
		
		screen.findViewById(R.id.item_torneos_pack_ll_mini_copas).setVisibility(View.INVISIBLE); //Grafica trofeos
		screen.findViewById(R.id.item_torneos_pack_tv_nombre).setVisibility(View.INVISIBLE);	//Nombre Pack
		
	}

	/**
	 * Inflates one pager page for a pack and returns null when inflation fails. A bloqueado above
	 * 0 shows the locked image, and a value of exactly 2 also shows the unlock button that opens
	 * loadDesbloquearTorneo. Any other value shows the unlocked image, which opens the map for the
	 * whole pack with position -1.
	 */
	private View createTorneoPack(int posPack, final JSONObject pack) {
		final View item = Layer.inflar(getActivity(), R.layout.item_torneos_pack, null, false);
		if(item != null){
			final ImageView imgPack = (ImageView)item.findViewById(R.id.item_torneos_pack_iv_packimg);
			
			int idPack = pack.optInt("id");
			String imgPackBloqueado = getUrlImagePack(imgPack.getContext(), idPack, true);
			String imgPackDesbloqueado = getUrlImagePack(imgPack.getContext(), idPack, false);
			
			// Download images
			ImageDownloader.downloadImagenes(imgPack.getContext(),new String[]{imgPackBloqueado,imgPackDesbloqueado},null);
			
			if(pack.optInt("bloqueado") > 0){
				ImageDownloader.setImageCache(imgPackBloqueado, imgPack);
				if (pack.optInt("bloqueado")== 2){
					item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setVisibility(View.VISIBLE);
					((TextView) item.findViewById(R.id.item_torneos_pack_tv_desbloquear))
						.setText(Lang.get("social","desbloquear"));
					item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							loadDesbloquearTorneo(pack);
						}
					});
				}else{
					item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setVisibility(View.GONE);
				}
			}else{
				ImageDownloader.setImageCache(imgPackDesbloqueado, imgPack);	
				item.findViewById(R.id.item_torneos_pack_tv_desbloquear).setVisibility(View.GONE);
				
				imgPack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						goToTorneosMap(-1, pack.optInt("id"), pack.optInt("conferencia"));
					}
				});
			}
			
			TextView namePack = ((TextView)item.findViewById(R.id.item_torneos_pack_tv_nombre));
			namePack.setText(pack.optString("nombre").toUpperCase());
			final TextView tvNumFriendsDer = (TextView) item.findViewById(R.id.rightArrowFriendsNum);
			final TextView tvNumFriendsIzq = (TextView) item.findViewById(R.id.leftArrowFriendsNum);
			final TextView tvFriendsDer = (TextView) item.findViewById(R.id.item_torneos_pack_flecha_der_tv_friends);
			final TextView tvFriendsIzq = (TextView) item.findViewById(R.id.item_torneos_pack_flecha_izq_tv_friends);
			
			tvFriendsDer.setText(Lang.get("comun", "amigos"));
			tvFriendsIzq.setText(Lang.get("comun", "amigos"));
			// posPack is the index in packs, so the outer arrows are hidden by position in packs
			// rather than by page.
			if(posPack == 0){
				if(ConnectWithFacebook.getInstance().getFriends() != null) {
					tvNumFriendsIzq.setVisibility(View.INVISIBLE);
					item.findViewById(R.id.item_torneos_pack_flecha_izq_tv_friends).setVisibility(View.INVISIBLE);
				}
				item.findViewById(R.id.leftArrow).setVisibility(View.INVISIBLE);
			}
			if(posPack == packs.length() -1){
				if(ConnectWithFacebook.getInstance().getFriends() != null) {
					tvNumFriendsDer.setVisibility(View.INVISIBLE);
					item.findViewById(R.id.item_torneos_pack_flecha_der_tv_friends).setVisibility(View.INVISIBLE);
				}
				item.findViewById(R.id.rightArrow).setVisibility(View.INVISIBLE);
			}
			
			//Load the friend avatars
			if(ConnectWithFacebook.getInstance().getFriends() != null)
				loadSocialFriendAvatarsForPack(item, pack.optInt("id"));
			
			// trofeos and torneos are comma-separated lists read in parallel by index k: a trophy
			// value and a tournament id for each slot.
			String[] trofeos = pack.optString("trofeos").split(",");
			String[] torneos = pack.optString("torneos").split(",");

			// Only packs with five trophies get their mini cups
			if(trofeos.length == 5){
				LinearLayout ll = (LinearLayout) item.findViewById(R.id.item_torneos_pack_ll_mini_copas);

				//********** Current tournament of the pack **********//
				actual = -1;
				for(int k = 0 ; k < trofeos.length ; k++){
					// In an unlocked pack the current tournament is the first "0" entry. For
					// example, "2,1,0,0,0" gives actual 2: icons 0 to 2 are clickable, and icons 3
					// and 4 use the blocked mini icon. In a locked pack actual stays -1, so every
					// "0" entry is blocked and cannot be tapped.
					if (actual == -1 && trofeos[k].equals("0") && pack.optInt("bloqueado")== 0 ) actual = k;

					RelativeLayout rl = (RelativeLayout)ll.getChildAt(k);
					boolean z = (trofeos[k].equals("0") && k != actual);	
					int idTorneo = Integer.parseInt(torneos[k]);
					String imgTournament = getUrlImageTournament(imgPack.getContext(), idTorneo, z, true);
					ImageDownloader.setImageCache(imgTournament, (ImageView)(rl.getChildAt(0)));
					((ImageView)(rl.getChildAt(1))).setImageResource(Functions.getIdImgCupTorneo(Integer.parseInt(trofeos[k])));


					final int finalK = k;
					// Both children are disabled first and enabled again only for won tournaments
					// and the current one.
					rl.getChildAt(0).setClickable(false);
					rl.getChildAt(0).setEnabled(false);
					rl.getChildAt(1).setClickable(false);
					rl.getChildAt(1).setEnabled(false);

					//Poner enable solo los torneos completados y el actual
					if(!trofeos[k].equals("0") || k == actual){
						rl.getChildAt(0).setClickable(true);
						rl.getChildAt(0).setEnabled(true);
						rl.getChildAt(1).setClickable(true);
						rl.getChildAt(1).setEnabled(true);
						rl.getChildAt(0).setOnClickListener(new View.OnClickListener(){
							public void onClick(View view) {
								// The pager's drawables are released before the map fragment
								// replaces this one.
								removeHpViews();
								goToTorneosMap(finalK, pack.optInt("id"), pack.optInt("conferencia"));
								
							}
						});

						rl.getChildAt(1).setOnClickListener(new View.OnClickListener(){
							public void onClick(View view) {
								removeHpViews();
								goToTorneosMap(finalK, pack.optInt("id"), pack.optInt("conferencia"));
							}
						});
					}
					
				}
				//********** END **********//	
				
			}
		}else{
			return null;
		}
		return item;
	}
	
	
	/**
	 * Fills at most three avatar slots, in order, with friends whose pack number equals packId; a
	 * slot is filled only while it is GONE and is then made visible. Friends beyond the third are
	 * counted instead, so five friends give three avatars and "(+2)".
	 */
	private void loadSocialFriendAvatarsForPack(View item, int packId) {
		FacebookSocialAvatar avatarFriend1 = (FacebookSocialAvatar)item.findViewById(R.id.inc_avatar_image1);
		FacebookSocialAvatar avatarFriend2 = (FacebookSocialAvatar)item.findViewById(R.id.inc_avatar_image2);
		FacebookSocialAvatar avatarFriend3 = (FacebookSocialAvatar)item.findViewById(R.id.inc_avatar_image3);
		int avatarWidthAndHeight = getResources().getDimensionPixelSize(R.dimen._40dp);
		int aditionalFriendsPlayingThisPack = 0;
		
		for(AmigoFB friend : ConnectWithFacebook.getInstance().getFriends()){
			if(friendIsPlayingTournamentFromThisPack(friend.getPackNumber(), packId)){
				ImageView imageViewToUpdate;
				if(avatarFriend1.getVisibility() == View.GONE) {
					imageViewToUpdate = avatarFriend1; 
					avatarFriend1.setVisibility(View.VISIBLE);
				}else if(avatarFriend2.getVisibility() == View.GONE){
					imageViewToUpdate = avatarFriend2;
					avatarFriend2.setVisibility(View.VISIBLE);
				}else if(avatarFriend3.getVisibility() == View.GONE){
					imageViewToUpdate = avatarFriend3;
					avatarFriend3.setVisibility(View.VISIBLE);
				}else{
					aditionalFriendsPlayingThisPack++;
					continue;
				}
				String url= Config.urlBaseGraphFacebook + friend.getFb_id() + "/picture?width="+avatarWidthAndHeight+"&height="+avatarWidthAndHeight;
				ImageDownloader.setImageCache(url, imageViewToUpdate);
				 ((FacebookSocialAvatar)imageViewToUpdate).setBorderWidth(getResources().getDimensionPixelSize(R.dimen._0p5dp));
			}
		}
		if(aditionalFriendsPlayingThisPack > 0){
			TextView aditionalFriendsOnThisPackTv = (TextView)item.findViewById(R.id.aditionalFriendsOnThisPack);
			aditionalFriendsOnThisPackTv.setVisibility(View.VISIBLE);
			aditionalFriendsOnThisPackTv.setText("(+"+aditionalFriendsPlayingThisPack+")");
		}
	}

	private boolean friendIsPlayingTournamentFromThisPack(	String currentPlayingPackNumber, int packToMatchId) {
		// The pack number is parsed as an integer and compared with the pack id.
		if(Integer.parseInt(currentPlayingPackNumber) == packToMatchId)
			return true;
		else
			return false;
	}

	/**
	 * A position of 0 or more opens the map at that tournament; -1 opens it with no tournament
	 * chosen. The bundle carries the pack, the world, the conference and ultimo_pack, and this
	 * fragment is finished before the switch.
	 */
	private void goToTorneosMap(int pos_torneo, int id_pack, int conferencia) {
		TorneosMapa tm;
		if (pos_torneo >= 0) 
			tm = new TorneosMapa(true, pos_torneo);
		else 
			tm = new TorneosMapa();	
		Bundle b = new Bundle();
		b.putInt("id_pack", id_pack);
		b.putInt("mundo", mundo);
		b.putInt("conferencia_pack", conferencia);
		b.putInt("ultimo_pack", currentMundo.optInt("ultimo_pack"));
		
		tm.setArguments(b);

		miInterfaz.finishFragment();
		miInterfaz.cambiarDeFragment(tm);
	}

	/**
	 * Builds the unlock dialog, which offers three routes: completing missions (only when
	 * total_misiones is above 0), asking Facebook friends, and buying access directly.
	 */
	private void loadDesbloquearTorneo(final JSONObject torneo){
		View v = Layer.inflar(getActivity(), R.layout.inc_alerta_desbloquear_torneo, null, false);
		if(v != null){
			LinearLayout completeByMissionsLayout = (LinearLayout)v.findViewById(R.id.completeByMissionsLayout);
			final int costePeticion = torneo.optInt("coste_peticion"); 
			// The layout id is used as the view id so that removeLayerById can later find and
			// close this dialog.
			v.setId(R.layout.inc_alerta_desbloquear_torneo);

			//Cargar imagen del directivo
			ImageView ivEmployed = (ImageView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_entrenador);
			// The employee image is always drawn at the maximum level for the team's colour.
			int level = Empleados.MAXLEVEL_DIRECTIVO;
			ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_DIRECTIVO, level, Functions.getColorIdTeam());
			
			if(torneo.optInt("total_misiones") > 0){
				completeByMissionsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View vv) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
						JSONArray misionesTorneos = torneo.optJSONArray("misiones_torneos");
						
						// Missions already present in the pack data are used directly; when there
						// are none, they are fetched by pack id.
						if(misionesTorneos != null && misionesTorneos.length() != 0){
							JSONArray tournamentMissionsReceivedFromPack = torneo.optJSONArray("misiones_torneos");
							TournamentMissionController.getInstance().updateMissions(torneo.optInt("id"), tournamentMissionsReceivedFromPack);
							TournamentMissionController.getInstance().launchMision(miInterfaz ,iMisiones, getActivity(),torneo.optInt("id"));

						}else{
							TournamentMissionController.getInstance().obtainMissions(torneo.optInt("id"), miInterfaz, iMisiones, getActivity());
						}
					}
				});
				String totalMisiones = "(" + torneo.optInt("misiones_completadas") + "/" + torneo.optInt("total_misiones") + ")";
				((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_completar_task)).setText(Lang.get("misiones", "completar_misiones"));
				((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_completar_task_total)).setText(totalMisiones);
			}
			else{
				completeByMissionsLayout.setVisibility(View.GONE); 
			}

			View.OnClickListener onClickListenerAmigos = new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					if(Usuario.getInstance().getAccounts().isLoggedWith(UserAccounts.FB)){ //2: Facebook
						ConnectWithFacebook.getInstance().requestFriends(Torneos.this, Constant.FACEBOOK_REQUEST_TORNEO, Data.getInstance(torneo).getInt("id").toInt());
					    miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
					}else{
						// When not connected to Facebook, the account is connected first and the
						// friend request runs in the connect callback; in this case the dialog
						// stays open.
						Runnable onFacebookConnect = new Runnable() {
							public void run() { 
								ConnectWithFacebook.getInstance().requestFriends(Torneos.this, Constant.FACEBOOK_REQUEST_TORNEO, Data.getInstance(torneo).getInt("id").toInt());
							} 
		 				};
		 				Usuario.getInstance().getAccounts().connectWithFB((CommonActivity)getActivity(), null,
		 						onFacebookConnect, "");
					}
					
				}
			};

			v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos).setOnClickListener(onClickListenerAmigos);
			v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos_total).setOnClickListener(onClickListenerAmigos);


			String[] amigos = torneo.optString("amigos").trim().split(",");
			LinearLayout ll_amigos = (LinearLayout)v.findViewById(R.id.inc_alerta_desbloquear_torneo_ll_amigos);

			int misAmigos;
			// Splitting an empty string gives one empty entry, which counts as zero friends. For
			// example, "a,b" counts 2, and with coste_peticion 5 the label shows "(2/5)".
			if(amigos.length == 1 && amigos[0].equals(""))
				misAmigos = 0;
			else
				misAmigos = amigos.length;

			String total = "(" + misAmigos + "/" + costePeticion + ")";
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos_total)).setText(total);

			// llenar la lista de amigos
			for(int i = 0; i < costePeticion; i++){
				View vAmigo = Layer.inflar(getActivity(), R.layout.item_usuario_desbloquear_torneo_facebook, ll_amigos, false);

				if(amigos != null && amigos.length > i && !amigos[i].equals("")){
					ImageDownloader.setImageCache(Config.urlBaseGraphFacebook + amigos[i] + "/picture?type=square&redirect=true",
							((ImageView)vAmigo.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_usuario)),
							AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in),
							ImageOptions.getInstance().getImageFacebook((int)getResources().getDimension(R.dimen._40dp)));
					vAmigo.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_tick).setVisibility(View.VISIBLE);
				}
				else{
					vAmigo.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_tick).setVisibility(View.GONE);
				}
				ll_amigos.addView(vAmigo);
			}

			v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_comprar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					// Confirmation dialog for buying access; its price comes from coste_acceso.
					View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
					if(v != null){
						v.setId(R.layout.inc_alerta_img);
						((ImageView)v.findViewById(R.id.inc_alerta_img_iv)).setImageResource(R.drawable.escudos_inicio);
						v.findViewById(R.id.inc_alerta_img_iv).setVisibility(View.VISIBLE);

						((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});

						v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});

						v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Runnable rData = new Runnable(){
									@Override
									public void run() { 
										// Status 3 closes the confirmation and shows
										// loadErrorNoEscudos. Otherwise, when there is no error,
										// the data is reloaded and both dialogs are closed.
										if(receivedData.optInt("status") == 3){
											miInterfaz.removeLayerById(R.layout.inc_alerta_img);
											loadErrorNoEscudos();
										}
										else{
											if(!ErrorManager.getInstance().check(receivedData)){
												loadData();
												miInterfaz.removeLayerById(R.layout.inc_alerta_img);
												miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
											}
										}
									}
								};
								dataAT = new ConnectToServerAsyncTask();
								dataAT.execute(new Connect_Holder("torneos.php", "op=desbloquear_social&id_pack="+torneo.optString("id"), 2, null, rData));
							}
						});

						((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "btn_cancelar"));
						((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "comprar"));
						((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(
								Lang.get("social", "msj_pasar_directamente").replace("$$$", torneo.optInt("coste_acceso")+""));
						((ImageView)v.findViewById(R.id.inc_alerta_img_iv_equip)).setImageResource(R.drawable.dinero_inicio);

						miInterfaz.setLayer(v);
					}
				}
			});

			v.findViewById(R.id.inc_alerta_desbloquear_torneo_iv_close).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_desbloquear_torneo);
				}
			});

			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_titulo)).setText(Lang.get("social", "tit_desbloquear_nivel"));
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_desc)).setText(Lang.get("social", "desbloquear_nivel").replace("$$$", costePeticion+""));
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_pedir_amigos)).setText(Lang.get("social", "pedir_a_amigos"));
			((TextView)v.findViewById(R.id.inc_alerta_desbloquear_torneo_tv_comprar)).setText(Lang.get("social", "desbloquear"));

			miInterfaz.setLayer(v);
		}	
	}

	/**
	 * Shows the world chooser with staggered slide-in animations. The special choice sets world 0
	 * and the regular one sets world 1. While the chooser is open, back clears everything and
	 * closes the fragment; making a choice removes that back handler.
	 */
	private void loadSelectorMundos() {
		View v = Layer.inflar(getActivity(), R.layout.inc_torneos_selector_mundos, null, false);
		if(v != null){
			v.setId(R.layout.inc_torneos_selector_mundos);
			final TextView tvRegulares = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_tv_comunes);
			final TextView ivRegulares = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_iv_comunes);
			final TextView tvEspeciales = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_tv_especiales);
			final TextView ivEspeciales = (TextView)v.findViewById(R.id.inc_torneos_selector_mundos_iv_especiales);
			tvRegulares.setText(Lang.get("torneos", "torneos_regulares"));
			tvEspeciales.setText(Lang.get("torneos", "torneos_especiales"));
			// Posting waits for layout, so the height of ivEspeciales is known; that same height
			// is used as the start offset for all four views.
			ivEspeciales.post(new Runnable() {
				public void run() {
					int height = ivEspeciales.getHeight();
					 
					new SimpleAnimation().newAnimation(ivEspeciales, "translationY", height, -20).setVisibilityInitial(View.INVISIBLE)
					 .newAnimation(ivEspeciales, "translationY", -20, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setDuration(250*2/3).playAfterLast()
					 .newAnimation(ivRegulares, "translationY", height, -20).setStartDelay(500*2/3).setVisibilityInitial(View.INVISIBLE)
					 .newAnimation(ivRegulares, "translationY", -20, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setDuration(250*2/3).playAfterLast()
					 .newAnimation(tvEspeciales, "translationY", height, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setStartDelay(1000*2/3).setVisibilityInitial(View.INVISIBLE)
					 .newAnimation(tvRegulares, "translationY", height, 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).setStartDelay(999).setVisibilityInitial(View.INVISIBLE)
					 .start();					
				}
			});

			ivEspeciales.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					miInterfaz.checkBackRunnable(false, null);
					miInterfaz.removeLayerById(R.layout.inc_torneos_selector_mundos);
					mundo = 0;
					loadPacks(mundo);
				}
			});
			ivRegulares.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					miInterfaz.checkBackRunnable(false, null);
					miInterfaz.removeLayerById(R.layout.inc_torneos_selector_mundos);
					mundo = 1;
					loadPacks(mundo);
				}
			});
			miInterfaz.checkBackRunnable(true, new Runnable() {
				public void run() {
					miInterfaz.removeAllViews();
					miInterfaz.finishFragment();
				}
			});
			miInterfaz.setLayer(v);
		}
	}
	
	private void setListeners(){

	}
	
	/**
	 * Keeps the progress bar hidden until loadAnimationTorneoProgressBar slides it in or removes
	 * it.
	 */
	private void loadTextos(){
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "torneos"));
		getView().findViewById(R.id.torneos_rl_progreso_raiz).setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * The pending request is cancelled before the view goes, and the pager's drawables are
	 * released.
	 */
	@Override
	public void onDestroyView() {
		if(dataAT != null)
			dataAT.cancel(true);
		removeHpViews();
		super.onDestroyView();
	}
	
	/**
	 * Needs a live view: it releases the pager's drawables and then empties the pager.
	 */
	private void removeHpViews() {
 		ScrollHorizontalPager hp = (ScrollHorizontalPager)getView().findViewById(R.id.torneos_hp);
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.torneos_hp));
		hp.removeAllViews();
	}
}
