/*
 * Shows the tournament map for one pack. onActivityCreated reads the pack values from the
 * arguments, sets the title and asks the server for the pack's tournaments. The reply either jumps
 * straight to TorneoEntrada for one array position, or fills the pre-built node and path views
 * from the torneos array. Filling the nodes marks the last unblocked one with a bouncing ball,
 * overlays friends' avatars and then plays a staged entry animation. The torneos array stays null
 * until the reply arrives; the map builders, the animation and liberarMemoriaDrawables all read it
 * afterwards. Node i on screen is driven by entry i.
 */
package com.fennenex.core;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.CollapsableAnimationTypes;
import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.AmigoFB;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;
import com.fennenex.tools.Functions;
import com.fennenex.view.FacebookSocialAvatar;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorneosMapa extends CommonFragment
{
	/**
	 * Tournament list from the server reply; null until loadData's callback stores it, so no
	 * method that reads it may run earlier.
	 */
	private JSONArray torneos;
	/**
	 * When true, the first successful load opens a tournament directly; cleared after use so it
	 * jumps only once.
	 */
	private boolean saltarMapa;
	/**
	 * id_torneo is a position in the torneos array, not a tournament's "id" field. ultimo_torneo
	 * is sent to the server only when it is at least 0 and is forwarded to TorneoEntrada as
	 * "ultimo_pack".
	 */
	private int ultimo_torneo = 0, id_torneo = -1, conferenciaPack = -1;
	private int mundo = 0;
	
	/**
	 * Pack shown on the map; used in the request, the corner image URL and the friend matching.
	 */
	private int id_pack;
	
	
	public TorneosMapa()
	{
		super();
		torneos = null;
		ultimo_torneo = 0;
		id_torneo = -1;
		conferenciaPack = -1;
		mundo = 0;
		saltarMapa = false;
	}
	
	/**
	 * Sets only the jump flag and the array position; the pack values come later from the
	 * arguments.
	 */
	public TorneosMapa(boolean saltar, int id_torneo)
	{
		this();
		saltarMapa = saltar;
		this.id_torneo = id_torneo;
	}
	
	/**
	 * The pack values passed here are replaced in onActivityCreated by the argument values; only
	 * saltarMapa is kept from this constructor.
	 */
	public TorneosMapa(boolean saltar, int id_pack, int conf_pack, int ultimo_pack) 
	{
		super();
		torneos = null;
		ultimo_torneo = 0;
		id_torneo = -1;
		saltarMapa = saltar;
		this.id_pack = id_pack;
		this.ultimo_torneo = ultimo_pack;
		this.conferenciaPack = conf_pack;
	}
	
	/**
	 * saltarMapa and id_torneo survive onActivityCreated; the pack values are again taken from the
	 * arguments.
	 */
	public TorneosMapa(boolean saltar, int id_pack, int conf_pack, int ultimo_pack, int id_torneo) 
	{
		super();
		torneos = null;
		ultimo_torneo = 0;
		conferenciaPack = -1;
		mundo = 0;
		saltarMapa = false;
		
		this.saltarMapa = saltar;
		this.id_pack = id_pack;
		this.ultimo_torneo = ultimo_pack;
		this.id_torneo = id_torneo;
		this.conferenciaPack = conf_pack;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated without attaching; the container adds the returned view itself.
		return inflater.inflate(R.layout.torneos_mapa, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Hidden until loadAnimationTorneosMap has queued every entry animation, so the nodes
		// never appear in their final places first.
		getView().findViewById(R.id.torneos_mapa_rl_contenedor).setVisibility(View.INVISIBLE);
		// Bundle.getInt returns 0 for a missing key, so an absent "ultimo_pack" becomes 0 and is
		// still sent, because the request checks for a value of at least 0.
		id_pack = getArguments().getInt("id_pack");
		conferenciaPack = getArguments().getInt("conferencia_pack");
		ultimo_torneo = getArguments().getInt("ultimo_pack");
		mundo = getArguments().getInt("mundo");
		
		// The title does not depend on server data, so it is set before the request.
		loadTextos();
		loadData();
	}

	public void loadData()
	{
		// Runs after the server replies. If ErrorManager reports an error, or the reply lacks
		// "datos" or "torneos", nothing is built and the container stays invisible.
		Runnable rData = new Runnable() {
			public void run() {
				if(!ErrorManager.getInstance().check(receivedData)) {					
					if(receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONArray("torneos") != null) {
						torneos = receivedData.optJSONObject("datos").optJSONArray("torneos");
						
						// A jump needs a position: the four-argument constructor leaves id_torneo
						// at -1, and the map is shown instead.
						if(saltarMapa && id_torneo >= 0) {
							// Cleared first so that a later reload shows the map instead of
							// jumping again.
							saltarMapa = false;
							liberarMemoriaDrawables();
							TorneoEntrada te = new TorneoEntrada();
							Bundle b = new Bundle();
							b.putInt("id_pack", id_pack);
							b.putInt("conferencia_pack", conferenciaPack);
							b.putInt("ultimo_pack", ultimo_torneo);
							// The chosen entry is passed as its full JSON text; TorneoEntrada gets
							// the same pack arguments as a tap on a node would give.
							b.putString("torneo", torneos.optJSONObject(id_torneo).toString());
							te.setArguments(b);
							miInterfaz.finishFragment();
							miInterfaz.cambiarDeFragment(te);
						} else {
							// Building is deferred to the view's message queue so that the nodes
							// are filled and animated together on the UI thread.
							getView().post(new Runnable() {
								@Override
								public void run() {
									loadEsquina();
									loadTorneos();
								}
							});
						}
					}
				}
			}
		};
		CommonFragment.ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
		// With id_pack 3 and ultimo_torneo 0 the query is
		// "op=dame_datos&id_pack=3&ultimo_torneo=0"; with ultimo_torneo -1 the last parameter is
		// left out.
		dataAT.execute(new Connect_Holder("torneos.php", "op=dame_datos&id_pack=" + id_pack + (ultimo_torneo >= 0 ? "&ultimo_torneo=" + ultimo_torneo : ""), 2, null, rData));

	}

	private void loadEsquina() {
		// With id_pack 2 the corner image is the CDN base plus
		// "mobile.torneos_packs.esquina_2.png", faded in when loaded. The header text comes from
		// the first array entry.
		ImageDownloader.setImageCache(Config.config_cdn_base_url+"mobile.torneos_packs.esquina_"+id_pack+".png",(ImageView)getView().findViewById(R.id.torneos_mapa_iv_mapa_esquina), AnimationUtils.loadAnimation(getActivity(),R.anim.fade_in));
		((TextView)getView().findViewById(R.id.torneos_mapa_tv_nombre)).setText(torneos.optJSONObject(0).optString("torneo_cabecera"));
	}

	private void loadTorneos()
	{
		// The layout holds one node per tournament in rlTorneos, matched by child index. Path
		// child i-1 joins node i-1 to node i.
		RelativeLayout rlTorneos = (RelativeLayout)getView().findViewById(R.id.torneos_mapa_rl_mapa);
		RelativeLayout rlCaminos = (RelativeLayout)getView().findViewById(R.id.torneos_mapa_rl_mapa_camino);
		
		RelativeLayout rlLastTorneoUnblocked = null;
				
		for(int i=0; i<torneos.length(); ++i)
		{
			RelativeLayout rlTorneo = (RelativeLayout) rlTorneos.getChildAt(i);
			JSONObject t = torneos.optJSONObject(i);
			
			boolean blocked = t.optInt("estado")==TorneoEntrada.BLOQUEADO;
			// The last node not in the blocked state wins, even if a blocked node lies before it.
			if(!blocked)
				rlLastTorneoUnblocked = rlTorneo;
			
			// Positions are passed 1-based because friends' current tournament is compared against
			// that number.
			updateTorneo(rlTorneo, t, i + 1);
			
			// Each path takes its color and blocked look from the tournament it leads to. With 3
			// tournaments, paths 0 and 1 are set by entries 1 and 2.
			if(i>0) 
				updateCamino(rlCaminos, i-1, t);
		}
		
		loadAnimationTorneosMap();
		 
		 
		if(rlLastTorneoUnblocked!=null)
		{
			// Only one node gets the ball; its frame animation is started by hand because the
			// background drawable is set here.
			View ball=rlLastTorneoUnblocked.findViewById(R.id.item_torneo_mapa_iv_ball);
			ball.setVisibility(View.VISIBLE);
			ball.setBackgroundResource(R.drawable.animacion_pelota);
			AnimationDrawable ballAnim = (AnimationDrawable)ball.getBackground();
			ballAnim.start();
		}
	}
	
	private void loadAnimationTorneosMap()
	{
		final RelativeLayout rlTorneos = (RelativeLayout)getView().findViewById(R.id.torneos_mapa_rl_mapa);
		// Posted so it runs after layout, when the nodes have sizes and the screen height is
		// known.
		rlTorneos.post(new Runnable() {
			@Override
			public void run() {

				// The corner image slides in 100 px from the right to its place.
				SimpleAnimation simpleAnimation = new SimpleAnimation()
				.newAnimation(getView().findViewById(R.id.torneos_mapa_iv_mapa_esquina), "translationX", 100, 0)
				.setVisibilityInitial(View.INVISIBLE);
				
				int heightScreen = Functions.getScreenDimensions(rlTorneos.getContext())[1];
				int duration = 250;
				int delay = 166;
				int numItems = 0;
				
				int index = 0;
				for (; index < rlTorneos.getChildCount(); index++) {
					numItems ++;
					
					RelativeLayout rlTorneo = (RelativeLayout)rlTorneos.getChildAt(index);		
					
					// Nodes rise from one screen height below, each 166 ms after the one before:
					// node 0 starts at 166 ms, node 1 at 332 ms.
					simpleAnimation.newAnimation(rlTorneo, "translationY", heightScreen, 0)
					.setVisibilityInitial(View.INVISIBLE)
					.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
					.setDuration(duration)
					.setStartDelay(delay * numItems);
					
					ImageView ivBack = (ImageView)rlTorneo.findViewById(R.id.item_torneo_mapa_iv_icono_back);
					// Each ring grows from nothing to full size at (numItems + 1) × 250 ms: node 0
					// at 500 ms, node 1 at 750 ms. It can overlap the rise of later nodes.
					simpleAnimation.newAnimation(ivBack, "scaleXY", 0f, 1f)
					.setVisibilityInitial(View.INVISIBLE)
					.setDuration(duration)
					.setStartDelay((numItems + 1) * duration);
					
					// The trophy is read from the entry at the same index as the child; the star
					// shrinks from four times its size to normal 300 ms after its ring.
					if(torneos.optJSONObject(index).optInt("trofeo")>0)
					{
						View star = rlTorneo.findViewById(R.id.item_torneo_mapa_iv_star);
						simpleAnimation.newAnimation(star, "scaleXY", 4f, 1f)
						.setVisibilityInitial(View.INVISIBLE)
						.setDuration(duration)
						.setStartDelay( (numItems + 1) * duration + 300);
					}
				}
				
				RelativeLayout rlCaminos = (RelativeLayout) getView().findViewById(R.id.torneos_mapa_rl_mapa_camino);
				
				// numItems keeps counting from the node loop, so paths fade in after all the
				// nodes. With 5 nodes, path 0 starts at 166 × 6 = 996 ms.
				for (index = 0; index < rlCaminos.getChildCount(); index++) {
					numItems ++;
					
					simpleAnimation.newAnimation(rlCaminos.getChildAt(index), "alpha", 0, 1)
					.setVisibilityInitial(View.INVISIBLE)
					.setDuration(500)
					.setStartDelay(delay * numItems);
				}
				
				// The container is revealed only when every view has its start state queued, then
				// all animations start together.
				getView().findViewById(R.id.torneos_mapa_rl_contenedor).setVisibility(View.VISIBLE);
				simpleAnimation.start();	
			}
		});
	}
	
	private ShapeDrawable getIconTorneoBackground(View view, int conferencia, boolean blocked)
	{
		Resources res = getResources();
		// The ring stroke is 9dp. A blocked tournament is always white; conferences 1 to 4 give
		// red, blue, yellow and brown, and anything else gives white. Example: conference 2,
		// unblocked, gives a blue ring.
		int strokeWidth = (int) res.getDimension(R.dimen._9dp);
		int color =  res.getColor(com.fennenex.lib.R.color.white);
		
		if(!blocked)
			switch(conferencia)
			{
			case 0: color =  res.getColor(com.fennenex.lib.R.color.white); break;
			case 1: color =  res.getColor(R.color.red); break;
			case 2: color =  res.getColor(R.color.blue); break;
			case 3: color =  res.getColor(R.color.yellow); break;
			case 4: color =  res.getColor(R.color.brown); break;
			default: color =  res.getColor(com.fennenex.lib.R.color.white);
			}
		return Functions.getDrawableRing(view, strokeWidth, color);
	}
	
	private int getIconCamino(int posCamino, int conferencia, boolean blocked)
	{
		// Picks the path piece by position 0 to 3 and by conference color. Blocked paths always
		// use color 0. Example: position 2, conference 3, unblocked gives linea_03_color3.
		int icon = R.drawable.linea_01_color0_torneos_android;
		if(blocked)
		{
			switch(posCamino)
			{
			case 0: icon = R.drawable.linea_01_color0_torneos_android; break;
			case 1: icon = R.drawable.linea_02_color0_torneos_android; break;
			case 2: icon = R.drawable.linea_03_color0_torneos_android; break;
			case 3: icon = R.drawable.linea_04_color0_torneos_android; break;
			}
		}
		else
		{
			// For positions above 3, conferences 1 to 4 fall back to piece 01 of their color. A
			// blocked path or another conference keeps the initial linea_01_color0.
			if(conferencia==1)
			{
				switch(posCamino)
				{
				case 0: icon = R.drawable.linea_01_color1_torneos_android; break;
				case 1: icon = R.drawable.linea_02_color1_torneos_android; break;
				case 2: icon = R.drawable.linea_03_color1_torneos_android; break;
				case 3: icon = R.drawable.linea_04_color1_torneos_android; break;
				default: icon = R.drawable.linea_01_color1_torneos_android; break;
				}
			}
			else
			if(conferencia==2)
			{
				switch(posCamino)
				{
				case 0: icon = R.drawable.linea_01_color2_torneos_android; break;
				case 1: icon = R.drawable.linea_02_color2_torneos_android; break;
				case 2: icon = R.drawable.linea_03_color2_torneos_android; break;
				case 3: icon = R.drawable.linea_04_color2_torneos_android; break;
				default: icon = R.drawable.linea_01_color2_torneos_android; break;
				}
			}
			else
			if(conferencia==3)
			{
				switch(posCamino)
				{
				case 0: icon = R.drawable.linea_01_color3_torneos_android; break;
				case 1: icon = R.drawable.linea_02_color3_torneos_android; break;
				case 2: icon = R.drawable.linea_03_color3_torneos_android; break;
				case 3: icon = R.drawable.linea_04_color3_torneos_android; break;
				default: icon = R.drawable.linea_01_color3_torneos_android; break;
				}
			}
			else
			if(conferencia==4)
			{
				switch(posCamino)
				{
				case 0: icon = R.drawable.linea_01_color4_torneos_android; break;
				case 1: icon = R.drawable.linea_02_color4_torneos_android; break;
				case 2: icon = R.drawable.linea_03_color4_torneos_android; break;
				case 3: icon = R.drawable.linea_04_color4_torneos_android; break;
				default: icon = R.drawable.linea_01_color4_torneos_android; break;
				}
			}
			else 
			{
				switch(posCamino)
				{
				case 0: icon = R.drawable.linea_01_color0_torneos_android; break;
				case 1: icon = R.drawable.linea_02_color0_torneos_android; break;
				case 2: icon = R.drawable.linea_03_color0_torneos_android; break;
				case 3: icon = R.drawable.linea_04_color0_torneos_android; break;
				}
			}
		}
		return icon;
	}
			
	
	private void updateCamino(RelativeLayout rlCaminos, int posCamino, JSONObject t)
	{
		boolean blocked = t.optInt("estado")==TorneoEntrada.BLOQUEADO;
		// posCamino is the child index inside the path container, one less than the tournament it
		// leads to.
		ImageView ivCamino = (ImageView) rlCaminos.getChildAt(posCamino);
		ivCamino.setImageResource(getIconCamino(posCamino,t.optInt("conferencia"),blocked));
	}
	
	/**
	 * rlTorneos here is a single node, not the node container. numTorneoForCurrentPack is the
	 * 1-based position.
	 */
	private void updateTorneo(RelativeLayout rlTorneos, final JSONObject t, final int numTorneoForCurrentPack)
	{
		final boolean blocked = t.optInt("estado")==TorneoEntrada.BLOQUEADO;
		final ImageView background = (ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_icono_back);
		// The ring is built in a post, after the image view has been laid out.
		background.post(new Runnable() {
			@Override
			public void run() {
				background.setImageDrawable(getIconTorneoBackground(background,t.optInt("conferencia"),blocked));
			}
		});
		
		String url = Config.config_cdn_base_url+getResources().getString(R.string.img_cab);
		// For tournament id 12, blocked, this gives the img_cab base plus
		// ".icono_torneo_12_mini_bloqued.png"; unblocked nodes lack the "_bloqued" part.
		String urlImagenTorneo = url+".icono_torneo_" +t.optInt("id")+"_mini"+(blocked?"_bloqued":"")+".png";
		
		ImageDownloader.setImageCache(urlImagenTorneo,(ImageView)rlTorneos.findViewById(R.id.item_torneo_mapa_iv_icono));
		
		// Only unblocked nodes hide the lock overlay and react to taps; blocked nodes keep the
		// lock from the layout and get no listener.
		if(t.optInt("estado")!=TorneoEntrada.BLOQUEADO)
		{
			rlTorneos.findViewById(R.id.item_torneo_mapa_iv_block).setVisibility(View.GONE);
			
			rlTorneos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) 
				{	
					// Icons are released before this fragment is finished and replaced.
					liberarMemoriaDrawables();
					
					TorneoEntrada te = new TorneoEntrada();
					Bundle b = new Bundle();
					b.putInt("id_pack", id_pack);
					b.putInt("conferencia_pack", conferenciaPack);
					b.putInt("ultimo_pack", ultimo_torneo);
					b.putString("torneo", t.toString());
					te.setArguments(b);
					miInterfaz.finishFragment();
					miInterfaz.cambiarDeFragment(te);
				}
			});
		}
		
		// A positive cooldown shows the clock and starts its frame animation from the layout
		// drawable.
		if(t.optInt("cooldown")>0)
		{
			rlTorneos.findViewById(R.id.item_torneo_mapa_rl_reloj).setVisibility(View.VISIBLE );
			AnimationDrawable anim = (AnimationDrawable) ((ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_reloj)).getDrawable();
		    anim.start();
		}
		else
			rlTorneos.findViewById(R.id.item_torneo_mapa_rl_reloj).setVisibility(View.GONE);
		
		ImageView star = (ImageView) rlTorneos.findViewById(R.id.item_torneo_mapa_iv_star);
		if(t.optInt("trofeo")>0){
			star.setVisibility(View.VISIBLE);
			star.setImageResource(Functions.getIdImgCupTorneo(t.optInt("trofeo")));
		}
		else
			star.setVisibility(View.INVISIBLE);
		
		loadSocialAvatarsForThisTournament(rlTorneos, numTorneoForCurrentPack);
	}

	private void loadSocialAvatarsForThisTournament(RelativeLayout rlTorneos, final int numTorneoForCurrentPack) {
		
		// No friends list means no avatar container is shown at all.
		if(ConnectWithFacebook.getInstance().getFriends()!=null) {
			
			final FrameLayout socialAvatarContainer = (FrameLayout) rlTorneos.findViewById(R.id.socialAvatarContainer);
			socialAvatarContainer.setVisibility(View.VISIBLE);
			
			int avatarWidthAndHeight = (int) getResources().getDimension(R.dimen._30dp);
			int friendsPlayingThisTournament = 0;
			for(AmigoFB amigo : ConnectWithFacebook.getInstance().getFriends()) {
				
				if(socialFriendPlayingThisTournament(amigo, numTorneoForCurrentPack)) {
					
					++friendsPlayingThisTournament;
					
					FacebookSocialAvatar friendAvatar = new FacebookSocialAvatar(getActivity());
					FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarWidthAndHeight, avatarWidthAndHeight);
					int avatarTopMargin = 0;
					
					// Each new avatar sits 4dp lower per avatar already present, giving a stacked
					// look. The += on an int truncates after each sum: at 10.5 px per step the
					// third avatar gets (int)(10 + 10.5) = 20 px.
					for(int i = 0; i < socialAvatarContainer.getChildCount(); i++)
						avatarTopMargin += getResources().getDimension(com.fennenex.lib.R.dimen._4dp);
					
					avatarParams.setMargins(0, avatarTopMargin, 0, 0);
					socialAvatarContainer.addView(friendAvatar, avatarParams);
					
					// The requested picture size is the avatar size in pixels.
					String url = Config.urlBaseGraphFacebook + amigo.getFb_id() + "/picture?width=" + avatarWidthAndHeight + "&height=" + avatarWidthAndHeight;
					ImageDownloader.setImageCache(url, friendAvatar);
					
					friendAvatar.setBorderWidth(getResources().getDimensionPixelSize(R.dimen._0p5dp));
					friendAvatar.setShadow(2.5f, 1f);
				}
			}
			
			// A single avatar has nothing to spread, so the expand and collapse toggle is added
			// only for two or more.
			if(friendsPlayingThisTournament > 1) {
				// An array lets each listener refer to the other. A tap expands the stack and
				// hands over to the collapse listener, and the next tap does the reverse.
				final View.OnClickListener[] pair = new View.OnClickListener[2];
				pair[0] = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playCollapsableAnimation(socialAvatarContainer, getResources().getDimensionPixelSize(R.dimen._30dp), CollapsableAnimationTypes.UNCOLLAPSE);
						socialAvatarContainer.setOnClickListener(pair[1]);
					}
				};
				
				pair[1] = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playCollapsableAnimation(socialAvatarContainer, getResources().getDimensionPixelSize(R.dimen._30dp), CollapsableAnimationTypes.COLLAPSE);
						socialAvatarContainer.setOnClickListener(pair[0]);
					}
				};
				
				socialAvatarContainer.setOnClickListener(pair[0]);
			}
		}
	}

	private void playCollapsableAnimation(final FrameLayout socialAvatarContainer, final int avatarWidthAndHeight, CollapsableAnimationTypes collapsableAnimationType) {
		
		// Counters for how far the next avatar in each half moves; each step is half an avatar.
		int usersOverHalf = 1;
		int usersUnderHalf = 1;
		
		for(int avatarIndex = 0; avatarIndex < socialAvatarContainer.getChildCount(); avatarIndex++) {
			
			FacebookSocialAvatar avatar = (FacebookSocialAvatar) socialAvatarContainer.getChildAt(avatarIndex);
			SimpleAnimation collapsableAnimation;
			
			if(collapsableAnimationType == CollapsableAnimationTypes.UNCOLLAPSE) {
				
				// Avatars in the first half (index + 1 at most count / 2) move up, the rest move
				// down. For 4 avatars of 60 px: indices 0 and 1 go to -30 and -60, indices 2 and 3
				// to +30 and +60. For 3 avatars: index 0 goes to -30, indices 1 and 2 go to +30
				// and +60.
				if((avatarIndex + 1) <= socialAvatarContainer.getChildCount() / 2) {
					collapsableAnimation = new SimpleAnimation()
						.newAnimation(avatar, "translationY", 0, -avatarWidthAndHeight * usersUnderHalf / 2)
						.setVisibilityInitial(View.VISIBLE)
						.setDuration(300)
						.setInterpolator(new DecelerateInterpolator())
						.playWithLast();
					
					usersUnderHalf++;
				}else {
					collapsableAnimation = new SimpleAnimation()
						.newAnimation(avatar, "translationY", 0, avatarWidthAndHeight * usersOverHalf / 2)
						.setVisibilityInitial(View.VISIBLE)
						.setDuration(300)
						.setInterpolator(new DecelerateInterpolator())
						.playWithLast();
					
					usersOverHalf++;
				}
			}else {
				// Collapsing plays the same offsets in reverse, back to 0, so it needs the same
				// child count and size as the expand.
				if((avatarIndex + 1) <= socialAvatarContainer.getChildCount() / 2) {
					collapsableAnimation = new SimpleAnimation()
						.newAnimation(avatar, "translationY", -avatarWidthAndHeight * usersUnderHalf / 2, 0)
						.setVisibilityInitial(View.VISIBLE)
						.setDuration(300)
						.setInterpolator(new DecelerateInterpolator())
						.playWithLast();
					
					usersUnderHalf++;
				}else {
					collapsableAnimation = new SimpleAnimation()
						.newAnimation(avatar, "translationY", avatarWidthAndHeight * usersOverHalf / 2, 0)
						.setVisibilityInitial(View.VISIBLE)
						.setDuration(300)
						.setInterpolator(new DecelerateInterpolator())
						.playWithLast();
					
					usersOverHalf++;
				}
			}
			// Each avatar has its own SimpleAnimation, started at once, so all avatars move
			// together.
			collapsableAnimation.start();
		}
	}

	private boolean socialFriendPlayingThisTournament(AmigoFB amigo, int numTorneo) {
		// The pack number is stored as text; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		if(Integer.parseInt(amigo.getPackNumber()) == id_pack) {
			// numTorneo is the node's 1-based position, not a tournament id.
			if(amigo.getCurrentTournament() == numTorneo)
				return true;
		}
		return false;
	}

	private void loadTextos()
	{
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "torneos"));
	}

	/**
	 * Releases the drawables under the whole container when the view is torn down.
	 */
	private void removeView()
	{
		//limpiar drawables
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.torneos_mapa_rl_contenedor));
	}
	
	private void liberarMemoriaDrawables(){
		RelativeLayout rl = (RelativeLayout)getView().findViewById(R.id.torneos_mapa_rl_mapa);
		RelativeLayout ll;
		// Clears the downloaded icon of one node per array entry, so torneos must already be
		// loaded.
		for (int i = 0; i < torneos.length(); i++) {
			ll = (RelativeLayout)rl.getChildAt(i);
			((ImageView)ll.findViewById(R.id.item_torneo_mapa_iv_icono)).setImageDrawable(null);
			((ImageView)ll.findViewById(R.id.item_torneo_mapa_iv_icono)).setImageDrawable(null);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		// Runs before super so that getView still returns the view whose drawables are released.
		removeView();
		super.onDestroyView();
	}
}
