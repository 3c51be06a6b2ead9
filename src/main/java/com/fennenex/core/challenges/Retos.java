/*
 * Shows a list of rival teams the user can challenge, fetched from the server with the current
 * team filter and redrawn each time that filter changes or a reload is tapped. When the activity
 * is created, the fragment sets the header texts, the user's shield and the listeners, may add a
 * banner ad, builds the list adapter and asks the server for rivals. The server reply is read from
 * receivedData in a callback: populateList turns it into rows through RetosAdapter.add, and
 * setNumHistorico shows the unread-history badge. The filter lives in filtro_id and is changed
 * only from the team selector popup.
 */
package com.fennenex.core.challenges;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.fennenex.ads.AdsConfig;
import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.controllers.DialogController;
import com.fennenex.core.FichaEquipo;
import com.fennenex.data.AmigoFB;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Equipo;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.factories.AbstractFontFactory;
import com.fennenex.factories.RobotoFontFactory;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.MoPubAdsLoader;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.mlbpamanager14.R;
import com.fennenex.myaccount.ConnectWithFacebook;
import com.fennenex.tools.Functions;
import com.fennenex.view.FacebookSocialAvatar;
import com.fennenex.view.TeamSelectorView;
import com.mopub.mobileads.MoPubView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Retos extends CommonFragment {
	private AbstractFontFactory fontFactory;
	private ListView lv;  
	List<Integer> tipo_rivales = new ArrayList<Integer>();
	/**
	 * Holds the banner created by loadAds; being non-null stops loadAds from adding a second
	 * banner, and destroyAd sets it back to null.
	 */
	private MoPubView moPubView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
		return inflater.inflate(R.layout.retos, container, false);
	}

    /**
     * Adds a banner only when the ad manager exists, the layout has an ad container, the "retos"
     * placement may show a MoPub ad, and no banner exists yet. If the placement may not show an ad
     * but a banner already exists, that banner is destroyed instead.
     */
    private void loadAds(){
        if(AdsManager.getInstance() != null) {
            if(getView() != null && getView().findViewById(R.id.adContainer) != null) {
                MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
                if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, "retos") && moPubView == null) {
                    ViewGroup adContainer = ((ViewGroup) getView().findViewById(R.id.adContainer));
                    moPubView = new MoPubView(getActivity().getApplicationContext());
                    FrameLayout.LayoutParams mopubViewParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The id comes from LayoutIds for the banner layout rather than from
                    // View.generateViewId, so the banner view gets the id that class hands out for
                    // that layout.
                    moPubView.setId(LayoutIds.getInstance().getSafeLayoutId(R.layout.mopub_banner));
                    adContainer.addView(moPubView, mopubViewParams);
                    moPub.showBanner(moPubView, moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
                }else if(moPub != null && moPubView != null){
                    moPub.destroyBanner(moPubView);
                }
            }
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// The font factory has to exist before loadTextos and the adapter constructor run, because
		// both read the condensed font from it.
		fontFactory = new RobotoFontFactory(getActivity());
		loadTextos();
		loadResources();
		setListeners();
        loadAds();
		// The history button in the shared header is hidden by default and is shown only on this
		// screen.
		getView().findViewById(R.id.cabecera_02_iv_historico_retos).setVisibility(View.VISIBLE);
		
		lv = ((ListView)getView().findViewById(R.id.retos_lv));			
		// The adapter is set before loadRivales runs, because populateList returns at once while
		// adapter is still null.
		adapter = new RetosAdapter(fontFactory);	
			
		lv.setAdapter(adapter);	
		// Image loading pauses during scrolls and flings, so fast scrolling does not start
		// downloads for rows that are only passing by.
		lv.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		
		Animation slideInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_left);
		slideInAnimation.setDuration(500);
		slideInAnimation.setInterpolator(new LinearInterpolator());
		
		lv.setAnimation(slideInAnimation);
		
		// The first request uses the default filter, so the list starts with rivals from all
		// teams.
		loadRivales();
	}
	
	private void loadTextos(){
		TextView tituloPantalla = (TextView) getView().findViewById(R.id.cabecera_02_tv_titulo);
		TextView tvHistorico = (TextView) getView().findViewById(R.id.cabecera_02_iv_historico_retos);
		TextView cambiar = (TextView) getView().findViewById(R.id.retos_tv_cambiar);
		TextView todosEquipos = (TextView) getView().findViewById(R.id.retos_tv_shield_eq2);
		TextView tvSinRetos = (TextView) getView().findViewById(R.id.retos_tv_no_retos);
		
		tituloPantalla.setText(Lang.get("seccion", "retos"));
		// The history label is cut to its first three characters plus a dot, so "Historico"
		// becomes "His."; the text must have at least three characters or substring throws.
		tvHistorico.setText(Lang.get("retos", "btn_historico").substring(0,3)+".");
		cambiar.setText(Lang.get("comun", "cambiar"));
		todosEquipos.setText(Lang.get("retos", "todos_equipos"));
		tvSinRetos.setText(Lang.get("retos", "no_rivales"));
		
		tituloPantalla.setTypeface(fontFactory.getCondensedFont());
		tvHistorico.setTypeface(fontFactory.getCondensedFont());
		cambiar.setTypeface(fontFactory.getCondensedFont());
		todosEquipos.setTypeface(fontFactory.getCondensedFont());
		tvSinRetos.setTypeface(fontFactory.getCondensedFont());
	}

	/**
	 * Updates the rival side of the header, the shield and the caption, to match the chosen
	 * filter; each filter listener in the selector popup calls it after choosing.
	 */
	public void setCambioRival(int id, String texto){
		Functions.setShieldTeam(id, (ImageView)getView().findViewById(R.id.retos_iv_shield_eq2), getView().getContext());		
		((TextView)getView().findViewById(R.id.retos_tv_shield_eq2)).setText(texto);
	}
	
	/**
	 * Opens the team selector popup. Every filter choice stores the new filter, reloads rivals,
	 * closes the popup and updates the header, so choosing a filter both closes the popup and
	 * refreshes the list.
	 */
	private OnClickListener oclMostrarSelectTeam =new OnClickListener() {   
        @Override
        public void onClick(View v) {
        	View vi = Layer.inflar(getActivity(), R.layout.inc_select_team, null, false);

        	if(vi != null) {
	            // The popup's id is set to its layout id because
	            // removeLayerById(R.layout.inc_select_team) is what closes it later.
	            vi.setId(R.layout.inc_select_team);
	
	            ImageView ivDirector = ((ImageView)vi.findViewById(R.id.inc_select_team_iv_employed));
	            ImageDownloader.setImageEmployed(ivDirector, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, Functions.getColorIdTeam());
	
	            //views animacion entrada
	            final View lineas = (View) vi.findViewById(R.id.inc_select_team_rl_lineas);
	            final View titulo = (View) vi.findViewById(R.id.inc_select_team_rl_titulo);
	            final TeamSelectorView teams = ((TeamSelectorView)vi.findViewById(R.id.inc_select_team_rl_teams));
	            teams.loadTeams(getActivity(), true, true);
	            
	            ((TextView) vi.findViewById(R.id.inc_select_team_tv_titulo)).setText(Lang.get("retos", "cambiar_equipo"));
	            ((TextView) vi.findViewById(R.id.inc_select_team_tv_titulo_desc)).setText(Lang.get("retos", "elige_grupo"));
	
	            vi.findViewById(R.id.inc_select_team_iv_cerrar).setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// The close button plays the exit animation first and removes the layer
	                	// only when that animation's callback runs.
	                	DialogsAnimations.showExitHelpPopup(lineas, titulo, teams, new Runnable() {
	                		@Override
	    					public void run() {
	                			miInterfaz.removeLayerById(R.layout.inc_select_team);
	                		}
	                	});
	                }
	            });
	
	            teams.addListener(new TeamSelectorView.TeamSelectorListener() {
					@Override
					public void onSelect(Equipo e) {
						// A specific team's id becomes the filter, and its city becomes the header
						// caption.
						filtro_id = e.getId();
						loadRivales();
						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, e.getCiudad());
					}
				});
	
				teams.findViewById(R.id.inc_teams_filter_1).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						filtro_id = Constant.FILTER_ALL;
						loadRivales();
						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, Lang.get("comun", "todos"));
	                }
	            });
	
				teams.findViewById(R.id.inc_teams_filter_3).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						filtro_id = Constant.FILTER_NATIONALS;
						loadRivales();
						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, Lang.get("comun", "liga_nacional"));
					}
				});
	
				teams.findViewById(R.id.inc_teams_filter_4).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						filtro_id = Constant.FILTER_AMERICAN;
						loadRivales();
						miInterfaz.removeLayerById(R.layout.inc_select_team);
						setCambioRival(filtro_id, Lang.get("comun", "liga_americana"));
					}
				});
	
				teams.findViewById(R.id.inc_teams_filter_2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without an open Facebook session this only starts the connect flow: the
						// popup stays open and the filter is left unchanged, so the user has to
						// tap again after connecting.
						if(Session.getActiveSession()==null || !Session.getActiveSession().isOpened()){
							ConnectWithFacebook.getInstance().connect(null, null);
						}else {
							filtro_id = Constant.FILTER_FACEBOOK;
							loadRivales();
							miInterfaz.removeLayerById(R.layout.inc_select_team);
							setCambioRival(filtro_id, Lang.get("mi_cuenta", "facebook"));
						}
	                }
	            });
	
	            
	            miInterfaz.setLayer(vi);
	
	            // The enter animation is posted so it runs after the popup has been attached and
	            // laid out.
	            vi.post(new Runnable() {
	                @Override
	                public void run() {
	                	DialogsAnimations.showEnterHelpPopup(lineas, titulo, teams);
	                }
	            });
        	}

        }
    };
	
	// -1 all teams, -2 national league, -3 american league, -4 facebook friends, otherwise a franchise id
	private int filtro_id = Constant.FILTER_ALL;
	/**
	 * Builds the query for the rival list. For team 12 the suffix is "&id_franquicia=12". For the
	 * Facebook filter with friends loaded, each friend is added as server:user_id followed by a
	 * comma, for example "&lista_amigos=1:100,2:200,". With the Facebook filter and no friends
	 * loaded, only the filter id is sent.
	 */
	private void loadRivales(){
		String salida = "&id_franquicia="+filtro_id;
		if(filtro_id==Constant.FILTER_FACEBOOK && ConnectWithFacebook.getInstance().getFriends()!=null && ConnectWithFacebook.getInstance().getFriends().size()>0){
			salida = salida+"&lista_amigos=";
			for(AmigoFB amigo : ConnectWithFacebook.getInstance().getFriends()) {
                salida = salida+amigo.getServer()+":"+amigo.getUser_id()+",";
            }
		}
		Runnable rDatos = new Runnable(){
			public void run(){
				// The reply can arrive after the view has been torn down; the callback then
				// returns without touching the UI.
				if (getView() == null || getView().findViewById(R.id.retos_tv_no_retos) == null) return;
				((TextView)getView().findViewById(R.id.retos_tv_no_retos)).setText(Lang.get("retos", "no_rivales"));
	        	// Rows and the badge are refreshed only when the error manager finds no error in
	        	// the reply. If it finds one, the old rows stay on screen.
	        	if(!ErrorManager.getInstance().check(receivedData)){
	        		((TextView)getView().findViewById(R.id.retos_tv_no_retos)).setText(Lang.get("retos", "no_rivales"));
	            	populateList();	    
	            	
	        		setNumHistorico();
	        	}
			}
		};
		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		// The task gets the endpoint, the operation with the filter suffix, and rDatos, which it
		// runs once the reply is in.
		datosAT.execute(new Connect_Holder("retos.php", "op=lista_rivales"+salida, 2, null, rDatos));
	}
	
	private RetosAdapter adapter = null;
	/**
	 * Rebuilds the rows from receivedData. Clearing first is required because add appends. The
	 * empty-state text replaces the list when the reply has no "datos" object, no "rivales" array,
	 * or an empty one.
	 */
	private void populateList(){
		if(adapter==null){
			return;
		}
		
		adapter.clear();
		adapter.add(receivedData);
		
		if(receivedData==null || receivedData.optJSONObject("datos")==null || receivedData.optJSONObject("datos").optJSONArray("rivales")==null 
				|| receivedData.optJSONObject("datos").optJSONArray("rivales").length()==0){
			getView().findViewById(R.id.retos_tv_no_retos).setVisibility(View.VISIBLE);
			((TextView)getView().findViewById(R.id.retos_tv_no_retos)).setText(Lang.get("retos", "no_rivales"));
			getView().findViewById(R.id.retos_lv).setVisibility(View.GONE);
		}else{
			getView().findViewById(R.id.retos_tv_no_retos).setVisibility(View.GONE);
			getView().findViewById(R.id.retos_lv).setVisibility(View.VISIBLE);
		}
		
		adapter.notifyDataSetChanged();	
		// lv is null after onDestroyView, so a reply that arrives late skips scrolling back to the
		// top.
		if(lv!=null) {
			lv.setSelection(0);
			lv.setSelectionAfterHeaderView();	
		}
	}
	
	/**
	 * Each row shows one rival from the server reply, held as a Holder; views are recycled through
	 * ViewHolder.
	 */
	private class RetosAdapter extends BaseAdapter{					
		private List<Holder> list = new ArrayList<Holder>();	
		private Typeface condensedFont;
		private RetosAdapter(AbstractFontFactory fontFactory){					
			super();
			condensedFont = fontFactory.getCondensedFont();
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
			// Every row reports id 0, so row ids are not meaningful.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Holder h = list.get(position);
			ViewHolder viewHolder;
			// Only a new row inflates the layout and looks up its views once. A recycled row
			// reuses the lookups stored in its tag, so every field below has to be set again on
			// each call.
			if(view==null){								
				LayoutInflater vi = LayoutInflater.from(getActivity());
				view = vi.inflate(R.layout.item_reto, parent, false);												
				viewHolder = new ViewHolder();	  
				viewHolder.item_reto_ll_contenedor = ((LinearLayout)view.findViewById(R.id.item_reto_ll_contenedor));
				viewHolder.iv_escudo = ((ImageView)view.findViewById(R.id.item_reto_iv_shield));
				viewHolder.tv_coste_reto = ((TextView)view.findViewById(R.id.item_reto_tv_coste_reto));
				viewHolder.tv_nombre_usuario = ((TextView)view.findViewById(R.id.item_reto_tv_nombre_usuario));
				viewHolder.tv_level = ((TextView)view.findViewById(R.id.item_reto_tv_level));
				viewHolder.tv_player_onfire = ((TextView)view.findViewById(R.id.item_reto_player_onfire));
				viewHolder.tv_nombre_player_onfire = ((TextView)view.findViewById(R.id.item_reto_tv_player_onfire_nombre));
				viewHolder.tv_value_player_onfire = ((TextView)view.findViewById(R.id.item_reto_tv_player_onfire_value));
				viewHolder.viewJugador = ((View)view.findViewById(R.id.item_reto_iv_player_onfire));
				viewHolder.tv_play = ((TextView)view.findViewById(R.id.item_reto_tv_play));
				viewHolder.rl_player_onfire = ((RelativeLayout)view.findViewById(R.id.item_reto_rl_player_onfire));
				viewHolder.iv_facebook_avatar = ((FacebookSocialAvatar)view.findViewById(R.id.item_reto_iv_facebook_avatar));
				view.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder)view.getTag();
			}
			
			viewHolder.tv_coste_reto.setText(""+Config.config_coste_reto_energia);
			viewHolder.tv_nombre_usuario.setText(h.nombre);     
			viewHolder.tv_play.setText("PLAY");

			viewHolder.tv_level.setText(Lang.get("comun", "nivel")+" "+h.nivel);

			viewHolder.tv_coste_reto.setTypeface(condensedFont);
			viewHolder.tv_nombre_usuario.setTypeface(condensedFont);
			viewHolder.tv_play.setTypeface(condensedFont);
			viewHolder.tv_level.setTypeface(condensedFont);
			viewHolder.tv_player_onfire.setTypeface(condensedFont);
			viewHolder.tv_nombre_player_onfire.setTypeface(condensedFont);
			viewHolder.tv_value_player_onfire.setTypeface(condensedFont);
			Functions.setShieldTeam(h.id_franquicia, viewHolder.iv_escudo, view.getContext());
			
			//AMIGO FB
			h.facebook_friend = false;
			// Friend state is reset before the search because a recycled row may still show the
			// previous rival's avatar.
			viewHolder.iv_facebook_avatar.setVisibility(View.GONE);
			viewHolder.iv_escudo.setVisibility(View.VISIBLE);
			if(ConnectWithFacebook.getInstance().getFriends()!=null) {
				for (AmigoFB amigo : ConnectWithFacebook.getInstance().getFriends()) {
					// A rival counts as a friend when its id equals a friend's user id; the first
					// match wins and ends the loop.
					if (amigo.getUser_id() == h.id) {
						h.facebook_friend = true;
						viewHolder.iv_facebook_avatar.setVisibility(View.VISIBLE);
						viewHolder.iv_escudo.setVisibility(View.GONE);
						int avatarWidthAndHeight = getResources().getDimensionPixelSize(R.dimen._70dp);
						// The avatar is requested square, with one pixel size (the 70dp dimension)
						// used for both width and height.
						String url = Config.urlBaseGraphFacebook + amigo.getFb_id() + "/picture?" + "width=" + avatarWidthAndHeight +"&height=" + avatarWidthAndHeight;
						ImageDownloader.setImageCache(url, viewHolder.iv_facebook_avatar);
						viewHolder.iv_facebook_avatar.setBorderWidth(getResources().getDimensionPixelSize(R.dimen._0p5dp));
						viewHolder.iv_facebook_avatar.setShadow(2.5f, 1f);
						break;
					}
				}
			}
			
			int colorTeam = Functions.getColorPrincipalTeam(h.id_franquicia);

			// A new touch listener tinted with the rival team's main colour is attached on every
			// bind.
			view.findViewById(R.id.item_reto_iv_player_onfire).setOnTouchListener(new PlayerTouchListener(colorTeam));
			
			viewHolder.tv_player_onfire.setText(Lang.get("comun", "player_on_fire"));
			// With no player on fire, the name and value are cleared, the skin is hidden and the
			// click listener is removed.
			if(h.player_onfire!=null){
				viewHolder.viewJugador.setVisibility(View.VISIBLE);
				viewHolder.tv_value_player_onfire.setText(Functions.formatearNumero(h.player_onfire.getPlayerValue()));
				viewHolder.tv_nombre_player_onfire.setText(h.player_onfire.getApodo());
				
				DownloadSkinPlayer.setSkinJugador(viewHolder.viewJugador, h.player_onfire.getIdJugador(), h.id_franquicia);
				view.findViewById(R.id.item_reto_iv_player_onfire).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogController.createFichaJugador(h.id_franquicia, DialogController.FICHA_JUGADOR_NORMAL, h.player_onfire, Retos.this);
					}
				});
			}else{
				viewHolder.tv_value_player_onfire.setText("");
				viewHolder.tv_nombre_player_onfire.setText("");
				viewHolder.viewJugador.setVisibility(View.INVISIBLE);
				view.findViewById(R.id.item_reto_iv_player_onfire).setOnClickListener(null);
			}
			
			viewHolder.tv_play.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Challenging a Facebook friend first checks the level rule between the user's
					// level and the friend's level. If the rule fails, a confirmation dialog
					// appears, and accepting it starts the match with the extra true argument.
					if(h.facebook_friend){
						//AMIGO FB
						boolean partido_permitido = Config.CheckNivelesRetosAmigosFacebook(Usuario.getInstance().getNivel(), h.nivel);
						if(partido_permitido) {
							procesarPartido(h.id, h.server);
						}else{
							//aviso nivel max alcanzado
							String msg = Lang.get("retos", "demasiada_diferencia_amigo");
				        	OnClickListener onClickAceptar = new OnClickListener() {
								@Override
								public void onClick(View vv) {
									miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
									//evitamos el check de niveles
									procesarPartido(h.id, h.server, true);
								}
							};
				        	OnClickListener onClickCancelar = new OnClickListener() {
								@Override
								public void onClick(View vv) {
									miInterfaz.removeLayerById(R.layout.inc_alerta_confirmacion_sino);
								}
							};
				        	View vlogout = DialogController.createViewConfirm(getActivity(), "", msg, 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, onClickAceptar, onClickCancelar);
				        	miInterfaz.setLayer(vlogout);
						}	
					}else {
						procesarPartido(h.id, h.server);
					}
				}
			});
			
			// Tapping the row body or the shield opens the rival's team sheet with the rival's
			// franchise, id and server.
			OnClickListener fichaEquipoClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.cambiarDeFragment(new FichaEquipo(true, h.id_franquicia, h.id, h.server));
				}
			};
			
			//ficha equipo
			viewHolder.item_reto_ll_contenedor.setOnClickListener(fichaEquipoClickListener);
			viewHolder.iv_escudo.setOnClickListener(fichaEquipoClickListener);
						
			return view;
		}
		
		/**
		 * Appends one Holder per entry of datos.rivales. A missing numeric field becomes 0 and a
		 * missing name becomes an empty string. A player is built only when the entry has a
		 * "player" object, so player_onfire stays null otherwise.
		 */
		public void add(JSONObject receivedData){
			JSONObject jo;
			if(receivedData!=null && (jo=receivedData.optJSONObject("datos"))!= null){
				JSONArray ja;
				if((ja=jo.optJSONArray("rivales"))!=null){
					for(int i=0; i < ja.length(); i++){
						Holder h = new Holder();						
						JSONObject tmp = ja.optJSONObject(i);
						h.id_franquicia = tmp.optInt("id_franquicia");
						h.id = tmp.optInt("id");
						h.nombre = tmp.optString("nombre");
						h.nivel = tmp.optInt("nivel");	
						h.server = tmp.optInt("server");
						h.team_value = tmp.optInt("team_value");
						h.presupuesto = tmp.optInt("presupuesto");
						if(tmp.optJSONObject("player")!=null){
							h.player_onfire = new Jugador(tmp.optJSONObject("player"));	
						}
						list.add(h);
					}
				}
			}
		}		

		
		
		/**
		 * Row data parsed from one rival. facebook_friend is not read from the server; getView
		 * recomputes it on each bind and the play button reads it.
		 */
		private class Holder{						
			int id_franquicia;
			int id;
			String nombre;
			int nivel;	
			int server;
			int team_value;
			int presupuesto;
			Jugador player_onfire;
			boolean facebook_friend;
		}
        /**
         * Cached child views of one row layout, stored in the row's tag.
         */
        private class ViewHolder{
            ImageView iv_escudo;
            LinearLayout item_reto_ll_contenedor;
            TextView tv_coste_reto;
            TextView tv_nombre_usuario;
            TextView tv_level;
            TextView tv_player_onfire;
            TextView tv_nombre_player_onfire;
            TextView tv_value_player_onfire;
            View viewJugador;
            TextView tv_play;
            RelativeLayout rl_player_onfire;
            FacebookSocialAvatar iv_facebook_avatar;
        }
	}

	private void setListeners(){
		getView().findViewById(R.id.retos_iv_shield_eq2).setOnClickListener(oclMostrarSelectTeam);
		getView().findViewById(R.id.retos_tv_cambiar).setOnClickListener(oclMostrarSelectTeam);			
		// Reload repeats the request with the current filter.
		getView().findViewById(R.id.retos_iv_reload).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRivales();
			}
		});	


		getView().findViewById(R.id.cabecera_02_iv_historico_retos).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the history hides the badge and removes the unread count from the cached
				// reply before switching to the history screen.
				getView().findViewById(R.id.cabecera_02_tv_badge_historico_retos).setVisibility(View.GONE);
				if(receivedData!=null && receivedData.optJSONObject("datos")!=null)
					if(receivedData.optJSONObject("datos").remove("num_retos_no_leidos")!=null)
						receivedData.optJSONObject("datos").remove("num_retos_no_leidos");
				miInterfaz.cambiarDeFragment(new RetosHistorico());
			}
		});	     
	}
	
	/**
	 * The badge shows the unread challenge count from the reply when that count is above zero. A
	 * missing count reads as 0, so the badge is hidden.
	 */
	private void setNumHistorico(){
		if(receivedData!=null && receivedData.optJSONObject("datos")!=null &&	receivedData.optJSONObject("datos").optInt("num_retos_no_leidos", 0)>0){
			((TextView)getView().findViewById(R.id.cabecera_02_tv_badge_historico_retos)).setText(""+receivedData.optJSONObject("datos").optInt("num_retos_no_leidos"));		
			getView().findViewById(R.id.cabecera_02_tv_badge_historico_retos).setVisibility(View.VISIBLE);
		}else{
			getView().findViewById(R.id.cabecera_02_tv_badge_historico_retos).setVisibility(View.GONE);
		}
	}
	
	
	
	private void loadResources(){	

		((TextView)getView().findViewById(R.id.retos_tv_shield_eq1)).setText(Usuario.getInstance().getNombreEquipo());  
		Functions.setShieldTeam(Config.id_franquicia, (ImageView)getView().findViewById(R.id.retos_iv_shield_eq1), getActivity());
		// The rival shield starts at -1, which the filter comment marks as all teams and which
		// matches the initial filter.
		Functions.setShieldTeam(-1, (ImageView)getView().findViewById(R.id.retos_iv_shield_eq2), getActivity());
	}

    @Override
    public void onDestroyView() {
        // Drawables are unbound from the list and lv is cleared, so late server replies skip the
        // list scroll.
        LiberarMemoria.unbindDrawablesSingle(lv);
        lv = null;
        // The ad is destroyed here because destroyAd acts only while getView() and its ad
        // container can still be found.
        destroyAd();
        super.onDestroyView();
    }

    private void destroyAd(){
        if(AdsManager.getInstance() != null) {
            if(getView() != null && getView().findViewById(R.id.adContainer) != null) {
                if(moPubView != null) {
                    AdsManager.getInstance().getMoPub().destroyBanner(moPubView);
                    // Clearing the field lets a later loadAds create a new banner.
                    moPubView = null;
                }
            }
        }
    }

}
